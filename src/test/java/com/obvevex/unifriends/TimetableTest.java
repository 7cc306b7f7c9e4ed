/*
 * Tests the timetable: day pages in list and classic layouts, adding, editing and deleting slots
 * and classes, whole-timetable imports and the refresh that syncs with the server. Each test first
 * starts the main screen, then seeds slots straight into the DataOpenHelper through slot(), opens
 * TimeTableTabView and reads what the current page shows. classesOn reads a day back from the
 * database as "start-end class" strings, so assertions can compare the stored result of a UI
 * action. The classic layout is switched on through the breakGapsKey preference before the
 * timetable opens. The sync tests keep the local stamp in the "TIMESINCEUPDATE" preference and
 * compare it with the server's.
 */
package com.obvevex.unifriends;

import static com.obvevex.unifriends.AppHarness.choose;
import static com.obvevex.unifriends.AppHarness.menu;
import static com.obvevex.unifriends.AppHarness.press;
import static com.obvevex.unifriends.AppHarness.row;
import static com.obvevex.unifriends.AppHarness.text;
import static com.obvevex.unifriends.AppHarness.waitFor;
import static com.obvevex.unifriends.AppHarness.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obvevex.unifriends.user.UserTimeTablePagerAdapter;
import com.obvevex.unifriends.utility.DataOpenHelper;
import com.obvevex.unifriends.utility.Util;
import com.obvevex.unifriends.views.AddClassView;
import com.obvevex.unifriends.views.ClassSummaryDialog;
import com.obvevex.unifriends.views.EditClassView;
import com.obvevex.unifriends.views.FullDayView;
import com.obvevex.unifriends.views.TimeTableTabView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import net.margaritov.preference.colorpicker.ColorPickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TimetableTest {
    private Application app;
    /**
     * Database helper shared by the app through Util.getDB, so rows written here are the ones the
     * screens load.
     */
    private DataOpenHelper db;
    /**
     * Index of the current day into Util.days, so slots can be placed on today or on a day a fixed
     * number of days after it.
     */
    private int today;

    @Before
    public void setUp() throws Exception {
        app = AppHarness.reset();
        // The main screen is set up first so Util.mainContext refers to a live activity before the
        // database and timetable screens are used.
        Robolectric.buildActivity(UniFriendsActivity.class).setup();
        db = Util.getDB(app);
        today = AppHarness.today();
    }

    private void slot(String day, String start, String end, String className, String comment, String location) {
        // Every slot's class is inserted in red, which the row colour check in
        // weekOpensOnTodayAndListsItsSlots relies on.
        db.InsertClass(className, Color.RED);
        TimeSlotData data = new TimeSlotData();
        data.setDay(day);
        data.setStartTime(start);
        data.setEndTime(end);
        data.setClassStr(className);
        data.setComments(comment);
        data.setLocation(location);
        db.InsertTimeSlot(data);
    }

    private List<String> classesOn(String day) {
        List<String> classes = new ArrayList<String>();
        // Columns 0 to 2 are start, end and class name, giving "0900-1000 Maths" for a Monday nine
        // o'clock Maths slot; the loop returns an empty list for a day with no slots.
        Cursor c = db.GetDayTimes(day);
        for (boolean ok = c.moveToFirst(); ok; ok = c.moveToNext()) {
            classes.add(c.getString(0) + "-" + c.getString(1) + " " + c.getString(2));
        }
        c.close();
        return classes;
    }

    private void classic(boolean on) {
        // commit() writes the preference synchronously, so a page built right after this call
        // already sees the layout choice.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.breakGapsKey), on).commit();
    }

    private TimeTableTabView openTimetable() {
        return Robolectric.buildActivity(TimeTableTabView.class).setup().visible().get();
    }

    private FullDayView page(TimeTableTabView tab) {
        // Looks up the page the adapter built for the pager's current item.
        return ((UserTimeTablePagerAdapter) tab.getPager().getAdapter()).findViewForPosition(
                tab.getPager().getCurrentItem());
    }

    @Test
    public void weekOpensOnTodayAndListsItsSlots() {
        slot(Util.days[today], "0930", "1045", "Maths", "bring calculator", "Room 4");
        // The Art slot sits on the next day, so today's list must hold only Maths.
        slot(Util.days[(today + 1) % 7], "1200", "1300", "Art", "", "");
        TimeTableTabView tab = openTimetable();
        // The pager starts at item 70 plus today's index; if today is index 2 it opens at item 72,
        // titled with that day's name.
        assertEquals(70 + today, tab.getPager().getCurrentItem());
        assertEquals(Util.days[today], tab.getPager().getAdapter().getPageTitle(tab.getPager().getCurrentItem()));
        ListView list = (ListView) page(tab).findViewById(R.id.ListDayView);
        assertEquals(1, list.getCount());
        View row = row(list, 0);
        assertEquals("Maths", text(row, R.id.newtimeslot_class));
        // Stored times "0930" and "1045" are shown as "9:30 - 10:45", without the leading zero.
        assertEquals("9:30 - 10:45", text(row, R.id.newtimeslot_time));
        assertEquals("Room 4", text(row, R.id.newtimeslot_location));
        assertEquals("bring calculator", text(row, R.id.newtimeslot_comment));
        assertEquals(Color.RED, ((android.graphics.drawable.ColorDrawable) row.findViewById(R.id.imageView1)
                .getBackground()).getColor());

        // the title strip names the day above the page's rows, and the next day after a swipe
        ViewPager pager = tab.getPager();
        TextView title = AppHarness.dayTitle(pager);
        assertEquals(Util.days[today], title.getText().toString());
        assertTrue(((View) title.getParent()).getBottom() > 0);
        // The page must lie below the title strip and not be covered by it.
        assertTrue(page(tab).getTop() >= ((View) title.getParent()).getBottom());
        pager.beginFakeDrag();
        // Dragging left by 70% of the width passes the halfway point, so the pager settles on the
        // next item once the main looper has run for a second.
        pager.fakeDragBy(-pager.getWidth() * 0.7f);
        pager.endFakeDrag();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(71 + today, pager.getCurrentItem());
        assertEquals(Util.days[(today + 1) % 7], title.getText().toString());
    }

    @Test
    public void classicTimelineLabelsFollowGapsAndOverlaps() {
        slot(Util.days[today], "0900", "1000", "Maths", "", "");
        slot(Util.days[today], "1100", "1200", "Physics", "", "");
        slot(Util.days[(today + 1) % 7], "0900", "1030", "Maths", "", "");
        slot(Util.days[(today + 1) % 7], "1000", "1100", "Physics", "", "");
        slot(Util.days[(today + 6) % 7], "0815", "0945", "Marine Biology", "", "");
        slot(Util.days[(today + 6) % 7], "1330", "1500", "Urdu Poetry", "", "");
        classic(true);
        TimeTableTabView tab = openTimetable();
        FullDayView gap = page(tab);
        // With the classic layout on, the page has no list view and shows two parallel columns
        // instead: hour labels and slot views.
        assertNull(gap.findViewById(R.id.ListDayView));
        LinearLayout hours = (LinearLayout) gap.findViewById(R.id.classicTimeThingy);
        LinearLayout slots = (LinearLayout) gap.findViewById(R.id.classicLinearView);
        // buffer 8:00-9:00, Maths, buffer 10:00-11:00, Physics
        assertEquals(4, slots.getChildCount());
        assertEquals("Maths", text(slots.getChildAt(1), R.id.classicClassName));
        assertEquals("Physics", text(slots.getChildAt(3), R.id.classicClassName));
        // labels 8 to 13 (two past the last end hour), each one hour high
        assertEquals(6, hours.getChildCount());
        assertEquals("8", ((TextView) hours.getChildAt(0)).getText().toString());
        assertEquals("13", ((TextView) hours.getChildAt(5)).getText().toString());
        // One hour is 90 pixels high, so both a label and a one-hour slot or buffer measure 90.
        assertEquals(90, hours.getChildAt(3).getLayoutParams().height);
        assertEquals(90, slots.getChildAt(0).getLayoutParams().height);
        assertEquals(90, slots.getChildAt(1).getLayoutParams().height);
        assertEquals(90, slots.getChildAt(2).getLayoutParams().height);

        FullDayView overlap = ((UserTimeTablePagerAdapter) tab.getPager().getAdapter())
                .findViewForPosition(today + 1);
        hours = (LinearLayout) overlap.findViewById(R.id.classicTimeThingy);
        slots = (LinearLayout) overlap.findViewById(R.id.classicLinearView);
        // 8, 9, then the 10 o'clock label stretched by the 30 overlapping minutes, then 11, 12
        assertEquals("10", ((TextView) hours.getChildAt(2)).getText().toString());
        // The overlap day has Maths 9:00 to 10:30 and Physics 10:00 to 11:00; the 30 shared
        // minutes add 45 pixels to the 10 label, giving 135.
        assertEquals(90 + 45, hours.getChildAt(2).getLayoutParams().height);
        assertEquals(5, hours.getChildCount());
        // buffer, Maths (1.5 hours), Physics stacked below it
        assertEquals(3, slots.getChildCount());
        // Maths' 90 minutes give 1.5 times 90, which is 135 pixels.
        assertEquals(135, slots.getChildAt(1).getLayoutParams().height);

        // buffer 8:00-8:15, Marine Biology, buffer, Urdu Poetry, each where the labels put its times
        FullDayView minutes = ((UserTimeTablePagerAdapter) tab.getPager().getAdapter())
                .findViewForPosition(today + 6);
        hours = (LinearLayout) minutes.findViewById(R.id.classicTimeThingy);
        slots = (LinearLayout) minutes.findViewById(R.id.classicLinearView);
        assertEquals("Urdu Poetry", text(slots.getChildAt(3), R.id.classicClassName));
        // Start and end minutes off the hour (8:15, 9:45, 13:30, 15:00) must still line up with
        // the label column; AppHarness.assertSpans checks the slot at the given index against the
        // labels for those times.
        AppHarness.assertSpans(hours, slots, 1, 815, 945);
        AppHarness.assertSpans(hours, slots, 3, 1330, 1500);
    }

    @Test
    public void addTimeslotSavesTheSlotAndThePageShowsIt() {
        db.InsertClass("Maths", Color.BLUE);
        TimeTableTabView tab = openTimetable();
        menu(tab, "Add Timeslot");
        Intent add = shadowOf(tab).getNextStartedActivityForResult().intent;
        // The Add Timeslot intent carries today's index, so the day spinner opens on today and the
        // times default to 9:00 to 10:00.
        assertEquals(today, add.getIntExtra("Position", -1));
        AddClassView view = Robolectric.buildActivity(AddClassView.class, add).setup().get();
        assertEquals(Util.days[today], ((Spinner) view.findViewById(R.id.daySpinnerID)).getSelectedItem());
        assertEquals("09:00 AM", text(view, R.id.addClassPickTimeStartID));
        assertEquals("10:00 AM", text(view, R.id.addClassPickTimeEndID));
        ((EditText) view.findViewById(R.id.addClassComments)).setText("lab ");
        ((EditText) view.findViewById(R.id.addClassLocation)).setText("Room 1");
        view.findViewById(R.id.AddClassSaveButtonID).performClick();
        assertTrue(view.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(view).getResultCode());
        // Saving writes straight to the database, before the timetable sees the result.
        assertEquals(Arrays.asList("0900-1000 Maths"), classesOn(Util.days[today]));

        // Delivering RESULT_OK back to the timetable rebuilds the page, which then shows the new
        // row; the trailing space in the comment is trimmed away.
        shadowOf(tab).receiveResult(add, Activity.RESULT_OK, null);
        View row = row((ListView) page(tab).findViewById(R.id.ListDayView), 0);
        assertEquals("Maths", text(row, R.id.newtimeslot_class));
        assertEquals("lab", text(row, R.id.newtimeslot_comment));
    }

    @Test
    public void plusButtonAddsAClassWithThePickedColour() {
        AddClassView view = Robolectric.buildActivity(AddClassView.class).setup().get();
        view.findViewById(R.id.addclassButtonID).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.newaddclassdialogcolor).performClick();
        // The colour button opens a ColorPickerDialog; picking a swatch closes it once the looper
        // has run.
        ColorPickerDialog picker = (ColorPickerDialog) ShadowDialog.getLatestDialog();
        withText(picker.getWindow().getDecorView(), "#99CC00").performClick();
        AppHarness.idle();
        assertFalse(picker.isShowing());
        ((EditText) dialog.findViewById(R.id.newaddclassdialogname)).setText("Biology");
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Color.parseColor("#99CC00"), db.getColorOfClass("Biology"));
        // The new class becomes the spinner's selection.
        assertEquals("Biology", ((Spinner) view.findViewById(R.id.addclassclassSpinner)).getSelectedItem());

        // an empty name adds nothing
        view.findViewById(R.id.addclassButtonID).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        // The count stays at 1, holding only Biology, when the name is left empty.
        assertEquals(1, ((Spinner) view.findViewById(R.id.addclassclassSpinner)).getCount());
    }

    @Test
    public void listRowUpdateAndDelete() {
        slot(Util.days[today], "0900", "1000", "Maths", "old", "");
        slot(Util.days[today], "1100", "1200", "Physics", "", "");
        TimeTableTabView tab = openTimetable();
        ListView list = (ListView) page(tab).findViewById(R.id.ListDayView);
        // Clicking a row opens a menu of actions; choose() picks one by its label.
        list.performItemClick(row(list, 0), 0, list.getItemIdAtPosition(0));
        choose("Update");
        Intent update = shadowOf(tab).getNextStartedActivityForResult().intent;
        AddClassView view = Robolectric.buildActivity(AddClassView.class, update).setup().get();
        // Update opens AddClassView already filled from the chosen slot.
        assertEquals("old", text(view, R.id.addClassComments));
        assertEquals("Maths", ((Spinner) view.findViewById(R.id.addclassclassSpinner)).getSelectedItem());
        ((EditText) view.findViewById(R.id.addClassComments)).setText("new");
        view.findViewById(R.id.AddClassSaveButtonID).performClick();
        shadowOf(tab).receiveResult(update, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("0900-1000 Maths", "1100-1200 Physics"), classesOn(Util.days[today]));
        // The page is rebuilt after the result, so the list view is looked up again before its row
        // is read.
        assertEquals("new", text(row(list = (ListView) page(tab).findViewById(R.id.ListDayView), 0),
                R.id.newtimeslot_comment));

        // Row 1 is Physics, since rows are in start-time order, so Delete leaves only Maths.
        list.performItemClick(row(list, 1), 1, list.getItemIdAtPosition(1));
        choose("Delete");
        assertEquals(Arrays.asList("0900-1000 Maths"), classesOn(Util.days[today]));
    }

    @Test
    public void classicTapShowsSummaryAndLongPressDeletes() {
        slot(Util.days[today], "0900", "1000", "Maths", "bring pens", "Room 2");
        classic(true);
        TimeTableTabView tab = openTimetable();
        LinearLayout slots = (LinearLayout) page(tab).findViewById(R.id.classicLinearView);
        // Child 0 is the buffer from 8:00 to 9:00, so child 1 is the Maths slot.
        slots.getChildAt(1).performClick();
        ClassSummaryDialog summary = Robolectric
                .buildActivity(ClassSummaryDialog.class, shadowOf(tab).getNextStartedActivity()).setup().get();
        // The summary shows times as "9:00", without the leading zero kept in storage.
        assertEquals("Maths", summary.getTitle().toString());
        assertEquals("9:00", text(summary, R.id.classSummaryStartTime));
        assertEquals("10:00", text(summary, R.id.classSummaryEndTime));
        assertEquals("bring pens", text(summary, R.id.classSummaryComment));
        assertEquals("Room 2", text(summary, R.id.classSummaryLocation));

        // A long press returns true and opens a dialog with update and delete buttons.
        assertTrue(slots.getChildAt(1).performLongClick());
        ShadowDialog.getLatestDialog().findViewById(R.id.contextUpdateButtonID).performClick();
        Intent update = shadowOf(tab).getNextStartedActivityForResult().intent;
        assertEquals("Maths", ((Spinner) Robolectric.buildActivity(AddClassView.class, update).setup().get()
                .findViewById(R.id.addclassclassSpinner)).getSelectedItem());

        // The classic column is looked up again before the second long press.
        slots = (LinearLayout) page(tab).findViewById(R.id.classicLinearView);
        assertTrue(slots.getChildAt(1).performLongClick());
        ShadowDialog.getLatestDialog().findViewById(R.id.contextDeleteButtonID).performClick();
        assertTrue(classesOn(Util.days[today]).isEmpty());
    }

    @Test
    public void editClassesRenamesRefusesClashesAndDeletes() {
        slot("Monday", "0900", "1000", "Maths", "", "");
        slot("Tuesday", "0900", "1000", "Physics", "", "");
        EditClassView edit = Robolectric.buildActivity(EditClassView.class).setup().get();
        ListView list = edit.getListView();
        // rows are sorted by name: Maths, Physics
        row(list, 0).findViewById(R.id.editClassEditButton).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.newaddclassdialogname)).setText("Algebra");
        dialog.findViewById(R.id.newaddclassdialogcolor).performClick();
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "#AA66CC").performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        // Renaming Maths to Algebra also renames its Monday slot and stores the picked colour
        // under the new name.
        assertEquals(Arrays.asList("0900-1000 Algebra"), classesOn("Monday"));
        assertEquals(Color.parseColor("#AA66CC"), db.getColorOfClass("Algebra"));

        row(list, 0).findViewById(R.id.editClassEditButton).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.newaddclassdialogname)).setText("Physics");
        press(AlertDialog.BUTTON_POSITIVE);
        // Renaming to an existing class name shows a toast and changes nothing.
        assertEquals("Class name already exists!", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("0900-1000 Algebra"), classesOn("Monday"));

        // After the rename the rows sort as Algebra, Physics, so row 1 is Physics; confirming
        // deletes the class and its Tuesday slot.
        row(list, 1).findViewById(R.id.editClassDeleteButton).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(classesOn("Tuesday").isEmpty());
        assertEquals(1, list.getCount());
        assertEquals("Algebra", text(row(list, 0), R.id.editClassClassName));
    }

    @Test
    public void updateClassRenamesOnlyThatClassesSlots() {
        slot("Monday", "0900", "1000", "Maths", "", "");
        slot("Monday", "1100", "1200", "Physics", "", "");
        Cursor c = db.LoadClassNames();
        // Maths was inserted first, and column 0 of the cursor is taken as its id.
        int mathsId = c.getInt(0);
        c.close();
        // Arguments are id, new name, old name and colour; only slots of the old name are renamed.
        db.updateClass(mathsId, "Algebra", "Maths", Color.GREEN);
        assertEquals(Arrays.asList("0900-1000 Algebra", "1100-1200 Physics"), classesOn("Monday"));
        assertEquals(Color.GREEN, db.getColorOfClass("Algebra"));
    }

    @Test
    public void wholeTimetablePadsShortEntriesAndRollsBackOnFailure() {
        ServerTimeTable table = new ServerTimeTable();
        // Each entry is "start;end;class", optionally followed by comment and location; days[0] is
        // Monday and days[2] is Wednesday.
        table.getDays()[0].add("0900;1000;Maths");
        table.getDays()[2].add("1300;1400;Art;easel;Studio");
        db.insertWholeTimeTable(table);
        assertEquals(Arrays.asList("0900-1000 Maths"), classesOn("Monday"));
        Cursor c = db.GetDayTimes("Monday");
        // A three-field entry is stored with empty strings for comment and location.
        assertEquals("", c.getString(3));
        assertEquals("", c.getString(4));
        c.close();
        assertEquals(Arrays.asList("1300-1400 Art"), classesOn("Wednesday"));
        // Importing a slot also creates its class when the class is missing.
        assertTrue(db.doesClassNameExist("Art"));

        // A day that comes back as null fails half way; the transaction still ends and restores
        // the slots it had already deleted.
        ServerTimeTable broken = new com.google.gson.Gson().fromJson(
                "{\"monday\":[\"0800;0900;Chem\"],\"tuesday\":null}", ServerTimeTable.class);
        try {
            db.insertWholeTimeTable(broken);
            throw new AssertionError("a null day was accepted");
        } catch (NullPointerException expected) {
        }
        // The earlier import is still in place, so the failed import changed nothing.
        assertEquals(Arrays.asList("0900-1000 Maths"), classesOn("Monday"));
        assertEquals(Arrays.asList("1300-1400 Art"), classesOn("Wednesday"));
    }

    private void setLocalStamp(String stamp) {
        // The local timetable stamp lives in this preference under "TIMESINCEUPDATE".
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("TIMESINCEUPDATE", stamp).commit();
    }

    private String localStamp() {
        // "none" is returned when no stamp is saved.
        return PreferenceManager.getDefaultSharedPreferences(app).getString("TIMESINCEUPDATE", "none");
    }

    @Test
    public void refreshUploadsThenDownloadsTheServerTimetable() throws Exception {
        // The sync tests need a logged-in account, since requests without a login are turned away.
        AppHarness.login("sync@uni.example");
        slot("Monday", "0900", "1000", "Maths", "", "");
        slot("Friday", "1400", "1500", "Art", "", "");
        // Setting the last-update stamp gives the phone a local time for the first refresh to
        // compare.
        Util.setLastUpdate();
        TimeTableTabView tab = openTimetable();
        // no timetable on the server: uploaded at once
        menu(tab, "Refresh");
        // With no server timetable for this account, the first refresh uploads without asking.
        waitFor(() -> "Timetable uploaded".equals(ShadowToast.getTextOfLatestToast()));

        // the phone's slots change and its stamp is older than the server's: download offered
        db.DeleteTimeSlot(1);
        slot("Monday", "1500", "1600", "Chem", "", "");
        // An old stamp makes the server's copy newer, so a download is offered.
        setLocalStamp("9:00:00 1/01/2000 UTC");
        menu(tab, "Refresh");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        press(AlertDialog.BUTTON_POSITIVE);
        // The download replaces the local stamp, and polling until it changes shows the download
        // is done; the slots then match the uploaded copy, with Chem gone and Maths back.
        waitFor(() -> !localStamp().startsWith("9:00:00 1/01/2000"));
        assertEquals(Arrays.asList("0900-1000 Maths"), classesOn("Monday"));
        assertEquals(Arrays.asList("1400-1500 Art"), classesOn("Friday"));
    }

    @Test
    public void syncDecisionForEachStamp() throws Exception {
        AppHarness.login("stamps@uni.example");
        TimeTableTabView tab = openTimetable();
        // no local stamp: the download is offered without asking the server
        menu(tab, "Refresh");
        assertEquals("Would you like to download newer timetable?", shadowOf(
                ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        press(AlertDialog.BUTTON_NEGATIVE);

        setLocalStamp("10:00:00 1/06/2020 UTC");
        menu(tab, "Refresh");
        // With a stamp and no server timetable for this account, refresh uploads.
        waitFor(() -> "Timetable uploaded".equals(ShadowToast.getTextOfLatestToast()));
        // Asks the server directly for its stamp to compare with the local one.
        String server = AppHarness.post("checkForSync", null);

        // the upload's stamp is kept: equal stamps, nothing to do
        assertEquals(server, localStamp());
        menu(tab, "Refresh");
        waitFor(() -> "No action needed".equals(ShadowToast.getTextOfLatestToast()));

        // local one second newer: the upload is offered
        setLocalStamp(Util.simple.format(new Date(Util.simple.parse(server).getTime() + 1000)));
        // The earlier dialog is cleared so waitFor can only see the one this refresh opens.
        ShadowAlertDialog.reset();
        menu(tab, "Refresh");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Would you like to upload this timetable?", shadowOf(
                ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
