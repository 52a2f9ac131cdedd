/*
 * Runs a subclass's run step off the UI thread and hands its outcome to succeed or failed on the
 * UI thread, optionally behind a progress dialog. doInBackground returns either run's result or
 * the exception it threw as a plain Object, and onPostExecute tells them apart by type. The dialog
 * is created in onPreExecute and dismissed in onPostExecute, both only when modal is true.
 */
package com.cyravan.csn.async;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

@SuppressWarnings({ "deprecation", "unchecked" })
public abstract class AbstractAsyncTask<T extends Context, Params, Result>
		extends AsyncTask<Params, Integer, Object> {
	protected T context;
	protected String message = "Loading, please wait...";
	protected boolean modal = true;
	protected ProgressDialog dialog;

	public AbstractAsyncTask(T context) {
		super();
		this.context = context;
	}

	public AbstractAsyncTask(T context,boolean modal,boolean alert) {
		super();
		this.context = context;
		this.modal = modal;
	}

	public AbstractAsyncTask(T context, String message) {
		super();
		this.context = context;
		this.message = message;
	}

	public AbstractAsyncTask(T context, String message, boolean modal) {
		super();
		this.context = context;
		this.message = message;
		this.modal = modal;
	}

	public AbstractAsyncTask(T context, boolean modal) {
		super();
		this.context = context;
		this.modal = modal;
	}

	// With no parameters run receives null; only the first parameter is passed on and any others
	// are ignored.
	@Override
	protected Object doInBackground(Params... params) {
		Object rs;
		try {
			if (params.length == 0) {
				rs = run(null);
			} else {
				rs = run(params[0]);
			}
		} catch (Exception e) {
			rs = e;
		}
		return rs;
	}

	@Override
	protected void onPreExecute() {
		if (modal) {
			dialog = ProgressDialog.show(context, "", message, true);
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		// Any Exception-typed value goes to failed, even one that run returned normally rather
		// than threw.
		if (result instanceof Exception) {
			failed((Exception) result);
		} else {
			succeed((Result) result);
		}
		if (modal) {
			dialog.dismiss();
		}
		System.gc();
	}

	protected boolean checkNetworkConnection() {
		return false;
	}

	protected void failed(Exception exception) {
		exception.printStackTrace();
		Toast.makeText(context, exception.getMessage(), Toast.LENGTH_SHORT)
				.show();
	}

	protected abstract Result run(Params params) throws Exception;

	protected abstract void succeed(Result result);
}
