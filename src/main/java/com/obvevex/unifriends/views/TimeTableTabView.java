/*
 * Shows the user's timetable as a ViewPager of day pages, opening on today's weekday, and routes
 * action-bar items to adding, editing, syncing and deleting entries. PageChangeListener keeps the
 * shown page index in focusedPage, and the actions read it: adding passes its weekday, deleting
 * and updating ask the adapter for the FullDayView at that index, and onActivityResult refreshes
 * that page and its neighbours when a launched screen returns. An ad listener changes the pager's
 * bottom margin depending on whether an ad loads.
 */
package com.obvevex.unifriends.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.obvevex.unifriends.R;
import com.obvevex.unifriends.user.UserTimeTablePagerAdapter;
import com.obvevex.unifriends.utility.Util;

import java.util.Calendar;

/**
 * Activity that displays the main time table
 */
public class TimeTableTabView extends SherlockFragmentActivity implements MenuItem.OnMenuItemClickListener {

	private Menu menu;
	/**
	 * Built with this activity passed twice; requeryCurrentPage, DeleteSelectedIndex and
	 * UpdateSelectedIndex look up day views through it by pager position.
	 */
	UserTimeTablePagerAdapter adap;
	ViewPager myPager;
	public Context ctx;
	public Context parentContext;
	TimeTableTabView itself = this;
	private static final int REFRESH = 0x78;
	private static final int ADD = 0x04b2;
	/**
	 * Pager position of the shown page, updated on every page change; a position maps to a weekday
	 * as position % 7 because the start page is the weekday index plus 70, a multiple of 7.
	 */
	int focusedPage = 0;

	String days[] = { "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday" };

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = this;
		parentContext = ctx.getApplicationContext();
		setContentView(R.layout.timetabletab_layout);
		adap = new UserTimeTablePagerAdapter(this, this);
		myPager = (ViewPager) findViewById(R.id.myfivepanelpager);

		myPager.setBackgroundColor(getResources().getColor(R.color.highlightGrey));
		myPager.setOnPageChangeListener(new PageChangeListener());
		myPager.setAdapter(adap);

