/*
 * Shows the main screen and opens one of five screens from its buttons. Two parallel arrays pair
 * each button id with the activity it starts. onCreate also records this activity as
 * Util.mainContext and writes default settings when Util.firstRun says so.
 */
package com.obvevex.unifriends;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obvevex.unifriends.utility.Util;
import com.obvevex.unifriends.views.CheckinView;
import com.obvevex.unifriends.views.FriendRequestView;
import com.obvevex.unifriends.views.FriendView;
import com.obvevex.unifriends.views.SettingsView;
import com.obvevex.unifriends.views.TimeTableTabView;

/**
 * The main screen opened after login: one button for each of the app's screens.
 */
public class UniFriendsActivity extends Activity implements View.OnClickListener {

	/**
	 * BUTTONS[i] opens SCREENS[i], so both arrays must keep the same length and order; for
	 * example, mainFriendsButton at index 1 opens FriendView.
	 */
	private static final int[] BUTTONS = { R.id.mainTimetableButton, R.id.mainFriendsButton,
			R.id.mainCheckinButton, R.id.mainRequestsButton, R.id.mainSettingsButton };
	private static final Class<?>[] SCREENS = { TimeTableTabView.class, FriendView.class,
			CheckinView.class, FriendRequestView.class, SettingsView.class };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unifriends_layout);
		Util.mainContext = this;
		if (Util.firstRun(this)) {
			Util.setDefaultSettings(this);
		}
		for (int id : BUTTONS) {
			// Each id must exist in unifriends_layout; otherwise findViewById returns null and
			// this call throws.
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < BUTTONS.length; i++) {
			if (v.getId() == BUTTONS[i]) {
				startActivity(new Intent(this, SCREENS[i]));
			}
		}
	}
}
