// Stand-in written for this app: the response handed to a stand-in GraphRequest's callback.
package com.facebook;

public class GraphResponse {
	GraphResponse() {}
}
