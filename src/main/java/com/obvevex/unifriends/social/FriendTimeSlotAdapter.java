package com.obvevex.unifriends.social;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obvevex.unifriends.R;

import java.util.List;

/**
 * One row per "start;end;class;comment;location" string from the given list. The base adapter's
 * item store stays empty, so getCount reads the list.
 */
public class FriendTimeSlotAdapter extends ArrayAdapter<String> {
    private LayoutInflater mInflate;
    private List<String> data;
    private int layoutResource;

    public FriendTimeSlotAdapter(Context context, int textViewResourceId, List<String> dayData) {
        super(context, textViewResourceId);
        data = dayData;
        layoutResource = textViewResourceId;
        mInflate = LayoutInflater.from(context);

    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        String []thisData = data.get(position).split(";");
        // Short entries are padded to five fields with empty strings, e.g. "900;1000" shows a
        // blank class, comment and location. split drops trailing empties, so ";;;;;" yields no
        // fields and every text is blank. Fields past the fifth are ignored.
        String []temp = new String[5];
        //Loop it once and make it have a len of 5
        for(int i = 0;i<thisData.length && i<5;i++){
            temp[i] = thisData[i];
        }
        for(int i = thisData.length;i<5;i++){
            temp[i] = "";
        }

        //This will stop crashes when a malformed string like ";;;;;" comes in
        thisData = temp;
        // A recycled row is reused, and only its texts are replaced.
        if(row == null){
            row = mInflate.inflate(layoutResource,parent,false);
        }
        String time = thisData[0] + " - " + thisData[1];
        String className = thisData[2];
        String comment = thisData[3];
        String location = thisData[4];

        TextView text = (TextView) row.findViewById(R.id.newtimeslot_class);
        text.setText(className);

        text = (TextView) row.findViewById(R.id.newtimeslot_time);
        text.setText(time);

        text = (TextView) row.findViewById(R.id.newtimeslot_location);
        text.setText(location);

        text = (TextView) row.findViewById(R.id.newtimeslot_comment);
        text.setText(comment);

        return row;
    }

    @Override
    public int getCount() {
        return data.size();
    }
}
