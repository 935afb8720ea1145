/*
 * Feeds HouseAdDecoder JSON bodies and checks the beans it builds. Each decode call returns
 * success and keeps its result on the decoder, to be read back through a getter, so every
 * assertion follows the call it checks. A single decoder is reused across several decodes in a
 * test, which also shows that a later call replaces the earlier result. The cases cover each body
 * shape, the optional fields, how group ids are copied onto apps, and failing results, including
 * the -100012 code that empties AdManager's image cache.
 */
package net.prinevan.ad.decode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import net.prinevan.ad.bean.AdOrAppsBean;
import net.prinevan.ad.bean.AppBean;
import net.prinevan.ad.bean.BannerAdBean;
import net.prinevan.ad.bean.ExpandBannerAdBean;
import net.prinevan.ad.bean.IconTextAdBean;
import net.prinevan.ad.manager.AdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HouseAdDecoderTest {

	/**
	 * Swapping quotes lets fixtures be written without escapes; any apostrophe in the text would
	 * be swapped too, so the fixtures contain none.
	 */
	static byte[] json(String text) {
		return text.replace('\'', '"').getBytes();
	}

	/**
	 * This fixture is shared by decodeBanner and decodeAd_Apps. Its adGroupId of 30 is read back
	 * as the bean's planId.
	 */
	static final String AD_INFO = "{'adId':'7','bannerType':'1','link':'http://a.example/1',"
			+ "'link2':'http://a.example/2','iconUrl':'http://img.example/b.gif','adGroupId':'30',"
			+ "'adName':'Game','adText':'Play now','popupType':'2','popupIconH1':'h1','popupIconV1':'v1',"
			+ "'popupIconH2':'h2','popupIconV2':'v2'}";

	/**
	 * isMainApp 1 becomes isTop() true, and 0 becomes false.
	 */
	static final String APPS = "[{'id':'1','name':'One','iconUrl':'i1','marketUrl':'market://1',"
			+ "'packageName':'p.one','isMainApp':1},{'id':'2','name':'Two','iconUrl':'i2',"
			+ "'marketUrl':'market://2','packageName':'p.two','isMainApp':0}]";

	@Test
	public void decodeDataBuildsIconTextAndBannerAdsAndRejectsOtherTypes() {
		HouseAdDecoder decoder = new HouseAdDecoder();
		assertTrue(decoder.decodeData(json("{'resultCode':'0','advertisingId':'5','advertisingType':'1',"
				+ "'href':'http://a.example','iconUrl':'http://img.example/i.png','planId':'9','adText':'Hi'}")));
		IconTextAdBean iconText = (IconTextAdBean) decoder.getMenueAd();
		assertEquals("1", iconText.getAdType());
		assertEquals("5", iconText.getAdId());
		assertEquals("9", iconText.getPlanId());
		assertEquals("Hi", iconText.getText());
		// A body without packageName still decodes, and the field reads as "".
		assertEquals("", iconText.getPackageName()); // packageName is optional

		assertTrue(decoder.decodeData(json("{'resultCode':'0','advertisingId':'6','advertisingType':'2',"
				+ "'href':'http://a.example','iconUrl':'http://img.example/b.GIF','planId':'9','packageName':'p.q'}")));
		BannerAdBean banner = (BannerAdBean) decoder.getMenueAd();
		assertEquals("2", banner.getAdType());
		assertEquals("http://a.example", banner.getHref());
		assertEquals("p.q", banner.getPackageName());
		assertEquals(BannerAdBean.IMAGE_GIF, banner.getBannerAdImageType());

		// advertisingType 3 is neither icon-text nor banner, so decodeData fails.
		assertFalse(decoder.decodeData(json("{'resultCode':'0','advertisingId':'6','advertisingType':'3',"
				+ "'href':'h','iconUrl':'i','planId':'9'}")));
	}

	@Test
	public void decodeBannerAndIconBuildExpandBannerAds() {
		HouseAdDecoder decoder = new HouseAdDecoder();
		assertTrue(decoder.decodeBanner(json("{'resultCode':'0','adInfo':" + AD_INFO + "}")));
		ExpandBannerAdBean ad = (ExpandBannerAdBean) decoder.getMenueAd();
		assertEquals("7", ad.getAdId());
		assertEquals("30", ad.getPlanId());
		assertEquals("1", ad.getAdType());
		assertEquals("Play now", ad.getText());
		assertEquals(2, ad.getPopupType());
		assertEquals("http://a.example/1", ad.getLink());
		assertEquals("http://a.example/2", ad.getLink2());
		assertEquals("h1", ad.getPopupIconH1Url());
		assertEquals("v1", ad.getPopupIconV1Url());
		assertEquals("h2", ad.getPopupIconH2Url());
		assertEquals("v2", ad.getPopupIconV2Url());

		assertTrue(decoder.decodeIcon(json("{'resultCode':'0','adGroupInfo':{'iconUrl':'http://img.example/g.png',"
				+ "'adGroupId':'31','adGroupName':'Group','popupType':'3'}}")));
		ExpandBannerAdBean icon = (ExpandBannerAdBean) decoder.getMenueAd();
		// In group form, adGroupId is read as planId and adGroupName as adName.
		assertEquals("31", icon.getPlanId());
		assertEquals("Group", icon.getAdName());
		assertEquals(3, icon.getPopupType());
		assertEquals("http://img.example/g.png", icon.getIconUrl());
		assertEquals(BannerAdBean.IMAGE_PNG, icon.getBannerAdImageType());
	}

	@Test
	public void decodeAppsAndAdOrAppsTagEveryAppWithTheGroup() {
		HouseAdDecoder decoder = new HouseAdDecoder();
		assertTrue(decoder.decodeApps(json("{'resultCode':'0','adGroupId':'40','recomApps':" + APPS + "}")));
		ArrayList<AppBean> apps = decoder.getApps();
		assertEquals(2, apps.size());
		assertEquals("One", apps.get(0).getName());
		assertEquals("market://2", apps.get(1).getMarketUrl());
		// Every app takes the body's adGroupId of 40 as its planId.
		assertEquals("40", apps.get(1).getPlanId());
		assertTrue(apps.get(0).isTop());
		assertFalse(apps.get(1).isTop());

		// An empty recomApps list still decodes, but getApps then gives null, not an empty list.
		assertTrue(decoder.decodeApps(json("{'resultCode':'0','recomApps':[]}")));
		assertNull(decoder.getApps());

		assertTrue(decoder.decodeAd_Apps(json("{'resultCode':'0','adGroupId':'41','popupType':'1','adInfo':"
				+ AD_INFO + ",'recomApps':" + APPS + "}")));
		AdOrAppsBean adOrApps = decoder.getAdOrAppsBean();
		assertEquals("41", adOrApps.getAdGroupId());
		assertEquals(1, adOrApps.getPopupType());
		assertEquals("7", adOrApps.getmExpandBannerAdBean().getAdId());
		// Here the apps take the outer adGroupId of 41 as their planId.
		assertEquals("41", adOrApps.getRecomApps().get(0).getPlanId());

		// An empty adInfo gives no banner bean, while the apps still decode.
		assertTrue(decoder.decodeAd_Apps(json("{'resultCode':'0','adGroupId':'42','popupType':'3','adInfo':{},"
				+ "'recomApps':" + APPS + "}")));
		assertNull(decoder.getAdOrAppsBean().getmExpandBannerAdBean()); // apps only
		assertEquals(2, decoder.getAdOrAppsBean().getRecomApps().size());
	}

	@Test
	public void failedResultCodesFailAndMinus100012ShutsAdManagerDown() {
		HouseAdDecoder decoder = new HouseAdDecoder();
		// The cached entry marks whether AdManager was shut down: it survives ordinary failures
		// and is gone after -100012.
		AdManager.addImageCache("http://img.example/i.png", new byte[] { 1 });
		assertFalse(decoder.decodeBanner(json("{'resultCode':'1','adInfo':" + AD_INFO + "}")));
		// A body with no resultCode fails even when its apps are well formed.
		assertFalse(decoder.decodeApps(json("{'recomApps':" + APPS + "}"))); // no resultCode
		assertFalse(decoder.decodeIcon(json("not json")));
		assertNotNull(AdManager.getImageCache("http://img.example/i.png"));

		assertFalse(decoder.decodeAd_Apps(json("{'resultCode':'-100012'}")));
		assertNull(AdManager.getImageCache("http://img.example/i.png"));
	}
}
