// Stand-in for the xUtils 2 library, which cannot be had here; written for this project from its callers.
package com.lidroid.xutils.http.client;

/** Holds the request methods that HttpUtils sends. */
public class HttpRequest {

	public enum HttpMethod {
		GET, POST
	}
}
