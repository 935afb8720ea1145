package com.bribefen.adstir.logic;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.bribefen.adstir.AdstirView;
import com.bribefen.adstir.util.AdstirUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Checks ChooseSdk against weights written straight into the spot's preferences.
 */
@RunWith(RobolectricTestRunner.class)
public class ChooseSdkTest {
	/** A spot the AdStir data has no networks for, so the view's own init stores nothing. */
	private static final int SPOT = 9;

	/** Stores weights and priorities as Weights.request does, each network in stock. */
	static void storeWeights(Context c, int spot, String... idWeightPriority) {
		SharedPreferences.Editor w = c.getSharedPreferences(AdstirUtil.getPreferenceWeightKey(spot), Context.MODE_PRIVATE).edit();
		SharedPreferences.Editor s = c.getSharedPreferences(AdstirUtil.getPreferenceWeightStatusKey(spot), Context.MODE_PRIVATE).edit();
		SharedPreferences.Editor p = c.getSharedPreferences(AdstirUtil.getPreferencePriorityKey(spot), Context.MODE_PRIVATE).edit();
		// The arguments are read as triples (id, weight, priority), so their count must be a
		// multiple of 3.
		for (int i = 0; i < idWeightPriority.length; i += 3) {
			w.putString(idWeightPriority[i], idWeightPriority[i + 1]);
			s.putBoolean(idWeightPriority[i], true);
			p.putString(idWeightPriority[i], idWeightPriority[i + 2]);
		}
		w.commit();
		s.commit();
		p.commit();
	}

	private static String choose(Activity activity, AdstirView view) {
		new ChooseSdk(activity, view).execute();
		// The id is read right after execute on the same thread, so the choice must be made by the
		// time execute returns.
		return ChooseSdk.getChooseSDKId();
	}

	@Test
	public void choosesByWeightThenByPriorityAndSkipsStockOver() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AdstirView view = new AdstirView(activity, SPOT);
		// 8 has weight but no adapter; 9 (nend) and 26 (mediba) have weight 0 and priorities
		storeWeights(activity, SPOT, "3", "100", "0", "8", "100", "0", "9", "0", "2", "26", "0", "1");
		assertEquals("3", choose(activity, view));

		Weights weights = new Weights(activity);
		weights.setSpotNo(SPOT);
		weights.stockOver("3");
		// no weighted network left: the priorities decide, the later of them wins
		assertEquals("9", choose(activity, view));
		weights.stockOver("9");
		assertEquals("26", choose(activity, view));
		weights.stockOver("26");
		// With every network out of stock, the choice falls to "0".
		assertEquals("0", choose(activity, view));
	}

	@Test
	public void aPriorityNetworkWithNoStoredStatusIsInStock() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AdstirView view = new AdstirView(activity, SPOT);
		storeWeights(activity, SPOT, "9", "0", "2");
		// Clearing the status file leaves network 9 with no entry at all, which is not the same as
		// a stored false.
		activity.getSharedPreferences(AdstirUtil.getPreferenceWeightStatusKey(SPOT), Context.MODE_PRIVATE).edit().clear().commit();
		assertEquals("9", choose(activity, view));
	}
}
