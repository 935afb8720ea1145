/*
 * Checks how Weights keeps the per-network stock status of spot 1 across requests, against
 * AdServer's reset data. A request stores network 3's weight, a stockOver of 3 survives the next
 * request, and once every stored network is marked out, a request puts them back in stock.
 */
package com.bribefen.adstir.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.bribefen.adstir.util.AdstirUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.AdServer;

@RunWith(RobolectricTestRunner.class)
public class WeightsTest {

	@Test
	public void aStockOverHoldsUntilEveryNetworkIsOut() {
		AdServer.start().resetData();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SharedPreferences status = activity.getSharedPreferences(AdstirUtil.getPreferenceWeightStatusKey(1), Context.MODE_PRIVATE);
		Weights weights = new Weights(activity);
		weights.setSpotNo(1);
		weights.setParams("wormy-adstir-app");
		weights.init();
		weights.request();
		assertEquals("15", activity.getSharedPreferences(AdstirUtil.getPreferenceWeightKey(1), Context.MODE_PRIVATE).getString("3", null));

		weights.stockOver("3");
		weights.request();
		// The default true means only a stored false passes, so the mark outlasted the request.
		assertFalse(status.getBoolean("3", true));

		// The status keys are the networks the request stored, so this marks every one of them
		// out.
		for (String sdkId : status.getAll().keySet()) {
			weights.stockOver(sdkId);
		}
		weights.request();
		// The default false means only a stored true passes: with all out, the request restocked
		// them.
		assertTrue(status.getBoolean("3", false));
	}
}
