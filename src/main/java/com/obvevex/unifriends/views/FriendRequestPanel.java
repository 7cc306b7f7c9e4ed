/*
 * An AsyncTask meant to turn a Context into a FriendRequestAdapter; its background step returns
 * null. addFriend fills a PostClass for an acceptFriend request, with the friend's name under the
 * header key friend.
 */
package com.obvevex.unifriends.views;

import android.content.Context;
import android.os.AsyncTask;

import com.obvevex.unifriends.communication.PostClass;
import com.obvevex.unifriends.social.FriendRequestAdapter;

public class FriendRequestPanel extends AsyncTask<Context, Void, FriendRequestAdapter>
{

	@Override
	public FriendRequestAdapter doInBackground(Context... params)
	{
		
		
		return null;
	}

	public void addFriend(String accept) 
	{
		
		PostClass data = new PostClass();
		data.data = null;
		data.typeRequest = "acceptFriend";
		data.header = new String[][] { { "friend", accept } };
		
	}

	public void denyFriend(String reject)
	{
		
		
	}

}
