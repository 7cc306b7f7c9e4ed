/*
 * Checks the account features against the server replacement under Robolectric: settings that are
 * kept and sent to friends, password login and registration results, salted hashing, the push
 * registration receiver, and appended stored bundles. Each test starts from AppHarness.reset.
 * Acting as another user means calling AppHarness.login, which swaps Util.loginCookie, so the
 * order of login calls decides whose requests the server sees. Tests that need a failing or
 * observed server point Util.SERVER_URL at a one-request AppHarness.Capture inside
 * try-with-resources, which closes its socket at the end.
 */
package com.obvevex.unifriends;

import static com.obvevex.unifriends.AppHarness.login;
import static com.obvevex.unifriends.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.widget.EditText;

import com.google.gson.Gson;
import com.obvevex.unifriends.communication.TimeSettingsLocationBundle;
import com.obvevex.unifriends.social.CompactLocation;
import com.obvevex.unifriends.social.FriendLocation;
import com.obvevex.unifriends.utility.Util;
import com.obvevex.unifriends.views.LoginView;
import com.obvevex.unifriends.views.RegisterView;
import com.obvevex.unifriends.views.SettingsView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Counts the tests run in this JVM and goes into every account name, so each test works with
     * users that no earlier test made.
     */
    private static int run;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = AppHarness.reset();
        run++;
    }

    /** Sets the display name and "downloadable" on this phone, leaves the screen, and returns what
     * a friend's phone is then told about this user (the getFriends request of FriendView). */
    private FriendLocation leaveSettingsAfter(String displayName) throws Exception {
        String me = "set" + run + "@uni.example";
        String friend = "watcher" + run + "@uni.example";
        login(me);
        Util.storeEmail(me, app);
        // befriend leaves me logged in, so the settings screen's requests go out as me.
        AppHarness.befriend(me, friend);
        ActivityController<SettingsView> controller = Robolectric.buildActivity(SettingsView.class).setup();
        SettingsView settings = controller.get();
        ((EditTextPreference) settings.findPreference(app.getString(R.string.displayNamePrefKey)))
                .setText(displayName);
        ((CheckBoxPreference) settings.findPreference(app.getString(R.string.downloadableTimetable))).setChecked(true);
        // Leaving the screen is what sends the settings; drain then waits for the AsyncTasks
        // queued so far before the friend asks.
        controller.pause().stop();
        AppHarness.drain();
        login(friend);
        // The friend's only friend is me, so element 0 is me; day, hour and minute are headers the
        // request carries.
        FriendLocation seen = new Gson().fromJson(
                AppHarness.post("getFriends", null, "day", "2", "hour", "1", "minute", "0"), FriendLocation[].class)[0];
        // Switches the cookie back, so the caller's further steps act as the owner of the
        // settings.
        login(me);
        return seen;
    }

    @Test
    public void settingsAreKeptAndSentWhenLeavingTheScreen() throws Exception {
        FriendLocation seen = leaveSettingsAfter("Sam Student");
        assertEquals("Sam Student", seen.getDisplayname());
        // canDownloadFull follows the downloadable box set above; displayClasses was never
        // switched on, so it arrives false.
        assertTrue(seen.getSettings().canDownloadFull);
        assertFalse(seen.getSettings().displayClasses);
        // A fresh SettingsView showing the same values proves they were stored on the phone, not
        // only sent.
        SettingsView again = Robolectric.buildActivity(SettingsView.class).setup().get();
        assertEquals("Sam Student",
                ((EditTextPreference) again.findPreference(app.getString(R.string.displayNamePrefKey))).getText());
        assertTrue(((CheckBoxPreference) again.findPreference(app.getString(R.string.downloadableTimetable)))
                .isChecked());
        assertFalse(((CheckBoxPreference) again.findPreference(app.getString(R.string.breakGapsKey))).isChecked());
    }

    @Test
    public void blankDisplayNameSendsTheEmail() throws Exception {
        // A display name of only spaces is sent as the user's email instead, here "set" plus the
        // run number plus "@uni.example".
        assertEquals("set" + run + "@uni.example", leaveSettingsAfter("  ").getDisplayname());
    }

    @Test
    public void passwordLoginHashesWithTheServersSalt() throws Exception {
        String user = "pw" + run;
        Intent start = new Intent(app, LoginView.class);
        LoginView view = Robolectric.buildActivity(LoginView.class, start).setup().get();
        ((EditText) view.findViewById(R.id.loginTextFieldID)).setText(user);
        ((EditText) view.findViewById(R.id.passwordTextFieldID)).setText("secret");
        view.findViewById(R.id.loginwithpassbuttonID).performClick();
        // the click does not wait on the server
        assertFalse(view.isFinishing());
        // waitFor idles the main looper every 20 ms, for up to 15 s, until the login task has
        // finished the screen.
        waitFor(view::isFinishing);
        // Result code 1 carries the user name, the salt and the hashed password in its extras.
        assertEquals(1, shadowOf(view).getResultCode());
        Intent result = shadowOf(view).getResultIntent();
        String salt = result.getStringExtra("salt");
        // the server keeps one salt per user
        assertEquals(salt, AppHarness.post("requestSalt", null, "userName", user));
        assertEquals(user, result.getStringExtra("userName"));
        // The password extra is the hash of "secret" with the server's salt, so the plain password
        // is not returned.
        assertEquals(Security.hashPassword(new Password("secret"), salt).getEncryptedPassword(),
                result.getStringExtra("password"));

        // a failed salt request is shown, not hashed with
        try (AppHarness.Capture down = new AppHarness.Capture(
                "HTTP/1.1 500 Internal Server Error\r\nContent-Length: 0\r\nConnection: close\r\n\r\n")) {
            // Capture answers its one request with status 500 and no body.
            Util.SERVER_URL = down.url();
            LoginView failed = Robolectric.buildActivity(LoginView.class).setup().get();
            failed.findViewById(R.id.loginwithpassbuttonID).performClick();
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            // The failure shows an alert titled "Error", and the login screen stays open.
            assertEquals("Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
            assertFalse(failed.isFinishing());
        }
    }

    @Test
    public void registerReturnsTheFieldsOrCancels() {
        RegisterView view = Robolectric.buildActivity(RegisterView.class).setup().get();
        ((EditText) view.findViewById(R.id.registerFirstNameEditID)).setText("Sam");
        ((EditText) view.findViewById(R.id.registerLastNameEditID)).setText("Student");
        ((EditText) view.findViewById(R.id.registerUserNameTextID)).setText("sam");
        ((EditText) view.findViewById(R.id.registerPasswordEditOriginalID)).setText("secret");
        view.findViewById(R.id.registerConfirmButton).performClick();
        // Confirming finishes the screen synchronously, without idling the looper.
        assertTrue(view.isFinishing());
        assertEquals(1, shadowOf(view).getResultCode());
        Intent result = shadowOf(view).getResultIntent();
        assertEquals("Sam", result.getStringExtra("firstName"));
        assertEquals("Student", result.getStringExtra("lastName"));
        assertEquals("sam", result.getStringExtra("userName"));
        // The salt travels in the result, so hashing "secret" with it must give the returned
        // password.
        assertEquals(Security.hashPassword(new Password("secret"), result.getStringExtra("salt"))
                .getEncryptedPassword(), result.getStringExtra("password"));

        RegisterView cancelled = Robolectric.buildActivity(RegisterView.class).setup().get();
        cancelled.findViewById(R.id.registerCancelButton).performClick();
        assertTrue(cancelled.isFinishing());
        // Cancel finishes with RESULT_CANCELED rather than code 1.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
    }

    @Test
    public void saltedHashesMatchOnlyWithTheSameSalt() {
        Password first = Security.hashPassword(new Password("secret"));
        Password second = Security.hashPassword(new Password("secret"));
        // Each one-argument call draws its own random salt, so the same password hashes
        // differently.
        assertNotEquals(first.getSalt(), second.getSalt());
        assertNotEquals(first.getEncryptedPassword(), second.getEncryptedPassword());
        // Reusing a salt reproduces the hash, while changing the case of one letter changes it.
        assertEquals(first.getEncryptedPassword(),
                Security.hashPassword(new Password("secret"), first.getSalt()).getEncryptedPassword());
        assertNotEquals(first.getEncryptedPassword(),
                Security.hashPassword(new Password("Secret"), first.getSalt()).getEncryptedPassword());
    }

    /** Delivers the push service's broadcast to the receivers the manifest declares for it, as the
     * system does (Robolectric does not dispatch to manifest receivers). */
    private void deliver(Intent intent) throws Exception {
        // Expects exactly one manifest receiver for the intent, builds it through its no-argument
        // constructor and calls onReceive directly with the app as context.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        assertEquals(1, receivers.size());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).getDeclaredConstructor()
                .newInstance()).onReceive(app, intent);
    }

    private static Intent registration(String extra, String value) {
        return new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra(extra, value);
    }

    @Test
    public void pushRegistrationIdGoesToTheServer() throws Exception {
        // Replies with status 200 and the two-byte body "OK".
        try (AppHarness.Capture server = new AppHarness.Capture(
                "HTTP/1.1 200 OK\r\nContent-Length: 2\r\nConnection: close\r\n\r\nOK")) {
            Util.SERVER_URL = server.url();
            // Holding the reply for 1000 ms lets the next assertion show that deliver returned
            // before any answer was sent.
            server.hold = 1000;
            deliver(registration("registration_id", "reg-42"));
            // the receiver does not wait on the network
            assertFalse(server.answered);
            waitFor(() -> server.request != null);
            // The request is lower-cased so header names match whatever case the app writes;
            // device-7 is the ANDROID_ID that reset stores.
            String request = server.request.toLowerCase();
            assertTrue(request.startsWith("post /postpart "));
            assertTrue(request.contains("type: registerdevice"));
            assertTrue(request.contains("registrationid: reg-42"));
            assertTrue(request.contains("deviceid: device-7"));
            // The receiver also keeps the id in Util.RegistrationID.
            assertEquals("reg-42", Util.RegistrationID);
        }
    }

    @Test
    public void failedOrEndedRegistrationSendsNothing() throws Exception {
        try (AppHarness.Capture server = new AppHarness.Capture("HTTP/1.1 200 OK\r\n\r\n")) {
            Util.SERVER_URL = server.url();
            // An error extra sends nothing, even alongside a registration_id, and so does an
            // unregistered broadcast.
            deliver(registration("error", "SERVICE_NOT_AVAILABLE").putExtra("registration_id", "x"));
            deliver(registration("unregistered", "com.obvevex.unifriends"));
            AppHarness.idle();
            // Idling plus a short sleep give any background send time to reach Capture before the
            // check that none did.
            Thread.sleep(300);
            assertNull(server.request);
        }
    }

    @Test
    public void storedBundlesAreAppended() {
        TimeSettingsLocationBundle first = new TimeSettingsLocationBundle();
        first.timeTable = new ServerTimeTable();
        first.timeTable.setTimeStamp("9:00:00 1/06/2020 UTC");
        TimeSettingsLocationBundle second = new TimeSettingsLocationBundle();
        second.location = new CompactLocation("Library", 7L, 1, 2, 3, 4);
        // Nothing is stored after reset, so the first read gives null rather than an empty array.
        assertNull(Util.getStoredTimeTables(app));
        Util.storeTimeTables(app, new TimeSettingsLocationBundle[] { first });
        // A second store adds to the first instead of replacing it, and keeps the order of the
        // calls.
        Util.storeTimeTables(app, new TimeSettingsLocationBundle[] { second });
        TimeSettingsLocationBundle[] stored = Util.getStoredTimeTables(app);
        assertEquals(2, stored.length);
        assertEquals("9:00:00 1/06/2020 UTC", stored[0].timeTable.getTimeStamp());
        assertEquals("Library", stored[1].location.getLocName());
    }
}
