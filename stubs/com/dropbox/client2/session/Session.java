/*
 * Stand-in for Dropbox's Android SDK 1.x, which no package registry serves: a session that is
 * linked once its user has signed in.
 */
package com.dropbox.client2.session;

public abstract class Session {

	public enum AccessType { APP_FOLDER }

	private final AccessType accessType;
	protected boolean linked;

	protected Session(AccessType accessType) {
		this.accessType = accessType;
	}

	public AccessType getAccessType() {
		return accessType;
	}

	public boolean isLinked() {
		return linked;
	}
}
