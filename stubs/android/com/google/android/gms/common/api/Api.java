// Stand-in written for this app: names an API added to a GoogleApiClient; the stand-in client
// does not use it.
package com.google.android.gms.common.api;

public final class Api {
	public Api() {}
}
