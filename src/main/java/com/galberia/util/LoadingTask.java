/*
 * Wraps AsyncTask so a caller supplies only TaskListener callbacks while this class manages a
 * progress indicator. onPreExecute closes any earlier indicator, optionally shows one, then calls
 * the listener on the UI thread. doInBackground hands the execute arguments to the listener on a
 * worker thread. onPostExecute closes the indicator and calls the listener unless the task was
 * cancelled, in which case onCancelled only closes it.
 */
package com.galberia.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.galberia.app.GalberiaApplication;
import com.galberia.auth.SpinKitHelper;

/**
 * LoadingTask can be used whenever you need to perform long-running task &
 * display progress using a single callback listener which is invoked from this
 * class.
 * 
 */
public class LoadingTask extends AsyncTask<Object, Void, Void> {

	private ProgressDialog progressDialog;
	private Context context;
	/**
	 * Picks the indicator kind: true uses SpinKitHelper, false a ProgressDialog. It starts false;
	 * the showProgress argument of the same name only controls whether the shown dialog can be
	 * cancelled.
	 */
	boolean cancelable = false;

	/**
	 * Simple task listener which is used to call the start & end of the task and
	 * can be used to process tasks in background thread
	 * 
	 */
	public interface TaskListener {
		public void onPreExecute();

		public void doInBackground(Object[] params);

		public void onPostExecute();
	}

	private TaskListener listener;
	private String message;

	private boolean showDialog;

	public LoadingTask(Context context, TaskListener listener, String message, boolean showDialog) {
		this.context = context;
		this.listener = listener;
		this.message = message;
		this.showDialog = showDialog;
	}

	@Override
	protected Void doInBackground(Object... params) {
		return runInBackground(params);
	}

	@Override
	protected void onPostExecute(Void result) {
		finishTask(result);
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		publishProgressUpdate(values);
	}

	protected Void runInBackground(Object... params) {
		// The listener's work returns nothing to pass on, so onPostExecute receives null.
		listener.doInBackground(params);
		return null;
	}

	protected void publishProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPreExecute() {
		dismissDialog();
		try {
			if (showDialog) {
				showProgress("", message, false);
			}
			// Exceptions from showing the dialog or from the listener are dropped silently here,
			// unlike elsewhere in this class.
			listener.onPreExecute();
		} catch (Exception e) {
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		dismissDialog();
	}

	protected void showProgress(String title, String message, boolean cancelable) {
		if (this.cancelable) {
			showCancelableProgress(title, message, cancelable);
		} else {
			showProgressDialog(title, message, cancelable);
		}
	}

	protected void dismissDialog() {
		try {
			if (cancelable) {
				SpinKitHelper.dismissSpinKit();
			} else {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		} catch (Exception e) {
			if (!GalberiaApplication.getAppliation().isRelease()) {
				e.printStackTrace();
			}
		}
	}

	protected void showCancelableProgress(String title, String message, boolean cancelable) {
		dismissDialog();
		SpinKitHelper.showSpinKit(context, cancelable, true);
	}

	protected void showProgressDialog(String title, String message, boolean cancelable) {
		dismissDialog();
		try {
			// Shows an indeterminate spinner; the reference is kept so dismissDialog can close it
			// later.
			progressDialog = ProgressDialog.show(context, title, message, true, cancelable);
		} catch (Exception e) {
			if (!GalberiaApplication.getAppliation().isRelease()) {
				e.printStackTrace();
			}
		}
	}

	protected void finishTask(Void result) {
		try {
			// A cancelled task never reaches the listener's onPostExecute; onCancelled handles the
			// dialog instead.
			if (!isCancelled()) {
				dismissDialog();
				listener.onPostExecute();
			}
		} catch (Exception e) {
			if (!GalberiaApplication.getAppliation().isRelease()) {
				e.printStackTrace();
			}
		}
	}
}
