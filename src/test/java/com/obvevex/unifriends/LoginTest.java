/*
 * Tests the Google login flow and the login guards around it, driving the launcher, the account
 * list and the main screen through Robolectric. The pickAccount helper covers the common path: it
 * registers one account and its token, clicks the launcher's button and picks the listed account,
 * so the token request and the server exchange that follow run asynchronously and are awaited with
 * waitFor. Outcomes are read from shared static state: GoogleLoginView.view, Util.loginCookie and
 * the account manager's stored token. Other tests point Util.SERVER_URL at a captured reply, set
 * cookies directly or call the network helpers without a login.
 */
package com.obvevex.unifriends;

import static com.obvevex.unifriends.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.widget.ListView;

import com.obvevex.unifriends.authentication.AuthenticationGoogleLoginView;
import com.obvevex.unifriends.authentication.GetAuthTokenCallback;
import com.obvevex.unifriends.communication.AsyncPost;
import com.obvevex.unifriends.communication.PostClass;
import com.obvevex.unifriends.utility.Util;
import com.obvevex.unifriends.views.CheckinView;
import com.obvevex.unifriends.views.FriendRequestView;
import com.obvevex.unifriends.views.FriendView;
import com.obvevex.unifriends.views.GoogleLoginView;
import com.obvevex.unifriends.views.SettingsView;
import com.obvevex.unifriends.views.TimeTableTabView;

