/*
 * Stand-in for Dropbox's Android SDK 1.x, which no package registry serves. Sign-in is a service
 * that can't be had here: startAuthentication links the session at once, with no screen.
 */
package com.dropbox.client2.android;

import android.content.Context;

import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

public class AndroidAuthSession extends Session {

	public AndroidAuthSession(AppKeyPair appKeyPair, AccessType accessType, AccessTokenPair accessTokenPair) {
		super(accessType);
	}

	public void startAuthentication(Context context) {
		linked = true;
	}

	public boolean authenticationSuccessful() {
		return linked;
	}

	public void finishAuthentication() {
		if (!linked) {
			throw new IllegalStateException("Authentication not started");
		}
	}
}
