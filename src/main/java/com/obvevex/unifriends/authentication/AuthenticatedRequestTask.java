/*
 * Background task with no work yet; doInBackground always returns null.
 */
package com.obvevex.unifriends.authentication;

import android.os.AsyncTask;

public class AuthenticatedRequestTask extends AsyncTask<String, String, String> {

	 
	@Override
	protected String doInBackground(String... params) {
		
		return null;
	}

}
