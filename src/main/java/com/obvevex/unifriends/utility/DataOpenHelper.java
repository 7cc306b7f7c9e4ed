/*
 * Keeps the user's timetable in a local SQLite database with two tables: time slots (start, end,
 * day, class name, comments and location, all stored as text) and classes (a name and an ARGB
 * color). A time slot refers to its class only by the name text, so renaming or deleting a class
 * has to touch both tables by name. Many methods open the database, do their work and close it
 * again. The overloads that take an SQLiteDatabase leave opening and closing to the caller, so
 * they can run inside insertWholeTimeTable's transaction. Methods that return a Cursor leave
 * closing it to the caller.
 */
package com.obvevex.unifriends.utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;
import android.util.Log;

import com.google.gson.JsonSyntaxException;
import com.obvevex.unifriends.ServerTimeTable;
import com.obvevex.unifriends.TimeSlotData;

import java.util.List;
import java.util.Random;

public class DataOpenHelper extends SQLiteOpenHelper {
    public static final String ID = "_id";

    // We need to store the start and finish time
    // We do this using simple strings
    public static final String STARTTIME = "StartTime";

    public static final String ENDTIME = "EndTime";

    /**
     * Holds the class name text, which is the only link between a time slot and the class table.
     */
    public static final String CLASS = "Class";

    public static final String DAY = "Day";

    public static final String COLOR = "Color";

    public static final String COMMENTS = "Comments";

    public static final String LOCATION = "Location";

    // State some constant variables
    private static final int DATABASE_VERSION = 19;

    private static final String DATABASE_TABLE_NAME = "TIMETABLES";

    private static final String CLASS_DATABASE_NAME = "CLASSTABLE";

    public static final String dbName = "uniFriendsData";

    // Our unique ID in the CLASS TABLE!
    static final String CLASSID = "_idClass";

    // We will need to show names....
    static final String CLASSNAME = "Name";

    static final String CLASSCOLOR = "Color";

    // Db strings
    private static final String DATABASE_TABLE_CREATE = "CREATE TABLE " + DATABASE_TABLE_NAME
            + "(" + ID + " INTEGER PRIMARY KEY," + STARTTIME + " TEXT, " + ENDTIME + " TEXT,"
            + DAY + " TEXT," + CLASS + " TEXT," + COLOR + " TEXT," + COMMENTS + " TEXT, "
            + LOCATION + " TEXT);";

    /**
     * Class colors are stored as INTEGER ARGB values, while every time slot field is TEXT.
     */
    private static final String CLASS_DATABASE_TABLE_CREATE = "CREATE TABLE " + CLASS_DATABASE_NAME
            + "(" + CLASSID + " INTEGER PRIMARY KEY," + CLASSNAME + " TEXT, " + CLASSCOLOR
            + " INTEGER);";

    Context ctx;

