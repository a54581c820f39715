/*
 * Runs as an AsyncTask. onPreExecute shows a progress dialog on the UI thread, doInBackground
 * streams the file to Dropbox on a worker thread and reports success as a Boolean, and
 * onPostExecute closes the dialog and shows a toast with the outcome.
 */
package org.elnonix.progress;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.elnonix.R;

/**
 * Uploads a file to folder + file name in Dropbox, showing progress and then the result.
 */
public class UploadFile extends AsyncTask<Void, Void, Boolean> {

	private Context context;
	private DropboxAPI<AndroidAuthSession> mApi;
	private String path;
	private File file;
	private ProgressDialog dialog;

	public UploadFile(Context context, DropboxAPI<AndroidAuthSession> api, String dropboxDir, File file) {
		this.context = context;
		this.mApi = api;
		// Plain concatenation, so dropboxDir needs its trailing slash: "/docs/" and "F1.pdf" give
		// "/docs/F1.pdf".
		this.path = dropboxDir + file.getName();
		this.file = file;
	}

	@Override
	protected void onPreExecute() {
		dialog = ProgressDialog.show(context, null, context.getString(R.string.subiendo));
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try (InputStream is = new FileInputStream(file)) {
			mApi.putFile(path, is, file.length(), null, null);
			return true;
		} catch (DropboxException | IOException e) {
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		dialog.dismiss();
		Toast.makeText(context, result ? R.string.subido_correctamente : R.string.error_conexion, Toast.LENGTH_LONG).show();
	}
}
