/*
 * Tests the HTML rewriting of OrmmaAd.prepare and the helpers around it. prepare returns 1 on
 * success and -1 for null or empty input. An ad carrying the mm4rm variables keeps its source but
 * has its click URL pulled out and swapped for a marker. A script-typed ad without its own
 * noscript gets NOTICE appended, setAttributes wraps the prepared HTML in a styled div, and the
 * hex helpers convert bytes to uppercase digits and back.
 */
package com.torroza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torroza.android.rules.AdTag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrmmaAdTest {
	private static final String NOTICE = "<noscript><p>No JavaScript support, or turned off.</p></noscript>";

	/**
	 * Asserting 1 here makes every input given to prepared one that prepare accepts.
	 */
	private static OrmmaAd prepared(String html) {
		OrmmaAd ad = new OrmmaAd(null, null);
		assertEquals(1, ad.prepare(html));
		return ad;
	}

	@Test
	public void mm4rmAdKeepsItsClickOutOfTheHtml() {
		OrmmaAd ad = prepared("<p>var _mm4rm_source = \"http://src.example/a.js\";"
				+ " var _mm4rm_click = \"http://click.example/c\";</p>");
		assertEquals("http://src.example/a.js", ad.getMM4RMSource());
		assertEquals("http://click.example/c", ad.getMM4RMClick());
		// Only the click value is swapped for the marker; the source URL stays in the HTML.
		assertEquals("<p>var _mm4rm_source = \"http://src.example/a.js\";"
				+ " var _mm4rm_click = \"#mm4rm=click\";</p>", ad.getHtml());

		// the same with line breaks around the variables, as markup has them
		ad = prepared("<script>\nvar _mm4rm_source = \"http://src.example/a.js\";\n"
				+ "var _mm4rm_click = \"http://click.example/c\";\n</script>");
		assertEquals("http://src.example/a.js", ad.getMM4RMSource());
		assertEquals("http://click.example/c", ad.getMM4RMClick());
		assertEquals("<script>\nvar _mm4rm_source = \"http://src.example/a.js\";\n"
				+ "var _mm4rm_click = \"#mm4rm=click\";\n</script>", ad.getHtml());

		// a marker the pattern does not fit: mm4rm with an empty click, the html as given
		ad = prepared("<p>_mm4rm_</p>");
		// The marker alone makes the ad mm4rm, but with no variables to match the click is empty
		// and the HTML is not rewritten.
		assertTrue(ad.isMM4RM());
		assertEquals("", ad.getMM4RMClick());
		assertEquals("<p>_mm4rm_</p>", ad.getHtml());

		// a marker at the very start is not mm4rm
		String atStart = "_mm4rm_source = \"s\"; var _mm4rm_click = \"c\";";
		ad = prepared(atStart);
		assertFalse(ad.isMM4RM());
		assertEquals(atStart, ad.getHtml());
	}

	@Test
	public void emptyAdFailsAndScriptAdsGetTheNoscriptNotice() {
		OrmmaAd ad = new OrmmaAd(null, null);
		assertEquals(-1, ad.prepare(null));
		assertEquals(-1, ad.prepare(""));
		// After failed prepares the ad holds no HTML.
		assertNull(ad.getHtml());

		String script = "<script type=\"text/javascript\">x()</script>";
		assertEquals(script + NOTICE, prepared(script).getHtml());
		String withNoscript = script + "<noscript>no</noscript>";
		assertEquals(withNoscript, prepared(withNoscript).getHtml());
		String typeAtStart = "type=\"text/javascript\"";
		// The type attribute at index 0 gets no notice, as the mm4rm marker at index 0 is not
		// taken.
		assertEquals(typeAtStart, prepared(typeAtStart).getHtml());
		assertEquals("<b>ad</b>", prepared("<b>ad</b>").getHtml());
	}

	@Test
	public void setAttributesWrapsTheAd() {
		OrmmaAd ad = prepared("<b>ad</b>");
		ad.m_Tag = new AdTag();
		ad.m_Tag.networkId = "NET";
		// Colors are ARGB ints whose alpha byte is dropped: 0xFF336699 becomes #336699.
		ad.setAttributes(0xFF000000, 0xFF336699, "center");
		assertEquals("<div style=\"margin:0;padding:0;background-color:#000000;color:#336699\" align=\"center\"><b>ad</b></div>",
				ad.getHtml());

		ad = prepared("<b>ad</b>");
		ad.m_Tag = new AdTag();
		ad.m_Tag.networkId = "ADTECH";
		// With null attributes the style keeps only margin and padding and no align is added; the
		// ADTECH network id also puts the ad inside a script element.
		ad.setAttributes(null, null, null);
		assertEquals("<div style=\"margin:0;padding:0;\"><script language=\"Javascript\""
				+ " type=\"text/javascript\"><b>ad</b></script></div>", ad.getHtml());
	}

	@Test
	public void hexDigitsAreUppercase() {
		char[] hex = new char[2];
		// Only the low byte is converted: 0x1AB gives "AB", and 0x05 keeps its leading zero.
		assertEquals("AB", new String(OrmmaAd.byteToHex(0x1AB, hex)));
		assertEquals("05", new String(OrmmaAd.byteToHex(0x05, hex)));
		// The leading '#' is skipped: "#1A" reads as 26, and 0xC8 round-trips through "C8" to 200.
		assertEquals(26, OrmmaAd.hexToInt("#1A"));
		assertEquals(0xC8, OrmmaAd.hexToInt("#" + new String(OrmmaAd.byteToHex(0xC8, hex))));
	}
}
