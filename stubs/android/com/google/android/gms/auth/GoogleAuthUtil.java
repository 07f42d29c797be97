// Stand-in written for this app: hands out sign-in tokens for device accounts.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.content.Context;

import java.util.UUID;

public final class GoogleAuthUtil {
	public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

	private GoogleAuthUtil() {}

	/**
	 * A new token for the account on every call.
	 */
	public static String getToken(Context context, Account account, String scope) {
		return UUID.randomUUID().toString();
	}
}
