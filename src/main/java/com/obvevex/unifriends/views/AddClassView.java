/*
 * Activity screen that creates or edits one weekly time slot, made of a day, a class, start and
 * end times, comments and a location, and saves it through DataOpenHelper. The intent extra "data"
 * names a slot to edit and "Position" preselects a day. Times live in four hour and minute fields
 * that the time-picker callbacks change and updateDisplay renders in 12-hour form. The end time
 * follows the start time until the user picks one. The class spinner is reloaded from the database
 * whenever a class is added or removed, and a new class gets a random or picked colour. Saving
 * inserts or updates depending on slotID, then finishes with a result code.
 */
package com.obvevex.unifriends.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.obvevex.unifriends.R;
import com.obvevex.unifriends.TimeSlotData;
import com.obvevex.unifriends.utility.DataOpenHelper;
import com.obvevex.unifriends.utility.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.margaritov.preference.colorpicker.ColorPickerDialog;

public class AddClassView extends Activity implements View.OnClickListener, DialogInterface.OnDismissListener 
{

	Spinner daySpin, classSpin;
	private Button mStartPickTime;
	private Button mEndPickTime;
	private Button saveButton;
	private Button colorButton;
	private TimeSlotData timeData;
	ArrayAdapter<String> classAdapter;
	/**
	 * Stays -1 for a new slot; PopulateValues stores the edited slot's id here, and SaveTimeSlot
	 * uses it to choose between insert and update.
	 */
	private int slotID = -1;
	ImageButton addClassButton;
	DataOpenHelper dataHelper = Util.db;
	String[] classNameArray;
	List<String> dayListArray = new ArrayList<String>();
	List<String> classNames = new ArrayList<String>();
	EditText comment;
	EditText location;
	
	/**
	 * While false, updateDisplay forces the end time to one hour after the start. It becomes true
	 * once the user picks an end time or an existing slot is loaded.
	 */
	boolean endTimeChanged = false;
	
	private Button col;
	/**
	 * -1 marks that no colour has been chosen, so setRandomColor generates one. A colour set
	 * earlier, from the picker or a previous dialog, is kept.
	 */
	private int color = -1;
	 // time dialog identifier
    static final int TIME_DIALOG_ID = 0;
    //selected start and end times
    private int mStartHour;
    private int mEndHour;
    private int mStartMinute;
    private int mEndMinute;
    private Button cancelButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	this.setContentView(R.layout.addclassgrid_layout);
    	
    	super.onCreate(savedInstanceState);
        
    	//lists
    	
        daySpin = (Spinner) this.findViewById(R.id.daySpinnerID);
        classSpin = (Spinner) this.findViewById(R.id.addclassclassSpinner);
        mStartPickTime = (Button) this.findViewById(R.id.addClassPickTimeStartID);
        mEndPickTime = (Button) this.findViewById(R.id.addClassPickTimeEndID);
        saveButton = (Button) this.findViewById(R.id.AddClassSaveButtonID);
        saveButton.setOnClickListener(this);
        addClassButton = (ImageButton) this.findViewById(R.id.addclassButtonID);
        addClassButton.setOnClickListener(this);
        comment = (EditText) this.findViewById(R.id.addClassComments);
        location = (EditText) this.findViewById(R.id.addClassLocation);
        cancelButton = (Button) this.findViewById(R.id.AddClassCancelButtonID);
        cancelButton.setOnClickListener(this);
        
        // An id of -1 means a new slot; a position of -1 leaves the day spinner at its default.
        int id = this.getIntent().getIntExtra("data", -1);
        int pos = this.getIntent().getIntExtra("Position", -1);

        ArrayAdapter<CharSequence> arr = ArrayAdapter.createFromResource(this, R.array.daysoftheweekspinner, android.R.layout.simple_spinner_item);
        arr.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        daySpin.setAdapter(arr);
        
        // Must run before PopulateValues, which looks the stored class name up in classNames to
        // select it.
        getClassStrings();

