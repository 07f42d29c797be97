// Stand-in written for this app: the stand-in LoginButton answers its callback directly, so
// results passed on here are not used.
package com.facebook;

import android.content.Intent;

public class CallbackManager {
	public static class Factory {
		public static CallbackManager create() {
			return new CallbackManager();
		}
	}

	private CallbackManager() {}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {}
}
