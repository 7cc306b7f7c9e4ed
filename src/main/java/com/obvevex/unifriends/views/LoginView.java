/*
 * Asks for a user name and password. The button fetches that user's salt from the server on a
 * background task, hashes the password with it and returns the name, hash and salt to the caller
 * under result code 1. A reply starting with "Error" is shown through Util.gsonErrorMessage and
 * the activity stays open.
 */
package com.obvevex.unifriends.views;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obvevex.unifriends.Password;
import com.obvevex.unifriends.R;
import com.obvevex.unifriends.Security;
import com.obvevex.unifriends.communication.Communcation;
import com.obvevex.unifriends.utility.Util;

public class LoginView extends Activity implements View.OnClickListener {

	EditText user;
	EditText pass;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		
		Button temp = (Button)findViewById(R.id.loginwithpassbuttonID);
		temp.setOnClickListener(this);
		
		user = (EditText)findViewById(R.id.loginTextFieldID);
		pass = (EditText)findViewById(R.id.passwordTextFieldID);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.loginwithpassbuttonID:
				// The salt is fetched off the main thread, which may not use the network
				new AsyncTask<String, Void, String>() {
					@Override
					protected String doInBackground(String... userName) {
						// Sends the "requestSalt" action with the typed user name as its only
						// parameter.
						return Communcation.postToServer(null, "requestSalt", new String[][]{{"userName",userName[0]}});
					}

					@Override
					protected void onPostExecute(String tempsalt) {
						// onPostExecute runs on the main thread, so LoginReturn can read the text
						// fields and finish the activity.
						if (tempsalt.startsWith("Error"))
							Util.gsonErrorMessage(LoginView.this, tempsalt);
						else
							LoginReturn(tempsalt);
					}
				}.execute(user.getText().toString());
				break;
		}
		
	}

	/**
	 * Hashes the typed password with the salt the server gave for the typed user name and returns
	 * name, hash and salt under result code 1.
	 */
	private void LoginReturn(String tempsalt) {
	
		Intent resultIntent = new Intent();
		Password p = Security.hashPassword(new Password(pass.getText().toString()), tempsalt);
		resultIntent.putExtra("userName", user.getText().toString());
		resultIntent.putExtra("password", p.getEncryptedPassword());
		resultIntent.putExtra("salt", p.getSalt());
		setResult(1,resultIntent);
		finish();
		
	}
}