		int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);

		// convert to a Monday-based index (Monday = 0, Sunday = 6)
		if (day == Calendar.SUNDAY) {
			day = 6;
		} else {
			// Calendar numbers Sunday as 1 through Saturday as 7, so Monday (2) becomes 0 and
			// Saturday (7) becomes 5.
			day = day - 2;
		}
		// Adding 70 leaves pages to swipe through on both sides while keeping position % 7 equal
		// to the weekday, e.g. Wednesday gives 2 + 70 = 72, and 72 % 7 = 2.
		myPager.setCurrentItem(day + 70);
		focusedPage = day + 70;

		// add ads
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		AdView ads = (AdView) this.findViewById(R.id.adViewtime);
		ads.setAdListener(new AdListener() {

				@Override
			    public void onReceiveAd(Ad arg0)
			    {
					// The cast requires the pager's parent to be a RelativeLayout; once an ad
					// arrives, 50 pixels are reserved below the pager for the banner.
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) myPager.getLayoutParams();
					params.setMargins(0, 0, 0, 50);
					myPager.setLayoutParams(params);
					myPager.requestLayout();
			    }
			    @Override
			    public void onPresentScreen(Ad arg0) {
			    }
			    @Override
			    public void onLeaveApplication(Ad arg0) {
			    }
				@Override
			    public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {
			    	
			    	Log.w("OBVEVEX", "No ad loaded");
			    
			    	// With no ad, the bottom margin goes back to 0 so the pager uses the full
			    	// height.
			    	RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) myPager.getLayoutParams();
					params.setMargins(0, 0, 0,0);
					myPager.setLayoutParams(params);
					myPager.requestLayout();
			    }
			    @Override
			    public void onDismissScreen(Ad arg0) {
			    }
		    });

		if(Util.isFirstRun(this)){
			Toast.makeText(this,"Press the Sync button to sync the timetable to the cloud!", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Private class to handle the view pager listeners
	 * 
	 *         State of what is the current screen selected
	 */
	private class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			focusedPage = position;
		}
	}

	public boolean onOptionsItemSelected(MenuItem item) {

		// After the home case finishes the activity, execution still reaches the title checks
		// below, which match items by title, so these strings must stay identical to those added
		// in onCreateOptionsMenu.
		switch (item.getItemId()) {
		case android.R.id.home:

			finish();
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);

			break;
		}
		if (item.getTitle().equals("Add Timeslot")) {
			AddNewClass(focusedPage + "");
		} else if (item.getTitle().equals("Refresh")) {
			Util.SyncTimeTable(itself);
		} else if (item.getTitle().equals("Edit Classes")) {
			EditClasses();
		}

		// Returns true for every item, including ones that match no case.
		return true;
	}
	
	private void EditClasses(){
		Intent i = new Intent(this, EditClassView.class);
		// Request code 1 is used by every screen launched here; onActivityResult does not check
		// it.
		startActivityForResult(i, 1);		
	}
	

	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("Refresh").setIcon(R.drawable.ic_action_reload)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		menu.add("Add Timeslot").setIcon(R.drawable.ic_action_add)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		menu.add("Edit Classes").setIcon(R.drawable.ic_action_edit)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		return true;
	}

	public ViewPager getPager() {
		return this.myPager;
	}

	@Override
	public void onBackPressed() {
		
		super.onBackPressed();

		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		return false;
	}

	private void AddNewClass(String currentTab) {
		Intent intent = new Intent(this, AddClassView.class);
		// Only the weekday index (0 for Monday to 6 for Sunday) is sent as Position, with data -1,
		// unlike UpdateSelectedIndex, which sends the selected entry's ID.
		intent.putExtra("Position", (focusedPage % 7));
		intent.putExtra("data", -1);
		startActivityForResult(intent, 1);

	}

	/**
	 * Deal with the logic required after the adding a new class has finished
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Runs for any request and result code, including a cancelled screen, so the pages are
		// reloaded after every return.
		requeryCurrentPage();
	}

	/**
	 * Create a dialog to deal with changing or deleting a timetable entry
	 */
	public int UpdateDeleteDialog() {
		CustomContextDialog c = new CustomContextDialog(this, this);
		c.show();

		// Returns 1 as soon as the dialog is shown, without waiting for the user's choice.
		return 1;
	}

	/**
	 * Deletes the selected timetable entry
	 */
	public void DeleteSelectedIndex() {
		FullDayView f = adap.findViewForPosition(focusedPage);
		f.deleteLastSelected();
		Util.setLastUpdate();
	}

	/**
	 * Update the current selected timetable entry
	 */
	public void UpdateSelectedIndex() {
		FullDayView f = adap.findViewForPosition(focusedPage);
		// The ID of the entry selected in the focused day's view is passed as data, with no
		// Position extra.
		int data = f.getIDOfSelection();
		Intent intent = new Intent(this, AddClassView.class);
		intent.putExtra("data", data);
		startActivityForResult(intent, 1);
	}

	/**
	 * Reload the timetable grid view (handles loading next/prev days for
	 * smoother scrolling
	 */
	public void requeryCurrentPage() {
		// The pages on either side of the focused one are refreshed too, since a ViewPager keeps
		// its neighbouring pages built. At positions 0 and 100 only the page toward the middle is
		// refreshed.
		if (focusedPage == 0) {
			adap.findViewForPosition(1).requery();
		} else if (focusedPage == 100) {
			adap.findViewForPosition(99).requery();
		} else {
			adap.findViewForPosition(focusedPage - 1).requery();
			adap.findViewForPosition(focusedPage + 1).requery();
		}
		// Treats 0 and 100 as the pager's ends; any other focused page refreshes three pages, e.g.
		// 72 refreshes 71, 73 and then 72.
		adap.findViewForPosition(focusedPage).requery();
	}
}
