// Stand-in written for this app: a sign-in token of a device account, and the current one.
package com.facebook;

import android.accounts.Account;

import java.util.ArrayList;

public class AccessToken {
	private static AccessToken currentAccessToken;

	private final String token;
	final Account account;

	public AccessToken(String token, Account account) {
		this.token = token;
		this.account = account;
	}

	public String getToken() {
		return this.token;
	}

	public static AccessToken getCurrentAccessToken() {
		return currentAccessToken;
	}

	/**
	 * Every AccessTokenTracker hears the change.
	 */
	public static void setCurrentAccessToken(AccessToken accessToken) {
		AccessToken oldAccessToken = currentAccessToken;
		currentAccessToken = accessToken;
		for (AccessTokenTracker tracker : new ArrayList<AccessTokenTracker>(AccessTokenTracker.trackers)) {
			tracker.onCurrentAccessTokenChanged(oldAccessToken, accessToken);
		}
	}
}