import java.text.ParseException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Application returned by AppHarness.reset() before each test; the account manager,
     * preferences and Util calls below all use it.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = AppHarness.reset();
    }

    /** Logs in through the launcher's button and the account list; returns the account list screen. */
    private AuthenticationGoogleLoginView pickAccount(String email, String token) throws Exception {
        // Registers the account and stores the given token under auth-token type "ah", which is
        // the type the token checks below read back with peekAuthToken.
        AccountManager am = AccountManager.get(app);
        Account account = new Account(email, "com.google");
        shadowOf(am).addAccount(account);
        am.setAuthToken(account, "ah", token);
        GoogleLoginView login = Robolectric.buildActivity(GoogleLoginView.class).setup().get();
        login.findViewById(R.id.googleLoginViewButton).performClick();
        // The launcher's click starts the account list; passing that same intent to buildActivity
        // runs the list as the launcher started it.
        Intent next = shadowOf(login).getNextStartedActivity();
        AuthenticationGoogleLoginView pick = Robolectric.buildActivity(AuthenticationGoogleLoginView.class, next)
                .setup().get();
        ListView accounts = pick.getListView();
        // Exactly one account must be listed, so clicking row 0 picks the account added above and
        // sets off the token request.
        assertEquals(1, accounts.getCount());
        shadowOf(accounts).performItemClick(0);
        return pick;
    }

    @Test
    public void launcherShowsLoginButtonWithoutSavedLogin() {
        GoogleLoginView view = Robolectric.buildActivity(GoogleLoginView.class).setup().get();
        assertTrue(view.findViewById(R.id.googleLoginViewButton).isShown());
        assertFalse(view.isFinishing());
    }

    @Test
    public void googleLoginStoresCookieAndOpensMainScreen() throws Exception {
        AuthenticationGoogleLoginView pick = pickAccount("alice@uni.example", "alice@uni.example");
        // The login view finishes only after the asynchronous token and cookie steps succeed, so
        // the test polls rather than asserting at once.
        waitFor(() -> GoogleLoginView.view.isFinishing());
        assertEquals(UniFriendsActivity.class.getName(),
                shadowOf(GoogleLoginView.view).getNextStartedActivity().getComponent().getClassName());
        assertTrue(pick.isFinishing());
        // The stored cookie must be the SACSID one, and the picked account's email is saved
        // alongside it.
        assertTrue(Util.loginCookie.startsWith("SACSID="));
        assertEquals("alice@uni.example", Util.retrieveEmail(app));

        // Reopening the app with the saved, unexpired cookie skips the login screen.
        GoogleLoginView again = Robolectric.buildActivity(GoogleLoginView.class).setup().get();
        // A saved cookie whose expiry has not passed makes the launcher finish at once and go
        // straight to the main screen.
        assertTrue(again.isFinishing());
        assertEquals(UniFriendsActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noGoogleAccountOpensAddAccountSettings() {
        // With no account registered, the account list finishes as soon as it is set up and
        // returns result code 3.
        GoogleLoginView login = Robolectric.buildActivity(GoogleLoginView.class).setup().get();
        AuthenticationGoogleLoginView pick = Robolectric.buildActivity(AuthenticationGoogleLoginView.class)
                .setup().get();
        assertTrue(pick.isFinishing());
        assertEquals(3, shadowOf(pick).getResultCode());
        // Feeding result code 3 back to the launcher makes it open the system's add-account
        // settings instead of retrying.
        login.findViewById(R.id.googleLoginViewButton).performClick();
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivity(), 3, null);
        assertEquals(Settings.ACTION_ADD_ACCOUNT, shadowOf(login).getNextStartedActivity().getAction());
    }

    @Test
    public void refusedTokenIsInvalidatedAndLoginFails() throws Exception {
        // Here the token is refused rather than accepted, which sends the flow down the failure
        // path.
        AuthenticationGoogleLoginView pick = pickAccount("bob@uni.example", "expired-token");
        waitFor(pick::isFinishing);
        // The refused token is invalidated, so the account manager holds no token for the account
        // afterwards.
        assertNull(AccountManager.get(app).peekAuthToken(new Account("bob@uni.example", "com.google"), "ah"));
        assertNull(Util.loginCookie);
        // The launcher stays open so the user can try again.
        assertFalse(GoogleLoginView.view.isFinishing());
        // the fresh token cannot be had either: the login view hears of it
        waitFor(() -> "Login Failed".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void freshTokenRefusedTooIsNotRetried() throws Exception {
        AccountManager am = AccountManager.get(app);
        Account account = new Account("erin@uni.example", "com.google");
        shadowOf(am).addAccount(account);
        am.setAuthToken(account, "ah", "refused-again");
        Robolectric.buildActivity(GoogleLoginView.class).setup();
        // No account is picked here; the callback is built directly, with its last argument false,
        // to reproduce the second request.
        AuthenticationGoogleLoginView pick = Robolectric.buildActivity(AuthenticationGoogleLoginView.class).setup().get();
        // the request that a first refusal makes
        am.getAuthToken(account, "ah", true, new GetAuthTokenCallback(pick, account, false), null);
        waitFor(pick::isFinishing);
        // Unlike a first refusal, this one leaves the stored token in place, so the flow does not
        // loop on the same token.
        assertEquals("refused-again", am.peekAuthToken(account, "ah"));
    }

    @Test
    public void accountPromptShowsOnceAndLoginGoesOnWhenApproved() throws Exception {
        // With an authenticator registered and no token stored, the token request needs the user's
        // approval, which the list starts for result.
        shadowOf(AccountManager.get(app)).addAuthenticator("com.google");
        AuthenticationGoogleLoginView pick = pickAccount("dave@uni.example", null);
        AppHarness.idle();
        Intent prompt = shadowOf(pick).getNextStartedActivityForResult().intent;
        // the one started before it is the account list itself, not a second prompt
        assertNotNull(shadowOf(pick).getNextStartedActivityForResult().intent.getComponent());
        // Storing a token before answering RESULT_OK lets the resumed request succeed and finish
        // the login.
        AccountManager.get(app).setAuthToken(new Account("dave@uni.example", "com.google"), "ah", "dave@uni.example");
        shadowOf(pick).receiveResult(prompt, Activity.RESULT_OK, null);
        waitFor(() -> GoogleLoginView.view.isFinishing());
        assertTrue(Util.loginCookie.startsWith("SACSID="));
    }

    @Test
    public void redirectWithoutLoginCookieFails() throws Exception {
        // The captured server answers every request with a redirect that sets only an unrelated
        // cookie; closing it at the end of the block stops it.
        try (AppHarness.Capture other = new AppHarness.Capture("HTTP/1.1 302 Found\r\n"
                + "Set-Cookie: OTHER=1; path=/\r\nContent-Length: 0\r\nConnection: close\r\n\r\n")) {
            Util.SERVER_URL = other.url();
            AuthenticationGoogleLoginView pick = pickAccount("carol@uni.example", "carol@uni.example");
            waitFor(pick::isFinishing);
        }
        // Without a SACSID cookie in the reply, no login cookie is kept and the launcher stays
        // open.
        assertNull(Util.loginCookie);
        assertFalse(GoogleLoginView.view.isFinishing());
    }

    @Test
    public void cookieExpiryDecidesWhetherToLogIn() throws Exception {
        // A far-future expiry means no login is needed.
        Util.loginCookie = "SACSID=abc; expires=Fri, 01-Jan-2100 10:00:00 GMT; path=/";
        Util.saveLoginCookie(app);
        assertFalse(Util.checkIfNeedToLogin());
        // A past expiry means a login is needed.
        Util.loginCookie = "SACSID=abc; expires=Thu, 01-Jan-2015 10:00:00 GMT; path=/";
        Util.saveLoginCookie(app);
        assertTrue(Util.checkIfNeedToLogin());
        // An expiry that is not a date makes saveLoginCookie throw ParseException, so the
        // AssertionError is reached only if it is accepted.
        Util.loginCookie = "SACSID=abc; expires=tomorrow; path=/";
        try {
            Util.saveLoginCookie(app);
            throw new AssertionError("unparsable expiry accepted");
        } catch (ParseException expected) {
        }
    }

    @Test
    public void requestsWithoutLoginAreTurnedAway() throws Exception {
        // Both request paths refuse to run without a login, but each returns its own message.
        PostClass data = new PostClass();
        data.typeRequest = "checkForSync";
        assertEquals("Error: Tell sam that you're not getting logged in", AsyncPost.staticResponse(app, data));
        // A one-element array lets the lambda hand its result back; the test polls until the
        // asynchronous call fills it.
        String[] answer = new String[1];
        new AsyncPost(result -> answer[0] = result, app).execute(data);
        waitFor(() -> answer[0] != null);
        assertEquals("Error: You're not getting logged in", answer[0]);
    }

    @Test
    public void mainScreenOpensEachScreen() {
        // Setting up the main screen makes it the app's shared context.
        UniFriendsActivity main = Robolectric.buildActivity(UniFriendsActivity.class).setup().get();
        assertEquals(main, Util.mainContext);
        // The very first run switches sharing on.
        assertTrue(android.preference.PreferenceManager.getDefaultSharedPreferences(app)
                .getBoolean(app.getString(R.string.downloadableTimetable), false));
        // Buttons and screens are paired by index; each click's started activity is taken off the
        // queue in order, so the pairs must stay aligned.
        int[] buttons = { R.id.mainTimetableButton, R.id.mainFriendsButton, R.id.mainCheckinButton,
                R.id.mainRequestsButton, R.id.mainSettingsButton };
        Class<?>[] screens = { TimeTableTabView.class, FriendView.class, CheckinView.class,
                FriendRequestView.class, SettingsView.class };
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(),
                    shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
