/*
 * Receives C2DM broadcasts; a REGISTRATION intent with a registration id stores it in
 * Util.RegistrationID and, on a new thread, posts it with the device's ANDROID_ID to the server's
 * /postPart. The error and unregistered extras are checked first and end the handling. RECEIVE
 * intents are accepted but do nothing.
 */
package com.obvevex.unifriends.communication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import com.obvevex.unifriends.utility.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class C2DMRegistrationReciever extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("REGISTRATION", "Recieved a message from C2DM");
		// Stored in the static field before the thread starts, because SendRegistrationToServer
		// reads it for the content resolver.
		ctx = context;

		if(intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")){

			handleRegistration(context, intent);
		} else if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {

		}

	}

	private void handleRegistration(Context context, final Intent intent) {
		
		String registrationId = intent.getStringExtra("registration_id");
		if (intent.getStringExtra("error") != null) {
			// Registration failed, should try again later.
			Log.e("REGISTRATION", "registration failed");
		} else if (intent.getStringExtra("unregistered") != null) {
			// unregistration done, new messages from the authorized sender will be rejected
			
			return;
		} else if (registrationId != null) {
			Log.d("REGISTRATION","Registration successful");
			Log.d("REGISTRATION","Registration ID: " + intent.getStringExtra("registration_id"));
			Util.RegistrationID = intent.getStringExtra("registration_id");
			// Send the registration ID to the app's server together with the device's ANDROID_ID,
			// off the main thread that onReceive runs on.
			new Thread() {
				public void run() {
					SendRegistrationToServer("deviceID", intent.getStringExtra("registration_id"));
				}
			}.start();
		}

	}

	/**
	 * Shared by every instance; it holds the context of the most recent broadcast.
	 */
	public static Context ctx;
	private void SendRegistrationToServer(String accountId,
			String registrationId) {
		Log.d("REGISTRATION", "Sending registration ID to my application server");
		HttpClient client = new DefaultHttpClient();
		// Posts with headers only and no body or login cookie.
		HttpPost post = new HttpPost(Util.SERVER_URL + "/postPart");
		try {
			Log.d("REGISTRATION","AndroidID: android_id");
			post.setHeader("type", "registerDevice");
			post.setHeader("deviceid", Settings.Secure.getString(
                    ctx.getContentResolver(), Settings.Secure.ANDROID_ID));
			post.setHeader("registrationid", registrationId);
			HttpResponse response = client.execute(post);
			BufferedReader rd = new BufferedReader
			  (new InputStreamReader(response.getEntity().getContent()));

			String line = "";
			// Every response line is logged.
			while ((line = rd.readLine()) != null) {
			  Log.e("REGISTRATION",line);
			}
			rd.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Outside the try, so the client is shut down after an IOException as well.
		client.getConnectionManager().shutdown();
	}
}
