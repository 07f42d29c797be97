// Stand-in written for this app: a failed connect, resolved by choosing a "com.google" account.
package com.google.android.gms.common;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

import com.google.android.gms.auth.GoogleAuthUtil;

public class ConnectionResult {
	public ConnectionResult() {}

	public boolean hasResolution() {
		return true;
	}

	/**
	 * Starts the system's account chooser for the request code.
	 */
	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
		Intent intent = AccountManager.newChooseAccountIntent(null, null, new String[] {GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE}, null, null, null, null);
		activity.startActivityForResult(intent, requestCode);
	}
}
