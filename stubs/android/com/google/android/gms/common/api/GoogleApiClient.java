// Stand-in written for this app: connects to the device's first "com.google" account.
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects by reading AccountManager accounts instead of binding to Google Play services, as the
 * real client does.
 */
public class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		private final Context context;
		private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<ConnectionCallbacks>();
		private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();

		public Builder(Context context) {
			this.context = context;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			this.connectionCallbacks.add(callbacks);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			this.failedListeners.add(listener);
			return this;
		}

		/**
		 * Both ignore their argument; the real build() throws unless an API was added, but this
		 * one never checks.
		 */
		public Builder addApi(Api api) {
			return this;
		}

		public Builder addScope(Scope scope) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this.context, this.connectionCallbacks, this.failedListeners);
		}
	}

	private final Context context;
	private final List<ConnectionCallbacks> connectionCallbacks;
	private final List<OnConnectionFailedListener> failedListeners;
	private Account account;
	private boolean connecting;

	private GoogleApiClient(Context context, List<ConnectionCallbacks> connectionCallbacks, List<OnConnectionFailedListener> failedListeners) {
		this.context = context;
		this.connectionCallbacks = connectionCallbacks;
		this.failedListeners = failedListeners;
	}

	/**
	 * Reports on the main thread, after this call returns: onConnected when the device has a
	 * "com.google" account, else onConnectionFailed. Does nothing while connected or connecting.
	 */
	public void connect() {
		if (this.account != null || this.connecting) {
			return;
		}
		this.connecting = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// A disconnect before this runs cancels the connect.
				if (!connecting) {
					return;
				}
				connecting = false;
				Account[] accounts = AccountManager.get(context).getAccountsByType(GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE);
				if (accounts.length > 0) {
					account = accounts[0];
					for (ConnectionCallbacks callbacks : connectionCallbacks) {
						callbacks.onConnected(null);
					}
				} else {
					for (OnConnectionFailedListener listener : failedListeners) {
						listener.onConnectionFailed(new ConnectionResult());
					}
				}
			}
		});
	}

	public void disconnect() {
		this.connecting = false;
		this.account = null;
	}

	public boolean isConnected() {
		return this.account != null;
	}

	/**
	 * The connected account, or null when not connected.
	 */
	public Account getAccount() {
		return this.account;
	}

	public Context getContext() {
		return this.context;
	}
}
