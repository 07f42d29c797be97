// Stand-in written for this app: a scope added to a GoogleApiClient; the stand-in client does
// not use it.
package com.google.android.gms.common.api;

public final class Scope {
	public Scope(String scope) {}
}
