/*
 * Shows one weekday's time slots from the database in one of two modes chosen by classTime. In
 * list mode the slots appear as a cursor-backed ListView. In classic mode they are drawn as a
 * timeline: a column of blocks whose heights follow each slot's duration, beside a column of hour
 * labels. Taps on list rows open a quick-action menu with Update and Delete, whose choices are
 * forwarded to the parent tab view. Long presses ask the parent to show its delete dialog.
 * lastSelected means a list position in list mode and a slot id in classic mode, and
 * deleteLastSelected and getIDOfSelection convert it according to the mode.
 */
package com.obvevex.unifriends.views;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obvevex.unifriends.R;
import com.obvevex.unifriends.TimeSlotData;
import com.obvevex.unifriends.utility.DataOpenHelper;
import com.obvevex.unifriends.utility.TimeSlotAdapter;
import com.obvevex.unifriends.utility.Util;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

public class FullDayView extends LinearLayout implements AdapterView.OnItemLongClickListener,
		AdapterView.OnItemClickListener, View.OnClickListener, View.OnLongClickListener,
		QuickAction.OnActionItemClickListener {

	View view;
	DataOpenHelper db;
	/**
	 * Index into days, where 0 is Monday; it selects which day's slots are loaded.
	 */
	int position;
	/**
	 * Stays -1 until set. onItemClick stores a list position in it; onLongClick stores a slot _id
	 * parsed from a view tag.
	 */
	int lastSelected = -1;
	/**
	 * Pixels per minute in the timeline (STANDARD_HOUR_GAP / 60), while STANDARD_HOUR_GAP is
	 * the height of one hour label.
	 */
	float MINUTE_SCALE = 1.5f;
	int STANDARD_HOUR_GAP = 90;

	/**
	 * Holds one entry per cursor row in classic mode; the last entry's end time decides how far
	 * the trailing hour labels reach.
	 */
	TimeSlotData[] classicData;
	String[] days = new String[] { "Monday", "Tuesday", "Wednesday",
        "Thursday", "Friday", "Saturday", "Sunday" };

	View dayView;
	Context ctx;
	boolean classTime;
	ListView list;

	TimeTableTabView parent;

	/**
	 * The layout-inflation constructor builds no content and leaves db, list and dayView null.
	 */
	public FullDayView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * position must lie in 0..6, or days[position] throws.
	 */
	public FullDayView(Context ctx, int position, TimeTableTabView parent,
			boolean classTime) {
	 	super(ctx);

	 	this.classTime = classTime;
	 	this.ctx = ctx;
	 	this.position = position;
	 	this.parent = parent;
        if(!classTime)
        {
	 		dayView = View.inflate(ctx, R.layout.dayview_layout, null);
	 	}
        else
            dayView = View.inflate(ctx, R.layout.classicdayview_layout, null);

        this.addView(dayView);
        db= Util.getDB(ctx);
        // In list mode the cursor is handed to the adapter and stays open. In classic mode it is
        // closed here, because setupClassicDay runs its own query.
        Cursor c = db.LoadTimeSlotByDay(days[position]);
        if(!classTime)
		    setupListDay(ctx, c);
		else {
			c.close();
			setupClassicDay(dayView);
		}
	}

	@SuppressWarnings("deprecation")
	private void setupListDay(Context ctx,Cursor c) {
		// The lookup finds the ListView only because dayView was added as a child on the line
		// above.
		list = (ListView) findViewById(R.id.ListDayView);
      	CursorAdapter adapter = new TimeSlotAdapter(ctx, c,false, list);
       	list.setAdapter(adapter);
        list.setOnItemClickListener(this);
	}

	@Deprecated
	private void setupClassicDay(View dayView) {

        LinearLayout linearLayout = (LinearLayout)dayView.findViewById(R.id.classicLinearView);
        LinearLayout sideLayout = (LinearLayout)dayView.findViewById(R.id.classicTimeThingy);

        linearLayout.removeAllViews();
        sideLayout.removeAllViews();

        db = Util.db;
        Cursor c = db.LoadTimeSlotByDay(days[this.position]);
    
        int i = 0;
        int lastEndTime;
        View lastDrawn = null;
        int lastHr;
        classicData = new TimeSlotData[c.getCount()];

        if (c.moveToFirst()) 
        {
        	int firstTime = Integer.parseInt(c.getString(c.getColumnIndex("StartTime")));

        	// A day whose first slot starts after 8:00 has its labels begin at 8, and a spacer
        	// later fills from 8:00. Otherwise the labels start one hour before the first slot:
        	// 730 gives (730 - 100) / 100 = 6, so lastHr 6 and lastEndTime 600.
        	if(firstTime > 800)
        	{
        		lastEndTime = 800;
        		lastHr = 8;
        	}
        	else
        	{
        		lastHr = (int)(Math.floor((firstTime -100) / 100 ));
        		lastEndTime = lastHr *100;
        	}

        	do 
        	{
	        	// Each row is copied into a TimeSlotData and kept in classicData at the same
	        	// index.
	        	TimeSlotData time = new TimeSlotData();

	            time.setStartTime(c.getString(c.getColumnIndex("StartTime")));
	            time.setEndTime(c.getString(c.getColumnIndex("EndTime")));
	            time.setClassStr(c.getString(c.getColumnIndex("Class")));
	            time.setComments(c.getString(c.getColumnIndex("Comments")));
	            time.setLocation(c.getString(c.getColumnIndex("Location")));
	            time.setTimeSlotID(c.getInt(c.getColumnIndex("_id")));
	            
	            classicData[i] =time;
	            int temp = Integer.parseInt(time.getStartTime());

	            Log.d("DEBUG",""+ (Math.floor(temp / 100)));
	            Log.d("DEBUG","lastHR "+lastHr);
	            // The slot starts before the previous one ended: hour labels catch up, then one
	            // taller label absorbs the overlap, e.g. end 1030 and start 1000 give 30 * 1.5 +
	            // 90 = 135.
	            if(lastEndTime > temp) 
	            {
	            	// Standard-height labels are drawn up to the slot's starting hour before the
	            	// taller overlap label.
	            	int tempHour = (int)Math.floor(temp / 100);
	            	for(int j = lastHr; j < tempHour; j++)
	            	{
	            		drawTime(j,sideLayout,STANDARD_HOUR_GAP);
	            		lastHr++;
	            	}

	            	int overlapMinutes = (Math.abs(Util.minutesOfDay(lastEndTime) - Util.minutesOfDay(temp)) );

	            	drawTime(lastHr,sideLayout, (int) ((overlapMinutes * MINUTE_SCALE) + STANDARD_HOUR_GAP));
	            	lastHr++;
	            }
	            else if((Math.floor(temp / 100)) > lastHr)
	            {
	            	for(int j = lastHr; j < Math.floor(temp / 100); j++)
	            	{
	            		drawTime(j,sideLayout,STANDARD_HOUR_GAP);
	            		lastHr++;
	            	}
	            	Log.d("DEBUG","Drawing time ");
	            }

	            // A gap before the slot becomes a spacer: last end 1000 and start 1030 give 30
	            // minutes, or a 45 px spacer.
	            if(lastEndTime <= temp) 
	            {
	            	if(lastEndTime != temp)
	            		insertMinuteBuffer(linearLayout, Util.minutesOfDay(temp) - Util.minutesOfDay(lastEndTime));
	            	
	            	lastDrawn = drawFromTimeSlotData(time, linearLayout, i);
	            	lastEndTime = Integer.parseInt(time.getEndTime());
	            }
	            else if(lastDrawn != null)
	            {	                
	            	lastDrawn = drawFromTimeSlotData(time, linearLayout, i);
	            	lastEndTime = Integer.parseInt(time.getEndTime());
	            }
	            i++;
        	} while(c.moveToNext());

        	// Trailing labels run from lastHr up to the last row's end hour plus 2, exclusive. A
        	// last end of 1500 draws labels through 16.
        	for(int j = lastHr; j < Math.ceil( (Integer.parseInt(classicData[c.getCount() - 1].getEndTime()) / 100) + 2) ; j++)
        	{
        		drawTime(j,sideLayout,STANDARD_HOUR_GAP);
        	}
        }
        else{
            // A day with no slots shows the labels 8 through 16.
            for(int j = 8; j < 17; j++) {
                drawTime(j,sideLayout,STANDARD_HOUR_GAP);
            }
        }
        c.close();
	}

	/**
	 * Adds one hour label whose text is the bare hour number and whose height in pixels is given.
	 */
	private void drawTime(int time, LinearLayout sideLayout, int height)
	{
		TextView text = new TextView(ctx);
		text.setText(""+ time);

		LinearLayout.LayoutParams timeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, height);

		text.setLayoutParams(timeParams);
		sideLayout.addView(text);
	}

	/**
	 * Adds a blank spacer of buffer minutes times MINUTE_SCALE pixels, truncated, so 20 minutes
	 * give 30 px.
	 */
	private void insertMinuteBuffer(LinearLayout linearLayout,int buffer)
	{
		View buff = new View(ctx);

		buff.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int) (buffer * MINUTE_SCALE)));
        linearLayout.addView(buff);
	}

	/**
	 * Inflates one slot block, fills its texts, tags it for the click handlers, sizes it by
	 * duration and adds it to linearLayout.
	 */
	private View drawFromTimeSlotData(TimeSlotData time,LinearLayout linearLayout, int i)
	{
		View timeslotView;

     	timeslotView = View.inflate(ctx, R.layout.classictimeslot_layout, null);
   		linearLayout.addView(timeslotView);

    	TextView classNameText = (TextView)timeslotView.findViewById(R.id.classicClassName);
    	classNameText.setText(time.getClassStr());
    	Typeface tf = Typeface.createFromAsset(ctx.getAssets(), "robotomed.ttf");
    	classNameText.setTypeface(tf);
    	classNameText.setTextSize(20.0f);

        TextView startTimeText = (TextView)timeslotView.findViewById(R.id.classicStartTime);
    	startTimeText.setText(time.getStartTime());
    	startTimeText.setTextSize(16.0f);


    	TextView endTimeText = (TextView)timeslotView.findViewById(R.id.classicEndTime);
    	endTimeText.setText(time.getEndTime());
    	endTimeText.setTextSize(16.0f);


    	TextView commentText = (TextView)timeslotView.findViewById(R.id.classicComment);
    	commentText.setText(time.getComments());
    	commentText.setTextSize(16.0f);

    	TextView locationText = (TextView)timeslotView.findViewById(R.id.classicLocation);
    	locationText.setText((time.getLocation()));
    	locationText.setTextSize(16.0f);

    	// The tag holds six strings; index 5 is the slot id read by onLongClick, and onClick
    	// passes the whole array to ClassSummaryDialog.
    	String[] tag = {time.getClassStr(),time.getStartTimeFormat(),time.getEndTimeFormat(),  time.getComments(),time.getLocation(), time.getTimeSlotID() + ""};

    	timeslotView.setTag(tag);
    	timeslotView.setOnClickListener(this);
    	timeslotView.setOnLongClickListener(this);

    	//Resize
    	int startTime = Integer.parseInt(time.getStartTime());
    	int endTime = Integer.parseInt(time.getEndTime());
    	Log.d("Sizes", "Size was bigger than 100: " + (endTime - startTime));


    	int temp = (Util.minutesOfDay(endTime) - Util.minutesOfDay(startTime));

    	int hours = temp / 60;
    	int minutes = temp % 60;

    	// The leftover minutes are turned into hundredths of an hour. For example, 90 minutes give
    	// 1 hour and 30 minutes, 30 becomes 49 after truncation, 1.49 * 90 = 134 px.
    	int minuteScale = (int) (minutes * 1.66666666666f);
    	float hourScale = hours +( minuteScale / 100f);

    	// E.g. 900 to 1100: 120 minutes give 2 hours, 0 minutes, 2 * 90 = 180.
    	int finalSize = (int) (hourScale * STANDARD_HOUR_GAP);
    	// Blocks shorter than two hours blank the comment and location texts.
    	if(hours < 2)
    	{
    		((TextView)timeslotView.findViewById(R.id.classicComment)).setText("");
    		((TextView)timeslotView.findViewById(R.id.classicLocation)).setText("");
    	}

    	timeslotView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,finalSize));


    	// The light blue fill has alpha 30 out of 255.
    	timeslotView.setBackgroundColor(Color.argb(30, 135, 206, 250));

    	timeslotView.setOnClickListener(this);

    	return timeslotView;
	}

	/**
	 * In list mode the previous adapter's cursor is closed before the new adapter replaces it. In
	 * classic mode the whole timeline is rebuilt.
	 */
	public void UpdateTimeSlotView() {
		if(!classTime) {
		 Cursor c= db.LoadTimeSlotByDay(days[position]);
		 CursorAdapter adapter = new TimeSlotAdapter(ctx, c,false, list);
		 ((CursorAdapter) list.getAdapter()).getCursor().close();
		 list.setAdapter(adapter);
        }
		else
			setupClassicDay(dayView);
	}

    /**
     * The action ids 1 and 2 must match the cases in the QuickAction callback below. The tapped
     * position is kept for deleteLastSelected and getIDOfSelection.
     */
    @Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long id) {
		ActionItem update = new ActionItem(1, "Update", getResources().getDrawable(R.drawable.ic_action_document));
		ActionItem delete = new ActionItem(2, "Delete", getResources().getDrawable(R.drawable.ic_action_trash));

        QuickAction qAction = new QuickAction(ctx, 0);

        qAction.addActionItem(update);
        qAction.addActionItem(delete);
        qAction.setOnActionItemClickListener(this);

        qAction.show(view);

        lastSelected = position;
	}

    /**
     * Vibrates for 300 ms and then asks the parent to show its update or delete dialog.
     */
    @Override
	public boolean onItemLongClick(AdapterView<?> arg0, View view, int position,
			long id) {
		Vibrator vibe = (Vibrator)ctx.getSystemService(Context.VIBRATOR_SERVICE);
        vibe.vibrate(300);

        parent.UpdateDeleteDialog();

        return true;
	}

	/**
	 * In list mode the stored position is mapped to the row id through the adapter; in classic
	 * mode lastSelected already holds the id. The view is refreshed afterwards.
	 */
	public void deleteLastSelected()
	{
		if(!classTime)
			db.DeleteTimeSlot(list.getItemIdAtPosition(lastSelected));
		else
			db.DeleteTimeSlot(lastSelected);

		UpdateTimeSlotView();
	}

	public int getIDOfSelection()
	{
		if(!classTime)
			return (int)list.getItemIdAtPosition(lastSelected);
		else
			return lastSelected;
	}

	/**
	 * Looks up the ListView again and installs an adapter over a fresh query, or rebuilds the
	 * timeline in classic mode.
	 */
	public void requery()
    {
        if(!classTime) {
            Cursor c = db.LoadTimeSlotByDay(days[position]);

            list = (ListView) findViewById(R.id.ListDayView);
            CursorAdapter adapter = new TimeSlotAdapter(ctx, c, false, list);
            list.setAdapter(adapter);
        }
        else
            setupClassicDay(dayView);
    }

	/**
	 * Only classic slot blocks register this listener. It opens ClassSummaryDialog with the tag
	 * array under "Values".
	 */
	@Override
	public void onClick(View v) {

		Intent i = new Intent(ctx, ClassSummaryDialog.class);

		String[] tag =(String[])v.getTag();
		i.putExtra("Values",tag);

		ctx.startActivity(i);
	}

	/**
	 * Stores the slot id from tag index 5 in lastSelected before the parent shows its dialog.
	 */
	@Override
	public boolean onLongClick(View v) {
		lastSelected = Integer.parseInt(((String[])v.getTag())[5]);

        parent.UpdateDeleteDialog();
		return true;
	}

	@Override
	public void onItemClick(QuickAction source, int pos, int actionId) {

		// Action id 1 asks the parent to update the selection and 2 asks it to delete; other ids
		// do nothing.
		switch(actionId)
		{
		case 1:
			parent.UpdateSelectedIndex();
			break;
		case 2:
			parent.DeleteSelectedIndex();
			break;
		}

	}
}
