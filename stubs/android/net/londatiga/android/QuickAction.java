// Stand-in for the QuickAction library, which no registry serves: shows the added items, icon and
// title, as a list dialog; choosing one calls the listener with its position and action id.
package net.londatiga.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class QuickAction {
    public interface OnActionItemClickListener {
        void onItemClick(QuickAction source, int pos, int actionId);
    }

    private final Context context;
    private final List<ActionItem> items = new ArrayList<ActionItem>();
    private OnActionItemClickListener listener;

    public QuickAction(Context context) {
        this.context = context;
    }

    /**
     * The orientation is ignored, while the library lays items out horizontally or vertically by
     * it.
     */
    public QuickAction(Context context, int orientation) {
        this(context);
    }

    public void addActionItem(ActionItem item) {
        items.add(item);
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Anchor unused: items show in a list dialog, not a popup at the anchor as in the library.
     */
    public void show(View anchor) {
        String[] titles = new String[items.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = items.get(i).getTitle();
        }
        ArrayAdapter<String> rows = new ArrayAdapter<String>(context, android.R.layout.select_dialog_item, titles) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setCompoundDrawablesWithIntrinsicBounds(items.get(position).getIcon(), null, null, null);
                return row;
            }
        };
        new AlertDialog.Builder(context).setAdapter(rows, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onItemClick(QuickAction.this, which, items.get(which).getActionId());
                }
            }
        }).show();
    }
}
