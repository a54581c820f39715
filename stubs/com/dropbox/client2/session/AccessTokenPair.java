/*
 * Stand-in for Dropbox's Android SDK 1.x, which no package registry serves: a user's access token.
 */
package com.dropbox.client2.session;

public class AccessTokenPair {

	public final String key;
	public final String secret;

	public AccessTokenPair(String key, String secret) {
		this.key = key;
		this.secret = secret;
	}
}
