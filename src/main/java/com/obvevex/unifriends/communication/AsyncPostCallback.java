package com.obvevex.unifriends.communication;

public interface AsyncPostCallback {	
	
	/**method executed when the asynchronous task returns.
	 * result is the string of data from the server, or an error message
	 * @param result **/
	public void onSuccess(String result);
	
}
