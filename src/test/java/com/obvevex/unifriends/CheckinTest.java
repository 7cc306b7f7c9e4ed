/*
 * Robolectric tests of check-in: adding locations from the menu, listing them nearest first,
 * hiding and deleting them, filtering by typed prefix, and checking in from CheckinView or the
 * widget's WidgetCheckinView so that a friend's getFriends reply shows the place. Each test starts
 * from AppHarness.reset with coarse location granted and logs in under a run-numbered address. Its
 * coordinates are offset by the same run number, so each test's locations sit a degree away from
 * those of other runs. Screen tests go through fix, which simulates a network position, and then
 * addLocation or search, each of which needs a fix after its UI step before it can finish waiting.
 * The last four tests call the comparator, the hidden-id store and the adapter filter directly.
 */
package com.obvevex.unifriends;

import static com.obvevex.unifriends.AppHarness.choose;
import static com.obvevex.unifriends.AppHarness.idle;
import static com.obvevex.unifriends.AppHarness.login;
import static com.obvevex.unifriends.AppHarness.menu;
import static com.obvevex.unifriends.AppHarness.press;
import static com.obvevex.unifriends.AppHarness.pull;
import static com.obvevex.unifriends.AppHarness.row;
import static com.obvevex.unifriends.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obvevex.unifriends.social.CompactLocation;
import com.obvevex.unifriends.social.FriendLocation;
import com.obvevex.unifriends.social.LocationListAdapter;
import com.obvevex.unifriends.utility.LocationCompare;
import com.obvevex.unifriends.utility.Util;
import com.obvevex.unifriends.views.CheckinView;
import com.obvevex.unifriends.views.WidgetCheckinView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CheckinTest {
    /**
     * Shared by every test in the JVM and raised once per setUp, so the first test uses walker1
     * and latitude 41.0995, and the next uses walker2 and 42.0995.
     */
    private static int run;
    private Application app;
    private String me;
    /**
     * Run 1 gives 41.0995, and Library at +0.0009 lies at 41.1004, on the far side of the 41.1
     * line, so nearest-first order is checked across that line.
     */
    private double base;

    @Before
    public void setUp() throws Exception {
        app = AppHarness.reset();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        me = "walker" + ++run + "@uni.example";
        // the device stands just below a 0.1 line
        base = 40 + run + 0.0995;
        login(me);
    }

    /** The device reports a network fix at this position. */
    private void fix(double lat, double lon) {
        Location l = new Location(LocationManager.NETWORK_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        idle();
    }

    /** Add Location from the menu: the typed name goes out with the next fix. */
    private void addLocation(CheckinView view, String name, double lat, double lon) throws Exception {
        menu(view, "Add Location");
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(name);
        press(AlertDialog.BUTTON_POSITIVE);
        // Clearing toasts first means the wait can only be met by a toast raised after this fix,
        // not by one left over from an earlier addLocation.
        ShadowToast.reset();
        fix(lat, lon);
        waitFor(() -> "Location sucessfully added".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static ListView list(CheckinView view) {
        return ((PullToRefreshListView) view.findViewById(R.id.checkinList)).getRefreshableView();
    }

    /**
     * Collects names in adapter order; the instanceof test skips positions whose item is not a
     * CompactLocation, so the result compares directly with plain name lists.
     */
    private static List<String> names(ListAdapter adapter) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof CompactLocation) {
                names.add(((CompactLocation) item).getLocName());
            }
        }
        return names;
    }

    /** Opens CheckinView on this test's own campus, a degree from the others: Library, Lab and Cafe
     * near, Far Hall 0.3 away; Library and Lab across the 0.1 line from the device. */
    private CheckinView campus() throws Exception {
        CheckinView view = Robolectric.buildActivity(CheckinView.class).setup().get();
        // With base 41.0995 and longitude 0.15 throughout, the points land at Cafe 41.095 (0.0045
        // south), Library 41.1004 (0.0009 north), Lab 41.1015 (0.002 north) and Far Hall 41.3995.
        fix(base, 0.15);
        addLocation(view, "Cafe", base - 0.0045, 0.15);
        addLocation(view, "Library", base + 0.0009, 0.15);
        addLocation(view, "Far Hall", base + 0.3, 0.15);
        addLocation(view, "Lab", base + 0.002, 0.15);
        return view;
    }

    /**
     * The pull starts the refresh and the fix gives it a position; the wait ends once the list
     * holds an adapter object other than the one captured before the pull, so even an unchanged
     * set of names counts as refreshed.
     */
    private List<String> search(CheckinView view, double lat, double lon) throws Exception {
        PullToRefreshListView ptr = (PullToRefreshListView) view.findViewById(R.id.checkinList);
        ListAdapter before = list(view).getAdapter();
        pull(ptr);
        fix(lat, lon);
        waitFor(() -> list(view).getAdapter() != before);
        return names(list(view).getAdapter());
    }

    @Test
    public void checkInAtTheNearestLocationsAndFriendsSeeIt() throws Exception {
        CheckinView view = campus();
        List<String> found = search(view, base, 0.15);
        assertTrue(found.contains("Lab"));
        // Hiding Lab's id drops it from the next search, which leaves Library at 0.0009 before
        // Cafe at 0.0045; Far Hall, 0.3 away, is not listed.
        Util.addHiddenLocation(app, idOf(view, "Lab"));
        assertEquals(Arrays.asList("Library", "Cafe"), search(view, base, 0.15));

        // a refresh whose reply cannot be read (the login has lapsed) keeps the rows a tap reads
        Util.loginCookie = "SACSID=lapsed; expires=Fri, 01-Jan-2100 10:00:00 GMT; path=/";
        Util.saveLoginCookie(app);
        pull(view.findViewById(R.id.checkinList));
        fix(base, 0.15);
        waitFor(() -> String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())
                .startsWith("Connection error"));
        // Logging in again before the tap lets the check-in reach the server, which the friend's
        // getFriends reply later confirms.
        login(me);
        ((EditText) view.findViewById(R.id.search_box)).setText("ca");
        idle();
        assertEquals(Arrays.asList("Cafe"), names(list(view).getAdapter()));
        ListView l = list(view);
        // Position 1 is used because position 0 is the pull-to-refresh header; the tap finishes
        // the activity, and a fresh CheckinView then titles itself with the place.
        l.performItemClick(row(l, 1), 1, 0);
        waitFor(view::isFinishing);
        CheckinView again = Robolectric.buildActivity(CheckinView.class).setup().get();
        assertEquals("Checkin - at Cafe", again.getTitle().toString());

        String friend = "friend" + run + "@uni.example";
        AppHarness.befriend(me, friend);
        login(friend);
        // The friend asks getFriends for day 1 at 1:00, and the first entry is expected to carry
        // the Cafe check-in.
        FriendLocation seen = new Gson().fromJson(
                AppHarness.post("getFriends", null, "day", "1", "hour", "1", "minute", "0"),
                FriendLocation[].class)[0];
        assertEquals("Cafe", seen.getLocName());
    }

    /**
     * Reads the id from the list currently shown, so the name must be on screen; otherwise the
     * AssertionError carries the missing name.
     */
    private long idOf(CheckinView view, String name) {
        ListAdapter adapter = list(view).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof CompactLocation && name.equals(((CompactLocation) item).getLocName())) {
                return ((CompactLocation) item).getLocID();
            }
        }
        throw new AssertionError(name);
    }

    @Test
    public void negativeCoordinateIsFoundByBothScreens() throws Exception {
        CheckinView view = Robolectric.buildActivity(CheckinView.class).setup().get();
        // With run 3, the fix is at -3.75, -0.75, and Quad lies 0.001 east of it.
        fix(-run - 0.75, -0.75);
        addLocation(view, "Quad", -run - 0.75, -0.749);
        search(view, -run - 0.75, -0.75);
        // Item 1 is the first location, since position 0 is the header.
        CompactLocation quad = (CompactLocation) list(view).getAdapter().getItem(1);
        assertEquals("Quad", quad.getLocName());
        // both parts carry the sign, so the coordinate comes back whole
        assertEquals(-10 * run - 7, quad.latLarge);
        // Trace for run 3: -3.75 splits into latLarge -37 tenths and latSmall -5000000, which is
        // -0.05 in units of 1e-8 degree. -0.749 splits into -7 and -4900000, and the delta allows
        // one unit of rounding.
        assertEquals(-5000000, quad.latSmall);
        assertEquals(-7, quad.longLarge);
        assertEquals(-4900000, quad.longSmall, 1);
        // getCoOrds joins the parts back together: -0.7 + -0.049 = -0.749.
        assertEquals(-0.749, LocationCompare.getCoOrds(quad)[1], 1e-6);

        // The widget is a separate activity that needs its own fix before its adapter appears.
        WidgetCheckinView widget = Robolectric.buildActivity(WidgetCheckinView.class).setup().get();
        fix(-run - 0.75, -0.75);
        waitFor(() -> widget.getListAdapter() != null);
        assertEquals(Arrays.asList("Quad"), names(widget.getListAdapter()));
    }

    @Test
    public void requestDeleteHidesTheLocationAtOnceAndForGood() throws Exception {
        CheckinView view = campus();
        search(view, base, 0.15);
        EditText filter = (EditText) view.findViewById(R.id.search_box);
        ListView l = list(view);
        // no filter: Cafe stays gone when a filter is typed
        row(l, 3).findViewById(R.id.checkinListItemPicture).performClick();
        choose("Request Delete");
        // 'c' would match only Cafe by prefix, so an empty result shows that Cafe is gone.
        filter.setText("c");
        idle();
        assertEquals(Arrays.asList(), names(l.getAdapter()));

        // under a filter: Library leaves the rows and the items a tap reads
        filter.setText("l");
        idle();
        // Under 'l' the rows are header, Library and Lab; the id is read first because Library
        // leaves the adapter once deleted.
        long library = idOf(view, "Library");
        row(l, 1).findViewById(R.id.checkinListItemPicture).performClick();
        choose("Request Delete");
        // The deleted id is stored as hidden as well as being removed from view.
        assertFalse(Util.isLocationAllowed(app, library));
        assertEquals(Arrays.asList("Lab"), names(l.getAdapter()));
        // Row 1 is now Lab, so the tap checks in there rather than at the deleted Library.
        l.performItemClick(row(l, 1), 1, 0);
        waitFor(view::isFinishing);
        assertEquals("Lab", Util.getLocalCheckin(app));
        // Clearing the filter still shows only Lab: Cafe and Library stay hidden, and Far Hall
        // never came back from a search.
        filter.setText("");
        idle();
        assertEquals(Arrays.asList("Lab"), names(l.getAdapter()));
    }

    @Test
    public void widgetChecksInFromItsPlainList() throws Exception {
        campus();
        WidgetCheckinView widget = Robolectric.buildActivity(WidgetCheckinView.class).setup().get();
        fix(base, 0.15);
        waitFor(() -> widget.getListAdapter() != null);
        // The widget's list has no header and shows the three near locations nearest first,
        // without Far Hall.
        assertEquals(Arrays.asList("Library", "Lab", "Cafe"), names(widget.getListAdapter()));
        ((EditText) widget.findViewById(R.id.search_box)).setText("Ca");
        idle();
        assertEquals(Arrays.asList("Cafe"), names(widget.getListAdapter()));
        ListView l = widget.getListView();
        // Row 0 is Cafe itself, since this plain list has no header position.
        l.performItemClick(row(l, 0), 0, 0);
        waitFor(widget::isFinishing);
        assertEquals("Cafe", Util.getLocalCheckin(app));
    }

    @Test
    public void nearestFirstAcrossATenthOfADegree() {
        // 48.1995, 11.58 as makeServerLocation splits it; North Gate 100 m north across the
        // 48.2 line, South Lawn 370 m south
        CompactLocation user = new CompactLocation("user", -1L, 481, 9950000, 115, 8000000);
        CompactLocation north = new CompactLocation("North Gate", 1L, 482, 40000, 115, 8000000);
        CompactLocation south = new CompactLocation("South Lawn", 2L, 481, 9620000, 115, 8000000);
        // Large parts count tenths of a degree and small parts 1e-8 degree, so North Gate is
        // 48.2004 and South Lawn 48.1962. Their distances from 48.1995 are therefore 0.0009 and
        // 0.0033, and user itself, at 0, sorts first.
        CompactLocation[] all = { south, north, user };
        Arrays.sort(all, new LocationCompare(user));
        assertEquals(Arrays.asList(user, north, south), Arrays.asList(all));
        assertEquals(48.1995, LocationCompare.getCoOrds(user)[0], 1e-9);
        assertEquals(0.0009, LocationCompare.distance(user, north), 1e-9);
        assertEquals(0.0033, LocationCompare.distance(user, south), 1e-9);
        // Two places at identical coordinates compare as 0 even with different names, so the name
        // plays no part in the order.
        assertEquals(0, new LocationCompare(user).compare(north,
                new CompactLocation("twin", 3L, 482, 40000, 115, 8000000)));
    }

    @Test
    public void hiddenLocationsAreReadPastTheLeadingSeparator() {
        // Checked before this test adds any id, so a store with nothing added hides nothing.
        assertTrue(Util.isLocationAllowed(app, 12));
        Util.addHiddenLocation(app, 12);
        Util.addHiddenLocation(app, 40);
        assertFalse(Util.isLocationAllowed(app, 12));
        assertFalse(Util.isLocationAllowed(app, 40));
        // 4 is the leading digit of 40 yet stays allowed, so stored ids are matched whole rather
        // than as substrings.
        assertTrue(Util.isLocationAllowed(app, 4));
    }

    @Test
    public void filterMatchesNamePrefixesIgnoringCase() {
        LocationListAdapter adapter = new LocationListAdapter(app, new ArrayList<CompactLocation>(Arrays.asList(
                new CompactLocation("Library", 1L, 0, 0, 0, 0), new CompactLocation("Old Library", 2L, 0, 0, 0, 0),
                new CompactLocation("lab", 3L, 0, 0, 0, 0))));
        // 'LI' matches Library by prefix ignoring case, but not 'Old Library', where the match is
        // not at the start, nor 'lab'.
        adapter.getFilter().filter("LI");
        idle();
        assertEquals(Arrays.asList("Library"), names(adapter));
        adapter.getFilter().filter("l");
        idle();
        assertEquals(Arrays.asList("Library", "lab"), names(adapter));
        // An empty filter restores all three names in their original order.
        adapter.getFilter().filter("");
        idle();
        assertEquals(Arrays.asList("Library", "Old Library", "lab"), names(adapter));
    }
}
