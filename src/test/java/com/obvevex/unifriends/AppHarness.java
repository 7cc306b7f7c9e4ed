package com.obvevex.unifriends;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import backend.ServerReplacement;

import com.obvevex.unifriends.utility.Util;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

/** Shared set-up for the app's tests: the server replacement, a clean login, waiting for tasks. */
public final class AppHarness {
    private AppHarness() {
    }

    /** Points the app at the server replacement and clears what earlier tests left in Util. */
    public static Application reset() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Util.SERVER_URL = ServerReplacement.start();
        Util.db = null;
        Util.mainContext = app;
        Util.clearUserData(app);
        return app;
    }

    /** Signs the account in at the server, as GetAuthTokenCallback does, and keeps its cookie. */
    public static void login(String email) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Util.SERVER_URL + "/_ah/login?auth=" + email)
                .openConnection();
        c.setInstanceFollowRedirects(false);
        Util.loginCookie = c.getHeaderField("Set-Cookie");
        Util.saveLoginCookie();
    }

    /** Runs the main looper until the condition holds; AsyncTasks finish on their own thread. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }

    /** The first view under root whose text is the given one. */
    public static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
