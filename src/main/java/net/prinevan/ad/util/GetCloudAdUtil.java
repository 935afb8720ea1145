/*
 * Sends a JSON ad request by HTTP POST on a new background thread, decodes the response according
 * to the interface type, fetches any ad images, and reports the result through a
 * GetCloudAdInterface listener. Two request paths exist, one on HttpURLConnection and one on
 * HttpClient, and both end in decodeData. Call setInterfaceType before starting a request, because
 * decodeData reads mInterfaceType later on the worker thread. Images go through getCloudAdImage,
 * which checks the AdManager memory cache, then the CacheUtil disk cache, and only then downloads.
 * Listener callbacks run on the worker thread, not the caller's thread.
 */
package net.prinevan.ad.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;

import net.prinevan.ad.bean.AdLayoutBean;
import net.prinevan.ad.bean.AdOrAppsBean;
import net.prinevan.ad.bean.AppBean;
import net.prinevan.ad.bean.ExpandBannerAdBean;
import net.prinevan.ad.decode.HouseAdDecoder;
import net.prinevan.ad.manager.AdManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class GetCloudAdUtil {

	/**
	 * Values decodeData switches on to pick a decoder method; they run from 0 to 4, and any other
	 * value decodes nothing.
	 */
	public static final int OLD_BANNER_INTERFACE_TYPE = 0;
	public static final int EXPAND_BANNER_INTERFACE_TYPE = 1; 
	public static final int ICON_INTERFACE_TYPE = 2;
	public static final int APP_LIST_INTERFACE_TYPE = 3;
	public static final int PUSH_AD_APPLIST_INTERFACE_TYPE = 4;
	
	/**
	 * Controls whether getCloudAdImage reads from and writes to the CacheUtil disk cache.
	 */
	private boolean canWriteSDCard = false;

	
	/**
	 * The decode helpers report through this field rather than through a method parameter, so
	 * results go to whichever listener the most recent request call stored.
	 */
	private GetCloudAdInterface getCloudAdInterface;
	
	/**
	 * Left unset, it stays 0, which selects OLD_BANNER_INTERFACE_TYPE.
	 */
	private int mInterfaceType ;
	
	
	
	/**
	 * The disk cache is allowed when the context has WRITE_EXTERNAL_STORAGE, and also when the
	 * context is null, since no permission check can run then.
	 */
	public GetCloudAdUtil(Context context){

		if(context != null){
			canWriteSDCard = CheckPermission.checkPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}else{
			canWriteSDCard = true;
		}
	}
	
	

	/**
	 * Stored without validation; decodeData reads it when the response arrives, so a change made
	 * before then affects a request already in flight.
	 */
	public void setInterfaceType(int interfaceType) {
		
		this.mInterfaceType = interfaceType;
		
	}



	// POSTs the json request via HttpURLConnection and decodes the response on a background thread
	public void getAdLayoutCloudAdByURLConnection(GetCloudAdInterface getCloudAdInterface,String httpUrl,String json){
		
		Logger.getLogger().i("httpUrl: " + httpUrl);
		Logger.getLogger().i("json: " + json);
		
		this.getCloudAdInterface = getCloudAdInterface;
		

		// The request and decoding, including every image download, block this thread rather than
		// the caller's.
		new Thread() {
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = createHttpURLConnection(httpUrl);
					conn.setRequestMethod("POST");
					conn.setDoInput(true);
					conn.setDoOutput(true);
					conn.setRequestProperty("content-type", "application/json;charset=utf-8");
					
					conn.connect();
					byte[] sendData = json.getBytes("UTF-8");
					// An empty json string writes no request body, and the POST is still sent.
					if (sendData != null && sendData.length > 0) {
					OutputStream outputstream = conn.getOutputStream();
					outputstream.write(sendData, 0, sendData.length);
					outputstream.close();
					}

					int responseCode = conn.getResponseCode();

					Logger.getLogger().i("responseCode: " + responseCode);
					// Only status 200 is decoded; every other code gives one failure callback with
					// the code in its message.
					if (responseCode == HttpURLConnection.HTTP_OK) {

						InputStream in = conn.getInputStream();
						ByteArrayOutputStream baos = new ByteArrayOutputStream();

						byte[] buffer = new byte[512];
						int len;

						// Reads until read returns -1 and buffers the whole body in memory before
						// decoding.
						do {
							len = in.read(buffer);
							if (len > 0) {
								baos.write(buffer, 0, len);
							}
						} while (len != -1);

					    byte[] arrayData = baos.toByteArray();

						// Decoding runs before the streams are closed. An exception thrown here
						// skips the close calls and goes to the failure callback instead; the
						// connection is still disconnected in the finally block.
						decodeData(arrayData);
						
						
						baos.close();
						in.close();
						conn.disconnect();
					} else {
						conn.disconnect();

						if (getCloudAdInterface != null) {
							getCloudAdInterface.onFailedToReceiveAd(new Exception("Get cloud ad exception. ResponseCode :" + responseCode));
						}
					}
				} catch (Exception e) {

					// Catches connection and write errors, a null url or json, and exceptions
					// thrown while decoding.
					if (getCloudAdInterface != null) {
						getCloudAdInterface.onFailedToReceiveAd(e);
					}
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}.start();

		
	}

	
	
	// POSTs the json request via HttpClient and decodes the response on a background thread
	public void getAdLayoutCloudAd(GetCloudAdInterface getCloudAdInterface, String httpUrl, String json){
		
		this.getCloudAdInterface = getCloudAdInterface;
		
		Logger.getLogger().i("httpUrl: " + httpUrl);
		Logger.getLogger().i("json: " + json);
		
		new Thread() {
			public void run() {
				HttpClient client = null;
				try {
					// A new client is created for every request and is shut down when it is done.
					// This path does not go through createHttpURLConnection, so the proxy-host
					// rewrite does not apply to it.
					client = new DefaultHttpClient();
					// A malformed URL makes URI throw URISyntaxException, which ends up in the
					// failure callback below.
					HttpPost request = new HttpPost(new URI(httpUrl));
					// set json header
					request.setHeader("Content-Type", "application/json");
					StringEntity entity = new StringEntity(json, "UTF-8");
					request.setEntity(entity);

					// execute request
					HttpResponse response = client.execute(request);
					int responseCode = response.getStatusLine().getStatusCode();
					// A 200 response with a null entity gives neither a success nor a failure
					// callback.
					if (responseCode == HttpStatus.SC_OK) {
						HttpEntity mEntity = response.getEntity();
						if (mEntity != null) {
							InputStream is = mEntity.getContent();
							ByteArrayOutputStream baos = new ByteArrayOutputStream();

							byte[] buffer = new byte[512];
							int len;

							do {
								len = is.read(buffer);
								if (len > 0) {
									baos.write(buffer, 0, len);
								}
							} while (len != -1);

							byte[] arrayData = baos.toByteArray();
							
							
							decodeData(arrayData);
							
							
							baos.close();
							is.close();
						}
					} else {
						if (getCloudAdInterface != null) {
							getCloudAdInterface.onFailedToReceiveAd(new Exception("Get cloud ad exception. ResponseCode :" + responseCode));
						}
					}
				} catch (Exception e) {
					
					if (getCloudAdInterface != null) {
						getCloudAdInterface.onFailedToReceiveAd(e);
					}
				} finally {
					if (client != null) {
						// Releases this request's client connections, whether it ended in success
						// or in an exception.
						client.getConnectionManager().shutdown();
					}
				}
			}
		}.start();
		
		
		
	}

	/**
	 * Sends the response bytes to the decoder for the current interface type; an unknown type
	 * produces no callback.
	 */
	private void decodeData(byte[] arrayData) {


		switch (mInterfaceType) {
		case OLD_BANNER_INTERFACE_TYPE:
			decodeCloudAd(arrayData);
			break;
		
		case EXPAND_BANNER_INTERFACE_TYPE:
			decodeBannerAd(arrayData);
			break;
			
		case ICON_INTERFACE_TYPE:
			decodeIcon(arrayData);
			break;
			
		case APP_LIST_INTERFACE_TYPE:
			decodeApps(arrayData);
			break;	
			
		case PUSH_AD_APPLIST_INTERFACE_TYPE:
			decodeAd_Apps(arrayData);
			break;
			
		
		}
		
		
	}
	
	/**
	 * An empty or null body gives no callback. After a successful decode, an icon URL is required,
	 * while the icon image itself is optional.
	 */
	private void decodeCloudAd(byte[] arrayData) {
		

		if (arrayData != null && arrayData.length > 0) {

			HouseAdDecoder adDecode = new HouseAdDecoder();
			boolean success = adDecode.decodeData(arrayData);

			if (!success) {
				if (getCloudAdInterface != null) {
					getCloudAdInterface.onFailedToReceiveAd(new Exception("Decode ad data failed"));
				}
			} else {

				// The image is fetched here on the worker thread, so the listener gets the ad only
				// after the download finishes or fails.
				AdLayoutBean houseAd = adDecode.getMenueAd();
				// get ad image
				String iconUrl = houseAd.getIconUrl();
				if (iconUrl != null) {
					byte[] imageData = getCloudAdImage(iconUrl);
					if (imageData != null) {
						houseAd.setImageData(imageData);
						
						// getCloudAdImage fills only the disk cache, so the memory cache is filled
						// here by the caller.
						AdManager.addImageCache(iconUrl, imageData);
			
						if (getCloudAdInterface != null) {
							getCloudAdInterface.onReceiveMenueAd(houseAd);
						}
					} else {

						// The image could not be fetched, but the ad is still delivered, with no
						// image data set.
						if (getCloudAdInterface != null) {
							getCloudAdInterface.onReceiveMenueAd(houseAd);
						}
					}
				} else {
					// A decoded ad with no icon URL is treated as a failure, not delivered without
					// an image.
					if (getCloudAdInterface != null) {
						getCloudAdInterface.onFailedToReceiveAd(new Exception("Cloud ad icon url is null."));
					}
				}
			}
		}
	}

	/**
	 * Decodes an expandable banner ad, then fetches up to five images: the icon and four popup
	 * icons.
	 */
	private void decodeBannerAd(byte[] arrayData) {
		
		if (arrayData != null && arrayData.length > 0) {

			HouseAdDecoder adDecode = new HouseAdDecoder();
			boolean success = adDecode.decodeBanner(arrayData);

			if (!success) {
				if (getCloudAdInterface != null) {
					getCloudAdInterface.onFailedToReceiveAd(new Exception("Decode ad data failed"));
				}
			} else {

				// The cast assumes decodeBanner left an ExpandBannerAdBean in the decoder; any
				// other type throws ClassCastException, which reaches the request's failure
				// callback.
				ExpandBannerAdBean houseAd = (ExpandBannerAdBean) adDecode.getMenueAd();
				// get ad image
				String iconUrl = houseAd.getIconUrl();
				if (iconUrl != null) {
					byte[] imageData = getCloudAdImage(iconUrl);
					if (imageData != null) {
						houseAd.setImageData(imageData);
						
						AdManager.addImageCache(iconUrl, imageData);
						
					} 
				} 
				
				// Each popup image is optional: a null URL or a failed download just leaves that
				// image field unset.
				String popupIconH1Url = houseAd.getPopupIconH1Url();
				if (popupIconH1Url != null) {
					byte[] imageData = getCloudAdImage(popupIconH1Url);
					if (imageData != null) {
						houseAd.setImageDataH1(imageData);
						
						AdManager.addImageCache(popupIconH1Url, imageData);
						
					} 
				} 
				String popupIconV1Url = houseAd.getPopupIconV1Url();
				if (popupIconV1Url != null) {
					byte[] imageData = getCloudAdImage(popupIconV1Url);
					if (imageData != null) {
						houseAd.setImageDataV1(imageData);
						
						AdManager.addImageCache(popupIconV1Url, imageData);
						
					} 
				} 
				String popupIconH2Url = houseAd.getPopupIconH2Url();
				if (popupIconH2Url != null) {
					byte[] imageData = getCloudAdImage(popupIconH2Url);
					if (imageData != null) {
						houseAd.setImageDataH2(imageData);
						
						AdManager.addImageCache(popupIconH2Url, imageData);
						
					} 
				} 
				String popupIconV2Url = houseAd.getPopupIconV2Url();
				if (popupIconV2Url != null) {
					byte[] imageData = getCloudAdImage(popupIconV2Url);
					if (imageData != null) {
						houseAd.setImageDataV2(imageData);
						
						AdManager.addImageCache(popupIconV2Url, imageData);
						
					} 
				} 
				
				// Delivered even if every image is missing, unlike decodeCloudAd, which fails when
				// the icon URL is null.
				if (getCloudAdInterface != null) {
					getCloudAdInterface.onReceiveMenueAd(houseAd);
				}
			}
		}
	}

	
	/**
	 * Follows decodeCloudAd step for step but parses with decodeIcon, so the same icon rules and
	 * callbacks apply.
	 */
	private void decodeIcon(byte[] arrayData) {
		
		if (arrayData != null && arrayData.length > 0) {

			HouseAdDecoder adDecode = new HouseAdDecoder();
			boolean success = adDecode.decodeIcon(arrayData);

			if (!success) {
				if (getCloudAdInterface != null) {
					getCloudAdInterface.onFailedToReceiveAd(new Exception("Decode ad data failed"));
				}
			} else {

				AdLayoutBean houseAd = adDecode.getMenueAd();
				// get ad image
				String iconUrl = houseAd.getIconUrl();
				if (iconUrl != null) {
					byte[] imageData = getCloudAdImage(iconUrl);
					if (imageData != null) {
						houseAd.setImageData(imageData);
						
						AdManager.addImageCache(iconUrl, imageData);
			
						if (getCloudAdInterface != null) {
							getCloudAdInterface.onReceiveMenueAd(houseAd);
						}
					} else {

						if (getCloudAdInterface != null) {
							getCloudAdInterface.onReceiveMenueAd(houseAd);
						}
					}
				} else {
					if (getCloudAdInterface != null) {
						getCloudAdInterface.onFailedToReceiveAd(new Exception("Cloud ad icon url is null."));
					}
				}
			}
		}
		
	}
	
	
	/**
	 * Decodes a list of apps and delivers it as is; no images are fetched for it.
	 */
	private void decodeApps(byte[] arrayData) {
		
		
		if (arrayData != null && arrayData.length > 0) {

			HouseAdDecoder adDecode = new HouseAdDecoder();
			boolean success = adDecode.decodeApps(arrayData);

			if (!success) {
				if (getCloudAdInterface != null) {
					getCloudAdInterface.onFailedToReceiveAd(new Exception("Decode ad data failed"));
				}
			} else {

				
				ArrayList<AppBean> houseAd = adDecode.getApps();
				
				if (getCloudAdInterface != null) {
					getCloudAdInterface.onReceiveMenueApp(houseAd);
				}
			}
		}
		
	}
	
	/**
	 * Decodes a bean that may hold an expandable banner ad; images are fetched only when the
	 * banner is present.
	 */
	private void decodeAd_Apps(byte[] arrayData) {
		
		
		if (arrayData != null && arrayData.length > 0) {

			HouseAdDecoder adDecode = new HouseAdDecoder();
			boolean success = adDecode.decodeAd_Apps(arrayData);

			if (!success) {
				if (getCloudAdInterface != null) {
					getCloudAdInterface.onFailedToReceiveAd(new Exception("Decode ad data failed"));
				}
			} else {

				
				AdOrAppsBean mAdOrAppsBean = adDecode.getAdOrAppsBean();
				
				// A null banner skips all image fetching, and the whole bean is still delivered
				// below.
				ExpandBannerAdBean houseAd = mAdOrAppsBean.getmExpandBannerAdBean();
				
				if(houseAd != null){
				// get ad image
				String iconUrl = houseAd.getIconUrl();
				if (iconUrl != null) {
					byte[] imageData = getCloudAdImage(iconUrl);
					if (imageData != null) {
						houseAd.setImageData(imageData);
						
						AdManager.addImageCache(iconUrl, imageData);
						
					} 
				} 
				
				String popupIconH1Url = houseAd.getPopupIconH1Url();
				if (popupIconH1Url != null) {
					byte[] imageData = getCloudAdImage(popupIconH1Url);
					if (imageData != null) {
						houseAd.setImageDataH1(imageData);
						
						AdManager.addImageCache(popupIconH1Url, imageData);
						
					} 
				} 
				String popupIconV1Url = houseAd.getPopupIconV1Url();
				if (popupIconV1Url != null) {
					byte[] imageData = getCloudAdImage(popupIconV1Url);
					if (imageData != null) {
						houseAd.setImageDataV1(imageData);
						
						AdManager.addImageCache(popupIconV1Url, imageData);
						
					} 
				} 
				String popupIconH2Url = houseAd.getPopupIconH2Url();
				if (popupIconH2Url != null) {
					byte[] imageData = getCloudAdImage(popupIconH2Url);
					if (imageData != null) {
						houseAd.setImageDataH2(imageData);
						
						AdManager.addImageCache(popupIconH2Url, imageData);
						
					} 
				} 
				String popupIconV2Url = houseAd.getPopupIconV2Url();
				if (popupIconV2Url != null) {
					byte[] imageData = getCloudAdImage(popupIconV2Url);
					if (imageData != null) {
						houseAd.setImageDataV2(imageData);
						
						AdManager.addImageCache(popupIconV2Url, imageData);
						
					} 
				} 
				}
				
				// Runs whether or not a banner was present, as long as decoding succeeded.
				if (getCloudAdInterface != null) {
					getCloudAdInterface.onReceivePushAdOrApp(mAdOrAppsBean);
				}
			}
		}
		
	}

	
	
	/**
	 * Runs synchronously and blocks on the network, so callers run it off the main thread. It
	 * returns null on a non-200 status or on any exception, and a cache hit returns before any
	 * disk write.
	 */
	public byte[] getCloudAdImage(String iconUrl) {
		byte[] imageData = null;
		HttpURLConnection conn = null;
		try {				
			
			//先查找缓存
			imageData = AdManager.getImageCache(iconUrl);
			if(imageData != null){
				return imageData;
			}
			//sd不可用时，不需要查找本地图片缓存
			if(canWriteSDCard){	
				//查找本地缓存
				imageData = CacheUtil.getFileDataByName(iconUrl);
				if(imageData != null){
					return imageData;
				}
			}
			
			//缓存中没有，则开始下载
			Logger.getLogger().i("get image url: " + iconUrl);

			// Goes through createHttpURLConnection, so the proxy-host rewrite applies to image
			// downloads too.
			conn = createHttpURLConnection(iconUrl);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Accept", "*/*");
			conn.setRequestProperty("Content-Type", "text/html");
			conn.connect();

			int responseCode = conn.getResponseCode();
			// A non-200 status leaves imageData null, so nothing is written to the disk cache.
			if (responseCode == HttpURLConnection.HTTP_OK) {

				InputStream in = conn.getInputStream();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				byte[] buffer = new byte[512];
				int len;

				do {
					len = in.read(buffer);
					if (len > 0) {
						baos.write(buffer, 0, len);
					}
				} while (len != -1);

				imageData = baos.toByteArray();
				baos.close();
				in.close();
				conn.disconnect();
			} else {
				conn.disconnect();
			}
		} catch (Exception e) {
			// Any failure, including a null URL, gives null and no exception to the caller.
			imageData = null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

		// Only fresh downloads reach this point, because both cache hits returned early.
		if(canWriteSDCard){	
			//缓存到本地SD卡中
			if(imageData != null && iconUrl != null){
				CacheUtil.addCache(iconUrl, imageData);
			}
		}
		
		return imageData;
	}


	// When a proxy host is required, the request goes to 10.0.0.172 and the real host is sent in X-Online-Host
	private HttpURLConnection createHttpURLConnection(String httpUrl) throws IOException {

		String destUrl = httpUrl;
		String originalHost = null;
		// Example: when the text after the scheme is h:81/p, the slash at index 4 splits off path
		// /p, the colon splits port 81 from host h, and the URL becomes AdManager.HOST_URL plus
		// :81/p, with h sent in X-Online-Host.
		if (AdManager.NEED_HOST) {
			String destUrlNoHttp = destUrl;
			// Only an http prefix is removed, matched without regard to case; the rebuilt URL
			// always uses http.
			if (destUrl.toLowerCase().startsWith("http://")) {
				destUrlNoHttp = destUrl.substring(7);
			}
			int index = destUrlNoHttp.indexOf('/');
			String path = null;
			String port = null;
			String hostAndPort = null;

			// A slash at index 0 or no slash means no path is copied, and the whole remainder is
			// taken as host and port.
			if (index > 0) {
				path = destUrlNoHttp.substring(index);
				hostAndPort = destUrlNoHttp.substring(0, index);
			} else {
				hostAndPort = destUrlNoHttp;
			}
			// With no colon, no port is appended, so the default port of the rebuilt URL applies.
			index = hostAndPort.indexOf(":");
			if (index > -1) {
				port = hostAndPort.substring(index + 1);
				originalHost = hostAndPort.substring(0, index);
			} else {
				originalHost = hostAndPort;
			}

			StringBuffer urlBuffer = new StringBuffer();
			urlBuffer.append("http://").append(AdManager.HOST_URL);
			if (port != null) {
				urlBuffer.append(":").append(port);
			}
			if (path != null) {
				urlBuffer.append(path);
			}
			destUrl = urlBuffer.toString();
		}

		// Sets a process-wide system property on every call, which stops HttpURLConnection from
		// reusing connections.
		System.setProperty("http.keepAlive", "false");
		URL url = new URL(destUrl);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // The header is added only after a rewrite; without NEED_HOST, originalHost stays null.
        if (AdManager.NEED_HOST && originalHost != null){
        	conn.setRequestProperty("X-Online-Host", originalHost);
        }
		return conn;
	}
}
