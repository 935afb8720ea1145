/*
 * Runs the report upload as an AsyncTask: the constructor builds a NoticeOfResults from the same
 * arguments, and doInBackground calls its notified() off the UI thread, so the blocking HTTP
 * requests never run on it.
 */
package com.bribefen.adstir.logic;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

public class NoticeOfResultsTask extends AsyncTask<Void, Void, Void> {
	/** Class Tag. */
	public static final String TAG = NoticeOfResultsTask.class.getSimpleName();
	
	NoticeOfResults mLogic;
	public NoticeOfResultsTask(Context context, String appId, String ver, Integer spotNo) {
		mLogic = new NoticeOfResults(context, appId, ver, spotNo);
	}

	@Override
	protected Void doInBackground(Void... params) {
		Log.d(TAG, "doInBackground");
		if (mLogic != null) {
			mLogic.notified();
			Log.d(TAG, "notified");
		}
		
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		Log.d(TAG, "onPostExecute");
		super.onPostExecute(result);
	}

}
