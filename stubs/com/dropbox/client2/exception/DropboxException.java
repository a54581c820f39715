/*
 * Stand-in for Dropbox's Android SDK 1.x, which no package registry serves: a failed call.
 */
package com.dropbox.client2.exception;

public class DropboxException extends Exception {

	public DropboxException(String message, Throwable cause) {
		super(message, cause);
	}
}
