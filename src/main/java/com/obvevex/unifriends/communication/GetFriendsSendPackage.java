package com.obvevex.unifriends.communication;

public class GetFriendsSendPackage {


	public GetFriendsSendPackage(String[][] _friends){
		friendsWithDate = _friends;
	}
	/**This holds an array of all the friends of the user and the last update for each friend**/
	String[][] friendsWithDate;

}
