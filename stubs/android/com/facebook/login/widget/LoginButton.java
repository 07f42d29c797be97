// Stand-in written for this app: a button that logs the device's "com.facebook.auth.login"
// account in, or logs out when a token is current.
package com.facebook.login.widget;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

import java.util.List;
import java.util.UUID;

public class LoginButton extends Button {
	private static final String ACCOUNT_TYPE = "com.facebook.auth.login";

	private List<String> readPermissions;
	private FacebookCallback<LoginResult> callback;

	public LoginButton(Context context) {
		super(context);
		init();
	}

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		updateText();
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (AccessToken.getCurrentAccessToken() != null) {
					logOut();
				} else {
					logIn();
				}
			}
		});
	}

	public void setReadPermissions(List<String> permissions) {
		this.readPermissions = permissions;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		this.callback = callback;
	}

	/**
	 * Logs the first account of the type in with a new token, or cancels when the device has none.
	 */
	private void logIn() {
		Account[] accounts = AccountManager.get(getContext()).getAccountsByType(ACCOUNT_TYPE);
		if (accounts.length == 0) {
			if (this.callback != null) {
				this.callback.onCancel();
			}
			return;
		}
		AccessToken accessToken = new AccessToken(UUID.randomUUID().toString(), accounts[0]);
		AccessToken.setCurrentAccessToken(accessToken);
		updateText();
		if (this.callback != null) {
			this.callback.onSuccess(new LoginResult(accessToken));
		}
	}

	private void logOut() {
		AccessToken.setCurrentAccessToken(null);
		updateText();
	}

	private void updateText() {
		setText(AccessToken.getCurrentAccessToken() != null ? "Log out" : "Log in with Facebook");
	}
}
