package com.obvevex.unifriends.communication;

/**Class for sending and retrieving data from the server, will include everything required to do a POST */
public class PostClass {
	/**A string which must be provided for each post, naming the type of request.
	 **/
	public String typeRequest;
	/** 
	 * String containing the information you want to pass through.
	 * */
	public String data;
	/**Should contain headers that you want to pass to server.
	 * */ 
	public String[][] header;
	
}
