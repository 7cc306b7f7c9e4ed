/*
 * Robolectric tests of the friends features: the FriendView list with its row actions and menu,
 * the friend-request screen, a friend's timetable pager, and the row adapters and day view driven
 * directly. setUp resets the app, derives me, bob and carol from a run counter so each test works
 * with fresh addresses, logs in as me and records today's day index. Server state is arranged with
 * befriend, post and share. share ends by logging in as me again, so a test can call it and then
 * open screens as me. Screens are built with Robolectric, and waitFor polls until their background
 * loads show.
 */
package com.obvevex.unifriends;

import static com.obvevex.unifriends.AppHarness.befriend;
import static com.obvevex.unifriends.AppHarness.choose;
import static com.obvevex.unifriends.AppHarness.login;
import static com.obvevex.unifriends.AppHarness.menu;
import static com.obvevex.unifriends.AppHarness.post;
import static com.obvevex.unifriends.AppHarness.press;
import static com.obvevex.unifriends.AppHarness.row;
import static com.obvevex.unifriends.AppHarness.text;
import static com.obvevex.unifriends.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obvevex.unifriends.social.CompactLocation;
import com.obvevex.unifriends.social.FriendDayView;
import com.obvevex.unifriends.social.FriendListAdapter;
import com.obvevex.unifriends.social.FriendLocation;
import com.obvevex.unifriends.social.FriendTimeSlotAdapter;
import com.obvevex.unifriends.user.UserSettingsClassToServer;
import com.obvevex.unifriends.utility.ServerStringValuePair;
import com.obvevex.unifriends.utility.Util;
import com.obvevex.unifriends.views.FriendRequestView;
import com.obvevex.unifriends.views.FriendTimeTableView;
import com.obvevex.unifriends.views.FriendView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
    /**
     * Raised in every setUp, so the first test uses me1, bob1 and carol1.
     */
    private static int run;
    private Application app;
    private String me;
    private String bob;
    private String carol;
    /**
     * Index into Util.days, used for timetable slots and the pager's opening page;
     * serverAvailability maps it to a Calendar day.
     */
    private int today;

    @Before
    public void setUp() throws Exception {
        app = AppHarness.reset();
        run++;
        me = "me" + run + "@uni.example";
        bob = "bob" + run + "@uni.example";
        carol = "carol" + run + "@uni.example";
        login(me);
        Util.storeEmail(me, app);
        today = AppHarness.today();
    }

    /** As other: sends its settings, and a timetable with the given slots for today. */
    private void share(String other, String name, boolean download, String... slots) throws Exception {
        login(other);
        if (name != null) {
            UserSettingsClassToServer s = new UserSettingsClassToServer();
            s.displayName = name;
            // canDownloadFull decides whether a friend gets the View TimeTable action and can open
            // the timetable, as rowActions and friendsTimetable check.
            s.canDownloadFull = download;
            s.displayClasses = true;
            post("postSettings", new Gson().toJson(s));
        }
        if (slots.length > 0) {
            ServerTimeTable t = new ServerTimeTable();
            // The timetable carries the current time, formatted by Util.simple, as its stamp.
            t.setTimeStamp(Util.simple.format(new Date()));
            for (String slot : slots) {
                // Each slot is 'start;end;class', such as '0900;1000;Maths', split into start, end
                // and class name. Every class goes on today's day with an empty comment and
                // location Room 1.
                String[] p = slot.split(";");
                t.InsertClass(Util.days[today], p[0], p[1], p[2], "", "Room 1");
            }
            post("postTimetable", new Gson().toJson(t));
        }
        login(me);
    }

    private static String hhmm(int minutes) {
        // Zero-padded hours and minutes from a minute count: 545 gives '0905' and 1439 gives
        // '2359'.
        return String.format("%02d%02d", minutes / 60, minutes % 60);
    }

    private static int now() {
        Calendar c = Calendar.getInstance();
        // Minutes since local midnight: 14:05 gives 845.
        return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
    }

    private FriendView openFriends(int rows) throws InterruptedException {
        FriendView view = Robolectric.buildActivity(FriendView.class).setup().get();
        ListView list = friendList(view);
        // The list's count is friend rows plus two, so an empty friends list counts 2; waiting on
        // the exact count means the load has arrived.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows + 2);
        return view;
    }

    private static ListView friendList(FriendView view) {
        return ((PullToRefreshListView) view.findViewById(R.id.friendViewList)).getRefreshableView();
    }

    /** Taps friend row i (the pull-to-refresh header is position 0). */
    private static void tapRow(FriendView view, int i) {
        ListView list = friendList(view);
        list.performItemClick(row(list, i + 1), i + 1, 0);
    }

    private static String[] dialogItems() {
        // Labels of the latest dialog's item list as strings, in the order shown.
        CharSequence[] items = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
        String[] s = new String[items.length];
        for (int i = 0; i < s.length; i++) {
            s[i] = items[i].toString();
        }
        return s;
    }

    @Test
    public void friendsListShowsNameCheckinAndAvailability() throws Exception {
        befriend(me, bob);
        befriend(me, carol);
        // Bob's one slot runs from now for 50 minutes, so his row reports 50 minutes left.
        share(bob, "Bob B", true, hhmm(now()) + ";" + hhmm(now() + 50) + ";Maths");
        login(carol);
        SimpleDateFormat form = new SimpleDateFormat("yyyy.MM.dd G HH:mm:ss Z");
        // Carol's check-in at Library carries a stamp 30 minutes old, which her row words as less
        // than an hour ago.
        post("checkinLocation", new Gson().toJson(new CompactLocation("Library", 3L, 0, 0, 0, 0)
                .setTimeStamp(form.format(new Date(System.currentTimeMillis() - 30 * 60000)))));
        login(me);

        FriendView view = openFriends(2);
        ListView list = friendList(view);
        View first = row(list, 1);
        assertEquals("Bob B", text(first, R.id.newfriendviewName));
        assertEquals("No Checkins", text(first, R.id.newfriendviewChekin));
        assertEquals("Minutes left 50 at Maths", text(first, R.id.newfriendviewAvail));
        View second = row(list, 2);
        // Carol posted no settings, so her row shows her address in place of a name; Bob has never
        // checked in.
        assertEquals(carol, text(second, R.id.newfriendviewName));
        assertEquals("at Library, less than an hour ago", text(second, R.id.newfriendviewChekin));
        assertEquals("No Timetable uploaded", text(second, R.id.newfriendviewAvail));

        // pulling reloads: the deleted friend is gone
        login(bob);
        post("deleteFriend", null, "friendID", me);
        login(me);
        PullToRefreshListView ptr = (PullToRefreshListView) view.findViewById(R.id.friendViewList);
        // The paused executor holds the refresh's background work until runAll is called, so the
        // tap below comes after that work has run.
        PausedExecutorService worker = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(worker);
        AppHarness.pull(ptr);
        worker.runAll();
        // until the reload is shown, a tap reads the settings of the row tapped
        tapRow(view, 0);
        assertTrue(Arrays.asList(dialogItems()).contains("View TimeTable"));
        // Once shown, a count of 3 is one friend plus the two extra positions; Bob deleted me, so
        // Carol is first.
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals(carol, text(row(list, 1), R.id.newfriendviewName));
    }

    @Test
    public void noFriendsSaysSo() throws Exception {
        Robolectric.buildActivity(FriendView.class).setup();
        waitFor(() -> "No friends yet!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void addFriendRequestsAUserOrOffersToShareTheApp() throws Exception {
        login(bob);
        login(me);
        FriendView view = Robolectric.buildActivity(FriendView.class).setup().get();
        menu(view, "Add Friend");
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(bob);
        press(AlertDialog.BUTTON_POSITIVE);
        login(bob);
        waitFor(() -> post("checkFriendRequests", null).contains(me));

        login(me);
        menu(view, "Add Friend");
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(" new@uni.example ");
        press(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                        .startsWith("This user hasn't install TimeSync."));
        // Accepting the invite dialog starts a chooser that wraps an ACTION_SEND to the typed
        // address.
        press(AlertDialog.BUTTON_POSITIVE);
        Intent chooser = shadowOf(view).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("new@uni.example", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void rowActionsViewTimetableEmailNicknameAndDelete() throws Exception {
        befriend(me, bob);
        befriend(me, carol);
        share(bob, "Bob B", true);
        share(carol, "Carol C", false);
        FriendView view = openFriends(2);
        ListView list = friendList(view);

        // Rows are Bob at 0 and Carol at 1; Carol's settings have canDownloadFull false, so her
        // list lacks View TimeTable.
        tapRow(view, 1);
        assertEquals(Arrays.asList("Email Address", "Set Nickname", "Delete"), Arrays.asList(dialogItems()));
        tapRow(view, 0);
        assertEquals(Arrays.asList("View TimeTable", "Email Address", "Set Nickname", "Delete"),
                Arrays.asList(dialogItems()));
        choose("View TimeTable");
        Intent timetable = shadowOf(view).getNextStartedActivity();
        assertEquals(FriendTimeTableView.class.getName(), timetable.getComponent().getClassName());
        // The timetable screen receives the friend's address and display name as extras.
        assertEquals(bob, timetable.getStringExtra("friendID"));
        assertEquals("Bob B", timetable.getStringExtra("friendName"));

        tapRow(view, 0);
        choose("Email Address");
        assertEquals("The user Bob B is also known as " + bob,
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        tapRow(view, 0);
        choose("Set Nickname");
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("Bobby");
        // The nickname shows in the row at once; the item list then offers Remove Nickname, which
        // brings back Bob B.
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Bobby", text(row(list, 1), R.id.newfriendviewName));
        tapRow(view, 0);
        assertTrue(Arrays.asList(dialogItems()).contains("Remove Nickname"));
        choose("Remove Nickname");
        assertEquals("Bob B", text(row(list, 1), R.id.newfriendviewName));

        tapRow(view, 1);
        choose("Delete");
        press(AlertDialog.BUTTON_POSITIVE);
        // Deleting Carol leaves Bob alone: one row plus the two extra positions.
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("Bob B", text(row(list, 1), R.id.newfriendviewName));

        // deleting the last friend leaves no row; a friend added later shows on pulling
        tapRow(view, 0);
        choose("Delete");
        press(AlertDialog.BUTTON_POSITIVE);
        // With the last friend gone, the screen raises the No friends yet! toast and keeps only
        // the two extra positions; a later pull still loads a newly added friend.
        waitFor(() -> "No friends yet!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, list.getAdapter().getCount());
        befriend(me, carol);
        AppHarness.pull(view.findViewById(R.id.friendViewList));
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("Carol C", text(row(list, 1), R.id.newfriendviewName));
    }

    @Test
    public void showFriendCodeStartsTheBarcodeEncoder() {
        FriendView view = Robolectric.buildActivity(FriendView.class).setup().get();
        menu(view, "Show FriendCode");
        Intent encode = shadowOf(view).getNextStartedActivity();
        assertEquals("com.google.zxing.client.android.ENCODE", encode.getAction());
        // The barcode encoder intent has text type, and its data is my own address.
        assertEquals("TEXT_TYPE", encode.getStringExtra("ENCODE_TYPE"));
        assertEquals(me, encode.getStringExtra("ENCODE_DATA"));
    }

    private FriendTimeTableView openTimetableOf(String friend) {
        // friendName is 'F', since these tests check only pages and slots.
        Intent i = new Intent(app, FriendTimeTableView.class).putExtra("friendID", friend).putExtra("friendName", "F");
        return Robolectric.buildActivity(FriendTimeTableView.class, i).setup().get();
    }

    @Test
    public void friendsTimetableOpensOnTodayOrClosesWithoutOne() throws Exception {
        befriend(me, bob);
        share(bob, "Bob B", true, "0900;1000;Maths", "1100;1200;Physics");
        FriendTimeTableView view = openTimetableOf(bob);
        waitFor(() -> view.getPager() != null);
        ViewPager pager = view.getPager();
        // Seven day pages, opening on today's index with the day's name as the title.
        assertEquals(7, pager.getAdapter().getCount());
        assertEquals(today, pager.getCurrentItem());
        assertEquals(Util.days[today], pager.getAdapter().getPageTitle(today));
        assertEquals(Util.days[today], AppHarness.dayTitle(pager).getText().toString());
        ListView slots = null;
        // Only today has classes, so the loop keeps the page whose ListDayView has rows.
        for (int i = 0; i < pager.getChildCount(); i++) {
            ListView l = (ListView) pager.getChildAt(i).findViewById(R.id.ListDayView);
            if (l != null && l.getCount() > 0) {
                slots = l;
            }
        }
        // Both classes are listed in time order, 0900-1000 first and Physics second.
        assertEquals(2, slots.getCount());
        assertEquals("0900 - 1000", text(row(slots, 0), R.id.newtimeslot_time));
        assertEquals("Physics", text(row(slots, 1), R.id.newtimeslot_class));

        share(carol, "Carol C", false, "0900;1000;Maths");
        // Carol shares with canDownloadFull false, so her timetable screen finishes rather than
        // showing.
        FriendTimeTableView closed = openTimetableOf(carol);
        waitFor(closed::isFinishing);
    }

    @Test
    public void friendRequestsAreListedAcceptedAndDenied() throws Exception {
        login(bob);
        // Bob and Carol each send me a request through addFriend, with my address as emailHeader.
        post("addFriend", null, "emailHeader", me);
        login(carol);
        post("addFriend", null, "emailHeader", me);
        login(me);
        FriendRequestView requests = Robolectric.buildActivity(FriendRequestView.class).setup().get();
        ListView list = (ListView) requests.findViewById(R.id.friendRequestListID);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Requests are listed in the order sent: accepting Bob removes his row and leaves Carol,
        // and rejecting her empties the list.
        assertEquals(bob, text(row(list, 0), R.id.friendRequestListItemTextID));
        row(list, 0).findViewById(R.id.friendRequestListItemAcceptID).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(carol, text(row(list, 0), R.id.friendRequestListItemTextID));
        row(list, 0).findViewById(R.id.friendRequestListItemRejectID).performClick();
        waitFor(() -> list.getAdapter().getCount() == 0);

        FriendView mine = openFriends(1);
        assertEquals(bob, text(row(friendList(mine), 1), R.id.newfriendviewName));
        login(bob);
        FriendView theirs = openFriends(1);
        assertEquals(me, text(row(friendList(theirs), 1), R.id.newfriendviewName));
    }

    private FriendLocation friend(String name, String locName, String stamp, String key, String value) {
        // A FriendLocation for bob at zero coordinates whose availability pair is key and value,
        // such as Minutes and 20; its class is always Maths.
        FriendLocation f = new FriendLocation(bob, locName, 0, 0, new ServerStringValuePair(key, value));
        f.setDisplayName(name);
        f.setTimeStamp(stamp);
        f.setClassName("Maths");
        return f;
    }

    private static String ago(int minutes) {
        // Stamp of a check-in that many minutes ago, prefixed 'checkin:'; 100 gives a time 1 h 40
        // min back.
        return "checkin:" + new SimpleDateFormat("yyyy.MM.dd G HH:mm:ss Z")
                .format(new Date(System.currentTimeMillis() - minutes * 60000L));
    }

    @Test
    public void friendRowWording() {
        // Stamp by stamp: 59 minutes old reads less than an hour, 100 minutes reads an hour, and 5
        // hours reads 5 hours. A stamp 13 hours old and a null stamp both read No Checkins.
        FriendLocation[] rows = {
                friend("Bob B", "Library", ago(59), "Minutes", "20"),
                friend(null, "Library", ago(100), "Hours", "2"),
                friend("No display name yet on server", "Library", ago(5 * 60), "Hours", "-2"),
                friend("Bob B", "Library", ago(13 * 60), "Minutes", "0"),
                friend("Bob B", "not checked in", null, "Hours", "0") };
        // Row 1 gets default settings and row 0 gets settings with displayClasses, so only row 0's
        // availability names its class: 'Minutes left 20 at Maths' against 'Hour(s) left 2'.
        rows[1].setSettings(new UserSettingsClassToServer());
        UserSettingsClassToServer shows = new UserSettingsClassToServer();
        shows.displayClasses = true;
        rows[0].setSettings(shows);
        FriendListAdapter adapter = new FriendListAdapter(null, app, rows);
        LinearLayout parent = new LinearLayout(app);
        // A null display name reads 'Hasn't yet set a display name', and the placeholder 'No
        // display name yet on server' is replaced by the address. Hours -2 reads No Timetable
        // uploaded, and a value of 0, in minutes or in hours, reads Available.
        String[][] expected = {
                { "Bob B", "at Library, less than an hour ago", "Minutes left 20 at Maths" },
                { "Hasn't yet set a display name", "at Library, an hour ago", "Hour(s) left 2" },
                { bob, "at Library, 5 hours ago", "No Timetable uploaded" },
                { "Bob B", "No Checkins", "Available" },
                { "Bob B", "No Checkins", "Available" } };
        for (int i = 0; i < rows.length; i++) {
            View row = adapter.getView(i, null, parent);
            assertEquals(expected[i][0], text(row, R.id.newfriendviewName));
            assertEquals(expected[i][1], text(row, R.id.newfriendviewChekin));
            assertEquals(expected[i][2], text(row, R.id.newfriendviewAvail));
        }
        // A nickname set after the rows were built is shown over the display name when row 1 is
        // built again.
        Util.setNickName(app, bob, "Bobby");
        assertEquals("Bobby", text(adapter.getView(1, null, parent), R.id.newfriendviewName));
        // a row built again is not kept twice
        assertEquals(rows.length, adapter.views.size());
    }

    @Test
    public void friendSlotRowsPadShortEntries() {
        // Each entry is 'start;end;class;comment;location' split on ';'.
        FriendTimeSlotAdapter adapter = new FriendTimeSlotAdapter(app, R.layout.timeslotlayout_new,
                new ArrayList<String>(Arrays.asList("0900;1000", ";;;;;", "1100;1200;Art;easel;Studio",
                        "1300;1400;Chem;goggles; gloves;Lab 2")));
        LinearLayout parent = new LinearLayout(app);
        // With only two fields the time still shows and the missing class is blank.
        View shortRow = adapter.getView(0, null, parent);
        assertEquals("0900 - 1000", text(shortRow, R.id.newtimeslot_time));
        assertEquals("", text(shortRow, R.id.newtimeslot_class));
        // All-empty fields still join start and end as ' - '.
        assertEquals(" - ", text(adapter.getView(1, null, parent), R.id.newtimeslot_time));
        View full = adapter.getView(2, null, parent);
        assertEquals("Art", text(full, R.id.newtimeslot_class));
        assertEquals("easel", text(full, R.id.newtimeslot_comment));
        assertEquals("Studio", text(full, R.id.newtimeslot_location));
        // a comment holding a semicolon makes a sixth field, which is left out
        assertEquals("Chem", text(adapter.getView(3, null, parent), R.id.newtimeslot_class));
    }

    @Test
    public void friendDayClassicTimeline() {
        // Maths runs 0900-1030 and Physics 1000-1100, overlapping by half an hour, yet each gets
        // its own block.
        FriendDayView day = new FriendDayView(app, 0, null,
                Arrays.asList("0900;1030;Maths;;", "1000;1100;Physics;lab;Room 2"), true);
        LinearLayout hours = (LinearLayout) day.findViewById(R.id.classicTimeThingy);
        LinearLayout slots = (LinearLayout) day.findViewById(R.id.classicLinearView);
        // Three children: a leading block 90 high, Maths at 135, then Physics; 135 for 90 minutes
        // is 1.5 per minute, and 90 is one hour at that rate.
        assertEquals(3, slots.getChildCount());
        assertEquals(90, slots.getChildAt(0).getLayoutParams().height);
        assertEquals("Maths", text(slots.getChildAt(1), R.id.classicClassName));
        assertEquals(135, slots.getChildAt(1).getLayoutParams().height);
        assertEquals("lab", text(slots.getChildAt(2), R.id.classicComment));
        // Among the hour labels, child 2 reads 10 and is 90 + 45 high, child 4 reads 12, and there
        // are five labels in all.
        assertEquals("10", ((TextView) hours.getChildAt(2)).getText().toString());
        assertEquals(90 + 45, hours.getChildAt(2).getLayoutParams().height);
        assertEquals("12", ((TextView) hours.getChildAt(4)).getText().toString());
        assertEquals(5, hours.getChildCount());
        day = new FriendDayView(app, 2, null, Arrays.asList("0815;0930;Algebra;;", "1100;1250;Statistics;;"), true);
        // the 9:30-11:00 gap crosses the 10 o'clock label
        AppHarness.assertSpans((LinearLayout) day.findViewById(R.id.classicTimeThingy),
                (LinearLayout) day.findViewById(R.id.classicLinearView), 3, 1100, 1250);
        // With no slots, the day view adds no hour labels.
        assertEquals(0, ((LinearLayout) new FriendDayView(app, 1, null, new ArrayList<String>(), true)
                .findViewById(R.id.classicTimeThingy)).getChildCount());
    }

    @Test
    public void serverAvailabilityInsideAndOutsideASlot() throws Exception {
        befriend(me, bob);
        share(bob, "Bob B", true, "0900;1030;Maths");
        // Util.days index 0 is sent as Calendar day 2 and index 6 as 1, matching Calendar's
        // numbering from Monday as 2 through Sunday as 1.
        int calendarDay = today == 6 ? 1 : today + 2;
        String[][] at = { { "9", "50" }, { "9", "0" }, { "10", "30" }, { "8", "59" } };
        // For the 9:00-10:30 Maths slot: at 9:50, 40 minutes remain and come back as Minutes 40;
        // at 9:00, 90 remain and come back as Hours 1. At 10:30, the end, and at 8:59, before the
        // start, the result is Hours 0.
        String[][] expected = { { "Minutes", "40" }, { "Hours", "1" }, { "Hours", "0" }, { "Hours", "0" } };
        for (int i = 0; i < at.length; i++) {
            FriendLocation f = new Gson().fromJson(post("getFriends", null, "day", "" + calendarDay, "hour", at[i][0],
                    "minute", at[i][1]), FriendLocation[].class)[0];
            // Key and value are joined so that one assertion compares both.
            assertEquals(expected[i][0] + expected[i][1], f.isAvailable().getKey() + f.isAvailable().getValue());
        }
    }
}
