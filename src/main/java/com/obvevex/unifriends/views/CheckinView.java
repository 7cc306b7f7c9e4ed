/*
 * Lets the user check in at a nearby place or add a new one. On create and on each
 * pull-to-refresh, updateNew registers locListener with the network provider. The first fix is
 * turned into split coordinates by makeServerLocation and posted as a searchLocation request, and
 * the listener then removes itself. The reply is parsed into storedLocations, sorted, culled and
 * wrapped in adap, which both the search-box filter and onItemClick read. Tapping a row posts a
 * timestamped checkinLocation request, closes the screen and stores the place's name with
 * Util.setLocalCheckin. The Add Location menu item asks for a name, waits for one fix and posts
 * addNewLocation.
 */
package com.obvevex.unifriends.views;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obvevex.unifriends.R;
import com.obvevex.unifriends.communication.AsyncPost;
import com.obvevex.unifriends.communication.AsyncPostCallback;
import com.obvevex.unifriends.communication.PostClass;
import com.obvevex.unifriends.social.CompactLocation;
import com.obvevex.unifriends.social.LocationListAdapter;
import com.obvevex.unifriends.social.ServerLocation;
import com.obvevex.unifriends.utility.LocationCompare;
import com.obvevex.unifriends.utility.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Registers itself as the list's item-click listener once the first results are shown; its View
 * click handler just closes the screen.
 */
