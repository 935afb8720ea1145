/*
 * Reads the app id and version from the manifest meta-data. Then, for each spot key saved in the
 * reporting preferences, it clears that spot's SDK-settings flag and, while the network check
 * passes, starts a task that reports results for that spot. All of this runs from the constructor
 * through init(), so creating the object is what triggers it. The context must be an Activity,
 * because the network check casts it to one.
 */
package com.bribefen.adstir;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.bribefen.adstir.logic.NoticeOfResultsTask;
import com.bribefen.adstir.util.AdstirUtil;

import java.util.Map;
import java.util.Set;

public class AdstirTerminate {
	private Context context;
	private String TAG = "Terminate";
	private String ADSTIR_APP_ID;
	private String ADSTIR_APP_VERSION;
	public AdstirTerminate(Context context) {
		this.context = context;
		init();
	}
	public void init() {
		try {
			// If this lookup throws, both ids stay null and are still passed to each report task
			// below.
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			ADSTIR_APP_ID = info.metaData.getString("ADSTIR_APP_ID");
			ADSTIR_APP_VERSION = info.metaData.getString("ADSTIR_APP_VERSION");
		} catch (Exception e) {
			Log.e(TAG, "Exception", e);
		}
		SharedPreferences reportingPref = context.getSharedPreferences(AdstirUtil.PREFERENCE_REPORTING_KEY, Context.MODE_PRIVATE);
		Map<String, ?> reportings = reportingPref.getAll();
		Set<String> reportingSet = reportings.keySet();
		for(String reportSpotNoKey : reportingSet) {
			try {
				Integer spotNo;
				// The key "-1" maps to a null spot number, the same null that AdstirView accepts
				// for a spot with no number.
				if("-1".equals(reportSpotNoKey)) {
					spotNo = null;
				} else {
					spotNo = Integer.valueOf(reportSpotNoKey);
				}
				SharedPreferences pref = context.getSharedPreferences(AdstirUtil.getPreferenceSettingSdkDataKey(spotNo), Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();
				// commit() writes synchronously, so the flag is already false before the report
				// task for this spot starts.
				editor.putBoolean(AdstirUtil.SDK_SETTINGS, false);
				editor.commit();
				if(AdstirUtil.networkStateCheck((Activity)context)) {
					NoticeOfResultsTask noticeOfResultsTask = new NoticeOfResultsTask(context, ADSTIR_APP_ID, ADSTIR_APP_VERSION, spotNo);
					noticeOfResultsTask.execute();
					Log.d(TAG, "notifiedSelectAdResults.");
				} else {
					Log.d(TAG, "Netowok is Not connect");
					// When the network check fails, every remaining key is left unreported, not
					// just the current one.
					break;
				}
			} catch(NumberFormatException e) {
				Log.e(TAG, "Convert Integer reportSpotNoKey", e);
			}
		}
	}
}
