/*
 * Stand-in for Dropbox's Android SDK 1.x, which no package registry serves. Dropbox itself can't be
 * had here: the app's Dropbox folder is a folder on this machine, set by the system property
 * "dropbox.folder" (by default "dropbox" under the temp folder). Uploads are refused while the
 * session is not linked.
 */
package com.dropbox.client2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.Session;

public class DropboxAPI<SESS_T extends Session> {

	private final SESS_T session;

	public DropboxAPI(SESS_T session) {
		this.session = session;
	}

	public SESS_T getSession() {
		return session;
	}

	public void putFile(String path, InputStream is, long length, String parentRev, ProgressListener listener) throws DropboxException {
		if (!session.isLinked()) {
			throw new DropboxException("Session not linked", null);
		}
		File folder = new File(System.getProperty("dropbox.folder", new File(System.getProperty("java.io.tmpdir"), "dropbox").getPath()));
		File target = new File(folder, path);
		try {
			Files.createDirectories(target.getParentFile().toPath());
			Files.copy(is, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new DropboxException("Upload failed: " + path, e);
		}
	}
}
