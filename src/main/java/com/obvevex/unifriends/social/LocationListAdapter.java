/*
 * Shows locations as list rows that can be narrowed by a name filter and removed through a per-row
 * quick-action menu. Tapping a row's picture records that row's position and opens a menu with one
 * delete item; choosing it sends a delete request through AsyncPost and drops the location from
 * the lists the adapter holds. Filtering always reads the full copy in mOriginal, and publishing a
 * result swaps values and rebuilds the ArrayAdapter's own items. getView and getCount both read
 * values, so whatever list values holds is what appears.
 */
package com.obvevex.unifriends.social;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvevex.unifriends.R;
import com.obvevex.unifriends.communication.AsyncPost;
import com.obvevex.unifriends.communication.AsyncPostCallback;
import com.obvevex.unifriends.communication.PostClass;
import com.obvevex.unifriends.utility.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

public class LocationListAdapter extends ArrayAdapter<CompactLocation> implements View.OnClickListener,
        Filterable, net.londatiga.android.QuickAction.OnActionItemClickListener {
    private Context context;
    /**
     * Rows currently shown and counted by getCount; each filter result replaces it, so it may be
     * the caller's list, mOriginal itself or a fresh filtered list.
     */
    private List<CompactLocation> values;
    /**
     * Copy taken at construction that every filter runs against, so clearing the filter brings
     * back every location still in it.
     */
    private List<CompactLocation> mOriginal;
    private CustomFilter filter;
    /**
     * Position of the row whose picture opened the quick action, kept until an action item is
     * picked.
     */
    private int tappedPosition;

    public LocationListAdapter(final Context context, final List<CompactLocation> values) {
        // ArrayAdapter keeps the passed list as its own items, so values and the adapter's items
        // start out as the same list.
        super(context, R.layout.checkin_list_item, values);
        this.context = context;
        this.values = values;
        this.mOriginal = new ArrayList<CompactLocation>(values);
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new CustomFilter();
        }

        return filter;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View rowView = inflater.inflate(R.layout.checkin_list_item, parent, false);
        final TextView textView = (TextView) rowView.findViewById(R.id.checkinListItemText);
        textView.setText(values.get(position).locName);
        final ImageView i = (ImageView) rowView.findViewById(R.id.checkinListItemPicture);
        // A fresh row is inflated on every call; the picture's tag carries the position so the
        // shared onClick knows which location was tapped.
        i.setTag(position);
        i.setOnClickListener(this);
        return rowView;
    }

    @Override
    public int getCount() {
        // Counts values rather than the adapter's own items, so the row count follows the latest
        // filter result.
        return values.size();
    }

    private void deleteLocation(final int position) {
        /**
         * Send delete request to server
         */
        Toast.makeText(context, "you want to delete " + values.get(position).getLocName(),
                Toast.LENGTH_LONG).show();
        // The location ID goes to Util and into the LOCID header; the callback is empty, so the
        // list changes below happen at once, whatever the server answers.
        Util.addHiddenLocation(context, values.get(position).getLocID());
        final PostClass post = new PostClass();
        post.data = null;
        post.header = new String[][] {
                {
                        "LOCID", values.get(position).getLocID() + ""
                }
                };

        post.typeRequest = "deleteRequest";

        new AsyncPost(new AsyncPostCallback() {
            @Override
            public void onSuccess(final String result) {
            }

        }, context).execute(post);
        // The item leaves the filter's copy, the rows shown and the adapter's own items, filtered
        // or not. Removing by object does nothing where two of these are the same list.
        final CompactLocation item = values.get(position);
        mOriginal.remove(item);
        values.remove(item);
        remove(item);
        notifyDataSetInvalidated();
        notifyDataSetChanged();
    }

    void deleteIndex(final int pos) {
        // Copies every item except pos into a new array; for example, four items with pos 1 leave
        // items 0, 2 and 3. Arrays.asList then gives a fixed-size list backed by that array.
        final CompactLocation[] temp = new CompactLocation[values.size() - 1];
        int count = 0;
        for (int i = 0; i < values.size(); i++) {
            if (i != pos) {
                temp[count] = values.get(i);
                count++;
            }
        }
        this.values = Arrays.asList(temp);
    }

    @Override
    public void onClick(final View v) {
        tappedPosition = (Integer) v.getTag();
        // Action id 1 is the value onItemClick switches on to start deleteLocation.
        final ActionItem delete = new ActionItem(1, "Request Delete", v.getResources().getDrawable(
                android.R.drawable.ic_menu_close_clear_cancel));
        final QuickAction quickAction = new QuickAction(v.getContext());
        quickAction.addActionItem(delete);
        quickAction.setOnActionItemClickListener(this);
        quickAction.show(v);
    }

    @Override
    public void onItemClick(final QuickAction source, final int pos, final int actionId) {
        switch (actionId) {
            case 1:
                deleteLocation(tappedPosition);
                break;
        }
    }

    /**
     * Class for filtering the data
     *
     */
    private class CustomFilter extends Filter {
        @Override
        protected void publishResults(final CharSequence constraint, final FilterResults results) {
            // Runs on the UI thread after performFiltering; the adapter's own items are cleared
            // and refilled from the result so they match values.
            values = (List<CompactLocation>) results.values;
            notifyDataSetChanged();
            clear();
            for (int i = 0; i < values.size(); i++) {
                add(values.get(i));
            }
            notifyDataSetInvalidated();
            notifyDataSetChanged();
        }

        @Override
        protected FilterResults performFiltering(final CharSequence constraint) {
            final FilterResults res = new FilterResults();
            final ArrayList<CompactLocation> filteredArray = new ArrayList<CompactLocation>();
            // Filter runs this off the UI thread. An empty or null constraint returns mOriginal
            // itself; otherwise names are kept on a case-insensitive prefix match, so "lib" keeps
            // "Library" but not "Main Library".
            if (constraint == null || constraint.length() == 0) {

                // set the Original result to return
                res.count = mOriginal.size();
                res.values = mOriginal;
            } else {
                CharSequence search = constraint.toString().toLowerCase();
                for (int i = 0; i < mOriginal.size(); i++) {

                    final String data = mOriginal.get(i).locName;
                    // check if item has the search pattern
                    if (data.toString().toLowerCase().startsWith(search.toString().toLowerCase())) {
                        filteredArray.add(mOriginal.get(i));
                    }
                }
                res.count = filteredArray.size();
                res.values = filteredArray;
            }
            return res;
        }
    }

}