    public DataOpenHelper(final Context context) {
        super(context, dbName, null, DATABASE_VERSION);
        ctx = context;
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        // Creates both tables; onUpgrade also calls this after dropping them.
        db.execSQL(DATABASE_TABLE_CREATE);
        db.execSQL(CLASS_DATABASE_TABLE_CREATE);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        final String[] TIMETABLESProjection = new String[] {
                DataOpenHelper.ID, DataOpenHelper.STARTTIME, DataOpenHelper.ENDTIME,
                DataOpenHelper.DAY, DataOpenHelper.CLASS
        };
        final String[] CLASSTABLE = new String[] {
                DataOpenHelper.CLASSID, DataOpenHelper.CLASSNAME
        };
        db.query(DATABASE_TABLE_NAME, TIMETABLESProjection, null,
                null,
                null, null, null).close();
        db.query(CLASS_DATABASE_NAME, CLASSTABLE, null, null, null,
                null, null).close();

        // Any version change drops both tables and recreates them empty through onCreate, so
        // stored time slots and classes are not kept across an upgrade.
        db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + CLASS_DATABASE_NAME);
        onCreate(db);
    }

    /**
     * Create and insert an entire new class object into the database
     *
     *
     * @param className
     */
    public void InsertClass(final String className, final int col) {
        // Scans every stored name and returns without inserting on a case-insensitive match; for
        // example, "maths" is skipped when "Maths" exists. Column 1 of the cursor is the name.
        final Cursor c = LoadClassNames();
        c.moveToFirst();
        for (int i = 0; i < c.getCount(); i++) {
            if (c.getString(1).toLowerCase().equals(className.toLowerCase())) {
                c.close();
                return;
            }
            c.moveToNext();
        }
        final SQLiteDatabase db = this.getWritableDatabase();
        final ContentValues cv = new ContentValues();
        c.close();
        cv.put(CLASSNAME, className);
        // COLOR and CLASSCOLOR are both "Color", so this fills the class table's color column.
        cv.put(COLOR, col);
        db.insert(CLASS_DATABASE_NAME, CLASSID, cv);
        db.close();
    }

    /**
     * Variant for use inside a caller's transaction: it does the same case-insensitive duplicate
     * check, works on the given database and never closes it.
     */
    public void InsertClass(final String className, final SQLiteDatabase db) {
        final Cursor c = LoadClassNames(db);
        c.moveToFirst();
        for (int i = 0; i < c.getCount(); i++) {
            if (c.getString(1).toLowerCase().equals(className.toLowerCase())) {
                c.close();
                return;
            }
            c.moveToNext();
        }
        c.close();
        final ContentValues cv = new ContentValues();
        cv.put(CLASSNAME, className);
        final Random rnd = new Random();
        // Gives a class created from a server timetable a random opaque color: alpha 255, with
        // red, green and blue each drawn from 0 to 255.
        cv.put(COLOR, Color.argb(255, rnd.nextInt(256), rnd.nextInt(256),
                rnd.nextInt(256)));
        db.insert(CLASS_DATABASE_NAME, CLASSID, cv);
    }

    /**
     * Add the Time slot object which contains all information to the database
     *
     *
     * @param data
     */
    public void InsertTimeSlot(final TimeSlotData data) {
        final SQLiteDatabase db = this.getWritableDatabase();

        final ContentValues cv = new ContentValues();
        cv.put(STARTTIME, data.getStartTime());
        cv.put(ENDTIME, data.getEndTime());
        cv.put(DAY, data.getDay());
        cv.put(COMMENTS, data.getComments());
        cv.put(CLASS, data.getClassStr());
        cv.put(LOCATION, data.getLocation());

        // insert returns the new row ID, or -1 on failure, and that value is what gets logged.
        final long row = db.insert(DATABASE_TABLE_NAME, ID, cv);
        Log.i("DB", "" + row);
        db.close();
    }

    /**
     * Writes on the caller's database without closing it, so insertWholeTimeTable can add many
     * slots in one transaction.
     */
    public void InsertTimeSlot(final TimeSlotData data, final SQLiteDatabase db) {
        final ContentValues cv = new ContentValues();
        cv.put(STARTTIME, data.getStartTime());
        cv.put(ENDTIME, data.getEndTime());
        cv.put(DAY, data.getDay());
        cv.put(COMMENTS, data.getComments());
        cv.put(CLASS, data.getClassStr());
        cv.put(LOCATION, data.getLocation());
        try {
            final long row = db.insert(DATABASE_TABLE_NAME, ID, cv);
            Log.i("DB", "" + row);
        } catch (final NullPointerException e) {
            e.printStackTrace();
            Log.e("DB", "That null pointer thing happened");
        }
    }

    public Cursor LoadClassDetails() {
        final SQLiteDatabase db = this.getReadableDatabase();
        // CLASSID is aliased to _id because CursorAdapter, as EditClassListAdapter uses it, needs
        // a column named _id.
        final String[] asColumnsToReturn = new String[] {
                CLASSID + " " + ID, CLASSNAME, CLASSCOLOR
        };
        final Cursor c = db.query(CLASS_DATABASE_NAME, asColumnsToReturn, null, null, null,
                null,
                CLASSNAME + " ASC");
        // The cursor is placed on its first row before it is returned, so callers can read it at
        // once when it has rows.
        c.moveToFirst();
        db.close();
        return c;
    }

    public String getClassNameFromId(final int id) {
        final SQLiteDatabase db = this.getReadableDatabase();
        final Cursor c = db.query(CLASS_DATABASE_NAME, new String[] {
                CLASSNAME
        }, CLASSID + "=?", new String[] {
                id + ""
        }, null, null, null);
        c.moveToFirst();
        db.close();
        // An unknown ID yields an empty string rather than an exception.
        final String name = c.getCount() == 0 ? "" : c.getString(0);
        c.close();
        return name;
    }

    public Cursor LoadClassNames() {
        final SQLiteDatabase db = this.getReadableDatabase();
        final String[] asColumnsToReturn = new String[] {
                CLASSID, CLASSNAME
        };
        final Cursor c = db.query(CLASS_DATABASE_NAME, asColumnsToReturn, null, null, null,
                null,
                CLASSNAME + " ASC");
        c.moveToFirst();
        db.close();
        return c;
    }

    /**
     * Same query as LoadClassNames, but on the caller's database, which stays open.
     */
    public Cursor LoadClassNames(final SQLiteDatabase db) {
        final String[] asColumnsToReturn = new String[] {
                CLASSID, CLASSNAME
        };
        final Cursor c = db.query(CLASS_DATABASE_NAME, asColumnsToReturn, null, null, null,
                null,
                CLASSNAME + " ASC");
        c.moveToFirst();

        return c;
    }

    /**
     * Delete a particular TimeSlot based on it's ID
     *
     * @param id
     */
    public void DeleteTimeSlot(final long id) {
        final SQLiteDatabase db = this.getWritableDatabase();
        Log.i("OBVEVEX", "Deleing the timeslot with id " + id);
        db.delete(DATABASE_TABLE_NAME, ID + "=?", new String[] {
                id + ""
        });
        db.close();
    }

    public TimeSlotData LoadTimeSlotDataFromID(final int id) {

        final SQLiteDatabase db = this.getWritableDatabase();
        final String[] asColumnsToReturn = new String[] {
                ID, STARTTIME, ENDTIME, DAY, CLASS, COMMENTS, LOCATION
        };

        final Cursor c = db.query(DATABASE_TABLE_NAME, asColumnsToReturn, ID + "=\"" + id
                + "\"", null, null, null, null);

        c.moveToFirst();
        final TimeSlotData temp = new TimeSlotData();
        // Cursor columns follow the projection order, so indexes 1 to 6 hold start, end, day,
        // class, comments and location; index 0, the ID, is not copied.
        temp.setStartTime(c.getString(1));
        temp.setEndTime(c.getString(2));
        temp.setDay(c.getString(3));
        temp.setClassStr(c.getString(4));
        temp.setComments(c.getString(5));
        temp.setLocation(c.getString(6));
        c.close();

        db.close();
        return temp;
    }

    /**
     * Returns Color.BLACK when no class has that name.
     */
    public int getColorOfClass(final String className) {
        final SQLiteDatabase db = this.getReadableDatabase();
        final Cursor c = db.query(CLASS_DATABASE_NAME, new String[] {
                CLASSID, CLASSCOLOR
        }, CLASSNAME
                + "=?", new String[] {
                className
        }, null, null, null);
        c.moveToFirst();
        final int color = c.getCount() == 0 ? Color.BLACK : c.getInt(1);
        c.close();
        return color;
    }

    /**
     * Same lookup as the name version, but by ID, and it also falls back to Color.BLACK.
     */
    public int getColorOfClass(final int classID) {
        final SQLiteDatabase db = this.getReadableDatabase();
        final Cursor c = db.query(CLASS_DATABASE_NAME, new String[] {
                CLASSID, CLASSCOLOR
        }, CLASSID
                + "='" + classID + "'", null, null, null, null);
        c.moveToFirst();
        final int color = c.getCount() == 0 ? Color.BLACK : c.getInt(1);
        c.close();
        return color;
    }

    public Cursor LoadTimeSlotByDay(final String queryDay) {
        final SQLiteDatabase db = this.getWritableDatabase();
        final String[] asColumnsToReturn = new String[] {
                ID, STARTTIME, ENDTIME, DAY, CLASS, COMMENTS, LOCATION
        };

        // STARTTIME is TEXT, so rows are ordered as strings: "09:00" sorts before "10:00", but
        // "9:00" would sort after it.
        final Cursor c = db.query(DATABASE_TABLE_NAME, asColumnsToReturn, DAY + "=?",
                new String[] {
                        queryDay
                }, null, null, STARTTIME + " ASC");
        c.moveToFirst();
        return c;
    }

    public void UpdateTimeSlot(final TimeSlotData data, final int id) {
        final SQLiteDatabase db = this.getWritableDatabase();

        final ContentValues cv = new ContentValues();
        cv.put(STARTTIME, data.getStartTime());
        cv.put(ENDTIME, data.getEndTime());
        cv.put(CLASS, data.getClassStr());
        cv.put(DAY, data.getDay());
        cv.put(COMMENTS, data.getComments());
        cv.put(LOCATION, data.getLocation());
        // Overwrites every slot field except the ID, matching the row by id.
        db.update(DATABASE_TABLE_NAME, cv, ID + "=?", new String[] {
                id + ""
        });
        Log.i("DB", "We are looking for the timeslot with ID: " + id);
        db.close();
    }

    public Cursor GetDayTimes(final String day) {
        final SQLiteDatabase db = this.getReadableDatabase();

        // Unlike LoadTimeSlotByDay, this leaves out the ID and day columns, so column 0 here is
        // the start time.
        final String[] lookups = new String[] {
                STARTTIME, ENDTIME, CLASS, COMMENTS, LOCATION
        };
        final String from = DAY + "=?";
        final String order = STARTTIME + " ASC";
        final Cursor c = db.query(DATABASE_TABLE_NAME, lookups, from, new String[] {
                day
        }, null, null, order);
        c.moveToFirst();
        db.close();
        return c;
    }

    public void RemoveClass(final String in) {
        final SQLiteDatabase db = this.getWritableDatabase();
        // Only the class row is removed; time slots that name this class keep their class text.
        db.delete(CLASS_DATABASE_NAME, CLASSNAME + "=?", new String[] {
                in
        });
        db.close();
    }

    public void insertWholeTimeTable(final ServerTimeTable time) {
        final SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        // A where clause of "1" matches every row, so all old slots are deleted. Because this runs
        // inside the transaction, a rollback brings them back.
        Log.i("DB", "Deleted - " + db.delete(DATABASE_TABLE_NAME, "1", null));
        try {

            // Currently we will assume that each class is valid

            // Note all times are formatted as such - start;end;classstr;comments;location
            // We decode all of the times here

            final List<String>[] days = time.getDays();

            for (int dayInc = 0; dayInc < days.length; dayInc++) {

                for (int slotInc = 0; slotInc < days[dayInc].size(); slotInc++) {

                    // Java's split drops trailing empty fields, so "9:00;10:00;Maths;;" gives
                    // three parts; the padding below then sets comments and location to empty
                    // strings.
                    String[] timeValues = days[dayInc].get(slotInc).split(";");

                    // If the length is too short, some fields are missing.
                    if (timeValues.length < 5) {
                        // So let us pad them with empty strings.
                        final String[] temp = new String[5];
                        for (int x = 0; x < timeValues.length; x++) {
                            temp[x] = timeValues[x];
                        }
                        for (int y = timeValues.length; y < 5; y++) {
                            temp[y] = "";
                        }
                        timeValues = temp;
                    }

                    // Time slot data.
                    final TimeSlotData data = new TimeSlotData();

                    // Set it so that we can just insert

                    data.setStartTime(timeValues[0]);

                    data.setEndTime(timeValues[1]);

                    data.setClassStr(timeValues[2]);
                    // The outer index picks the day name at the same index in Util.days.
                    data.setDay(Util.days[dayInc]);
                    data.setComments(timeValues[3]);
                    data.setLocation(timeValues[4]);

                    InsertTimeSlot(data, db);
                    // The exact-name check runs first; InsertClass then repeats a case-insensitive
                    // check, so "maths" arriving while "Maths" exists adds no new class.
                    if (!checkIfClassStrExists(timeValues[2], db)) {
                        InsertClass(timeValues[2], db);
                    }
                }
            }

            // If an exception comes first, this is skipped, and endTransaction rolls everything
            // back.
            db.setTransactionSuccessful();
        } catch (final JsonSyntaxException e) {

            // Only JsonSyntaxException is caught here. Any other exception still passes through
            // finally, so the transaction ends and the exception reaches the caller.
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    private boolean checkIfClassStrExists(final String str, final SQLiteDatabase db) {
        final Cursor c = db.query(CLASS_DATABASE_NAME, new String[] {
                CLASSID, CLASSNAME
        }, CLASSNAME + "=?", new String[] {
                str
        }, null, null,
                CLASSNAME + " ASC");
        // moveToFirst is false on an empty result, so it serves as the existence test.
        final boolean result = c.moveToFirst();

        c.close();
        return result;
    }

    public void updateClass(final int id, final String newName, final String oldName,
            final int curCol) {
        final SQLiteDatabase db = this.getWritableDatabase();
        final ContentValues cv = new ContentValues();
        cv.put(CLASSNAME, newName);
        cv.put(COLOR, curCol);
        final ContentValues cv2 = new ContentValues();
        cv2.put(CLASS, newName);
        db.update(CLASS_DATABASE_NAME, cv, CLASSID + "=?", new String[] {
                id + ""
        });

        // Slots store the class by name, so every slot with the old name is rewritten to the new
        // one; the class row itself is matched by ID.
        db.update(DATABASE_TABLE_NAME, cv2, CLASS + "=?", new String[] {
                oldName
        });

        db.close();
    }

    public boolean doesClassNameExist(final String newName) {
        final SQLiteDatabase db = this.getReadableDatabase();
        final Cursor c = db.query(CLASS_DATABASE_NAME, new String[] {
                CLASSID, CLASSNAME
        }, CLASSNAME + "=?", new String[] {
                newName
        }, null, null, null);
        // Exact, case-sensitive match on the name, unlike the check in InsertClass.
        final boolean exists = c.getCount() > 0;
        c.close();
        return exists;
    }

    public void deleteAllTimeSlotsWithClassID(final int id) {
        final SQLiteDatabase db = this.getWritableDatabase();
        final Cursor c = db.query(CLASS_DATABASE_NAME, new String[] {
                CLASSID, CLASSNAME
        }, CLASSID + "=?", new String[] {
                id + ""
        }, null, null, null);
        // The class name is looked up first because slots refer to it by name; when no class has
        // the ID, nothing is deleted and the case is only logged.
        if (c.getCount() > 0) {
            c.moveToFirst();
            final String className = c.getString(1);

            db.delete(DATABASE_TABLE_NAME, CLASS + "=?", new String[] {
                    className
            });

            db.delete(CLASS_DATABASE_NAME, CLASSID + "=?", new String[] {
                    id + ""
            });

            db.close();
        } else {
            Log.e("OBVEVEX", "No classes with that id " + id);
            db.close();
        }
        c.close();

    }

}
