/*
 * Binds cursor rows describing time slots to timeslotlayout_new views. newView only inflates, and
 * bindView fills in the class name, a start-end time range, location, comments and a colour bar.
 * CursorAdapter calls bindView for every row shown, including recycled views, so all per-row
 * values are set there. The cursor must expose columns named Class, StartTime, EndTime, Location,
 * Comments and _id.
 */
package com.obvevex.unifriends.utility;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obvevex.unifriends.R;

public class TimeSlotAdapter extends CursorAdapter
{
	    private final LayoutInflater mInflater;
	   
	    public TimeSlotAdapter(Context context, Cursor c, boolean autoRequery, ListView list) 
	    {
	    	super(context, c, autoRequery);
	        mInflater = LayoutInflater.from(context);
	    }
	    
	    @Override
	    public void bindView(View view, Context context, Cursor cursor) {
	        // name of class
	        TextView className = (TextView) view.findViewById(R.id.newtimeslot_class);
	        className.setText(cursor.getString(cursor.getColumnIndex("Class"))); 
	       
	        // time
	        TextView timeView = (TextView) view.findViewById(R.id.newtimeslot_time);
	        timeView.setText("" + getFullTime(cursor));
	        
	        // location
	        TextView locationView = (TextView) view.findViewById(R.id.newtimeslot_location);
	        // Concatenating with "" makes a SQL NULL in this column display as the text null.
	        locationView.setText("" + cursor.getString(cursor.getColumnIndex("Location")));	
	        
	        // left color bar
	        View v = view.findViewById(R.id.imageView1);
	        // The bar colour comes from Util.getClassColor applied to the class name, not from a
	        // cursor column.
	        v.setBackgroundColor( Util.getClassColor(cursor.getString(cursor.getColumnIndex("Class"))) );
	        
	     // comment
	        TextView commentView = (TextView) view.findViewById(R.id.newtimeslot_comment);
	        commentView.setText("" + cursor.getString(cursor.getColumnIndex("Comments")));	
	        
	        // Stores the row's _id as the view id, so the id changes whenever a recycled view is
	        // rebound to another row.
	        view.setId(cursor.getInt(cursor.getColumnIndex("_id")));
	    }
	               
	    private String getFullTime(Cursor cursor)
	    {
	    	// Both times go through Util.FormatTime separately and are joined with " - ".
	    	return Util.FormatTime(cursor.getString(cursor.getColumnIndex("StartTime")) ) 
	    	+ " - " + 
	    	Util.FormatTime(cursor.getString(cursor.getColumnIndex("EndTime")) );
	    }
	    
	    @Override
		public View newView(Context context, Cursor cursor, ViewGroup parent)
		{
			// Passing false leaves attaching the row to the list; parent only supplies layout
			// parameters.
			View view = mInflater.inflate(R.layout.timeslotlayout_new, parent, false);
			return view;
		}
	}
