package com.obvevex.unifriends.social;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obvevex.unifriends.R;
import com.obvevex.unifriends.TimeSlotData;
import com.obvevex.unifriends.utility.DataOpenHelper;
import com.obvevex.unifriends.utility.Util;
import com.obvevex.unifriends.views.FriendTimeTableView;

import java.util.List;

/**
 * One day of a friend's timetable. It is shown either as a plain list or, in classic mode, as
 * slots sized by duration beside a column of hour labels. Each dayData entry is
 * "start;end;class;comment;location", with times as hhmm integers such as 930 or 1415.
 */
public class FriendDayView extends LinearLayout {
    DataOpenHelper db;
    FriendTimeTableView parent;
    Context ctx;
    int position;
    View view;
    List<String> dayData;
    String[] days = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};
    ListView list;
    private boolean classic;
    /**
     * Gaps and overlaps use MINUTE_SCALE pixels per minute (STANDARD_HOUR_GAP / 60). Hour labels
     * and slot heights use STANDARD_HOUR_GAP pixels per hour.
     */
    float MINUTE_SCALE = 1.5f;
    int STANDARD_HOUR_GAP = 90;
    private TimeSlotData[] classicData;

    public FriendDayView(Context ctx, int position, FriendTimeTableView p, List<String> dayData, boolean classic) {
        super(ctx);
        this.ctx = ctx;
        this.position = position;
        parent = p;
        this.dayData = dayData;
        this.classic = classic;
        View v;
        // The classic flag picks both the layout and its setup, and each setup looks up views that
        // only its own layout defines.
        if (!classic)
            v = View.inflate(ctx, R.layout.dayview_layout, null);
        else {
            v = View.inflate(ctx, R.layout.classicdayview_layout, null);
        }

        this.addView(v);
        //Setup listview
        if (!classic)
            setupList(v);
        else {
            setupClassicDay(v);
        }
    }

    /**
     * This constructor leaves ctx and dayData unset and builds no content.
     */
    public FriendDayView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * Slots are handled in list order, and each gap is measured from the previous slot's end, so
     * the list is read as sorted by start time.
     */
    private void setupClassicDay(View dayView) {


        final LinearLayout linearLayout = (LinearLayout) dayView.findViewById(R.id.classicLinearView);
        LinearLayout sideLayout = (LinearLayout) dayView.findViewById(R.id.classicTimeThingy);
        linearLayout.removeAllViews();
        sideLayout.removeAllViews();


        View lastDrawn = null;
        int index = 0;
        classicData = new TimeSlotData[dayData.size()];
        // An empty day draws nothing, not even hour labels.
        if (classicData.length > 0) {

            //Work out our first digit
            int firstTime = Integer.parseInt(dayData.get(index).split(";")[0]);
            int lastHr;
            int lastEndTime;
            // Days whose first slot starts after 800 get labels from 8. Earlier days start one
            // hour before the first slot, e.g. a first slot at 730 gives (730-100)/100 = 6, so
            // labels start at 6 and lastEndTime is 600. Either way lastEndTime ends up below the
            // first start, so the first slot never counts as overlapping.
            if (firstTime > 800) {
                lastEndTime = 800;
                lastHr = 8;
            } else {
                lastHr = (int) Math.floor((firstTime - 100) / 100);
                lastEndTime = lastHr * 100;
            }

            // The do-while runs at least once, which holds because the list is non-empty here.
            do {
                TimeSlotData time = new TimeSlotData();
                // Every field is split out again; the -1 limit keeps the trailing empty comment and
                // location that the app uploads, so "900;1000;Maths;;" still has five fields.
                time.setStartTime(dayData.get(index).split(";")[0]);
                time.setEndTime(dayData.get(index).split(";")[1]);
                time.setClassStr(dayData.get(index).split(";")[2]);
                time.setComments(dayData.get(index).split(";", -1)[3]);
                time.setLocation(dayData.get(index).split(";", -1)[4]);
                classicData[index] = time;

                //Check if the time needs to be hour" scaled"
                int temp = Integer.parseInt(time.getStartTime());
                Log.d("DEBUG", "" + Math.floor(temp / 100));
                Log.d("DEBUG", "lastHR " + lastHr);
                // Overlap case: this slot starts before the previous one ended. Labels catch up to
                // the start hour, then one label is stretched by the overlap, e.g. end 1000 and
                // start 930 give 30 minutes, so the height is 90 + 30*1.5 = 135.
                if (lastEndTime > temp) {
                    int tempHour = (int) Math.floor(temp / 100);
                    for(int i = lastHr;i<tempHour;i++) {
                        drawTime(i,sideLayout,STANDARD_HOUR_GAP);
                        lastHr++;
                    }

                    //Draw difference
                    int overlapMinutes = Math.abs(Util.minutesOfDay(lastEndTime) - Util.minutesOfDay(temp));
                    drawTime(lastHr,sideLayout, (int)(STANDARD_HOUR_GAP + (overlapMinutes*MINUTE_SCALE)));
                    lastHr++;

                } else if (Math.floor(temp / 100) > lastHr) {
                    //Iterate from lastHr to the start hour
                    for (int i = lastHr; i < Math.floor(temp / 100); i++) {
                        drawTime(i, sideLayout, STANDARD_HOUR_GAP);
                        lastHr++;
                    }
                    Log.d("DEBUG", "Drawing time ");
                }

                //Check if the final value time slot is bigger than the start time
                if (lastEndTime <= temp) {

                    //If the time equals that of our last time then no need to put in a buffer
                    if (lastEndTime != temp) {
                        //Next we need a divider
                        int buffer = Util.minutesOfDay(temp) - Util.minutesOfDay(lastEndTime);
                        insertMinuteBuffer(linearLayout, buffer);
                    }

                    lastDrawn = drawFromTimeSlotData(time, linearLayout, index);
                    lastEndTime = Integer.parseInt(time.getEndTime());
                } else {
                    //Restructure the timetable
                    if (lastDrawn != null) {
                        lastDrawn = drawFromTimeSlotData(time, linearLayout, index);
                        lastEndTime = Integer.parseInt(time.getEndTime());
                    }
                }

                index++;
            }while(index < dayData.size());

            //Double check it has covered everything, this sometimes misses the last few groups
            for(int i = lastHr;i<Math.ceil(Integer.parseInt(classicData[dayData.size()-1].getEndTime())/100)+2;i++)
            {
                drawTime(i,sideLayout,STANDARD_HOUR_GAP);
            }

        }
    }

    /**
     * Inflates one slot, fills its texts, sets its height from its duration and tags it with the
     * slot id.
     */
    private View drawFromTimeSlotData(TimeSlotData time, LinearLayout linearLayout, int index) {
        View timeslotView = View.inflate(ctx, R.layout.classictimeslot_layout, null);
        linearLayout.addView(timeslotView);

        TextView text = (TextView) timeslotView.findViewById(R.id.classicClassName);
        text.setText(time.getClassStr());
        Typeface tf;
        tf = Typeface.createFromAsset(ctx.getAssets(), "robotomed.ttf");
        text.setTypeface(tf);
        text.setTextSize(20);

        text = (TextView) timeslotView.findViewById(R.id.classicStartTime);
        text.setText(time.getStartTime());
        text.setTextSize(16);

        text = (TextView) timeslotView.findViewById(R.id.classicEndTime);
        text.setText(time.getEndTime());
        text.setTextSize(16);

        text = (TextView) timeslotView.findViewById(R.id.classicComment);
        text.setText(time.getComments());
        text.setTextSize(16);

        text = (TextView) timeslotView.findViewById(R.id.classicLocation);
        text.setText(time.getLocation());
        text.setTextSize(16);

        /*
        /START SIZE
         */
        final float SIZE_OFFSET = 0.f;
        int startTime = Integer.parseInt(time.getStartTime());
        int endTime = Integer.parseInt(time.getEndTime());
        int hourInt = 0;
        int minuteInt = 0;
        float minutes = 0.0f;
        int size = 0;
        Log.d("Sizes", "Size was bigger than 100: " + (endTime - startTime));
        // Height comes from the duration in minutes, with the minute part turned into hundredths
        // of an hour. For 900 to 1030: size 90, hourInt 1, minuteInt 30*1.6666666 gives 50, so
        // minutes is 1.5 and the height is (int)(90*1.5) = 135.
        size = (Util.minutesOfDay(endTime) - Util.minutesOfDay(startTime));
        minutes = (size / 100.0f) - SIZE_OFFSET;
        //Whole hours of the slot
        hourInt = size / 60;
        minuteInt = size % 60;

        //Because 60mins is an hour we need to multiply by 1.6666666666667
        minuteInt *= 1.6666666f;
        minutes = hourInt + (minuteInt / 100.0f);


        int newSize = (int)(STANDARD_HOUR_GAP*minutes);
        //Add the view;
        timeslotView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, newSize));
        //END SIZE

        timeslotView.setBackgroundColor(Color.argb(30, 135, 206, 250));

        timeslotView.setTag(time.getTimeSlotID());
        return timeslotView;

    }

    /**
     * Adds one hour label of the given pixel height. STANDARD_HOUR_GAP per hour also sizes the
     * slots, which keeps both columns on one scale.
     */
    private void drawTime(int time,LinearLayout sideLayout,int height)
    {
        TextView text = new TextView(ctx);
        text.setText(""+time);
        text.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,height));
        sideLayout.addView(text);
    }

    /**
     * Spacer between slots, MINUTE_SCALE pixels per minute.
     */
    private void insertMinuteBuffer(LinearLayout linearLayout,int minutes)
    {
        View buff = new View(ctx);
        buff.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)(MINUTE_SCALE*minutes)));
        linearLayout.addView(buff);
    }

    /**
     * Non-classic mode: each dayData string becomes one list row.
     */
    public void setupList(View v) {

        ArrayAdapter<String> adapter = new FriendTimeSlotAdapter(ctx, R.layout.timeslotlayout_new, dayData);
        list = (ListView) v.findViewById(R.id.ListDayView);
        list.setAdapter(adapter);

    }


}
