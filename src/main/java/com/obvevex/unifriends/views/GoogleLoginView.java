/*
 * Login entry activity. On creation it loads a stored login cookie, and if Util reports that no
 * login is needed it moves straight to the main activity. Otherwise the button starts
 * AuthenticationGoogleLoginView for a result. The static view field lets other code reach this
 * instance to show the progress dialog, approve the login or report failures.
 */
package com.obvevex.unifriends.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.obvevex.unifriends.R;
import com.obvevex.unifriends.UniFriendsActivity;
import com.obvevex.unifriends.authentication.AuthenticationGoogleLoginView;
import com.obvevex.unifriends.utility.Util;

public class GoogleLoginView extends Activity implements View.OnClickListener {

	/**
	 * Points to the most recently created instance; onCreate sets it.
	 */
	public static GoogleLoginView view;
	ProgressDialog dialog;
	private boolean dialogUsed = false;
	private int count = 0;
	
	private static final int LOGGING_IN = 1;
	private static final int LOGGED_IN_SUCCESFULLY = 2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.googleloginview_layout);
		view = this;
		dialog = new ProgressDialog(this);
		Button login = (Button)findViewById(R.id.googleLoginViewButton);
		login.setOnClickListener(this);
		
		Util.mainContext = this;
		Util.loadLoginCookie(this);
		
		if(!Util.checkIfNeedToLogin())
		{
			LoginApproved();
		}
	}
	
	//Starts the Google login when the login button is clicked
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.googleLoginViewButton:
			loginWithGoogle();
			break;
		}

	}

	private void loginWithGoogle() {
		Util.mainContext = this;
		Intent i =new Intent(this,AuthenticationGoogleLoginView.class);
		startActivityForResult(i, LOGGING_IN);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 3 is handled: it opens the system add-account screen and hides the
		// progress dialog.
		if (resultCode == 3)
		{
			Intent i = new Intent(android.provider.Settings.ACTION_ADD_ACCOUNT);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

			startActivityForResult(i, resultCode);
			if(dialog.isShowing())
				dialog.dismiss();
		}
	}

	/**
	 * Resets the failure count, registers the device and starts the main activity. It finishes
	 * this one so that Back does not return here.
	 */
	public void LoginApproved() {
		count = 0;
		if(dialog.isShowing())
			dialog.dismiss();
		Util.registerThisDevice(getApplicationContext());
		Intent i = new Intent(this,UniFriendsActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		this.finish();
	}
	
	public void startDialog()
	{
		dialogUsed = true;
		dialog.setMessage("Logging in...");
		dialog.show();
	}

	/**
	 * Toasts only on every second failure, after which the count returns to 0: calls one and two
	 * toast on two. Each call logs.
	 */
	public void loginFailed() 
	{
		count ++;
		if(count == 2)
		{
			Toast.makeText(this, "Login Failed", Toast.LENGTH_SHORT).show();
			if(dialog.isShowing())
				dialog.dismiss();
			count = 0;
		}
		Log.e("OBVEVEX", "Login Failed");
		
	}

}
