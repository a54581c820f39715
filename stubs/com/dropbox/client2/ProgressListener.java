/*
 * Stand-in for Dropbox's Android SDK 1.x, which no package registry serves: the type of putFile's
 * progress callback, which no caller here passes.
 */
package com.dropbox.client2;

public abstract class ProgressListener {
}
