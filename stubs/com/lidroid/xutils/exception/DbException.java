// Stand-in for the xUtils 2 library, which cannot be had here; written for this project from its callers.
package com.lidroid.xutils.exception;

/** A database operation of DbUtils that failed. */
public class DbException extends Exception {

	public DbException(Throwable cause) {
		super(cause);
	}
}
