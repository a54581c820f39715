package org.elnonix.progress;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

/**
 * Runs an IProgressAction. Its initProcess builds the document and its endProcess starts the
 * activity that uses it.
 */
public class ProgressControl {

	ProgressDialog progressDialog;

	ProgressThread progressThread;

	static final int PROGRESS_DIALOG = 0;

	private Context context;

	private IProgressAction progressAction;

	public ProgressControl(IProgressAction action, Context ctx) {
		super();

		this.progressAction=action;
		this.context = ctx;

		
	}

	/**
	 * Runs both steps in order on the calling thread, passing no handler. The caller is blocked
	 * until the PDF is built.
	 */
	public void start() {

		this.progressAction.initProcess(null);
		this.progressAction.endProcess();
	}

	/**
	 * Takes msg.arg1 as a progress value, moves the dialog up to 100, then finishes the action.
	 * progressDialog and progressThread must already be set.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int total = msg.arg1;

			progressDialog.setProgress(total);
			
			int c = total;
			while (c < 100) {
				c++;
				progressDialog.setProgress(c);
			}

			progressAction.endProcess();
			progressDialog.dismiss();
			progressThread.setState(ProgressThread.STATE_DONE);
		}
	};

	/**
	 * Runs initProcess off the calling thread, handing it the handler to report back to.
	 */
	private class ProgressThread extends Thread {

		Handler mHandler;

		// Estados del Thread
		final static int STATE_DONE = 0;
		final static int STATE_RUNNING = 1;

		int mState;


		// Constructor with an argument that specifies Handler on main thread
		// to which messages will be sent by this thread.

		ProgressThread(Handler h) {
			mHandler = h;
		}

		// Override the run() method that will be invoked automatically when
		// the Thread starts. Do the work required to update the progress.
		public void run() {
			mState = STATE_RUNNING;
			progressAction.initProcess(mHandler);
		}

		// Set current state of thread (use state=ProgressThread.STATE_DONE to stop
		// thread)
		public void setState(int state) {
			mState = state;
		}
	}
}