public class CheckinView extends SherlockActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    ListView searchList;
    /**
     * check and itself both hold this activity. Inside the anonymous callbacks, this means the
     * callback, so these fields give them the activity to finish or to register as a listener.
     */
    CheckinView check;
    Context ctx;
    LocationManager locManager;
    /**
     * Results of the latest parsed search, already sorted and culled; each reply replaces the
     * whole array.
     */
    CompactLocation[] storedLocations;
    ArrayAdapter<CompactLocation> adapter = null;
    /**
     * Kept in a field so that updateNew and onDestroy register and remove the same listener
     * object.
     */
    final LocationListener locListener = new DefaultListener() {

        public void onLocationChanged(Location location) {

            // A search carries no name; only the split coordinates are sent.
            final ServerLocation tempLoc = makeServerLocation(null, location);

            // The user's own position with id -1, built from the same split values that are sent,
            // so LocationCompare measures each result against exactly what the server saw.
            final CompactLocation userLoc = new CompactLocation("user", -1L, (int) tempLoc.getLatitudeInt(), tempLoc
                    .getLatitudeSmall(), tempLoc.getLongitudeInt(), tempLoc.getLongitudeSmall());
            PostClass postData = new PostClass();
            Gson g = new Gson();
            postData.data = g.toJson(tempLoc);
            postData.header = null;
            postData.typeRequest = "searchLocation";

            AsyncPost async = new AsyncPost(new AsyncPostCallback() {
                @Override
                public void onSuccess(String response) {
                    // The server answers with the plain text noLocations when there is nothing
                    // nearby; any other reply is parsed as a JSON array of CompactLocation.
                    if (!response.equals("noLocations")) {
                        try {
                            Gson g = new Gson();
                            storedLocations = g.fromJson(response, CompactLocation[].class);
                            // Cleared only once the reply parses: on an error the rows shown, and
                            // the adapter a tap reads, stay as they were.
                            adap = null;
                            // The order matters. Sort by distance from the user first, then drop
                            // rows at distance 0.25 or beyond, then drop hidden ones. Both culls
                            // keep the order, so the list stays nearest-first.
                            storedLocations = sortLocations(userLoc, storedLocations);
                            storedLocations = cullLocations(0.25, userLoc, storedLocations);
                            storedLocations = cullHiddenLocations(storedLocations);
                            adap = new LocationListAdapter(ctx, new ArrayList<CompactLocation>(Arrays
                                    .asList(storedLocations)));

                            // Replaces the one-row placeholder from onCreate. The item listener is
                            // attached only here, so taps do nothing until a reply has parsed.
                            checkinList.getRefreshableView().setAdapter(adap);
                            checkinList.getRefreshableView().setOnItemClickListener(itself);
                            checkinList.onRefreshComplete();
                        } catch (JsonSyntaxException e) {
                            Util.gsonErrorMessage(ctx, response);
                        }
                    } else {
                        Toast.makeText(ctx, "No close locations, maybe make some?", Toast.LENGTH_LONG).show();
                    }
                    // Runs on every outcome, including noLocations and a parse error, so the
                    // pull-to-refresh spinner always stops.
                    checkinList.onRefreshComplete();
                }
            }, ctx);
            async.execute(postData);
            // Removing the listener after the first fix makes one refresh send exactly one search;
            // the next pull calls updateNew, which registers it again.
            locManager.removeUpdates(this);
        }
    };

    /**
     * Stays null until the first reply parses, which is why the filter watcher checks it before
     * filtering.
     */
    private LocationListAdapter adap = null;
    private static final int REFRESH = 103;
    private static final int ADD = 104;
    CheckinView itself = this;
    private EditText filterText;
    private TextWatcher filterTextWatcher = new TextWatcher() {

        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Each change to the search box filters adap's rows by the box's current text; typing
        // before any results exist has no effect.
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (adap != null) {
                adap.getFilter().filter(s);

            }
        }

    };
    private PullToRefreshListView checkinList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.checkin_layout);
        // The title shows the last place name stored by a successful check-in.
        setTitle("Checkin - at " + Util.getLocalCheckin(this));
        locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        check = this;
        ctx = this;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        filterText = (EditText) findViewById(R.id.search_box);
        filterText.addTextChangedListener(filterTextWatcher);
        checkinList = (PullToRefreshListView) findViewById(R.id.checkinList);
        checkinList.getRefreshableView().setBackgroundColor(getResources().getColor(R.color.mainBack));
        checkinList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                updateNew();
            }
        });
        // A single empty row fills the list until the first search result replaces the adapter.
        checkinList.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, android.R.id.text1,
                new String[] { "" }));

        // Shows the spinner at once, before any fix arrives; the search callback's
        // onRefreshComplete hides it.
        checkinList.setRefreshing(true);
        updateNew();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A fix that has not come yet is no longer wanted.
        locManager.removeUpdates(locListener);
    }

    public void updateNew() {
        // A minimum time and distance of 0 ask for the next fix as soon as the network provider
        // has one; the listener itself ends the updates after the first fix.
        locManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

        case android.R.id.home:
            finish();
            break;
        }

        // The add item is matched by its title text, so this string must stay identical to the one
        // given in onCreateOptionsMenu.
        if (item.getTitle().equals("Add Location")) {
            addNewLocationDialog();
        }
        // Returns true for every item, so no selection is passed on to other handlers.
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add("Add Location").setIcon(R.drawable.ic_action_add).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        PostClass data = new PostClass();
        Gson g = new Gson();
        Calendar c = Calendar.getInstance();
        // The pattern gives year.month.day, the era, 24-hour time and the zone offset.
        SimpleDateFormat form = new SimpleDateFormat("yyyy.MM.dd G HH:mm:ss Z");
        // The list position also counts the pull-to-refresh header, so the adapter row is position
        // - 1: a tap on the first place gives position 1 and row 0. The JSON of what setTimeStamp
        // returns for that row is sent.
        data.data = g.toJson(adap.getItem(position - 1).setTimeStamp(form.format(c.getTime())));
        data.header = null;
        data.typeRequest = "checkinLocation";

        final ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage("Sending to server");
        progress.show();
        AsyncPost post = new AsyncPost(new AsyncPostCallback() {
            @Override
            public void onSuccess(String response) {
                // The progress dialog can be cancelled with the back key before the reply arrives,
                // so it is checked before it is dismissed.
                if (progress.isShowing()) {
                    progress.dismiss();
                }
                check.finish();
                // The name is read from adap again, by the same position, when the reply arrives,
                // so it comes from whatever row is at that position at that moment.
                Util.setLocalCheckin(ctx, adap.getItem(position - 1).locName);
            }
        }, this);
        post.execute(data);

    }

    /**
     * Runs the same search as locListener, but with its own LocationManager and listener. It only
     * fills storedLocations and adap and attaches nothing to the list. adap is cleared first, so
     * the filter box does nothing until a reply parses.
     */
    private void searchClose() {
        LocationManager locManager;
        locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        adap = null;
        LocationListener locListener = new DefaultListener() {

            public void onLocationChanged(Location location) {
                final ServerLocation tempLoc = makeServerLocation(null, location);

                final CompactLocation userLoc = new CompactLocation("user", -1L, (int) tempLoc.getLatitudeInt(),
                        tempLoc.getLatitudeSmall(), tempLoc.getLongitudeInt(), tempLoc.getLongitudeSmall());
                PostClass postData = new PostClass();
                Gson g = new Gson();
                postData.data = g.toJson(tempLoc);
                postData.header = null;
                postData.typeRequest = "searchLocation";

                AsyncPost async = new AsyncPost(new AsyncPostCallback() {
                    @Override
                    public void onSuccess(String response) {
                        if (!response.equals("noLocations")) {
                            try {
                                Gson g = new Gson();
                                storedLocations = g.fromJson(response, CompactLocation[].class);
                                storedLocations = sortLocations(userLoc, storedLocations);
                                storedLocations = cullLocations(0.25, userLoc, storedLocations);
                                storedLocations = cullHiddenLocations(storedLocations);

                                adap = new LocationListAdapter(ctx, new ArrayList<CompactLocation>(Arrays
                                        .asList(storedLocations)));
                            } catch (JsonSyntaxException e) {
                                Util.gsonErrorMessage(ctx, response);
                            }
                        } else {
                            Toast.makeText(ctx, "No close locations, maybe make some?", Toast.LENGTH_LONG).show();
                        }
                    }
                }, ctx);
                async.execute(postData);
                locManager.removeUpdates(this);
            }
        };

        locManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locListener);

    }

    /**
     * Keeps, in input order, only the locations whose id Util.isLocationAllowed accepts; an empty
     * input gives an empty array.
     */
    private CompactLocation[] cullHiddenLocations(CompactLocation[] locations) {
        List<CompactLocation> temp = new ArrayList<CompactLocation>();
        for (int i = 0; i < locations.length; i++) {
            if (Util.isLocationAllowed(ctx, locations[i].getLocID())) {
                temp.add(locations[i]);
            }
        }
        return temp.toArray(new CompactLocation[temp.size()]);
    }

    /**
     * Arrays.sort reorders the given array in place, and that same array is returned rather than a
     * copy.
     */
    private CompactLocation[] sortLocations(CompactLocation user, CompactLocation[] locations) {
        Arrays.sort(locations, new LocationCompare(user));
        return locations;
    }

    /**
     * d is in the units returned by LocationCompare.distance. The test is strict, so a location
     * exactly at d is dropped.
     */
    private CompactLocation[] cullLocations(double d, CompactLocation user, CompactLocation[] locations) {
        // filter out locations based on distance to user
        List<CompactLocation> temp = new ArrayList<CompactLocation>();
        // Goes through the input in order and skips only the rejected rows, so an array that was
        // sorted stays sorted.
        for (int i = 0; i < locations.length; i++) {
            double comp = LocationCompare.distance(user, locations[i]);
            if (comp < d) {
                temp.add(locations[i]);
            }
        }
        return temp.toArray(new CompactLocation[temp.size()]);
    }

    private void addNewLocationDialog() {
        // The OK button sends the field's text exactly as typed, even when it is empty.
        final EditText input = new EditText(this);
        new AlertDialog.Builder(this).setTitle("New Location").setMessage("Location name:").setView(input)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        addNewLocation(input.getText().toString());
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).show();
    }

    /**
     * The name travels in the header. The body is filled only when a fix arrives, which is why
     * data is final and shared with the listener.
     */
    private void addNewLocation(final String locationName) {
        final PostClass data = new PostClass();
        data.data = null;
        data.header = new String[][] { { "locationName", locationName } };
        data.typeRequest = "addNewLocation";

        final ProgressDialog dialog = new ProgressDialog(ctx);
        dialog.setMessage("finding location");
        // The dialog stays up from before the fix until the server replies; it is dismissed only
        // in onSuccess.
        dialog.show();

        LocationManager locManager;
        locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        LocationListener locListener = new DefaultListener() {

            @Override
            public void onLocationChanged(Location location) {
                Toast.makeText(ctx, "Sending", Toast.LENGTH_SHORT).show();
                final ServerLocation l = makeServerLocation(locationName, location);
                dialog.setMessage("sending to server");
                Gson g = new Gson();
                data.data = g.toJson(l);
                AsyncPost post = new AsyncPost(new AsyncPostCallback() {
                    @Override
                    public void onSuccess(String response) {
                        Toast.makeText(ctx, "Location sucessfully added", Toast.LENGTH_SHORT).show();
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }

                }, ctx);
                post.execute(data);
                // Stopping updates after the first fix makes one dialog add exactly one location.
                locManager.removeUpdates(this);
            }

        };
        locManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locListener);
    }

    /**
     * Splits each coordinate into a whole number of tenths of a degree and the rest of that tenth,
     * scaled by 10^7. Example: 51.23456 gives int 512 and small about 3456000 (float error may
     * give 3455999). -0.75 gives int -7 and small -5000000, so both parts carry the sign.
     */
    private ServerLocation makeServerLocation(final String locationName, Location location) {
        ServerLocation l = new ServerLocation();
        int latD = (int) (location.getLatitude() * 10);
        int lonD = (int) (location.getLongitude() * 10);
        double latSmall = location.getLatitude() * 10 - latD;
        double lonSmall = location.getLongitude() * 10 - lonD;
        l.setLatitudeInt(latD);
        l.setLongitudeInt(lonD);
        // The fraction of a tenth lies in (-1, 1), so multiplying by 10^7 keeps seven digits and
        // the small part counts units of 10^-8 degree. Example: 0.3456 of a tenth gives 3456000.
        int totalSmallLatDecimal = (int) (latSmall * 10000000);
        int totalSmallLonDecimal = (int) (lonSmall * 10000000);
        l.setLatitudeSmall(totalSmallLatDecimal);
        l.setLongitudeSmall(totalSmallLonDecimal);
        l.setLocationName(locationName);
        return l;
    }

    /**
     * A LocationListener that does nothing, so the anonymous listeners override only
     * onLocationChanged; provider on/off and status changes are ignored.
     */
    class DefaultListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

    }

    @Override
    public void onClick(View v) {
        // Any view that uses this activity as its click listener closes the screen.
        finish();
        
    }

}
