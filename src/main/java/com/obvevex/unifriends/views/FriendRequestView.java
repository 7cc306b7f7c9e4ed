/*
 * Shows the signed-in user's pending friend requests and lets each one be accepted or rejected.
 * refreshFriendRequests posts a "checkFriendRequests" request through AsyncPost. On reply, it
 * parses the JSON into ServerStringValuePair rows and builds a FriendRequestAdapter that also
 * receives this activity. addFriend and denyFriend each post one decision under the header key
 * "friend" and then reload the whole list, so the answered request drops out.
 */
package com.obvevex.unifriends.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.google.gson.Gson;
import com.obvevex.unifriends.R;
import com.obvevex.unifriends.communication.AsyncPost;
import com.obvevex.unifriends.communication.AsyncPostCallback;
import com.obvevex.unifriends.communication.PostClass;
import com.obvevex.unifriends.social.FriendRequestAdapter;
import com.obvevex.unifriends.utility.ServerStringValuePair;
import com.obvevex.unifriends.utility.Util;

public class FriendRequestView extends SherlockActivity implements
		View.OnClickListener {
	private Context ctx;
	private ListView list;
	private FriendRequestView itself;
	private static final int REFRESH = 103;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.friendrequest_view);
		setTitle("Friend Requests");
		ctx = this;
		itself = this;
		list = (ListView) findViewById(R.id.friendRequestListID);
		// Runs before the first request so that whatever login state it restores is in place when
		// refreshFriendRequests posts.
		Util.loadLoginCookie(this);
		refreshFriendRequests();

	}

	private void refreshFriendRequests() {
		final PostClass data = new PostClass();
		data.data = null;
		data.typeRequest = "checkFriendRequests";
		data.header = null;
		final ProgressDialog dialog = new ProgressDialog(this);
		AsyncPost post = new AsyncPost(new AsyncPostCallback() {

			@Override
			public void onSuccess(String response) {
				if (dialog.isShowing())
					dialog.dismiss();
				Gson g = new Gson();
				// Each reply replaces the list with a new adapter rather than updating rows in
				// place, so after accepting or rejecting the list shows exactly what the server
				// now returns.
				list.setAdapter(new FriendRequestAdapter(ctx, R.layout.friendrequest_list_item,
						g.fromJson(response, ServerStringValuePair[].class), itself));
			}
		}, this);
		post.execute(new PostClass[] { data });
	}

	/**
	 * Adds as friend
	 */

	public void addFriend(String accept) {
		final PostClass data = new PostClass();
		data.data = null;
		data.typeRequest = "acceptFriend";
		// The id to accept travels as a single header pair, and the request body stays null.
		data.header = new String[][] { { "friend", accept } };
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage("accepting friend request...");
		dialog.show();
		AsyncPost post = new AsyncPost(new AsyncPostCallback() {
			@Override
			public void onSuccess(String response) {
				dialog.dismiss();
				Toast.makeText(ctx, "Friend request finalized",
						Toast.LENGTH_SHORT).show();
				// Reloads from the server instead of removing the row locally.
				refreshFriendRequests();

			}
		}, this);
		post.execute(new PostClass[] { data });

	}

	public void denyFriend(String reject) {
		final PostClass data = new PostClass();
		data.data = null;
		data.typeRequest = "rejectFriend";
		data.header = new String[][] { { "friend", reject } };
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage("removing friend request...");
		dialog.show();
		AsyncPost post = new AsyncPost(new AsyncPostCallback() {
			@Override
			public void onSuccess(String response) {
				dialog.dismiss();

				// Same reload as after accepting, but without a toast.
				refreshFriendRequests();

			}
		}, this);
		post.execute(new PostClass[] { data });

	}

	

	@Override
	public void onClick(View v) {
		// Any view that uses this activity as its click listener closes the screen.
		finish();
	}


}
