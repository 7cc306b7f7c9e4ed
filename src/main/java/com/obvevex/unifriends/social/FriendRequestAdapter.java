/*
 * Shows pending friend requests, one row per string pair, with accept and deny buttons that pass
 * the pair's value to FriendRequestView's addFriend or denyFriend. The constructor measures the
 * screen width once. getView sets each row's text to that width minus a fixed reserve, leaving
 * room for the buttons.
 */
package com.obvevex.unifriends.social;

import android.content.Context;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obvevex.unifriends.R;
import com.obvevex.unifriends.utility.ServerStringValuePair;
import com.obvevex.unifriends.views.FriendRequestView;

public class FriendRequestAdapter extends ArrayAdapter<ServerStringValuePair> {

    private Context context;
    private ServerStringValuePair[] values;
    private int layoutID;
    private FriendRequestView act;
    private int width;
    private float reservedWidthInPx;

    public FriendRequestAdapter(Context context, int layoutResourceID, ServerStringValuePair[] objects, FriendRequestView activity) {
        super(context, layoutResourceID, objects);
        layoutID = layoutResourceID;
        values = objects;
        this.context = context;
        act = activity;


        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        Display disp = wm.getDefaultDisplay();
        Point out = new Point();
        try{
            //Older SDKs lack getSize
            disp.getSize(out);
        }catch(NoSuchMethodError e){
            // When getSize is missing, the older width and height calls fill the same point.
            out.x = disp.getWidth();
            out.y = disp.getHeight();
        }

        width = out.x;


        // 115dp converted to pixels for this screen's density. For example, at density 3 it is 345
        // px, so on a 1080 px wide screen the text gets 735 px.
        reservedWidthInPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 115, context.getResources().getDisplayMetrics());


    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rowView = inflate.inflate(layoutID, parent, false);


        TextView text = (TextView) rowView.findViewById(R.id.friendRequestListItemTextID);
        text.setText(values[position].getValue());
        text.setTextSize(15);
        text.setWidth((int)(width-reservedWidthInPx));
        //Margins get in the way a bit of the display
        text.setPadding(0,0,0,0);
        ImageButton accept = (ImageButton) rowView.findViewById(R.id.friendRequestListItemAcceptID);
        // Both buttons carry the pair's value as their tag; the click handlers read it back and
        // append an empty string to pass it on as a String.
        accept.setTag(values[position].getValue());

        ImageButton deny = (ImageButton) rowView.findViewById(R.id.friendRequestListItemRejectID);
        deny.setTag(values[position].getValue());

        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.addFriend(accept.getTag() + "");
            }
        });
        deny.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.denyFriend(deny.getTag() + "");
            }
        });

        return rowView;
    }


}
