/*
 * Picks which ad network to show for the view's spot and publishes the chosen id in the static
 * CHOOSE_ID. execute reads per-network weights and priorities from two preference files for the
 * spot. It skips networks whose adapter is not present and enabled, or that a status file marks as
 * out of stock, and builds a weighted list from the rest. A random entry of that list wins; when
 * the list is empty, the priority map decides instead.
 */
package com.bribefen.adstir.logic;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.bribefen.adstir.AdstirView;
import com.bribefen.adstir.adapters.AdapterBase;
import com.bribefen.adstir.util.AdstirUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

public class ChooseSdk extends Base{

	private static final String TAG = ChooseSdk.class.getSimpleName();
	/**
	 * "0" is the result left in CHOOSE_ID when no network qualifies.
	 */
	private String selectionSDK = "0";
	private AdstirView view;
	static final Integer enableSDK = AdstirUtil.ENABLE;
	/**
	 * This is static, so all instances share it and the most recent execute call decides what
	 * getChooseSDKId returns.
	 */
	public static String CHOOSE_ID = null;
	
	public ChooseSdk(Context c, AdstirView view){
		context = c;
		this.view = view;
		
	}
	
	public void execute() {
		int cnt;
		// A null map makes every network ineligible.
		Map<Integer, Integer> existMap = AdapterBase.getAdapterExist(view);
		
		SharedPreferences pref = context.getSharedPreferences(AdstirUtil.getPreferenceWeightKey(view.getSpotNo()), Context.MODE_PRIVATE);
		SharedPreferences pPref = context.getSharedPreferences(AdstirUtil.getPreferencePriorityKey(view.getSpotNo()), Context.MODE_PRIVATE);
		
		Map<String, ?> prefWeights = pref.getAll();
		Map<String,String> weights = new HashMap<String, String>();
		ArrayList<String> sdkIds = new ArrayList<String>();
		// Priorityの候補をTreeMapに展開
		TreeMap<Integer,String> selectWithPriorityMap = new TreeMap<Integer, String>();

		// 在庫が切れたSDKのSharedPreferences戻り値
		SharedPreferences statusPref =  context.getSharedPreferences(AdstirUtil.getPreferenceWeightStatusKey(view.getSpotNo()), Context.MODE_PRIVATE);
		Log.i(TAG, "preferencesKey = " + AdstirUtil.getPreferenceWeightStatusKey(view.getSpotNo()));
		Log.i(TAG, "SpotNo = " + view.getSpotNo());
	
		for (String e : prefWeights.keySet()) {
			Log.i(TAG, "StockOverCheck " + e + " = " + statusPref.getBoolean(e, true));
		}
		//重み設定のあるSDKごとにループ
		for(String key : prefWeights.keySet()) {
			//アダプタが存在し有効な場合
			if(existMap != null && existMap.containsKey(Integer.valueOf(key)) && existMap.get(Integer.valueOf(key)) == enableSDK){
				
				String strValue = prefWeights.get(key).toString();
				// Stored weights must be numeric; otherwise Integer.valueOf throws out of execute.
				int intValue = Integer.valueOf(strValue);
				
				//StockOverがfallseをreturnした場合
					if(statusPref.getBoolean(key, true) == false) {
						Log.i(TAG, "StockOverCheck");
					}else if(100 >= intValue && intValue >= 0 ) {
					//0の場合
					if(intValue == 0) {
						String priority = pPref.getString(key, "0");
						
						Log.i(TAG, "priority = "+ priority);
						// An unset status counts as in stock here too, as in the check above.
						if(statusPref.getBoolean(key, true) && !(priority.equals("0") || priority.equals("null"))) {//!nullの場合
							// Priority "0" or "null" excludes the network; any other priority must
							// be numeric. Two networks with the same priority keep only the later
							// one.
							selectWithPriorityMap.put(Integer.valueOf(priority), key);
						}
					//0以外（切片として該当SDKを配列に加える）
					}else{
						// Each network appears once per weight point; e.g. weights 30 and 70 give
						// 100 entries, so the first is picked with probability 30/100.
						for(int i = 0  ; i < intValue; i++ ) {
							sdkIds.add(key);
						}
						weights.put(key, strValue);
					}
				}
			}
		}
		
		//sdkIdsのサイズをとる
		cnt = sdkIds.size();
		
		
		//重みによる候補がない場合
		if (cnt == 0 ){
			//Priorityで処理
			if(!selectWithPriorityMap.isEmpty()){
				Log.d(TAG, "select with priority.");
				SharedPreferences.Editor pEditor = pPref.edit();
				pEditor.clear();
				// 先頭は常に選択し、以降は無効なSDK以外で上書きする
				boolean isFirst = true;
				// TreeMap keys are numbers, so priorities order numerically: 2 comes before 10.
				for(Integer sPriority : selectWithPriorityMap.keySet()) {
					String selectedSdkId = selectWithPriorityMap.get(sPriority);
					// Every map entry was admitted only with an enabled adapter, so this test is
					// false for each and the else branch runs every time; the selection ends on
					// the last key, e.g. priorities 2 and 10 leave the network at 10 selected.
					if(!isFirst && existMap.containsKey(Integer.valueOf(selectedSdkId)) && existMap.get(Integer.valueOf(selectedSdkId)) != AdstirUtil.ENABLE) {
						pEditor.putString(selectedSdkId, sPriority.toString());
					} else {
						selectionSDK = selectedSdkId;
						isFirst = false;
						pEditor.putString(selectedSdkId, sPriority.toString());
					}
				}
			}
		//重みによる候補がある場合
		}else if (cnt > 0){
			Log.d(TAG, "select with weight.");
			//random select
			Random rand = new Random();
			// 有効なSDKが複数ある場合はランダムで選択
			selectionSDK = sdkIds.get(rand.nextInt(cnt));
			Log.d(TAG, "selected sdk=" + selectionSDK);
		}
		else{
			Log.d(TAG, "select target sdk is none.");
		}
		
	CHOOSE_ID = selectionSDK ;	
		
	}
	public static String getChooseSDKId(){
			return CHOOSE_ID;
	}
}
