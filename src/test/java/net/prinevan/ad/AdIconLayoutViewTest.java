/*
 * Shows an AdIconLayoutView with a popup type, waits for its icon image and for the ad or app list
 * it fetches ahead, then taps it and checks the dialog. Type 1 opens an AdDialog for group 22 with
 * only the top image shown; type 3 opens an AppListDialog for group 24 with 8 cells. When the
 * fetch ahead fails, a tap fetches again and opens the ad then, making two icon requests in all.
 */
package net.prinevan.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AdIconLayoutViewTest extends AdTestBase {

	private Dialog tap(int popupType, final Class<? extends Dialog> dialogType) {
		final AdIconLayoutView view = show(a -> {
			AdIconLayoutView v = new AdIconLayoutView(a);
			v.setPopupType(popupType);
			return v;
		});
		waitFor("the icon", () -> view.getChildCount() == 1);
		assertNotNull(((ImageView) view.getChildAt(0)).getDrawable());
		// The view fetches the icon's ad (or apps) ahead; a tap before that lands would fetch again.
		final String ahead = popupType == 3 ? "appsBeans" : "adBean";
		// The fetched-ahead state is a private field, read by name through reflection.
		waitFor("the ad fetched ahead", () -> field(view, ahead) != null);
		view.performClick();
		assertTrue(dialogType.isInstance(ShadowDialog.getLatestDialog()));
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * getDeclaredField searches only the runtime class itself, so a field declared in a
	 * superclass, or a renamed one, ends as an AssertionError.
	 */
	private static Object field(Object o, String name) {
		try {
			java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void iconShowsItsGroupAndATapOpensItsAdOrItsApps() throws Exception {
		AdDialog ad = (AdDialog) tap(1, AdDialog.class);
		assertEquals("22", sent("ad_getAdForIcon.action").get(0).getString("adGroupId"));
		assertEquals(View.VISIBLE, ad.findViewById(AdDialog.ID_AD_IMG_IMAGEVIEW_TOP).getVisibility());
		assertEquals(View.GONE, ad.findViewById(AdDialog.ID_AD_IMG_IMAGEVIEW_BOTTOM).getVisibility());

		Dialog apps = tap(3, AppListDialog.class);
		assertEquals("24", sent("ad_getRecommendAppsForIcon.action").get(0).getString("adGroupId"));
		List<View> cells = new ArrayList<View>();
		PushAdManagerTest.cells(apps.getWindow().getDecorView(), cells);
		assertEquals(8, cells.size());
	}

	@Test
	public void aTapAfterTheAdFetchedAheadFailedOpensTheAdFetchedThen() throws Exception {
		server.data().getJSONArray("ads").getJSONObject(1).put("adGroupId", "0"); // group 22 has no ad yet
		final AdIconLayoutView view = show(a -> {
			AdIconLayoutView v = new AdIconLayoutView(a);
			v.setPopupType(1);
			return v;
		});
		waitFor("the icon", () -> view.getChildCount() == 1);
		// Both conditions are needed: a sent request alone does not mean its failed answer has
		// been handled.
		waitFor("the ad fetched ahead to fail", () -> sent("ad_getAdForIcon.action").size() == 1 && !(Boolean) field(view, "isAdvanceLoading"));

		// Restoring the data gives group 22 its ad again, so the fetch the tap makes succeeds.
		server.resetData();
		view.performClick();
		waitFor("the ad's dialog", () -> ShadowDialog.getLatestDialog() instanceof AdDialog);
		// One request from the fetch ahead and one from the tap.
		assertEquals(2, sent("ad_getAdForIcon.action").size());
	}
}
