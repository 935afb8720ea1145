/*
 * Shows one inline ad inside this view and fetches a new one on a timer. The constructor and each
 * refresh call nudgeAdFetcher, which starts a background thread only when no fetch is running.
 * That thread builds the request from the app's TORROZA_MEDIATION_URL and TORROZA_DCN meta-data
 * plus the position, then posts the HTML to the main looper. received() clears the busy flag and
 * hands the HTML to an OrmmaAd. It then shows the ad's layout or reports failure to the listener,
 * and schedules the next fetch. The inner Proxy is the TorrozaContext through which the ad reaches
 * this view.
 */
package com.torroza.android;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.torroza.android.interstitial.InterstitialLayout;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Written for this project from its callers, as the rest of the SDK is not here: the inline ad
 * view. It fetches an ad's HTML from the TORROZA_MEDIATION_URL meta-data, has OrmmaAd prepare it,
 * shows it and tells its TorrozaListener. A TorrozaContext wraps it for the ad.
 */
public class TorrozaAdView extends TorrozaBaseAdView {
	private final String m_Position;
	private final Proxy m_Proxy = new Proxy();
	private final Handler m_Handler = new Handler(Looper.getMainLooper());
	private TorrozaListener m_Listener;
	private int m_RefreshInterval; // seconds, 0 turns automatic refresh off
	/**
	 * True from the start of a fetch until its result reaches received(), so two fetches never run
	 * at once.
	 */
	private boolean m_Fetching;

	public TorrozaAdView(String position, Context context) {
		super(context);
		m_Position = position;
		// s_Context is static, so each new view replaces the context for every reader of it.
		TorrozaContext.s_Context = context;
		m_Proxy.nudgeAdFetcher();
	}

	public void setRefreshInterval(int seconds) {
		m_RefreshInterval = seconds;
	}

	public void setListener(TorrozaListener listener) {
		m_Listener = listener;
	}

	private static String metaData(Context context, String name) throws Exception {
		Bundle metaData = context.getPackageManager().getApplicationInfo(
				context.getPackageName(), PackageManager.GET_META_DATA).metaData;
		// Gives null when the app declares no meta-data; a null TORROZA_DCN then makes
		// URLEncoder.encode throw, and fetch() catches that as a failed fetch.
		return metaData == null ? null : metaData.getString(name);
	}

	/**
	 * @return the ad's HTML, or <code>null</code> if the fetch failed
	 */
	private String fetch() {
		try {
			String url = metaData(getContext(), "TORROZA_MEDIATION_URL") + "?dcn="
					+ URLEncoder.encode(metaData(getContext(), "TORROZA_DCN"), "UTF-8")
					+ "&position=" + URLEncoder.encode(m_Position, "UTF-8");
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			try {
				// Any status other than 200 counts as a failed fetch and returns null without
				// reading the body.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
				return out.toString("UTF-8");
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			TorrozaLog.w(m_Position, "Ad fetch: " + e.toString());
			return null;
		}
	}

	private void received(String html) {
		// Cleared first so that the scheduled refresh, or a nudge from a listener callback, can
		// start a new fetch.
		m_Fetching = false;
		OrmmaAd ad = new OrmmaAd(m_Proxy, null);
		ad.setTorrozaAdView(this);
		ad.setTorrozaListener(m_Listener);
		// Only a prepare result of 1 shows the ad; any other value goes to the listener's failure
		// callback.
		if (ad.prepare(html) == 1) {
			m_Proxy.showAd(ad);
		} else {
			m_Proxy.failed();
		}
		// The next fetch follows every result, success or failure: with an interval of 30 it is
		// nudged 30000 ms after this point. When the interval is 0, each fetch is the last one.
		if (m_RefreshInterval > 0) {
			m_Handler.postDelayed(new Runnable() {
				public void run() {
					m_Proxy.nudgeAdFetcher();
				}
			}, m_RefreshInterval * 1000L);
		}
	}

	/**
	 * The TorrozaContext that stands for this view.
	 */
	private class Proxy extends TorrozaContext {
		@Override
		public void SDKAdVisible(boolean event) {
		}

		@Override
		public String getPosition() {
			return m_Position;
		}

		@Override
		public void failed() {
			if (m_Listener != null) {
				m_Listener.onFailedToReceiveAd(TorrozaAdView.this);
			}
		}

		@Override
		public void nudgeAdFetcher() {
			// A nudge that comes while a fetch is running is dropped, not queued.
			if (!readyForAdFetch()) {
				return;
			}
			m_Fetching = true;
			new Thread() {
				@Override
				public void run() {
					final String html = fetch();
					// Posted to the main looper so that received() and the views it changes run on
					// the UI thread.
					m_Handler.post(new Runnable() {
						public void run() {
							received(html);
						}
					});
				}
			}.start();
		}

		@Override
		public boolean readyForAdFetch() {
			return !m_Fetching;
		}

		@Override
		public boolean visible() {
			return getVisibility() == View.VISIBLE;
		}

		@Override
		public boolean mm4rmExpanded(Ad ad) {
			return false;
		}

		@Override
		public void mm4rmRestored(Ad ad) {
		}

		@Override
		public boolean showAd(Ad ad) {
			removeAllViews();
			addView(ad.getLayout(getActivity()));
			if (m_Listener != null) {
				m_Listener.onReceiveAd(TorrozaAdView.this);
			}
			return true;
		}

		@Override
		public View getView() {
			return TorrozaAdView.this;
		}

		@Override
		public Activity getActivity() {
			// Requires that the view was built with an Activity context; any other context fails
			// this cast.
			return (Activity) getContext();
		}

		@Override
		public InterstitialLayout interstitialLayout() {
			return null;
		}
	}
}
