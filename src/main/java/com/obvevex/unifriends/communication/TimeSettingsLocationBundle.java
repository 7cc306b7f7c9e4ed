package com.obvevex.unifriends.communication;

import com.obvevex.unifriends.ServerTimeTable;
import com.obvevex.unifriends.social.CompactLocation;
import com.obvevex.unifriends.user.UserSettingsClassToServer;

/**This class only holds items we are interested in sending to the server.
 * To add classes that you wish to send to the server, this you should declare it here. 
 * Checks for if the class is created must also be implemented when reading information from the server
 * need to update on server also. 
 * */
public class TimeSettingsLocationBundle {

	public ServerTimeTable timeTable;
	public UserSettingsClassToServer settings;
	public CompactLocation location;
	
	boolean hasTimeTable = false;
	boolean hasSettings = false;
	boolean hasLocation = false;
}
