package com.obvevex.unifriends.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obvevex.unifriends.Password;
import com.obvevex.unifriends.R;
import com.obvevex.unifriends.Security;
import com.obvevex.unifriends.communication.Communcation;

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
				LoginReturn();
				break;
		}
		
	}

	/**
	 * Fetches the salt for the typed user name from the server, hashes the typed password with it
	 * and returns name, hash and salt under result code 1.
	 */
	private void LoginReturn() {
	
		Intent resultIntent = new Intent();
		String tempsalt = Communcation.postToServer(null, "requestSalt", new String[][]{{"userName",user.getText().toString()}});
		Password finalPass = null;
		finalPass = new Password("tw");
		Password p = Security.hashPassword(new Password(pass.getText().toString()), tempsalt);
		resultIntent.putExtra("userName", user.getText().toString());
		resultIntent.putExtra("password", p.getEncryptedPassword());
		resultIntent.putExtra("salt", p.getSalt());
		setResult(1,resultIntent);
		finish();
		
	}
}
