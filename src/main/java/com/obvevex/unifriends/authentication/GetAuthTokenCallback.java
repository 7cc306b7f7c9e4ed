/*
 * Takes the AccountManager's auth token result for an account and either launches the intent it
 * carries or trades the token for a login cookie on a background task. GetCookieTask requests the
 * server's login path with redirects off, expects a 302 with a cookie starting with SACSID, and
 * stores it through Util. If the server answers 500 or sends no cookie while firstLevel is true,
 * the token is invalidated and a new one is requested with a callback whose firstLevel is false,
 * so the retry happens at most once. Both tasks in that chain reach ourLogin.postExecuted.
 */
package com.obvevex.unifriends.authentication;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.obvevex.unifriends.utility.Util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;

import org.apache.http.client.ClientProtocolException;

public class GetAuthTokenCallback implements AccountManagerCallback<Bundle> {
    private Account account;
    private AuthenticationGoogleLoginView ourLogin;
    // may a rejected token still be invalidated and requested again?
    private boolean firstLevel;

    /**
     * Pass firstLevel true for the first request; retries built below always pass false.
     */
    public GetAuthTokenCallback(AuthenticationGoogleLoginView login, Account account, boolean firstLevel) {
        this.account = account;
        this.ourLogin = login;
        this.firstLevel = firstLevel;
    }

    @Override
    public void run(AccountManagerFuture<Bundle> result) {
        try {
            // The callback runs once the request has finished, so getResult returns without
            // waiting here.
            Bundle bundle = result.getResult();
            Intent intent = (Intent) bundle.get(AccountManager.KEY_INTENT);
            if (intent != null) {
                // User input required; the token is asked for again once the user has answered
                ourLogin.startActivityForResult(intent, 0);
            } else {
                onGetAuthToken(bundle);
            }
        } catch (OperationCanceledException e) {
            // Each of the three failures reports false to the login view.
            e.printStackTrace();
            ourLogin.postExecuted(false);
        } catch (AuthenticatorException e) {
            e.printStackTrace();
            ourLogin.postExecuted(false);
        } catch (IOException e) {
            e.printStackTrace();
            ourLogin.postExecuted(false);
        }
    }

    /**
     * The token is passed on unchanged, even if the bundle has no token.
     */
    protected void onGetAuthToken(Bundle bundle) {
        String auth_token = bundle.getString(AccountManager.KEY_AUTHTOKEN);
        new GetCookieTask().execute(auth_token);
    }

    /**
     * An inner class, so it reads account, ourLogin and firstLevel of the callback that launched
     * it.
     */
    class GetCookieTask extends AsyncTask<String, Void, Boolean> {

        protected Boolean doInBackground(final String... args) {
            Log.i("OBVEVEX", "Attempting to get cookie");
            try {
                // Don't follow redirects	
                HttpURLConnection.setFollowRedirects(false);
                // The token is appended without URL encoding.
                String url = Util.SERVER_URL + "/_ah/login?auth=" + args[0];

                URL http_get = new URL(url);
                HttpURLConnection httpClientConnection = (HttpURLConnection) http_get.openConnection();
                // getResponseCode sends the request; the later calls reuse the same status.
                Log.i("OBVEVEX", "The reponse code is " + httpClientConnection.getResponseCode());

                // A second refusal falls through: getInputStream throws on the 500 and the login fails
                if (httpClientConnection.getResponseCode() == 500 && firstLevel) {
                    Log.i("OBVEVEX", "Invalid token!, Should only be here once ever");
                    AccountManager manager = AccountManager.get(Util.mainContext);
                    manager.invalidateAuthToken("com.google", args[0]);
                    // Request a fresh token; it will not be invalidated a second time
                    manager.getAuthToken(account, "ah", true, new GetAuthTokenCallback(ourLogin, account, false), null);
                    // onPostExecute still reports false here, and the retry's own callback reports
                    // again later.
                    return false;
                }

                // For an error status such as 500 on a retry, getInputStream throws IOException,
                // which ends in the catch and returns false.
                httpClientConnection.getInputStream().close();
                // Get the cookie
                if (httpClientConnection.getResponseCode() != 302) { // fail
                    return false;
                }

                // Both header spellings are looked up.
                if (httpClientConnection.getHeaderFields().get("Set-Cookie") == null
                        && httpClientConnection.getHeaderFields().get("set-cookie") == null) {
                    // With firstLevel false this falls through: no cookie list exists, so the
                    // method returns false below.
                    if (firstLevel) {
                        Log.i("OBVEVEX", "Invalid token!, Should only be here once ever");
                        AccountManager manager = AccountManager.get(Util.mainContext);
                        manager.invalidateAuthToken("com.google", args[0]);
                        // Request a fresh token; it will not be invalidated a second time
                        manager.getAuthToken(account, "ah", true, new GetAuthTokenCallback(ourLogin, account, false), null);
                        return false;
                    }

                }


                if (httpClientConnection.getHeaderFields().get("Set-Cookie") != null
                        || httpClientConnection.getHeaderFields().get("set-cookie") != null) {
                    // When "Set-Cookie" is present, only that list is searched.
                    if (httpClientConnection.getHeaderFields().get("Set-Cookie") != null) {
                        for (String string : httpClientConnection.getHeaderFields().get("Set-Cookie")) {
                            // The first cookie starting with SACSID wins; if none matches, the
                            // loop ends and false is returned.
                            if (string.startsWith("SACSID")) {
                                // The whole header value is kept, attributes included; AsyncPost
                                // sends only the part before the first ';'.
                                Util.loginCookie = string;

                                Util.saveLoginCookie();
                                Log.i("OBVEVEX", "LOGGED IN");
                                return true;
                            }
                        }
                    }
                    else {
                        for (String string : httpClientConnection.getHeaderFields().get("set-cookie")) {
                            if (string.startsWith("SACSID")) {
                                Util.loginCookie = string;

                                Util.saveLoginCookie();
                                Log.i("OBVEVEX", "LOGGED IN");
                                return true;
                            }
                        }
                    }



                }
            }
            catch (ClientProtocolException e) {
                e.printStackTrace();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            catch (ParseException e) {
                e.printStackTrace();
            }
            finally {
                // Set follow redirects back to true.
                HttpURLConnection.setFollowRedirects(true);
            }
            // Reached when no SACSID cookie was found, when a retry got no cookie, or after a
            // caught exception.
            return false;
        }

        /**
         * Runs on the UI thread with the task's result.
         */
        protected void onPostExecute(Boolean result) {
            ourLogin.postExecuted(result);
        }
    }

}
