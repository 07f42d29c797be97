// Stand-in written for this app: keeps the Context the sign-in stand-in reads accounts with.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
	private static Context applicationContext;

	private FacebookSdk() {}

	public static void sdkInitialize(Context context) {
		applicationContext = context;
	}

	static Context getApplicationContext() {
		return applicationContext;
	}
}
