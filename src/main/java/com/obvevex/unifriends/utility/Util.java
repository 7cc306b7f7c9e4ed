/*
 * Holds app-wide state shared through static fields (the database helper, the main context, the
 * login cookie and its expiry) and wraps default shared preferences, one app-private file and
 * server requests sent through AsyncPost with a PostClass payload. Timetable sync works in two
 * steps: SyncTimeTable compares the locally stored last-update stamp with the server's, then a
 * confirmation dialog leads to UploadTimetable or downloadTimeTable, and each of those writes a
 * fresh local stamp. The login cookie is persisted by saveLoginCookie, restored by
 * loadLoginCookie, checked by checkIfNeedToLogin and wiped by clearUserData. Most methods read
 * mainContext or db, so both must be set before they are called.
 */
package com.obvevex.unifriends.utility;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.obvevex.unifriends.R;
import com.obvevex.unifriends.ServerTimeTable;
import com.obvevex.unifriends.communication.AsyncPost;
import com.obvevex.unifriends.communication.AsyncPostCallback;
import com.obvevex.unifriends.communication.PostClass;
import com.obvevex.unifriends.communication.TimeSettingsLocationBundle;
import com.obvevex.unifriends.social.FriendLocation;
import com.obvevex.unifriends.user.UserSettingsClassToServer;
import com.obvevex.unifriends.views.TimeTableTabView;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

public class Util {  

    private static final String USEREMAIL_PREF = "USEREMAIL_PREF";
    private static final String LOGIN_COOKIE_PREF = "loginCookie";
    private static final String EXPIRY_PREF = "expiry";
    /**
     * Shared database helper, created lazily by getDB or directly by setUpData. downloadTimeTable,
     * UploadTimetable and getClassColor use it without checking, so one of those two must run
     * first.
     */
    public static DataOpenHelper db;
    /**
     * Context used to resolve preference key strings and to show toasts and the upload progress
     * dialog. Many methods read it even when they take their own Context, so it must be set before
     * any of them is called.
     */
    public static Context mainContext;
    private static final String TIMESINCEUPDATE_STRING = "TIMESINCEUPDATE";
    private static final String FRIENDREQ = "FRIENDREQINC";
    public static HttpsURLConnection httpClient;
    public static String RegistrationID;
    public static String userName;
    public static boolean refreshTime = false;
    public static String SENDER_ID = "YOUR_GCM_SENDER_ID";
    /**
     * Raw cookie text; saveLoginCookie expects it to hold at least two ';'-separated parts.
     */
    public static String loginCookie = null;
    public static String PREFS_NAME = "UNIFRIENDSPREF";
    public static String pubName = "YOUR_AD_PUBLISHER_ID";
    // The app's server; the system property "unifriends.server" points it elsewhere.
    public static String SERVER_URL = System.getProperty("unifriends.server",
            "https://www.campus-pals.example");
    /**
     * Expiry of the login cookie; null means unknown, which checkIfNeedToLogin treats as needing a
     * login.
     */
    private static Date expiryDate = null;
    /**
     * Stamp format shared by the local last-update preference and the server's sync replies, so
     * the two can be parsed and compared; it keeps whole seconds only.
     */
    public static SimpleDateFormat simple = new SimpleDateFormat("H:mm:ss d/MM/yyyy z");
    /**
     * Day names in the order UploadTimetable walks them, each passed as-is to GetDayTimes.
     */
    public static String[] days = { "Monday", "Tuesday", "Wednesday",
        "Thursday", "Friday", "Saturday", "Sunday" };
    /**
     * App-private file holding one JSON array of TimeSettingsLocationBundle on its first line.
     */
    private static final String TIME_FILE = "time_file";
    private static String LOCALCHECKIN = "LOCALCHECKIN";
    private static String HIDDENLOCATIONS = "HIDDENLOCATIONS";

    /**
     * Saves the given name under the display-name preference key so retrieveEmail reads it back;
     * the key string is resolved through mainContext rather than ctx.
     */
    public static void storeEmail(String userData, Context ctx) {
        Log.d("UTIL", "Username - " + userData);
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor edit = settings.edit();
        edit.putString(mainContext.getString(R.string.displayNamePref),
                userData);
        edit.commit();

    }