        if(pos != -1)
        {
            daySpin.setSelection(pos);
        }

        // add a click listener to the button
        mStartPickTime.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
            	showDialog(TIME_DIALOG_ID);
            }
        });
        
        // add a click listener to the button
        mEndPickTime.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
            	showDialog(1);
            }
        });
        
        // A new slot defaults to 9:00–10:00. A loaded slot sets endTimeChanged so that
        // updateDisplay keeps its stored end time instead of recomputing it.
        if (id == -1)
        {
        	mStartHour = 9;
            mStartMinute = 0;
            mEndHour = 10;
            mEndMinute = 0;
        }
        else
        {
        	PopulateValues(id);
        	endTimeChanged = true;
        }
        // display the selected times
        updateDisplay();
    }
    
    /**
     * Needs col to be assigned first, which AddClassDialog does just before calling this.
     */
    private void setRandomColor ( ) 
	{
		Random rnd = new Random( );
	
		if (color == -1)
		{
			// generate random color
			color = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
		}
	
		col.setBackgroundColor( color );
	}
    
    /**
     * Each stored time is split on ':' into hour and minute; for example "14:30" gives 14 and 30.
     * The day is selected by its index in this English list, so the day spinner's entries must
     * follow the same Monday-to-Sunday order.
     */
    private void PopulateValues(int id)
    {
    	DataOpenHelper data = new DataOpenHelper(this);
    	timeData = data.LoadTimeSlotDataFromID(id);
    	dayListArray.add("Monday");
		dayListArray.add("Tuesday");
		dayListArray.add("Wednesday");
		dayListArray.add("Thursday");
		dayListArray.add("Friday");
		dayListArray.add("Saturday");
		dayListArray.add("Sunday");
    	mStartHour = Integer.parseInt(timeData.getStartTimeFormat().split(":")[0]);
    	mEndHour = Integer.parseInt(timeData.getEndTimeFormat().split(":")[0]);
    	mStartMinute = Integer.parseInt(timeData.getStartTimeFormat().split(":")[1]);
    	mEndMinute = Integer.parseInt(timeData.getEndTimeFormat().split(":")[1]);
    	classSpin.setSelection(classNames.indexOf(timeData.getClassStr()));
    	daySpin.setSelection(dayListArray.indexOf(timeData.getDay()));
    	comment.setText(timeData.getComments());
    	location.setText(timeData.getLocation());
    	slotID = id;
    }
    
    
    /**
     * Rebuilds classNames from column 1 of the cursor. When rows exist, the current row is read
     * before the moveToNext loop, so this expects LoadClassNames to return the cursor already on
     * its first row.
     */
    private void getClassStrings() {
    	dataHelper = new DataOpenHelper(this);
        Cursor c = dataHelper.LoadClassNames();
        classNames.clear();
        if (c.getCount() >= 1) {
        	classNames.add(c.getString(1));
        }
        while(c.moveToNext())
        {
        	classNames.add(c.getString(1));
        }
        
        // Snapshot that getIndex searches when AddClass selects the class it just inserted.
        classNameArray = classNames.toArray(new String[classNames.size()]);
        
        classAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, classNames);
        classAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        classSpin.setAdapter(classAdapter);
        c.close();
    }
    
    // updates the times shown on the pick-time buttons
    private void updateDisplay() {
    	if (!endTimeChanged)
    	{
    		mEndHour = mStartHour + 1;
    		mEndMinute = mStartMinute;
    	}
    	
    	String startMeridiem = "AM";
    	String endMeridiem = "AM";
    	
    	int dispStartHour = mStartHour;
    	int dispStartMinute = mStartMinute;
    	int dispEndHour = mEndHour;
    	int dispEndMinute = mEndMinute;
    	
    	// Only the displayed hour wraps past midnight (start 23:30 shows end 00:30 AM);
    	// mEndHour keeps 24 and is saved that way.
    	if (dispEndHour >= 24)
    	{
    		dispEndHour = dispEndHour - 24;
    	}
        
    	if (dispStartHour > 12)
        {
        	dispStartHour = dispStartHour - 12;
        	startMeridiem = "PM";
        }
        else if (dispStartHour == 12)
        {
        	startMeridiem = "PM";
        }
    	if (dispEndHour > 12)
        {
        	dispEndHour = dispEndHour - 12;
        	endMeridiem = "PM";
        }
        else if (dispEndHour == 12)
        {
        	endMeridiem = "PM";
        }
        mStartPickTime.setText( new StringBuilder().append(pad(dispStartHour)).append(":").append(pad(dispStartMinute)).append(" " + startMeridiem));

        mEndPickTime.setText( new StringBuilder().append(pad(dispEndHour)).append(":").append(pad(dispEndMinute)).append(" " + endMeridiem));
        
    }

    /**
     * Two-digit form, so 7 becomes "07".
     */
    private String pad(int c) {
        if (c >= 10)
            return String.valueOf(c);
        else
            return "0" + String.valueOf(c);
    }

    // the callback received when the user "sets" the time in the dialog
    private TimePickerDialog.OnTimeSetListener mStartTimeSetListener =
        new TimePickerDialog.OnTimeSetListener() {
            // Changing the start also moves the end to one hour later, unless an end time has
            // already been set.
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                mStartHour = hourOfDay;
                mStartMinute = minute;
                updateDisplay();
            }
        };
        
        private TimePickerDialog.OnTimeSetListener mEndTimeSetListener =
            new TimePickerDialog.OnTimeSetListener() {
                // Once an end time is picked, later start changes no longer move it.
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    mEndHour = hourOfDay;
                    mEndMinute = minute;
                    endTimeChanged = true;
                    updateDisplay();
                }
            };

        /**
         * Activity calls this only the first time each id is shown and reuses that dialog
         * afterwards, so each picker opens at the time held in the fields on its first showing.
         */
        @Override
        protected Dialog onCreateDialog(int id) { //Start the dialog
            switch (id) {
            case TIME_DIALOG_ID: //Start time
                return new TimePickerDialog(this,
                        mStartTimeSetListener, mStartHour, mStartMinute, false);
            case 1: //end time
                return new TimePickerDialog(this,
                        mEndTimeSetListener, mEndHour, mEndMinute, false);
            }
            return null;
        }

		/**
		 * One handler for Save, Cancel, the add-class button and the colour button inside the
		 * add-class dialog, dispatched by view id.
		 */
		public void onClick(View view) 
		{
			switch (view.getId())
			{
				//when add class was clicked
				case R.id.addclassButtonID:
					AddClassDialog();
				break;
				case R.id.removeclassButtonID:
					RemoveCurrentClass();
				break;
				//when Save was Clicked
				case R.id.AddClassSaveButtonID:
					SaveTimeSlot();
				break;
				//when Cancel was Clicked
				case R.id.AddClassCancelButtonID:
					this.setResult(RESULT_CANCELED);
					finish();
				break;
				case R.id.newaddclassdialogcolor:
					setColor();
				break;
			}
		}
		
		/**
		 * The result is read back in onDismiss, which this activity receives as the dismiss
		 * listener.
		 */
		private void setColor()
		{
			ColorPickerDialog diag = new ColorPickerDialog(this, color);
			diag.setOnDismissListener(this);
			diag.show();
		}
		
		/**
		 * Deletes by the selected display name, then reloads the spinner so the removed class
		 * disappears.
		 */
		private void RemoveCurrentClass()
		{
			Object temp = classSpin.getSelectedItem();
			if (temp != null)
			{
				dataHelper.RemoveClass(temp.toString());
				getClassStrings();
			}
		}
		/**
		 * Builds the name-and-colour dialog and assigns col so that setRandomColor and onDismiss
		 * can paint it. Only the OK button adds a class.
		 */
		private void AddClassDialog()
		{
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			
			alert.setTitle("Class Name");
			
			// Inflate the view holding the class name input and colour button
			LayoutInflater inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			final View v = inflater.inflate(R.layout.addclassdialog, null);
			col = (Button)v.findViewById(R.id.newaddclassdialogcolor);
			col.setOnClickListener(this);
			setRandomColor();
			
			final EditText input = (EditText)v.findViewById(R.id.newaddclassdialogname);
			alert.setView(v);
			
			alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			AddClass(input.getText().toString());
			}
			});
			
			alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			// Canceled.
			}
			});
			
			alert.show();
			// show() returns at once, so this reload runs before the user answers. The reload that
			// reflects a new class happens in AddClass.
			getClassStrings();
		}
		
		/**
		 * An empty name inserts nothing but still reloads the list. The lookup ignores case, so
		 * inserting "Maths" is then found by "maths". If no match is found, getIndex returns -1.
		 */
		private void AddClass(String className)
		{
			if (className.length() > 0)
			{
				DataOpenHelper dataHelper = new DataOpenHelper(this);
				dataHelper.InsertClass(className, color);
			}
			getClassStrings();
			this.classSpin.setSelection(getIndex(classNameArray, className.toLowerCase()),true);
		}
		
		/**
		 * Linear scan that returns the first entry whose lower-cased form equals checkString, or
		 * -1 if none does; the caller passes checkString already lower-cased.
		 */
		private int getIndex(String[] stringList, String checkString)
		{
		for (int i = 0; i < stringList.length; i++)
		{
			if (stringList[i].toLowerCase().equals(checkString))
			{
				return i;
			}
		}
		return -1;
		}
		
		/**
		 * Without a selected class, the screen closes with RESULT_CANCELED and nothing is written.
		 * Every slot is saved with the fixed colour "#0099CC", not the class colour.
		 */
		private void SaveTimeSlot()
		{
			// Only save when a class has been selected
			if(classSpin.getSelectedItem() != null)
			{
				dataHelper = new DataOpenHelper(this);
				TimeSlotData addData = new TimeSlotData();
				addData.setDay(daySpin.getSelectedItem().toString());
				addData.setStartTime(FormatTime(mStartHour,mStartMinute));
				// The end hour can be 24 here, so a start of 23:30 with the automatic end stores
				// "2430".
				addData.setEndTime(FormatTime(mEndHour,mEndMinute));
				addData.setClassStr(classSpin.getSelectedItem().toString());
				addData.setComments(comment.getText().toString().trim());
				addData.setColour("#0099CC");
				addData.setLocation(location.getText().toString().trim());
				Util.setLastUpdate();
				// slotID is set only by PopulateValues, so -1 means a new slot.
				if (slotID == -1)
				{
					dataHelper.InsertTimeSlot(addData);
				}
				else
				{
					dataHelper.UpdateTimeSlot(addData, slotID);
				}
				this.setResult(Activity.RESULT_OK);
			}
			else
			{
				this.setResult(RESULT_CANCELED);
			}
			finish();   
		}
		
		/**
		 * Packs the time as HHMM with no separator; for example 9,5 gives "0905" and 14,30 gives
		 * "1430".
		 */
		private String FormatTime(int hour, int minute)
		{
			StringBuilder s = new StringBuilder();
			if (hour < 10)
			{
				s.append("0" + hour);
			}
			else
			{
				s.append(hour);
			}
			if (minute < 10)
			{
				s.append("0" + minute);
			}
			else
			{
				s.append(minute);
			}
			return s.toString();
		}

		/**
		 * Only setColor registers this listener, so the cast holds. The chosen colour is kept in
		 * color for the next InsertClass and is not replaced by setRandomColor.
		 */
		public void onDismiss(DialogInterface dialog) {
			ColorPickerDialog diag = (ColorPickerDialog)dialog;
			color = diag.getColor();
			col.setBackgroundColor(color);
			
		}
}
