/*
 * Lets the user check in at a nearby location from a list. On creation it waits for one network
 * location fix, posts it as a searchLocation request, and turns the JSON reply into a list sorted
 * nearest-first, trimmed by distance and by Util's per-location permission, and shown through a
 * filterable adapter. Typing in the search box filters that adapter, and tapping a row posts a
 * timestamped checkinLocation request, then finishes the activity and stores the location name
 * locally on success. addNewLocation follows the same one-fix-then-post pattern to register a
 * named location. The callbacks share state through the adap, storedLocations, ctx and check
 * fields.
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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListActivity;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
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

public class WidgetCheckinView extends SherlockListActivity implements
		AdapterView.OnItemClickListener {

	ArrayAdapter<CompactLocation> adapter = null;
	WidgetCheckinView check;
	Context ctx;
	/**
	 * Holds the server's results after sorting and culling; replaced on each successful search
	 * response.
	 */
	CompactLocation[] storedLocations;
	private static final int REFRESH = 0x67;
	private static final int ADD = 0x68;
	private EditText filterText;

	ListView searchList;
	/**
	 * Null until a search response has been parsed; onItemClick reads rows from it by position, so
	 * positions refer to the adapter's current, possibly filtered, list.
	 */
	private LocationListAdapter adap = null;

	/**
	 * Passes each change in the search box to the adapter's filter so the list narrows as the user
	 * types.
	 */
	private TextWatcher filterTextWatcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// the adapter only exists once the close locations have loaded
			if (adap != null) {
				adap.getFilter().filter(s);
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.widgetcheckin_layout);
		check = this;
		ctx = this;

		filterText = (EditText) this.findViewById(R.id.search_box);
		filterText.addTextChangedListener(filterTextWatcher);
		this.getListView().setOnItemClickListener(this);

		searchClose();

	}

	// sends the location to be checked into
	// receives whether this was succesful
	public void onItemClick(AdapterView<?> parent, final View view,
			final int position, long id) {

		PostClass data = new PostClass();
		Gson g = new Gson();

		Calendar c = Calendar.getInstance();
		// Formats the current time in the device's default time zone, with the era and the zone
		// offset that the Z letter adds.
		SimpleDateFormat form = new SimpleDateFormat("yyyy.MM.dd G HH:mm:ss Z");
		String gmt = form.format(c.getTime());

		// Sends, as JSON, whatever setTimeStamp returns for the tapped row, under the
		// checkinLocation request type with no header.
		data.data = g.toJson(adap.getItem(position).setTimeStamp(gmt));
		data.header = null;
		data.typeRequest = "checkinLocation";
		final ProgressDialog progress = new ProgressDialog(this);
		progress.setMessage("Sending to server");
		progress.show();
		AsyncPost post = new AsyncPost(new AsyncPostCallback() {
			public void onSuccess(String response) {

				// The progress dialog is closed only in the success callback; the activity then
				// finishes and the tapped location's name is stored through Util.
				if (progress.isShowing()) {
					progress.dismiss();
				}
				check.finish();
				Util.setLocalCheckin(ctx,
						adap.getItem(position).locName);

			}
		}, this);
		post.execute(data);

	}

	private void searchClose() {

		final LocationManager locManager = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		LocationListener locListener = new DefaultListener() {

			public void onLocationChanged(Location location) {


				// No name is set for a search; only the split coordinates are posted.
				ServerLocation tempLoc = makeServerLocation(null, location);

				// The user's own position as a CompactLocation, named user with ID -1, so
				// LocationCompare can measure each result against it.
				final CompactLocation userLoc = new CompactLocation("user", -1L,
						(int) tempLoc.getLatitudeInt(), tempLoc.getLatitudeSmall(),
						tempLoc.getLongitudeInt(), tempLoc.getLongitudeSmall());

				PostClass postData = new PostClass();
				Gson g = new Gson();
				postData.data = g.toJson(tempLoc);
				postData.header = null;
				postData.typeRequest = "searchLocation";
				AsyncPost async = new AsyncPost(new AsyncPostCallback() {
					public void onSuccess(String response) {

						// The literal reply noLocations means nothing was found; any other reply
						// is parsed as a JSON array of CompactLocation.
						if (!response.equals("noLocations")) {

							try {
								Gson g = new Gson();
								// The order matters. Sorting comes first so the later culls, which
								// keep order, leave the list nearest-first. onItemClick reads the
								// tapped row from the adapter built from this final array.
								storedLocations = g.fromJson(response,
										CompactLocation[].class);
								storedLocations = sortLocations(userLoc,
										storedLocations);
								// 0.25 is measured in whatever units LocationCompare.distance
								// returns for the user and each location.
								storedLocations = cullLocations(0.25, userLoc,
										storedLocations);
								storedLocations = cullHiddenLocations(storedLocations);

								// The adapter gets its own ArrayList copy of the final array
								// rather than the fixed-size list from Arrays.asList.
								adap = new LocationListAdapter(ctx,
										new ArrayList<CompactLocation>(Arrays
												.asList(storedLocations)));

								check.setListAdapter(adap);

							} catch (JsonSyntaxException e) {

								// On malformed JSON, neither storedLocations nor the adapter
								// changes, and the raw response goes to Util for reporting.
								Util.gsonErrorMessage(ctx, response);

							}

						} else {
							Toast.makeText(ctx,
									"No close locations, maybe make some?",
									Toast.LENGTH_LONG).show();
						}

					}
				}, ctx);
				async.execute(postData);

				// Updates were requested with zero minimum time and distance, so removing the
				// listener after the first fix makes each call send one search.
				locManager.removeUpdates(this);

			}

		};
		locManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0,
				0, locListener);
	}

	private CompactLocation[] cullHiddenLocations(
			CompactLocation[] storedLocations) {

		List<CompactLocation> temp = new ArrayList<CompactLocation>();
		for (int i = 0; i < storedLocations.length; i++) {
			// Keeps only locations whose ID Util allows, preserving their order.
			if (Util.isLocationAllowed(ctx, storedLocations[i].getLocID())) {
				temp.add(storedLocations[i]);
			}
		}
		return temp.toArray(new CompactLocation[temp.size()]);
	}

	// sorts between closest first to farthest last
	private CompactLocation[] sortLocations(CompactLocation user,
			CompactLocation[] storedLocations) {

		// Sorts in place, so the returned array is the same object that was passed in.
		Arrays.sort(storedLocations, new LocationCompare(user));
		return storedLocations;
	}

	// removes locations whose distance from the user is not below d
	private CompactLocation[] cullLocations(double d, CompactLocation user,
			CompactLocation[] storedLocations) {

		List<CompactLocation> temp = new ArrayList<CompactLocation>();
		for (int i = 0; i < storedLocations.length; i++) {
			double comp = LocationCompare.distance(user, storedLocations[i]);
			// Strict comparison, so a location exactly d away is dropped.
			if (comp < d) {
				temp.add(storedLocations[i]);
			}
		}
		return temp.toArray(new CompactLocation[temp.size()]);
	}

	private void addNewLocationDialog() {

		final EditText input = new EditText(this);

		new AlertDialog.Builder(this)
				.setTitle("New Location")
				.setMessage("Location name:")
				.setView(input)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						addNewLocation(input.getText().toString());
					}
				})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								// Do nothing.
							}
						}).show();

	}

	private void addNewLocation(final String locationName) {

		final PostClass data = new PostClass();
		data.data = null;
		// The name travels in the header; data stays null until the location fix fills it in.
		data.header = new String[][] { { "locationName", locationName } };
		data.typeRequest = "addNewLocation";

		final ProgressDialog dialog = new ProgressDialog(ctx);
		dialog.setMessage("finding location");
		dialog.show();

		final LocationManager locManager = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		LocationListener locListener = new DefaultListener() {
			public void onLocationChanged(Location location) {

				Toast.makeText(ctx, "Sending", Toast.LENGTH_SHORT).show();
				ServerLocation l = makeServerLocation(locationName, location);

				// The dialog reads finding location until a fix arrives, then sending to server
				// until the post succeeds.
				dialog.setMessage("sending to server");

				Gson g = new Gson();
				data.data = g.toJson(l);
				AsyncPost post = new AsyncPost(new AsyncPostCallback() {
					public void onSuccess(String response) {
						Toast.makeText(ctx, "Location sucessfully added",
								Toast.LENGTH_SHORT).show();

						if (dialog.isShowing()) {
							dialog.dismiss();
						}

					}
				}, ctx);
				post.execute(data);

				// Stops listening after the first fix so each confirmed name is posted once.
				locManager.removeUpdates(this);
			}

		};
		locManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0,
				0, locListener);
	}

	private ServerLocation makeServerLocation(final String locationName,
			Location location) {

		ServerLocation l = new ServerLocation();

		// Splits each coordinate into the truncated integer part of degrees times 10 and the
		// remainder times 1e7, e.g. latitude 51.4545 gives 514 and about 5450000, while -0.1278
		// gives -1 and about -2780000, because the int cast truncates toward zero.
		int lat = (int) (location.getLatitude() * 10);
		int lon = (int) (location.getLongitude() * 10);
		l.setLatitudeInt(lat);
		l.setLongitudeInt(lon);

		l.setLatitudeSmall((int) (((location.getLatitude() * 10) - lat) * 1e7));
		l.setLongitudeSmall((int) (((location.getLongitude() * 10) - lon) * 1e7));
		l.setLocationName(locationName);
		return l;
	}

	private void updateLocation() {

		final LocationManager locManager = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		LocationListener locListener = new DefaultListener() {
			public void onLocationChanged(Location location) {

			}

		};
		locManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0,
				0, locListener);

	}

	/**
	 * Implements every LocationListener method as a no-op, so the anonymous listeners above only
	 * override onLocationChanged.
	 */
	class DefaultListener implements LocationListener {

		public void onLocationChanged(Location location) {

		}

		public void onProviderDisabled(String provider) {

		}

		public void onProviderEnabled(String provider) {

		}

		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

	}

}
