package com.obvevex.unifriends.authentication;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.obvevex.unifriends.R;
import com.obvevex.unifriends.utility.LoginListAdapter;
import com.obvevex.unifriends.utility.Util;
import com.obvevex.unifriends.views.GoogleLoginView;

/**
 * Lists the device's Google accounts; the picked one's "ah" token is exchanged for the login
 * cookie. With no Google account it returns result code 3.
 */
public class AuthenticationGoogleLoginView extends ListActivity {

	private Account[] accounts;
	// the account whose token is asked for
	private Account picked;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		accounts = AccountManager.get(this).getAccountsByType("com.google");
		if (accounts.length == 0) {
			setResult(3);
			finish();
			return;
		}
		setListAdapter(new LoginListAdapter(this, R.layout.login_list_item, accounts));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Account account = accounts[position];
		picked = account;
		Util.storeEmail(account.name, this);
		GoogleLoginView.view.startDialog();
		AccountManager.get(this).getAuthToken(account, "ah", true,
				new GetAuthTokenCallback(this, account, true), null);
	}

	// The account's prompt (GetAuthTokenCallback) has closed: once approved, ask for the token again
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			AccountManager.get(this).getAuthToken(picked, "ah", true,
					new GetAuthTokenCallback(this, picked, true), null);
		} else {
			postExecuted(false);
		}
	}

	public void postExecuted(Boolean result) {
		if (result) {
			GoogleLoginView.view.LoginApproved();
		} else {
			GoogleLoginView.view.loginFailed();
		}
		finish();
	}
}
