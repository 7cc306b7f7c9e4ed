// The README's start command (mvn -q test -Pstart): starts the server replacement on a free
// localhost port, gives the device a Google account, launches the app in Robolectric as its host
// would, logs in and prints each screen it reaches. Not part of the test suite's run.
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.ServerReplacement;

import com.obvevex.unifriends.R;
import com.obvevex.unifriends.UniFriendsActivity;
import com.obvevex.unifriends.authentication.AuthenticationGoogleLoginView;
import com.obvevex.unifriends.utility.Util;
import com.obvevex.unifriends.views.GoogleLoginView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric's runner simulates the Android framework, the main looper and the account manager
 * inside this JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        // The server replacement starts on a free port, and the app reads this static for every
        // request, so it is set before any screen is built.
        Util.SERVER_URL = ServerReplacement.start();
        System.out.println("Server replacement at " + Util.SERVER_URL);
        AccountManager am = AccountManager.get(RuntimeEnvironment.getApplication());
        // AuthenticationGoogleLoginView lists only "com.google" accounts; with none, it finishes
        // with result 3.
        Account account = new Account("student@uni.example", "com.google");
        shadowOf(am).addAccount(account);
        // The "ah" token is the account name, matching AppHarness.login, which signs in with the
        // email as its auth value.
        am.setAuthToken(account, "ah", account.name);

        GoogleLoginView login = Robolectric.buildActivity(GoogleLoginView.class).setup().get();
        print(login);
        // Robolectric only records the activity that the click starts, so the picker is built from
        // that recorded intent.
        login.findViewById(R.id.googleLoginViewButton).performClick();
        AuthenticationGoogleLoginView pick = Robolectric
                .buildActivity(AuthenticationGoogleLoginView.class, shadowOf(login).getNextStartedActivity())
                .setup().get();
        print(pick);
        // Position 0 is the one account added above.
        shadowOf(pick.getListView()).performItemClick(0);
        // The token exchange ends off the main thread, so the looper is idled every 20 ms, for up
        // to about 10 s, until login finishes; the run continues either way.
        for (int i = 0; i < 500 && !login.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The intent that the login screen started next is used to build the main screen.
        Activity main = Robolectric.buildActivity(UniFriendsActivity.class, shadowOf(login).getNextStartedActivity())
                .setup().get();
        print(main);
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName() + ": " + screen.getTitle());
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        // Only visible, non-empty TextViews print, which includes button labels because Button
        // extends TextView; children are walked depth-first, in order.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
