// Stand-in written for this app: the result callback of the stand-in sign-in.
package com.facebook;

public interface FacebookCallback<T> {
	void onSuccess(T result);

	void onCancel();

	void onError(FacebookException error);
}
