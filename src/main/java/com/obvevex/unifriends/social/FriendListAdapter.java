/*
 * Builds one row per friend for a list. Each FriendLocation becomes a name line, a check-in line
 * showing how long ago it was, and an availability line with a coloured side bar. getView reads
 * the friend's settings, display name, check-in timestamp and availability pair, then fills the
 * row's text views through a ViewHolder. Each row is tagged with the user name and whether the
 * full timetable may be viewed. It is also kept in the public views list by position, so callers
 * can reach rows after they are drawn.
 */
package com.obvevex.unifriends.social;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obvevex.unifriends.R;
import com.obvevex.unifriends.user.UserSettingsClassToServer;
import com.obvevex.unifriends.utility.Util;
import com.obvevex.unifriends.views.FriendView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FriendListAdapter extends ArrayAdapter<FriendLocation> {
    /**
     * Same array passed to the superclass; getView indexes it by position.
     */
    public FriendLocation[] values;
    FriendView friends;
    /**
     * Rows handed out by getView, indexed by position, with null in any position not yet drawn.
     */
    public List<View> views = new ArrayList<>();
    private Context context;

    public FriendListAdapter(FriendView parent, Context context, FriendLocation[] objects) {
        super(context, R.layout.newfriendview_list_layout, objects);

        values = objects;
        friends = parent;
        this.context = context;
        // One slot per friend, all null at first; getView reads the slot for its position.
        viewHolds = new ViewHolder[objects.length];
    }

    public ViewHolder[] viewHolds;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Stays false when the friend has no settings; the result is added to the row tag as
        // "true" or "false" after the user name.
        boolean canViewTimetable = false;
        UserSettingsClassToServer settings = values[position].getSettings();
        if (settings != null) {
            canViewTimetable = settings.canDownloadFull;
        }

        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //This is inflating the view
        View rowView = inflate.inflate(R.layout.newfriendview_list_layout, parent, false);
        // The font asset is loaded on each getView call and applied to all three text views.
        Typeface tf;
        tf = Typeface.createFromAsset(context.getAssets(), "robotomed.ttf");

        holder = viewHolds[position];
        // A null slot gets a new holder bound to the views of the row just inflated.
        if (holder == null) {
            holder = new ViewHolder();
            holder.user = (TextView) rowView.findViewById(R.id.newfriendviewName);
            holder.location = (TextView) rowView.findViewById(R.id.newfriendviewChekin);
            holder.available = (TextView) rowView.findViewById(R.id.newfriendviewAvail);
            holder.sideBar = rowView.findViewById(R.id.friendViewSidebar);
            holder.underBar = rowView.findViewById(R.id.newfriendviewunder);
        }
        holder.user.setTypeface(tf);
        // Name order: a local nickname comes first, then a placeholder message when no display
        // name is set, then the user name when the server sent its no-name marker, and otherwise
        // the display name.
        if (Util.hasNickName(context, values[position].getUserName()))
            holder.user.setText(Util.getNickName(context, values[position].getUserName()));
        else if (values[position].getDisplayname() == null)
            holder.user.setText("Hasn't yet set a display name");
        else if (values[position].getDisplayname().equals("No display name yet on server")) {
            holder.user.setText(values[position].getUserName());
        } else
            holder.user.setText(values[position].getDisplayname());
        holder.user.setTextSize(16.5f);

        //Set the checked
        String time = values[position].getTimeStamp();
        // Pattern for the part of the stamp from index 8 on, which is parsed below.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd G HH:mm:ss Z");

        //Setup current date and time
        Date date = Calendar.getInstance().getTime();
        String tempLocation;
        if (values[position].getLocName().equals("not checked in"))
            tempLocation = "No Checkins";
        else
            tempLocation = "at " + values[position].getLocName();

        // With no timestamp, or one that fails to parse, the line shows the place with no age
        // suffix.
        if (time != null) {
            Date d;
            try {
                d = dateFormat.parse(time.substring(8));
                if (d != null) {
                    //Work out the time difference
                    long diff = date.getTime() - d.getTime();
                    // Whole minutes since the check-in, truncated. For example, 90 gives ", an
                    // hour ago", and 300 gives 300/60 = 5, so ", 5 hours ago". 779 still gives 12
                    // hours, while 780 gives 13, which is over 12, so the line becomes "No
                    // Checkins". A stamp in the future gives negative minutes and counts as less
                    // than an hour.
                    int mins = (int) (diff / 1000 / 60);
                    if (mins <= 60)
                        tempLocation += ", less than an hour ago";
                    else if (mins <= 120)//Work out mins
                        tempLocation += ", an hour ago";
                    else {
                        //Check-ins older than 12 hours are not shown
                        if (mins / 60 > 12) {
                            tempLocation = "No Checkins";
                        } else
                            tempLocation += ", " + (mins / 60) + " hours ago";
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        holder.location.setText(tempLocation);

        holder.location.setTypeface(tf);
        holder.location.setTextSize(15);

        holder.available.setTypeface(tf);
        holder.available.setTextSize(15);

        // The pair's value must parse as an int; 0 means free now and any other value means busy.
        // The key is checked first, so a "Minutes" key shows its value even when it is -2, and
        // only other keys can give the no-timetable text.
        int timeLeft = Integer.parseInt(values[position].isAvailable().getValue());
        String availableText;
        if (timeLeft != 0) {
            holder.sideBar.setBackgroundColor(Color.parseColor("#AAAAAA"));

            if (values[position].isAvailable().getKey().equals("Minutes"))
                availableText = "Minutes left " + values[position].isAvailable().getValue();
            else if(values[position].isAvailable().getValue().equals("-2"))
                availableText = "No Timetable uploaded";
            else
                availableText = "Hour(s) left " + values[position].isAvailable().getValue();

            // The class name is added only when settings exist and allow classes to be shown.
            if (values[position].getSettings() != null && values[position].getSettings().displayClasses) {
                availableText += " at " + values[position].getClassName();
            }
            holder.available.setText(availableText);
            holder.sideBar.setBackgroundColor(Color.parseColor("#f6861f"));
        } else {
            holder.available.setText("Available");
            holder.sideBar.setBackgroundColor(Color.parseColor("#81AC6F"));
        }

        //Set the under bar
        holder.underBar.setBackgroundColor(Color.GRAY);

        rowView.setTag("Row pos: " + position);
        //We want to only be able to view someones timetable if they sent it.

        rowView.setTag(values[position].getUserName()+";"+canViewTimetable);
        // One row per position: a row built again replaces the one kept for its position.
        while (views.size() <= position)
            views.add(null);
        views.set(position, rowView);
        return rowView;
    }

    ViewHolder holder;

    /**
     * Holds the five views of one row so getView can set text, font and colours on them.
     */
    public static class ViewHolder {
        public TextView user;
        public TextView location;
        public TextView available;
        public View sideBar;
        public View underBar;
    }

    @Override
    public void remove(FriendLocation object) {
        // Logs the position before removing, because the object can no longer be found once
        // super.remove has run.
        Log.d("OBVEVEX", "Remove at: " + getPosition(object));
        super.remove(object);
    }
}
