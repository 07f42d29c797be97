// Stand-in written for this app: scope names used when building the client.
package com.google.android.gms.common;

public final class Scopes {
	public static final String PROFILE = "profile";

	private Scopes() {}
}
