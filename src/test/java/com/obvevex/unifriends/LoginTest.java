package com.obvevex.unifriends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.obvevex.unifriends.views.GoogleLoginView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Test
    public void launcherShowsLoginButtonWithoutSavedLogin() {
        GoogleLoginView view = Robolectric.buildActivity(GoogleLoginView.class).setup().get();
        Button login = (Button) view.findViewById(R.id.googleLoginViewButton);
        assertTrue(login.isShown());
        assertEquals("Log in with Google", login.getText().toString());
    }
}