    /**
     * Returns "noEmailSomehow" when nothing has been stored.
     */
    public static String retrieveEmail(Context ctx) {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(ctx);
        String email = settings.getString(mainContext.getString(R.string.displayNamePref),
                "noEmailSomehow");
        return email;
    }

    /**
     * Turns a four-digit HHMM string into H:MM, dropping one leading zero: "0930" gives "9:30" and
     * "1415" gives "14:15". The input needs at least two characters or substring throws.
     */
    public static String FormatTime(String string) {
        String start = string.substring(0, 2);
        String end = string.substring(2);
        if (start.startsWith("0")) {
            start = start.substring(1);
        }

        return start + ":" + end;
    }

    /**
     * Minutes since midnight of an HHMM time, e.g. 1330 gives 810.
     */
    public static int minutesOfDay(int time) {
        return time / 100 * 60 + time % 100;
    }

    public static void setUpData(Context c) {
        db = new DataOpenHelper(c.getApplicationContext());
    }

    /**
     * Builds the helper on first use; later calls return the same instance whatever context they
     * pass.
     */
    public static DataOpenHelper getDB(Context c) {
        if (db == null) {
            setUpData(c);
        }
        return db;
    }

    /**
     * Restores the cookie and expiry saved by saveLoginCookie; "none" marks a missing value and
     * leaves the field unchanged.
     */
    public static void loadLoginCookie(Context ctx) {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(ctx);
        String cookie = settings.getString(LOGIN_COOKIE_PREF, "none");
        if (!cookie.equals("none"))
            loginCookie = cookie;

        String dateString = settings.getString(EXPIRY_PREF, "none");
        if (!dateString.equals("none")) {
            // The pattern matches the Date.toString form that saveLoginCookie stores, so the saved
            // expiry parses back; on a parse failure expiryDate keeps its prior value.
            SimpleDateFormat form = new SimpleDateFormat(
                    "EEE MMM dd HH:mm:ss zzz yyyy");
            try {
                expiryDate = form.parse(dateString);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Persists loginCookie and takes its expiry from the cookie text itself: the second
     * ';'-separated part, minus its first nine characters, is parsed with the pattern below. If
     * that text doesn't fit, ParseException is thrown and nothing is committed; loginCookie must
     * be non-null.
     */
    public static void saveLoginCookie(Context ctx) throws ParseException {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor edit = settings.edit();
        edit.putString(LOGIN_COOKIE_PREF, loginCookie);
        SimpleDateFormat date = new SimpleDateFormat("EEE, dd-MMM-yyyy kk:mm:ss z");
        String time = loginCookie.split(";")[1].substring(9);
        expiryDate = date.parse(time);
        // Saved with Date.toString, the form loadLoginCookie parses.
        edit.putString(EXPIRY_PREF, expiryDate.toString());
        edit.commit();
    }

    public static void saveLoginCookie() throws ParseException {
        saveLoginCookie(mainContext);
    }

    /**
     * True when there is no known expiry or the expiry is now or past; false only while it lies in
     * the future.
     */
    public static boolean checkIfNeedToLogin() {

        if (expiryDate == null) {
            return true;
        } else if (expiryDate.after(Calendar.getInstance().getTime())) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Removes cookie and expiry from both preferences and memory, so checkIfNeedToLogin then
     * returns true.
     */
    public static void clearUserData(Context ctx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor edit = prefs.edit();
        edit.remove(LOGIN_COOKIE_PREF);
        edit.remove(EXPIRY_PREF);
        edit.commit();
        expiryDate = null;
        loginCookie = null;
    }

    /**
     * Sends the device's Android ID in a "phoneID" header with no body; the reply is ignored.
     */
    public static void registerThisDevice(Context ctx) {
        AsyncPost post = new AsyncPost(new AsyncPostCallback() {
            @Override
            public void onSuccess(String result) {

            }
        }, ctx);
        PostClass data = new PostClass();
        data.data = null;
        data.typeRequest = "registerPhone";
        data.header = new String[][] {{"phoneID", Settings.Secure.getString(
                mainContext.getContentResolver(),
                Settings.Secure.ANDROID_ID)}};

        post.execute(data);
    }

    /**
     * Chooses the sync direction from two stamps in the simple format: the local last-update
     * preference and the server's reply to "checkForSync". With no local stamp it offers a
     * download without asking the server; a "noTimetable" reply uploads straight away with no
     * dialog.
     */
    public static void SyncTimeTable(final TimeTableTabView view) {
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(view.ctx);
        final String updateTime = pref.getString(TIMESINCEUPDATE_STRING, "none");
        if (updateTime.equals("none")) {
            Log.i("UTIL", "Downloading because no pref has been set");
            confirmDownload(view);
        } else {
            PostClass data = new PostClass();
            data.data = null;
            data.typeRequest = "checkForSync";
            data.header = null;
            AsyncPost post = new AsyncPost(new AsyncPostCallback() {
                @Override
                public void onSuccess(String result) {
                    if (result.equals("noTimetable")) {
                        UploadTimetable(view.ctx);
                    } else {
                        try {
                            simple.parse(result);
                            simple.parse(updateTime);
                            // Local newer by more than 100 ms means upload. Because stamps keep
                            // whole seconds, any later second qualifies: local 10:00:05 against
                            // server 10:00:04 differs by 1000 ms. Local older means download, and
                            // equal stamps fall through to no action.
                            if (simple.parse(updateTime).after(
                                    simple.parse(result))
                                    && (simple.parse(updateTime).getTime() - simple
                                            .parse(result).getTime()) > 100) {
                                confirmUpload(view);
                            } else if (simple.parse(updateTime).before(
                                    simple.parse(result))) {
                                confirmDownload(view);
                            } else {
                                Log.i("UTIL", "No action needed from sync");
                                Toast.makeText(mainContext, "No action needed",
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                            if (result.startsWith("Error"))
                                gsonErrorMessage(view.ctx, result);
                        }
                    }
                }
            }, view.ctx);
            post.execute(data);
        }
    }

    /**
     * Asks before uploading; both buttons share the listener but only the positive one acts, so
     * "No" just closes the dialog.
     */
    protected static void confirmUpload(final TimeTableTabView view) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    UploadTimetable(view.ctx);
                    break;
                }
            }
        };
        Log.i("UTIL", "Confirming upload");
        AlertDialog.Builder builder = new AlertDialog.Builder(view.ctx);
        builder.setMessage("Would you like to upload this timetable?")
                .setPositiveButton("Yes", dialogClickListener)
                .setNegativeButton("No", dialogClickListener).show();
    }

    /**
     * Same pattern as confirmUpload, running downloadTimeTable on "Yes".
     */
    private static void confirmDownload(final TimeTableTabView view) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    downloadTimeTable(view);
                    break;
                }
            }
        };
        Log.i("UTIL", "Downloading upload");
        AlertDialog.Builder builder = new AlertDialog.Builder(view.ctx);
        builder.setMessage("Would you like to download newer timetable?")
                .setPositiveButton("Yes", dialogClickListener)
                .setNegativeButton("No", dialogClickListener).show();
    }

    /**
     * Replaces the local timetable with the server's JSON copy, then stores the server's own stamp
     * as the local last-update time, so the next SyncTimeTable sees equal stamps and takes no
     * action.
     */
    private static void downloadTimeTable(final TimeTableTabView view) {
        Toast.makeText(mainContext, "Downloading server timetable",
                Toast.LENGTH_LONG).show();
        PostClass data = new PostClass();
        data.data = null;
        data.typeRequest = "downloadTimeTable";
        data.header = null;
        AsyncPost post = new AsyncPost(new AsyncPostCallback() {
            @Override
            public void onSuccess(String result) {
                if (!result.equals("noTimeTable")) {
                    try {
                        Gson g = new Gson();
                        ServerTimeTable time = g.fromJson(result,
                                ServerTimeTable.class);
                        db.insertWholeTimeTable(time);
                        // Requeried only after the insert so the view shows the new rows.
                        view.requeryCurrentPage();
                        SharedPreferences pref = PreferenceManager
                                .getDefaultSharedPreferences(view.ctx);
                        SharedPreferences.Editor edit = pref.edit();
                        edit.putString(TIMESINCEUPDATE_STRING,
                                time.getTimeStamp());
                        edit.commit();
                    } catch (JsonSyntaxException e) {
                        gsonErrorMessage(view, result);
                        e.printStackTrace();
                    }
                }
            }
        }, view.ctx);
        post.execute(data);
    }

    /**
     * Stamps the current time as the local last-update, which SyncTimeTable later compares with
     * the server's; a later local stamp leads it to offer an upload.
     */
    public static void setLastUpdate() {
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(mainContext);
        SharedPreferences.Editor edit = pref.edit();
        Date d = new Date();

        String time = simple.format(d);
        edit.putString(TIMESINCEUPDATE_STRING, time);
        edit.commit();
    }

    /**
     * Builds a ServerTimeTable from the two sharing preferences and every class row for all seven
     * days, posts it as JSON and shows a progress dialog until the reply arrives.
     */
    public static void UploadTimetable(final Context ctx) {
        Log.d("UTIL", "Uploading timetable");
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(mainContext);
        boolean download = pref.getBoolean(mainContext
                .getString(R.string.downloadableTimetable), false);
        boolean display = pref.getBoolean(mainContext
                .getString(R.string.displayClassKey), false);
        DataOpenHelper db = Util.db;
        // The same instant is sent as the timetable's stamp and, on success, stored as the local
        // stamp, so both sides match afterwards.
        Date d = new Date();
        ServerTimeTable server = new ServerTimeTable();
        server.setDisplay(display);
        server.setDownload(download);
        String time = simple.format(d);
        server.setTimeStamp(time);
        for (int i = 0; i < days.length; i++) {
            Cursor temp = db.GetDayTimes(days[i]);
            int count = temp.getCount();
            for (int y = 0; y < count; y++) {
                // Each row's first five columns are passed in order to InsertClass; the cursor is
                // closed after each day.
                temp.moveToPosition(y);
                server.InsertClass(days[i], temp.getString(0),
                        temp.getString(1), temp.getString(2),
                        temp.getString(3), temp.getString(4));
            }
            temp.close();
        }
        Gson g = new Gson();
        String json = g.toJson(server);
        // Built on mainContext rather than ctx, and dismissed only in onSuccess.
        final ProgressDialog dialog = new ProgressDialog(mainContext);
        dialog.setTitle("Loading...");
        dialog.setMessage("Sending timetable");
        dialog.show();
        AsyncPost post = new AsyncPost(new AsyncPostCallback() {
            @Override
            public void onSuccess(String result) {
                Toast.makeText(mainContext, "Timetable uploaded",
                        Toast.LENGTH_SHORT).show();
                // The upload's stamp becomes the local last-update time, as in downloadTimeTable.
                pref.edit().putString(TIMESINCEUPDATE_STRING, time).commit();
                dialog.dismiss();
            }
        }, ctx);
        PostClass data = new PostClass();
        data.data = json;
        data.typeRequest = "postTimetable";
        data.header = null;
        post.execute(data);
    }

    /**
     * Sends the display name and the two timetable-sharing flags to the server. The name falls
     * back to the value from retrieveEmail when the preference is absent or blank after trimming.
     */
    public static void refreshSettings(Context ctx) {
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(mainContext);
        String emailName = Util.retrieveEmail(ctx);
        String displayName = pref.getString(mainContext
                .getString(R.string.displayNamePrefKey), "none").trim();
        if (displayName.equals("none") || displayName.equals("")) {
            displayName = emailName;
        }
        boolean download = pref.getBoolean(mainContext
                .getString(R.string.downloadableTimetable), false);
        boolean display = pref.getBoolean(mainContext
                .getString(R.string.displayClassKey), false);
        UserSettingsClassToServer user = new UserSettingsClassToServer();
        user.displayName = displayName;
        user.canDownloadFull = download;
        user.displayClasses = display;
        Gson g = new Gson();
        String data = g.toJson(user);
        AsyncPost post = new AsyncPost(new AsyncPostCallback() {
            @Override
            public void onSuccess(String result) {
                Log.i("UTIL", "The settings have been synced");
            }
        }, ctx);
        PostClass postData = new PostClass();
        postData.data = data;
        postData.typeRequest = "postSettings";
        postData.header = null;
        post.execute(postData);
    }

    /**
     * Asks the server to remove the friend, identified by user name in a "friendID" header;
     * nothing local changes and the reply is ignored.
     */
    public static void deleteFriend(final FriendLocation friend, Context ctx) {
        PostClass postData = new PostClass();
        postData.data = null;
        postData.typeRequest = "deleteFriend";
        postData.header = new String[][]{{"friendID", friend.getUserName()}};

        AsyncPost post = new AsyncPost(new AsyncPostCallback() {
            @Override
            public void onSuccess(String result) {

            }
        },ctx );
        post.execute(postData);
    }

    /**
     * Reads the break-gaps preference, false by default; this form needs mainContext set, while
     * the overload below uses only the given context.
     */
    public static boolean getClassicPref() {
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(mainContext);
        return pref.getBoolean(mainContext.getString(R.string.breakGapsKey),
                false);

    }

    public static boolean getClassicPref(Context c) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(c);
        return pref.getBoolean(c.getString(R.string.breakGapsKey), false);
    }

    /**
     * Shows the error text in a dialog with a single "Ok" button; does nothing when ctx is null.
     */
    public static void gsonErrorMessage(Context ctx, String result) {
        if (ctx != null) {
            AlertDialog.Builder diag = new AlertDialog.Builder(ctx);
            diag.setTitle("Error");
            diag.setMessage("Connection error: " + result);
            diag.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            diag.show();
        }
    }

    /**
     * Returns "" when no check-in has been stored.
     */
    public static String getLocalCheckin(final Context ctx) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        String curCheck = pref.getString(LOCALCHECKIN, "");
        return curCheck;
    }

    public static void setLocalCheckin(Context ctx, String location) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString(LOCALCHECKIN, location);
        edit.commit();
    }

    // Hidden location IDs are stored as a ';'-separated list
    public static void addHiddenLocation(Context ctx, long locID) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor edit = pref.edit();
        String temp = pref.getString(HIDDENLOCATIONS, "");
        // Each ID is prefixed with ';', so the list starts with one: hiding 5 then 12 stores
        // ";5;12". Duplicates are not filtered.
        temp += ";" + locID;
        edit.putString(HIDDENLOCATIONS, temp);
        edit.commit();
    }

    /**
     * Splitting ";5;12" gives "", "5" and "12"; the empty piece is skipped, and 5 or 12 returns
     * false. Entries must be numeric, as addHiddenLocation writes them, or parseLong throws.
     */
    public static boolean isLocationAllowed(Context ctx, long locID) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        String toSplit = pref.getString(HIDDENLOCATIONS, "");
        String[] splitUp = toSplit.split(";");
        for (int i = 0; i < splitUp.length; i++) {
            if (splitUp[i].length() > 0) {
                if (Long.parseLong(splitUp[i]) == locID) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Reads the first line of the file as a JSON array; returns null when the file is missing, the
     * JSON is malformed or reading fails.
     */
    public static TimeSettingsLocationBundle[] getStoredTimeTables(Context ctx) {
        try {
            FileInputStream file = ctx.openFileInput(TIME_FILE);
            InputStreamReader in = new InputStreamReader(file);
            BufferedReader r = new BufferedReader(in);
            Gson g = new Gson();
            String line = r.readLine();
            r.close();
            return g.fromJson(line, TimeSettingsLocationBundle[].class);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    // Appends the given timetables to those already stored in the file
    public static void storeTimeTables(Context ctx,
            TimeSettingsLocationBundle[] times) {
        Gson g = new Gson();
        TimeSettingsLocationBundle[] temp = null;
        try {
            FileInputStream file = ctx.openFileInput(TIME_FILE);
            InputStreamReader in = new InputStreamReader(file);
            BufferedReader r = new BufferedReader(in);
            temp = g.fromJson(r.readLine(),
                    TimeSettingsLocationBundle[].class);
            r.close();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The merge and write sit in finally so they run even when no file exists yet, whose
            // FileNotFoundException is dropped silently. Stored entries come first, then the new
            // ones.
            List<TimeSettingsLocationBundle> full = new ArrayList<TimeSettingsLocationBundle>();
            if (temp != null)
                full.addAll(Arrays.asList(temp));
            full.addAll(Arrays.asList(times));
            try {
                // MODE_PRIVATE replaces the file's content with the whole combined array on one
                // line, the form getStoredTimeTables reads.
                FileOutputStream fos = ctx.openFileOutput(TIME_FILE,
                        Context.MODE_PRIVATE);
                fos.write(g.toJson(
                        full.toArray(new TimeSettingsLocationBundle[full.size()]))
                        .getBytes());
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns a fresh instance per call, so one caller's changes to it don't reach others.
     */
    public static SimpleDateFormat getDateFormat() {
        return new SimpleDateFormat("yyyy.MM.dd G HH:mm:ss Z");
    }

    /**
     * Stores the pending-friend-request flag, which getFriendFlag reads back with false as the
     * default.
     */
    public static void flagFriend(Context ctx, boolean req) {
        SharedPreferences pref =PreferenceManager.getDefaultSharedPreferences(ctx) ;
        SharedPreferences.Editor edit  = pref.edit();
        edit.putBoolean(FRIENDREQ, req);
        edit.commit();
    }

    public static boolean getFriendFlag(Context ctx) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        return pref.getBoolean(FRIENDREQ, false);
    }

    /**
     * Delegates to the shared db, which must already exist.
     */
    public static int getClassColor(String className) {
        return Util.db.getColorOfClass(className);
    }

    /**
     * Keys nicknames by email plus "NICK". An empty nick removes the entry and returns false;
     * otherwise it is saved and true is returned.
     */
    public static boolean setNickName(Context ctx, String email, String nick) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor edit = pref.edit();
        if(nick.length() == 0) {
            edit.remove(email + "NICK");
            edit.commit();
            return false;
        }
        edit.putString(email + "NICK", nick);
        edit.commit();
        return true;
    }

    /**
     * False when nothing is stored under the key or the stored value is empty.
     */
    public static boolean hasNickName(Context ctx, String email) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        String prefStr = pref.getString(email+"NICK", "NO NICK PRESENT");
        if(prefStr.equals("NO NICK PRESENT") || prefStr.length() == 0) return false;
        return true;
    }

    /**
     * Returns the text "NO NICK PRESENT" when none is stored, so callers check hasNickName first.
     */
    public static String getNickName(Context ctx, String email) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        String prefStr = pref.getString(email+"NICK", "NO NICK PRESENT");
        return prefStr;
    }
    
    
    /**
     * True only on the first call ever, because the call itself flips the stored flag to false.
     */
    public static boolean isFirstRun(Context ctx) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        boolean first = pref.getBoolean("FIRST", true);
        if(first) {
            SharedPreferences.Editor ed = pref.edit();
            ed.putBoolean("FIRST", false);
            ed.commit();
        }
        return first;
    }
    
    
    /**
     * Same one-shot flag as isFirstRun under its own key, so each reports its own first call
     * independently.
     */
    public static boolean firstRun(Context ctx) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        boolean first = pref.getBoolean("FIRSTRUNEVER", true);
        if(first) {
            SharedPreferences.Editor ed = pref.edit();
            ed.putBoolean("FIRSTRUNEVER", false);
            ed.commit();
        }
        return first;
    }

    /**
     * Turns on both the downloadable-timetable and display-classes preferences; the keys come from
     * mainContext while the values go to ctx's preferences.
     */
    public static void setDefaultSettings(Context ctx) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
        edit.putBoolean(mainContext.getString(R.string.downloadableTimetable), true);
        edit.putBoolean(mainContext.getString(R.string.displayClassKey), true);
        edit.commit();
    }
}
