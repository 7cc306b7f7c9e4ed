/*
 * Shows each class as a row with its name, a colored side bar and edit and delete buttons, bound
 * from a cursor over the class table such as LoadClassDetails returns. The rows themselves are
 * disabled; only the two buttons react, and each passes the class ID in its tag to one shared
 * click listener, which tells them apart by the view.
 */
package com.obvevex.unifriends.utility;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvevex.unifriends.R;

public class EditClassListAdapter extends CursorAdapter {

    private LayoutInflater mInflater;

    private android.view.View.OnClickListener parent;

    public EditClassListAdapter(final Context context, final Cursor c,
            final boolean autoRequery, final android.view.View.OnClickListener parent) {
        super(context, c, autoRequery);
        mInflater = LayoutInflater.from(context);
        this.parent = parent;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Together with isEnabled returning false, this means the list never treats rows as
        // selectable or clickable.
        return false;
    }

    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {
        final TextView className = (TextView) view.findViewById(R.id.editClassClassName);
        final View sideBar = view.findViewById(R.id.editClassSidebarColor);
        final ImageView image = (ImageView) view.findViewById(R.id.editClassEditButton);
        final ImageView delImage = (ImageView) view.findViewById(R.id.editClassDeleteButton);
        // The cursor must supply Name, Color and _id columns. bindView also runs for recycled
        // rows, so the text, color, tags and listeners are set again on every bind.
        className.setText(cursor.getString(cursor.getColumnIndex(DataOpenHelper.CLASSNAME)));

        sideBar.setBackgroundColor(cursor.getInt(cursor.getColumnIndex(DataOpenHelper.CLASSCOLOR)));
        image.setTag(cursor.getInt(cursor.getColumnIndex("_id")));
        delImage.setTag(cursor.getInt(cursor.getColumnIndex("_id")));
        image.setOnClickListener(parent);
        delImage.setOnClickListener(parent);
        view.setClickable(false);
        delImage.setClickable(true);
        image.setClickable(true);
    }

    @Override
    public boolean isEnabled(final int position) {
        return false;
    }

    @Override
    public View newView(final Context context, final Cursor cursor, final ViewGroup viewGroup) {
        final View view = mInflater.inflate(R.layout.editclasseslistitem_layout, viewGroup, false);
        return view;
    }

}
