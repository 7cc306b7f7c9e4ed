/*
 * Registration form. Confirm reads the first name, last name, user name and password, hashes the
 * password, and returns everything but the plain password under result code 1. Cancel returns
 * RESULT_CANCELED.
 */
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

public class RegisterView extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_layout);
		Button button = (Button)findViewById(R.id.registerConfirmButton);
		button.setOnClickListener(this);
		button = (Button)findViewById(R.id.registerCancelButton);
		button.setOnClickListener(this);
	}
	

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.registerConfirmButton:
			Confirmed();
			break;
		case R.id.registerCancelButton:
			Cancelled();
			break;
		}		
	}

	private void Cancelled() {
		setResult(RESULT_CANCELED);
		finish();
	}

	private void Confirmed() {
		EditText field = (EditText)findViewById(R.id.registerFirstNameEditID);
		String firstName = field.getText().toString();
		field = (EditText)findViewById(R.id.registerLastNameEditID);
		String lastName = field.getText().toString();
		
		field = (EditText)findViewById(R.id.registerUserNameTextID);
		String userName = field.getText().toString();
		
		field = (EditText)findViewById(R.id.registerPasswordEditOriginalID);
		
		Password p = new Password(field.getText().toString());
		// The one-argument hashPassword is given no salt, unlike the login flow; the salt is read
		// back from the returned Password.
		p = Security.hashPassword(p);
		
		Intent i = new Intent();
		i.putExtra("password", p.getEncryptedPassword());
		i.putExtra("userName", userName);
		i.putExtra("firstName", firstName);
		i.putExtra("lastName", lastName);
		i.putExtra("salt", p.getSalt());
		// Callers must check for result code 1, which is not RESULT_OK.
		setResult(1,i);
		this.finish();
		
	}
}
