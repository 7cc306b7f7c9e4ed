/*
 * Deprecated synchronous POST to SERVER_URL + "/postPart" using Apache's DefaultHttpClient. It
 * sends data as a UTF-8 text/plain body, the request type in a "type" header and any extra
 * headers, and returns the body or an error string. BasicResponseHandler throws for a status of
 * 300 or more, so those statuses return the client error string. No login cookie is sent.
 */
package com.obvevex.unifriends.communication;

import android.util.Log;

import com.obvevex.unifriends.utility.Util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;

@Deprecated
public class Communcation {

	public static String postToServer(String data, String typeRequest, String[][] header){
		Log.d("Communcation","starting post with "+typeRequest);
		/*TODO need to look into authentification */		
		DefaultHttpClient httpClient = new DefaultHttpClient();
		ResponseHandler<String> responseHandler = new BasicResponseHandler();
		HttpPost postMethod= null;		
		// Returned unchanged if the URI cannot be built.
		String response = "Error: malformed URL";

		try {
			postMethod = new HttpPost(new URI(Util.SERVER_URL + "/postPart"));


		} catch (URISyntaxException e2) {
			return response;
		}


		// With null data the POST is sent without a body.
		if (data != null) {
			try {

				StringEntity se = new StringEntity(data.toString(), HTTP.UTF_8);
				se.setContentType("text/plain; charset=utf-8");
				postMethod.setEntity(se);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

		}

		postMethod.setHeader("type", typeRequest);

		if (header != null) {
			for (int i = 0; i < header.length; i++) {
				// A repeated header name replaces the earlier value, including "type".
				postMethod.setHeader(header[i][0], header[i][1]);
			}
		}


		try {
			response = httpClient.execute(postMethod, responseHandler);
		} catch (ClientProtocolException e) {
			response = "Error: client error - Commication.java";
			e.printStackTrace();
		} catch (IOException e) {
			response = "Error: IOException COMMUNCATION.java getting response";
			e.printStackTrace();
		}

		// Runs on every path after the request, releasing the client's connections.
		httpClient.getConnectionManager().shutdown();
		Log.d("Communcation",response);
		return response;
	}
}
