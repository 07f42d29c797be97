// Stand-in written for this app: a "me" request answered from the signed-in device account.
package com.facebook;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the token account's AccountManager user data instead of calling the Graph API over the
 * network, as the real SDK does.
 */
public class GraphRequest {
	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private final AccessToken accessToken;
	private final GraphJSONObjectCallback callback;
	private Bundle parameters = new Bundle();

	private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		this.accessToken = accessToken;
		this.callback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, callback);
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	/**
	 * Answers on the main thread, after this call returns.
	 */
	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onCompleted(me(), new GraphResponse());
			}
		});
	}

	/**
	 * The fields asked for in "fields" (id, name, email, picture), taken from the token's account.
	 */
	private JSONObject me() {
		Account account = this.accessToken.account;
		AccountManager accountManager = AccountManager.get(FacebookSdk.getApplicationContext());
		String id = accountManager.getUserData(account, "id");
		String name = accountManager.getUserData(account, "name");
		String pic = accountManager.getUserData(account, "pic");
		JSONObject object = new JSONObject();
		try {
			for (String field : this.parameters.getString("fields", "").split(",")) {
				field = field.trim();
				if (field.equals("id")) {
					// With no "id" user data, the id is the account name's hash with its sign bit
					// cleared.
					object.put("id", id != null ? id : String.valueOf(account.name.hashCode() & 0x7fffffff));
				} else if (field.equals("name")) {
					object.put("name", name != null ? name : account.name);
				} else if (field.equals("email")) {
					object.put("email", account.name);
				} else if (field.equals("picture")) {
					JSONObject data = new JSONObject();
					data.put("url", pic != null ? pic : "");
					object.put("picture", new JSONObject().put("data", data));
				}
			}
		} catch (JSONException e) {
			return null;
		}
		return object;
	}
}
