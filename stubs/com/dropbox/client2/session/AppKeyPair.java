/*
 * Stand-in for Dropbox's Android SDK 1.x, which no package registry serves: the app's key pair.
 */
package com.dropbox.client2.session;

public class AppKeyPair {

	public final String key;
	public final String secret;

	public AppKeyPair(String key, String secret) {
		this.key = key;
		this.secret = secret;
	}
}
