package com.obvevex.unifriends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.ServerReplacement;

import com.actionbarsherlock.ActionBarSherlock;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;

import com.obvevex.unifriends.communication.AsyncPost;
import com.obvevex.unifriends.communication.PostClass;
import com.obvevex.unifriends.utility.Util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Calendar;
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
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
        return app;
    }

    /** Today as the app's pages number it: Monday 0 to Sunday 6. */
    public static int today() {
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        return day == Calendar.SUNDAY ? 6 : day - 2;
    }

    /** Signs the account in at the server, as GetAuthTokenCallback does, and keeps its cookie. */
    public static void login(String email) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Util.SERVER_URL + "/_ah/login?auth=" + email)
                .openConnection();
        c.setInstanceFollowRedirects(false);
        Util.loginCookie = c.getHeaderField("Set-Cookie");
        Util.saveLoginCookie();
    }

    /** Sends one request as the logged-in user, as the app's own calls do; header is name, value, ... */
    public static String post(String type, String data, String... header) {
        PostClass p = new PostClass();
        p.typeRequest = type;
        p.data = data;
        p.header = new String[header.length / 2][];
        for (int i = 0; i < p.header.length; i++) {
            p.header[i] = new String[] { header[2 * i], header[2 * i + 1] };
        }
        return AsyncPost.staticResponse(RuntimeEnvironment.getApplication(), p);
    }

    /** other asks from its own phone and me accepts; me is logged in afterwards. */
    public static void befriend(String me, String other) throws Exception {
        login(other);
        post("addFriend", null, "emailHeader", me);
        login(me);
        post("acceptFriend", null, "friend", other);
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

    /** Waits until the AsyncTasks started so far have run: they run one at a time, in order. */
    public static void drain() throws Exception {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... none) {
                return null;
            }
        }.execute().get();
        idle();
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

    /** Builds the activity's options menu and chooses the item with that title, as a tap does. */
    public static void menu(Activity activity, String title) {
        MenuBuilder menu = new MenuBuilder(activity);
        ((ActionBarSherlock.OnCreatePanelMenuListener) activity).onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        for (int i = 0; i < menu.size(); i++) {
            if (title.equals(menu.getItem(i).getTitle().toString())) {
                ((ActionBarSherlock.OnMenuItemSelectedListener) activity).onMenuItemSelected(
                        Window.FEATURE_OPTIONS_PANEL, menu.getItem(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the pager's title strip that names the current page. */
    public static TextView dayTitle(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i) instanceof PagerTitleStrip) {
                return (TextView) ((ViewGroup) pager.getChildAt(i)).getChildAt(1);
            }
        }
        throw new AssertionError("no title strip");
    }

    /** Checks that a classic slot starts and ends within 3 px of where the hour labels put its HHMM times. */
    public static void assertSpans(LinearLayout hours, LinearLayout slots, int child, int start, int end) {
        assertEquals(labelY(hours, start), top(slots, child), 3);
        assertEquals(labelY(hours, end), top(slots, child + 1), 3);
    }

    private static int top(LinearLayout column, int child) {
        int y = 0;
        for (int i = 0; i < child; i++) {
            y += column.getChildAt(i).getLayoutParams().height;
        }
        return y;
    }

    /** The top of the time's hour label, then 1.5 px a minute on (90 px an hour). */
    private static float labelY(LinearLayout hours, int time) {
        int i = 0;
        while (!((TextView) hours.getChildAt(i)).getText().toString().equals("" + time / 100)) {
            i++;
        }
        return top(hours, i) + time % 100 * 1.5f;
    }

    /** Taps the button of the dialog shown last. */
    public static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    /** Taps the entry with that title in the list dialog shown last (a QuickAction). */
    public static void choose(String title) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence[] items = shadowOf(dialog).getItems();
        for (int i = 0; i < items.length; i++) {
            if (title.equals(items[i].toString())) {
                shadowOf(dialog).clickOnItem(i);
                idle();
                return;
            }
        }
        throw new AssertionError("no entry " + title);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Lays the list out on a phone-sized screen and returns the row view at that position. */
    public static View row(ListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Drags the list down from its top and lets go, as a user pulls to refresh. */
    public static void pull(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 600; y += 30) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** A plain HTTP listener on localhost for one request: keeps its head and answers as told,
     * hold milliseconds after it. */
    public static final class Capture implements AutoCloseable {
        private final ServerSocket socket = new ServerSocket(0);
        public volatile String request;
        public volatile long hold;
        public volatile boolean answered;

        public Capture(String response) throws IOException {
            Thread t = new Thread(() -> {
                try (Socket s = socket.accept()) {
                    byte[] b = new byte[8192];
                    request = new String(b, 0, s.getInputStream().read(b), StandardCharsets.ISO_8859_1);
                    Thread.sleep(hold);
                    answered = true;
                    s.getOutputStream().write(response.getBytes(StandardCharsets.ISO_8859_1));
                } catch (IOException | InterruptedException e) {
                    // closed without a request
                }
            });
            t.setDaemon(true);
            t.start();
        }

        public String url() {
            return "http://localhost:" + socket.getLocalPort();
        }

        @Override
        public void close() throws IOException {
            socket.close();
        }
    }
}
