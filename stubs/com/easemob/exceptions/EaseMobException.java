/*
 * Stand-in for the chat SDK's exception, written for this project because the SDK can't be had here.
 */
package com.easemob.exceptions;

public class EaseMobException extends Exception {
	public EaseMobException(String message) {
		super(message);
	}
}
