// Stand-in for the xUtils 2 library, which cannot be had here; written for this project from its callers.
package com.lidroid.xutils.exception;

/** A request that failed: an HTTP status of 300 or more, or the I/O error that stopped it. */
public class HttpException extends Exception {

	public HttpException(int statusCode) {
		super("HTTP " + statusCode);
	}

	public HttpException(Throwable cause) {
		super(cause);
	}
}
