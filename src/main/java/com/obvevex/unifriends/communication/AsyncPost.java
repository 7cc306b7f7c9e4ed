/*
 * Sends one POST to SERVER_URL + "/postPart" over HTTPS and returns the response body, or a string
 * starting with "Error:". The request type goes in a "type" header, the first name=value part of
 * the saved login cookie goes in Cookie, PostClass.header adds more headers, and data is the body,
 * with "NAN" sent when data is null. doInBackground does this on an AsyncTask and hands the string
 * to the callback; staticResponse does the same on the caller's thread. A body starting with
 * NOTLOGGEDIN becomes an error string.
 */
package com.obvevex.unifriends.communication;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.obvevex.unifriends.utility.Util;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;

public class AsyncPost extends AsyncTask<PostClass, Void, String> {

	/**
	 * Receives every result, including error strings, through onSuccess.
	 */
	AsyncPostCallback callback;
	private Context ctx;

	public AsyncPost(AsyncPostCallback callback, Context _ctx) {
		this.callback = callback;
		this.ctx = _ctx;
	}

	@Override
	protected String doInBackground(PostClass...args) {
		// Reloads Util.loginCookie from storage before each request.
		Util.loadLoginCookie(ctx);
		String charset = "UTF-8";
		// Only the first PostClass argument is sent.
		String data = args[0].data;
		String typeRequest = args[0].typeRequest;
		String[][] header = args[0].header;

		URL target = null;

		try {
			target = new URL(Util.SERVER_URL + "/postPart");
		} catch (MalformedURLException e4) {
			e4.printStackTrace();
			return "Error: malformed URL";
		}

		InputStream response = null;
		// Holds Util.httpClient until openConnection replaces it; the catch logs the response code
		// of whichever connection is held.
		HttpsURLConnection httpClient = Util.httpClient;

		try {
			// 3 is the length of "NAN", the body written when data is null.
			int lengthD = 3;
			if(data!=null) {
				// writeBytes writes one byte per char, so this length matches the bytes sent;
				// "a=1&b=2" gives 7.
				lengthD = data.length();
			}
			else {
				Log.e("COMMUNICATION","Length set to 0");
			}

			// The cast needs an https SERVER_URL.
			httpClient = (HttpsURLConnection) target.openConnection();											
			httpClient.setRequestMethod("POST");						
			httpClient.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
			Log.i("Communication",("The length is set at: " +lengthD));

			httpClient.setRequestProperty("type", typeRequest);

			httpClient.setRequestProperty("Content-Length", "" + lengthD);
			httpClient.setUseCaches(false);
			httpClient.setDoOutput(true);			
			httpClient.setHostnameVerifier(new BrowserCompatHostnameVerifier());

			if (Util.loginCookie != null) {
				// Keeps only the name=value part: "SACSID=abc; path=/" becomes "SACSID=abc".
				String temp = (Util.loginCookie).split(";", 2)[0];
				httpClient.setRequestProperty("Cookie", temp);
			}

			if (header != null) {
				for (int i = 0; i < header.length; i++) {
					// Each row needs at least two entries; a row with the same name replaces an
					// earlier value, including type, Cookie or Content-Length.
					httpClient.setRequestProperty(header[i][0], header[i][1]);

				}
			}

			if (data != null) {
				DataOutputStream wr = new DataOutputStream(httpClient
						.getOutputStream());
				wr.writeBytes(data);

				wr.close();

			}
			else {
				DataOutputStream wr = new DataOutputStream(httpClient
						.getOutputStream());
				wr.writeBytes("NAN");

				wr.close();
			}


			// An error status makes getInputStream throw IOException, which ends in the catch.
			response = httpClient.getInputStream();
			StringBuilder responseString = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					response, charset));
			// readLine drops line breaks, so a body with several lines comes back joined without
			// separators.
			String tempResponse = reader.readLine();
			while (tempResponse != null) {
				responseString.append(tempResponse);
				tempResponse = reader.readLine();
			}

			if (responseString.toString().startsWith("NOTLOGGEDIN")) {
				reader.close();
				return "Error: You're not getting logged in";
			} else {
				reader.close();
			}

			Log.d("Communication", responseString.toString());
			return responseString.toString();




		} catch (IOException e) {

			Log.e("Communication", "IO ERROR");
			e.printStackTrace();
			try {
				Log.e("Communication", ""+httpClient.getResponseCode());
			} catch (IOException e1) {
			}
		}
		return "Error: IO Error";

	}

	/**
	 * Blocks the calling thread until the whole response has been read.
	 */
	public static String staticResponse(Context ctx, PostClass postClass) {

		Util.loadLoginCookie(ctx);
		String charset = "UTF-8";
		String data = postClass.data;
		String typeRequest = postClass.typeRequest;
		String[][] header = postClass.header;

		URL target = null;

		try {
			target = new URL(Util.SERVER_URL + "/postPart");

		} catch (MalformedURLException e4) {
			e4.printStackTrace();
			return "Error: Tell sam malformed URL";
		}

		InputStream response = null;

		try {
			int lengthD = 3;
			if(data!=null) {
				lengthD = data.length();
			}

			HttpsURLConnection client = (HttpsURLConnection) target.openConnection();					

			client.setRequestMethod("POST");


			client.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
			client.setRequestProperty("Content-Length", lengthD+"");

			client.setRequestProperty("type", typeRequest);

			client.setUseCaches(false);
			client.setDoInput(true);
			client.setDoOutput(true);
			client.setHostnameVerifier(new BrowserCompatHostnameVerifier());

			if(Util.loginCookie !=null){
				String temp =(Util.loginCookie).split(";", 2)[0];
				client.setRequestProperty("Cookie", temp);
			}

			if(header!=null){
				for(int i =0; i<header.length; i++){
					client.setRequestProperty(header[i][0], header[i][1]);
				}
			}

			if(data!=null){
				DataOutputStream wr = new DataOutputStream(client.getOutputStream ());
				wr.writeBytes (data);

				wr.close ();
			}
			else {
				DataOutputStream wr = new DataOutputStream(client.getOutputStream ());
				wr.writeBytes ("NAN");

				wr.close ();
			}			
			// Sends the request and reads the status before the body is opened.
			client.getResponseCode();

			response = client.getInputStream();
			StringBuilder responseString = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(response, charset));
			String tempResponse = reader.readLine();
			while(tempResponse!=null){
				responseString.append(tempResponse);
				tempResponse = reader.readLine();
			}
			// Same NOTLOGGEDIN check as the async path, with its own message.
			if(responseString.toString().startsWith("NOTLOGGEDIN")){
				Log.i("Communication", "I am not logged in");
				reader.close();
				return "Error: Tell sam that you're not getting logged in";
			}
			else{
				reader.close();
			}

			Log.d("Communication",responseString.toString());
			return responseString.toString();



		} catch (IOException e) {

			Log.e("Communication","IO ERROR");
			e.printStackTrace();
		}
		// Reached after any IOException; the response code is not logged on this path.
		return "Error: IO Error";

	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		callback.onSuccess(result);
	}

}
