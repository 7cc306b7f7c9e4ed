/*
 * Lists the user's friends in a pull-to-refresh list and offers per-friend actions through a
 * QuickAction popup, along with adding friends, sharing the app on Facebook and showing the user's
 * email as a barcode. GetDataTask posts "getFriends" with the current day, hour and minute and
 * parses FriendLocation JSON off the UI thread. Its onPostExecute then installs the
 * FriendListAdapter and keeps its array in responseLocation. Tapping a row stores its list
 * position in quickPos and builds the popup from that friend's settings. The chosen action id then
 * routes to view timetable, show email, delete, or set or remove a nickname, and each of these
 * uses quickPos. List positions run one ahead of array indexes, so the array lookups subtract one.
 */
package com.obvevex.unifriends.views;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.facebook.LoggingBehavior;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.widget.WebDialog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obvevex.unifriends.R;
import com.obvevex.unifriends.communication.AsyncPost;
import com.obvevex.unifriends.communication.AsyncPostCallback;
import com.obvevex.unifriends.communication.PostClass;
import com.obvevex.unifriends.social.FriendListAdapter;
import com.obvevex.unifriends.social.FriendLocation;
import com.obvevex.unifriends.utility.Util;

import java.util.Arrays;
import java.util.Calendar;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

public class FriendView extends SherlockActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener,
		QuickAction.OnActionItemClickListener {
	Context ctx;
	FriendView itself;
	PullToRefreshListView friendList;
	/**
	 * Latest adapter from GetDataTask; its values array supplies the display name when a nickname
	 * is cleared or not stored.
	 */
	public FriendListAdapter adapter;
	GestureDetector gestureDetector;
	public View.OnTouchListener gestureListener;
	private static final int REFRESH = 103;
	private static final int ADD = 104;
	/**
	 * Friends from the last successful load, indexed by list position minus one.
	 */
	protected FriendLocation[] responseLocation;
	/**
	 * List position of the row whose popup is open; every popup action reads it, so it must be set
	 * before the popup shows.
	 */
	private int quickPos;
	/**
	 * Whether the tapped friend allows full timetable download, which decides whether "View
	 * TimeTable" appears.
	 */
	private boolean canCurrentlyDownload;
	int posOfLast = -1;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friendview_layout);
		setTitle("Friends");
		ctx = this;
		itself = this;
		
		friendList = (PullToRefreshListView) findViewById(R.id.friendViewList);
		friendList.setBackgroundColor(getResources().getColor(
				R.color.highlightGrey));
		friendList.getRefreshableView().setBackgroundColor(
				getResources().getColor(R.color.highlightGrey));
		friendList
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Each pull starts a fresh task, since an AsyncTask instance can be
						// executed only once.
						GetDataTask t = new GetDataTask();
						t.execute(ctx);
					}
				});

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// A single empty placeholder row stays until GetDataTask answers.
		friendList.setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, android.R.id.text1,
                new String[]{""}));
		// Shows the refresh spinner at once so the first load looks like a pull; onPostExecute
		// ends it.
		friendList.setRefreshing(true);
		GetDataTask t = new GetDataTask();
		t.execute(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menu) {
		switch (menu.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		// Items are told apart by their titles, so these strings must match the titles given when
		// the items are added.
		if (menu.getTitle().equals("Add Friend")) {
			addFriend();
		} else if (menu.getTitle().equals("Share")) {
			shareTheApp();
		} else if (menu.getTitle().equals("Show FriendCode")) {
			showCode();
		}
		
		return true;
	}

	private void showCode() {
		// Starts the ZXing barcode encoder through its intent action. If no installed app handles
		// that action, startActivity throws ActivityNotFoundException.
		Intent intent = new Intent("com.google.zxing.client.android.ENCODE");
		intent.putExtra("ENCODE_TYPE", "TEXT_TYPE");
		intent.putExtra("ENCODE_DATA", Util.retrieveEmail(this));
		startActivity(intent);
	}

	private void shareTheApp() {
		Settings.addLoggingBehavior(LoggingBehavior.INCLUDE_RAW_RESPONSES);
		Session session = Session.getActiveSession();

		if (session != null) {
			if (!session.getState().isOpened()) {

			} else {
				openBox(session);
			}
		} else {
			// With no active session, a new one is made active and opened for publishing with the
			// "email" permission. The callback opens the feed dialog once the state reports
			// opened.
			Session.OpenRequest request = null;
			session = new Session(this);
			Session.setActiveSession(session);
			request = new Session.OpenRequest(this).setPermissions(Arrays
					.asList("email"));
			request.setCallback(new Session.StatusCallback() {
				@Override
				public void call(Session session, SessionState state,
						Exception exception) {
					if (state.isOpened())
						openBox(session);
				}

			});
			session.openForPublish(request);
		}

	}

	private void openBox(Session session) {
		WebDialog.FeedDialogBuilder build = new WebDialog.FeedDialogBuilder(ctx,
                session);
		build.setLink("http://play.google.com/store/apps/details?id=com.obvevex.unifriends");
		build.setDescription("Sync timetables between friends with TimeSync!");
		WebDialog dialog = build.build();
		dialog.show();
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the login activity's result to the Facebook session, so the open request
        // started in shareTheApp can finish and fire its callback.
        Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
    }
	
	protected void onSessionStateChanged(Session session, SessionState state, Exception exception) {

    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("Add Friend").setIcon(R.drawable.ic_action_add)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add("Show FriendCode").setIcon(R.drawable.ic_action_barcode_2).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	public void callDeleteFriend(final int position) {
		new AlertDialog.Builder(ctx)
				.setMessage("Are you sure?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The row's FriendLocation is read from the list at the clicked position,
						// and then the list reloads with the spinner showing.
						Util.deleteFriend((FriendLocation) friendList
								.getRefreshableView().getItemAtPosition(position), ctx);
						dialog.dismiss();
						friendList.setRefreshing(true);
						new GetDataTask().execute(ctx);
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		Log.w("OBVEVEX", "focus changed");
		super.onWindowFocusChanged(hasFocus);
	}

	public void callViewTimetable(int position) {
		// getChildAt takes an index among the rows on screen, so the list position is shifted by
		// the first visible position. For example, position 7 with position 5 at the top gives
		// child 2. The row must be visible, which holds right after a tap.
		View v = friendList.getRefreshableView().getChildAt(
				position - friendList.getRefreshableView().getFirstVisiblePosition());
		Intent i = new Intent(itself, FriendTimeTableView.class);
		// The first ';'-separated field of the row's tag is passed on as the friend id.
		i.putExtra("friendID",
				"" + ((String) v.getTag()).split(";")[0]);
		i.putExtra("friendName",
				""
						+ ((TextView) v.findViewById(R.id.newfriendviewName))
								.getText().toString());
		startActivity(i);
	}

	private void addFriend() {
		final EditText input = new EditText(this);
		input.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		new AlertDialog.Builder(this).setTitle("Add friend")
				.setMessage("Friends email: ").setView(input)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The typed address is trimmed before it is sent.
						addNewFriend(input.getText().toString().trim());
					}

				}).setNegativeButton("Cancel", null).show();
	}

	private void addNewFriend(final String email) {

		final PostClass data = new PostClass();
		data.data = null;
		data.typeRequest = "addFriend";
		// The address goes as the "emailHeader" header, and the body stays null.
		data.header = new String[][] { { "emailHeader", email },
				{ "i really", "hope this works" } };
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage("Making friend request...");
		dialog.show();
		AsyncPost post = new AsyncPost(new AsyncPostCallback() {
			@Override
			public void onSuccess(String response) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				// Only the "NOTYETAUSER" reply gets a follow-up; any other reply just closes the
				// progress dialog.
				if (response.equals("NOTYETAUSER")) {
					new AlertDialog.Builder(ctx)
							.setMessage(
									"This user hasn't install TimeSync.\nWant to share this app with them?")
							.setPositiveButton("Yes",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											shareWithUser(email);

										}

									}).setNegativeButton("No", null).show();
				}

			}
		}, this);
		post.execute(new PostClass[] { data });
	}

	private void shareWithUser(String email) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		// EXTRA_EMAIL takes an array of addresses, here holding just the one entered.
		intent.putExtra(android.content.Intent.EXTRA_EMAIL,
				new String[] { email });
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT,
				"Try downloading TimeSync!");
		intent.putExtra(
				android.content.Intent.EXTRA_TEXT,
				"Hi, \n\nI'm currently using TimeSync to manage my timetable. If we both use it we can sync our timetables with each other!\n\nTo download it just head over to http://play.google.com/store/apps/details?id=com.obvevex.unifriends and get the sharing underway!");
		startActivity(Intent.createChooser(intent, "Share with your friend!"));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		quickPos = position;
		// For example, the first friend row is position 1 and reads responseLocation[0]. The array
		// and this click listener are both set only after data has loaded.
		canCurrentlyDownload = responseLocation[quickPos - 1].getSettings().canDownloadFull;
		ActionItem viewTimeTable = new ActionItem(1, "View TimeTable",
				getResources().getDrawable(android.R.drawable.ic_menu_search));
		ActionItem checkUserEmail = new ActionItem(2, "Email Address",
				getResources()
						.getDrawable(android.R.drawable.ic_dialog_email));
		ActionItem deleteFriend = new ActionItem(3, "Delete",
				getResources().getDrawable(
						android.R.drawable.ic_menu_close_clear_cancel));
		ActionItem nickFriend = new ActionItem(4, "Set Nickname", getResources().getDrawable(R.drawable.ic_action_user));
		ActionItem removeNick = new ActionItem(5, "Remove Nickname", getResources().getDrawable(R.drawable.ic_action_undo));
		// Create QuickAction dialog and add
		QuickAction quickAction = new QuickAction(this, 1);
		if (canCurrentlyDownload)
			quickAction.addActionItem(viewTimeTable);
		quickAction.addActionItem(checkUserEmail);
		quickAction.addActionItem(nickFriend);
		// "Remove Nickname" appears only when a nickname is stored for the friend id taken from
		// the row's tag.
		if(Util.hasNickName(ctx, ((String)view.getTag()).split(";")[0]))
			quickAction.addActionItem(removeNick);
		quickAction.addActionItem(deleteFriend);
		// Hook up listener
		quickAction.setOnActionItemClickListener(this);

		quickAction.show(view);

	}

	private void callShowFriend(int position) {
		// Reads the row through the list's own adapter at the raw list position, as
		// callDeleteFriend does, rather than through the array.
		FriendLocation loc = (FriendLocation) friendList.getRefreshableView().getAdapter()
				.getItem(position);
		String name = loc.getDisplayname();
		String email = loc.getUserName();
		AlertDialog.Builder build = new AlertDialog.Builder(this);
		build.setMessage("The user " + name + " is also known as " + email)
				.setPositiveButton("Okay", null).show();
	}

	

	@Override
	public void onClick(View v) {
		finish();

	}


	public class GetDataTask extends AsyncTask<Context, Void, FriendListAdapter> {
		@Override
		protected void onPostExecute(FriendListAdapter result) {

			// A null result covers both "NOFRIENDS" and unparsable JSON. Rows shown before are
			// cleared.
			if (result == null) {
				Toast.makeText(ctx, "No friends yet!", Toast.LENGTH_SHORT).show();
				friendList.getRefreshableView().setAdapter(null);
				friendList.onRefreshComplete();
			} else {

				// Call onRefreshComplete when the list has been refreshed.
				friendList.onRefreshComplete();
				friendList.getRefreshableView().setAdapter(null);
				friendList.getRefreshableView().setAdapter(result);
				adapter = result;
				responseLocation = result.values;
				// The listener is attached only once real rows exist, so the empty placeholder row
				// from onCreate never opens the popup.
				friendList.getRefreshableView().setOnItemClickListener(itself);
			}

			super.onPostExecute(result);
		}

		@Override
		protected FriendListAdapter doInBackground(Context... params) {
			Calendar cal = Calendar.getInstance();
			int day = cal.get(Calendar.DAY_OF_WEEK);
			int hour = cal.get(Calendar.HOUR_OF_DAY);
			int minute = cal.get(Calendar.MINUTE);
			PostClass data = new PostClass();
			data.data = null;
			data.typeRequest = "getFriends";
			// Day is Calendar's DAY_OF_WEEK (1 for Sunday to 7 for Saturday) and hour runs from 0
			// to 23; all three values are sent as strings.
			data.header = new String[][] { { "day", day + "" },
					{ "hour", hour + "" }, { "minute", minute + "" } };
			FriendListAdapter adapter;
			// The reply is fetched here and returned to this task, which already runs off the UI
			// thread.
			String resp = AsyncPost.staticResponse(params[0], data);
			try {
				Gson g = new Gson();
				// "NOFRIENDS" and a JSON parse error both yield null, which onPostExecute shows as
				// an empty list.
				if (!resp.equals("NOFRIENDS")) {
					// Kept for onItemClick, which picks the row's settings from it, only once
					// onPostExecute shows these rows.
					FriendLocation[] friends = g.fromJson(resp,
							FriendLocation[].class);
					adapter = new FriendListAdapter(itself,
							ctx, friends);
				} else {
					adapter = null;
				}
			} catch (JsonSyntaxException e) {
				adapter = null;
			}
			return adapter;
		}
	}

	@Override
	public void onItemClick(QuickAction source, int pos, int actionId) {

		// Ids match those given to the ActionItems in onItemClick. pos is not used; quickPos
		// decides which friend is acted on.
		switch (actionId) {
		case 1:
			callViewTimetable(quickPos);
			break;

		case 2:
			callShowFriend(quickPos);
			break;

		case 3:
			callDeleteFriend(quickPos);
			break;
		case 4:
			setNickName(quickPos);
			break;
		case 5:
			removeNickname(quickPos);
			break;

		}

	}

	private void removeNickname(int position) {
		View v = friendList.getRefreshableView().getChildAt(
				position - friendList.getRefreshableView().getFirstVisiblePosition());
		String email = ((String)v.getTag()).split(";")[0];
		// Removal stores an empty nickname for the friend id. The row then shows the server's
		// display name again, read from adapter.values at the position minus one.
		Util.setNickName(this, email, "");
		((TextView) v.findViewById(R.id.newfriendviewName)).setText(adapter.values[position-1].getDisplayname());
	}

	private void setNickName(final int position) {
		// The row view and email are read before the dialog opens and captured as finals, so the
		// OK handler updates that same row.
		final View v = friendList.getRefreshableView().getChildAt(
				position - friendList.getRefreshableView().getFirstVisiblePosition());
		final String email = ((String)v.getTag()).split(";")[0];
		final EditText edit = new EditText(this);
		
		new AlertDialog.Builder(this).setMessage("What should the nickname be?").setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// When Util.setNickName returns true, the row shows the typed text as entered.
				// Otherwise it falls back to the server display name at the position minus one.
				if(Util.setNickName(ctx, email, edit.getText().toString().trim()))
						((TextView) v.findViewById(R.id.newfriendviewName)).setText(edit.getText().toString());
				else
					((TextView) v.findViewById(R.id.newfriendviewName)).setText(adapter.values[position-1].getDisplayname());
				
			}
			
		}).setNegativeButton("Cancel", null).setView(edit).show();
	}

}
