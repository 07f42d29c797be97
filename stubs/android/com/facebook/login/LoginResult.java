// Stand-in written for this app: the result of a stand-in sign-in.
package com.facebook.login;

import com.facebook.AccessToken;

import java.util.Collections;
import java.util.Set;

public class LoginResult {
	private final AccessToken accessToken;

	public LoginResult(AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	public AccessToken getAccessToken() {
		return this.accessToken;
	}

	/**
	 * The stand-in grants every permission asked for.
	 */
	public Set<String> getRecentlyDeniedPermissions() {
		return Collections.emptySet();
	}
}
