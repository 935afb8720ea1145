package com.torroza.android;

import android.app.Activity;
import android.view.ViewGroup.LayoutParams;

import com.torroza.android.reports2.AdNetRequest;
import com.torroza.android.reports2.AdReport2;
import com.torroza.android.reports2.AdService2;
import com.torroza.android.rules.AdTag;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OrmmaAd extends Ad {
	protected String m_AdHtml;
	private int m_Width;
	private int m_Height;
	private String m_ClickURL;
	private AdLayout m_Layout; // cached layout
	private TorrozaAdSwitcher m_Switcher;
	private TorrozaExpandableListener expandableListener;
	private TorrozaListener torrozaListener;
	private TorrozaAdView torrozaAdView;

	/**
	 * Uppercase digits, so byteToHex output is uppercase and hexToInt recognises only uppercase.
	 */
	private static final String c_HexDigits = "0123456789ABCDEF";

	public TorrozaExpandableListener getExpandableListener() {
		return expandableListener;
	}

	public void setExpandableListener(TorrozaExpandableListener expandableListener) {
		this.expandableListener = expandableListener;
	}

	public TorrozaListener getTorrozaListener() {
		return torrozaListener;
	}

	public void setTorrozaListener(TorrozaListener torrozaListener) {
		this.torrozaListener = torrozaListener;
	}

	public TorrozaAdView getTorrozaAdView() {
		return torrozaAdView;
	}

	public void setTorrozaAdView(TorrozaAdView torrozaAdView) {
		this.torrozaAdView = torrozaAdView;
	}

	@Override
	protected AdNetRequest addRequestToReport(int adFormat, AdTag tag) {
		// Without a service nothing is reported and null is returned.
		AdNetRequest adNetRequest = null;
		if (m_Service != null) {
			adNetRequest = new AdNetRequest(adFormat, m_Timestamp, tag.tagId);
			AdReport2.addAdNetRequest(m_Service, adNetRequest);
			m_Service.setMM4RMSource(this);
		}
		return adNetRequest;
	}

	/**
	 * @return the ad's html content
	 */
	public String getHtml() {
		return m_AdHtml;
	}

	/**
	 * Also true when the marker was found but the pattern failed, since prepare then stores "".
	 */
	boolean isMM4RM() {
		return m_ClickURL != null;
	}

	/**
	 * @return the click url if it is a mm4rm ad (an empty string if it could
	 *         not be parsed), otherwise <code>null</code>.
	 */
	String getMM4RMClick() {
		return m_ClickURL;
	}
	
	/**
	 * @return the mm4rm source url
	 */
	public String getMM4RMSource() {
		return m_MM4RMSource;	
	}

	protected OrmmaAd(TorrozaContext proxy, AdService2 adService) {
		super(proxy, adService);
	}

	/**
	 * The ad's HTML.
	 * 
	 * Extracts the source and click URL of a mm4rm ad and appends a noscript
	 * notice to ads with javascript that have none.
	 * 
	 * @param ad
	 * @return 1 if ok, -1 if the ad is empty
	 */
	@Override
	public int prepare(String ad) {
		int ok = 1;
		if (ad == null || ad.length() == 0) {
			ok = -1;
		} else {
			// The test is > 0, so a marker at the very start of the ad is not treated as mm4rm.
			if (ad.indexOf("_mm4rm_") > 0) {
				// Groups 2 and 4 are the quoted source and click values. The other groups are kept
				// so the ad can be rebuilt around them.
				Pattern pat = Pattern
						.compile("(^.*_mm4rm_source\\s+=\\s+\")([^\"]*)(\".*var\\s+_mm4rm_click\\s+=\\s+\")([^\"]*)(\"\\s*;.*$)", Pattern.DOTALL);
				Matcher m = pat.matcher(ad);
				if (m.find()) {
					try {
						String pre = m.group(1);
						m_MM4RMSource = m.group(2);
						String mid = m.group(3);
						m_ClickURL = m.group(4);
						String post = m.group(5);
						// The click URL inside the HTML is replaced by "#mm4rm=click". The real
						// URL is kept in m_ClickURL.
						ad = pre + m_MM4RMSource + mid + "#mm4rm=click" + post;
					} catch (Exception e) {
					}
				}
				if (m_ClickURL == null) {
					m_ClickURL = "";
				}
			}
			// The notice is added only when a javascript type appears after position 0 and no
			// <noscript> exists.
			m_AdHtml = ad
					+ ((ad.indexOf("type=\"text/javascript\"") > 0 && ad
							.indexOf("<noscript>") < 0) ? "<noscript><p>No JavaScript support, or turned off.</p></noscript>"
							: "");
		}
		return ok;
	}

	@Override
	public AdLayout getLayout(Activity context) {
		// Built once from the first Activity passed. Later calls return the cached layout whatever
		// context they pass.
		if (m_Layout == null) {
			OrmmaAdLayout ad = new OrmmaAdLayout(this, context);
			m_Layout = ad.getLayout();
		}
		return m_Layout;
	}

	/**
	 * Set requested attributes in the inline ad.
	 */
	@Override
	void setAttributes(Integer backgroundColor, Integer textColor,
			String alignment) {
		// Wraps the current m_AdHtml, so each call adds another wrapper. The background and text
		// colors are written only when non-null, and alignment is inserted as given.
		StringBuffer adHtml = new StringBuffer("");
		adHtml.append("<div style=\"margin:0;padding:0;");
		append(adHtml, "background-color:", backgroundColor);
		append(adHtml, ";color:", textColor);
		adHtml.append("\"");
		if (alignment != null) {
			adHtml.append(" align=\"" + alignment + "\"");
		}
		adHtml.append(">");
		// m_Tag and its networkId must be non-null. For ADTECH the ad body is placed inside a
		// script element.
		final boolean ADTECH = m_Tag.networkId.equals("ADTECH");
		if (ADTECH) {
			adHtml
					.append("<script language=\"Javascript\" type=\"text/javascript\">");
		}
		adHtml.append(m_AdHtml);
		if (ADTECH) {
			adHtml.append("</script>");
		}
		adHtml.append("</div>");
		m_AdHtml = adHtml.toString();
	}

	private static void append(StringBuffer buf, String tag, Integer color) {
		if (color != null) {
			buf.append(tag);
			buf.append("#");
			char[] hex = new char[2];
			// Alpha is dropped: 0xFF336699 gives "#336699".
			buf.append(byteToHex((0x00FF0000 & color) >> 16, hex));
			buf.append(byteToHex((0x0000FF00 & color) >> 8, hex));
			buf.append(byteToHex(0x000000FF & color, hex));
		}
	}

	int getWidth() {
		// Interstitial ads fill their parent. Inline ads use the size from setSize.
		return (m_TorrozaContext.interstitialLayout() != null) ? LayoutParams.FILL_PARENT
				: m_Width;
	}

	int getHeight() {
		return (m_TorrozaContext.interstitialLayout() != null) ? LayoutParams.FILL_PARENT
				: m_Height;
	}

	/**
	 * Only the low 8 bits of b are used, so 0xAB gives 'A','B'. The passed array is filled and
	 * returned, so callers can reuse one buffer.
	 */
	static char[] byteToHex(int b, char[] hex) {
		hex[0] = c_HexDigits.charAt((b & 0x00F0) >> 4);
		hex[1] = c_HexDigits.charAt(b & 0x000F);
		return hex;
	}

	static int hexToInt(String string) {
		int ret = 0;
		// Starts at index 1 to skip a leading character such as '#': "#1A" gives 26.
		for (int i = 1; i < string.length(); i++) {
			ret = (ret << 4) | c_HexDigits.indexOf(string.charAt(i));
		}
		return ret;
	}

	@Override
	void setSize(int width, int height) {
		m_Width = width;
		m_Height = height;
	}

	@Override
	void setSwitcher(TorrozaAdSwitcher switcher) {
		m_Switcher = switcher;
	}

	/**
	 * Get the TorrozaAdSwitcher object
	 * 
	 * @return m_Switcher
	 */
	@Override
	public TorrozaAdSwitcher getSwitcher() {
		return (m_Switcher);
	}
}
