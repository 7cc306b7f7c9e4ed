/*
 * Loads one friend's timetable from the server and shows it as swipeable day pages, opening on
 * today's page. onCreate reads the friend's id and name from the launching intent and posts a
 * "getFriendTimeTable" request. On "noTimeTable" the reply closes the activity; otherwise it
 * parses a ServerTimeTable into a FriendTimeTablePagerAdapter. focusedPage tracks the current page
 * and is set both by the page-change listener and by the jump to today. Each path through the
 * reply dismisses the progress dialog.
 */
package com.obvevex.unifriends.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.obvevex.unifriends.R;
import com.obvevex.unifriends.ServerTimeTable;
import com.obvevex.unifriends.communication.AsyncPost;
import com.obvevex.unifriends.communication.AsyncPostCallback;
import com.obvevex.unifriends.communication.PostClass;
import com.obvevex.unifriends.social.FriendTimeTablePagerAdapter;
import com.obvevex.unifriends.utility.Util;

import java.util.Calendar;

public class FriendTimeTableView extends SherlockActivity {
	FriendTimeTablePagerAdapter adap;

	public Context ctx;
	FriendTimeTableView itself;
	ViewPager myPager;
	private String userName;
	int focusedPage = 0;
	/**
	 * Ordered from Monday, so an index here matches the pager page index produced by the day shift
	 * below.
	 */
	String[] days = { "Monday", "Tuesday", "Wednesday", "Thursday",
			"Friday", "Saturday", "Sunday" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both extras must be present, and getExtras() must be non-null, or onCreate fails here.
		userName = getIntent().getExtras().getString("friendID");
		String friendName = getIntent().getExtras().getString("friendName");
		setTitle(friendName + "'s Timetable");
		ctx = this;
		itself = this;
		setContentView(R.layout.timetabletabfriend_layout);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Do server request to get timetable
		final PostClass postData = new PostClass();
		postData.data = null;
		postData.typeRequest = "getFriendTimeTable";
		// The friend id goes as a header, and the server answers with either the literal
		// "noTimeTable" or timetable JSON.
		postData.header = new String[][] { { "friendID", userName } };
		final ProgressDialog diag = ProgressDialog.show(ctx, "",
				"Loading. Please wait...");
		AsyncPost post = new AsyncPost(new AsyncPostCallback() {

			@Override
			public void onSuccess(String response) {
				if (response.equals("noTimeTable")) {
					// TODO add toast that says friend doesn't have a timetable
					diag.dismiss();
					itself.finish();
				} else {
					try {
						Gson g = new Gson();
						adap = new FriendTimeTablePagerAdapter(
								itself.ctx, itself,
								g.fromJson(response, ServerTimeTable.class));
						myPager = (ViewPager) itself
								.findViewById(R.id.friendViewPager);
						myPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){

							@Override
							public void onPageSelected(int position) {
								focusedPage = position;
							}
							
						});

					} catch (JsonSyntaxException e) {
						Util.gsonErrorMessage(ctx, response);
						if (diag.isShowing())
							diag.dismiss();
						// Returning here skips setAdapter, so a malformed reply leaves the pager
						// without pages while the activity stays open.
						return;
					}
					myPager.setAdapter(adap);
					if (diag.isShowing())
						diag.dismiss();
					// DAY_OF_WEEK starts at Sunday (1); pages start at Monday
					int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
					// Worked values: Wednesday is 4 and becomes page 2. Sunday is 1 and becomes
					// page 6, the last of seven.
					if (day == Calendar.SUNDAY)
						day = 6;
					else
						day -= 2;
					myPager.setCurrentItem(day);
					// Set alongside the jump so that focusedPage names today's page before the
					// user swipes.
					focusedPage = day;

				}

			}

		}, this);
		post.execute(new PostClass[] { postData });
		// End of server request

	}

	public ViewPager getPager() {
		return myPager;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menu) {
		switch (menu.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		// Returning true marks every menu selection as handled, not only home.
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after super.onBackPressed so the slide animation replaces the default exit
		// transition.
		this.overridePendingTransition(R.anim.slide_in_right,
				R.anim.slide_out_right);
	}

}
