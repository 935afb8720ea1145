/*
 * Counts impressions per SDK per day for a spot; the constructor records one at once. recording
 * increments a counter keyed "sdkId:dayStart" in the spot's distribution-result preferences. It
 * also flags the spot in the reporting preferences the first time the spot is seen.
 */
package com.bribefen.adstir.logic;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.bribefen.adstir.util.AdstirUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DistributionRecord extends Base {

	final private String TAG = "DistributionRecord";
	final private String sdk_id;
	final private Integer spotNo;
	private String unixTime;
	
	public DistributionRecord(Context c, String sId, Integer sNo) {
		sdk_id = sId;
		spotNo = sNo;
		context = c;
		this.recording();
	}
	
	//SharePreferenceでFileを作成する
	public void recording() {
		SharedPreferences pref = context.getSharedPreferences(
				AdstirUtil.getPreferenceDistributionResultKey(spotNo),
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		Date dt = new Date();
		// Formatting and then parsing drops the time of day, leaving local midnight, and dividing
		// milliseconds by 1000 gives seconds; if parsing fails, unixTime keeps its earlier value
		// (null on the first call) and the key ends in "null".
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		String today = format.format(dt);
		try{
			Date fDate = format.parse(today);
			unixTime = Long.toString((fDate.getTime() / 1000));
		}catch (Exception e) {
			Log.e(TAG, "Exception", e);
		}

		String key = String.format("%s:%s", sdk_id, unixTime);
		// A missing key starts at 0, so the first record stores 1; commit writes synchronously.
		int currentImpression = pref.getInt(key, 0);
		currentImpression++;
		editor.putInt(key, currentImpression);
		editor.commit();
		SharedPreferences reportingPref = context.getSharedPreferences(AdstirUtil.PREFERENCE_REPORTING_KEY, Context.MODE_PRIVATE);
		// A null spot number is stored under "-1".
		String spotNoKey = String.valueOf(spotNo == null ? -1 : spotNo);
		// The flag is added only once; an existing flag, true or false, is left alone.
		if(!reportingPref.contains(spotNoKey)) {
			SharedPreferences.Editor reportingEdit = reportingPref.edit();
			reportingEdit.putBoolean(spotNoKey, true);
			reportingEdit.commit();			
		}

	}

}
