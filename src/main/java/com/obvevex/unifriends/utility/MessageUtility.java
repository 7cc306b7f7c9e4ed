/*
 * Holds no state or methods, only an empty public constructor.
 */
package com.obvevex.unifriends.utility;

public class MessageUtility 
{
	
	
	public MessageUtility()
	{
		
	}



}
