/*
 * Turns UTF-8 JSON response bytes into ad beans for banners, icon groups, app lists, or a combined
 * ad plus app list. Each public decode method logs the raw text and parses it. A resultCode of "0"
 * counts as success, and a missing resultCode defaults to "-1", which counts as failure. On
 * success the method stores its result in one of three fields and returns true; the getters then
 * read those fields, so a caller decodes first and reads after. Any exception while parsing is
 * caught and logged, and the method returns false; the fields are not cleared on failure.
 */
package net.prinevan.ad.decode;

import java.util.ArrayList;

import net.prinevan.ad.bean.AdLayoutBean;
import net.prinevan.ad.bean.AdOrAppsBean;
import net.prinevan.ad.bean.AppBean;
import net.prinevan.ad.bean.BannerAdBean;
import net.prinevan.ad.bean.ExpandBannerAdBean;
import net.prinevan.ad.bean.IconTextAdBean;
import net.prinevan.ad.constant.AdLayoutConstant;
import net.prinevan.ad.manager.AdManager;
import net.prinevan.ad.util.AdLayoutLog;
import net.prinevan.ad.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json字符串解析
 */
public class HouseAdDecoder {

	/**
	 * Shared by every decode method and overwritten on each call, so it only describes the most
	 * recent decode.
	 */
	boolean success = false;
	/**
	 * Written by decodeData, decodeBanner and decodeIcon alike, so it holds whichever of them last
	 * succeeded; returned by getMenueAd.
	 */
	private AdLayoutBean menueAd;
	
	 /**
	  * Filled by decodeApps(byte[]); it is null until then, and also null when recomApps is an
	  * empty array.
	  */
	 private ArrayList<AppBean> mAppBeans = null;
	 /**
	  * Built by decodeAd_Apps and returned by getAdOrAppsBean.
	  */
	 private AdOrAppsBean mAdOrAppsBean = null;

	 
	/**
	 * 詳細廣告網頁
	 * @param data
	 * @return
	 */
	public boolean decodeData(byte[] data) {
		String jsonStr = "";
		JSONObject adLayoutJSON = null;
		try {
			// UnsupportedEncodingException and JSONException from these steps land in the catch
			// below, which turns them into a false return.
			jsonStr = new String(data, "UTF-8");
			Logger.getLogger().i(jsonStr);
			adLayoutJSON = new JSONObject(jsonStr);
			if (adLayoutJSON.has("version")) {
				adLayoutJSON.getString("version"); // 获取版本信息
			}

			// Defaulting to "-1" makes a body without resultCode fall into the failure branch.
			String resultcode = "-1";
			if (adLayoutJSON.has("resultCode")) {
				resultcode = adLayoutJSON.getString("resultCode"); // 获取resultcode
			}
			// advertisingId, advertisingType, href, iconUrl and planId are required, because
			// getString throws when a key is absent; packageName alone is optional and falls back
			// to "".
			if (resultcode.equals("0")) {

				String advertisingId = adLayoutJSON.getString("advertisingId"); // 获取广告ID
				String advertisingType = adLayoutJSON.getString("advertisingType"); // 获取广告Type
				String href = adLayoutJSON.getString("href"); // 获取網址
				String packageName = "";
				if (adLayoutJSON.has("packageName")) {
					packageName = adLayoutJSON.getString("packageName"); // 获取包名
				}
				String iconUrl = adLayoutJSON.getString("iconUrl"); // 获取ICON的url
				String planId = adLayoutJSON.getString("planId");
				// Type "1" needs an adText key and builds an IconTextAdBean; type "2" builds a
				// BannerAdBean without text; any other type logs and returns false, leaving
				// menueAd as it was.
				if (advertisingType.equals("1")) {// 巴纳带ICON
					String adText = adLayoutJSON.getString("adText");		// 广告文字
					menueAd = new IconTextAdBean(advertisingId, planId, iconUrl, adText, href, packageName);
				} else if (advertisingType.equals("2")) {                    // 纯巴纳
					menueAd = new BannerAdBean(advertisingId, planId, iconUrl, href, packageName);
				} else { // 其余不支援类型
					AdLayoutLog.e("Failed Ad Type:" + advertisingType);
					success = false;
					return success;
				}
				 success = true;
                    
			} else {
				success = false;// 送信失败
				// The result code "-100012" calls AdManager.onDestroy() in addition to reporting
				// failure.
				if (resultcode.equals("-100012")) {
               	 AdManager.onDestroy();
               }
			}
		} catch (Exception e) {
			success = false;
			AdLayoutLog.e("AdLayout get ad failed :" + e.toString());
		}
		return success;

	}
	public boolean decodeBanner(byte[] data) {
		String jsonStr = "";
		JSONObject adLayoutJSON = null;
		try {
			jsonStr = new String(data, "UTF-8");
			Logger.getLogger().i(jsonStr);
			adLayoutJSON = new JSONObject(jsonStr);
			if (adLayoutJSON.has("version")) {
				adLayoutJSON.getString("version"); // 获取版本信息
			}

			String resultcode = "-1";
			if (adLayoutJSON.has("resultCode")) {
				resultcode = adLayoutJSON.getString("resultCode"); // 获取resultcode
			}
			if (resultcode.equals("0")) {
				
				// Parsing is delegated to decodeAdInfo; if adInfo is an empty object that helper
				// returns null, so menueAd becomes null while success is still true.
				JSONObject adInfoJson = adLayoutJSON.getJSONObject("adInfo"); // 获取广告信息

				 menueAd=decodeAdInfo(adInfoJson);
                    
				 success = true;
                    
			} else {
				success = false;// 送信失败
				if (resultcode.equals("-100012")) {
               	 AdManager.onDestroy();
               }
			}
		} catch (Exception e) {
			success = false;
			AdLayoutLog.e("AdLayout get ad failed :" + e.toString());
		}
		return success;

	}
	public boolean decodeIcon(byte[] data) {
		String jsonStr = "";
		JSONObject adLayoutJSON = null;
		try {
			jsonStr = new String(data, "UTF-8");
			Logger.getLogger().i(jsonStr);
			adLayoutJSON = new JSONObject(jsonStr);
			if (adLayoutJSON.has("version")) {
				adLayoutJSON.getString("version"); // 获取版本信息
			}

			String resultcode = "-1";
			if (adLayoutJSON.has("resultCode")) {
				resultcode = adLayoutJSON.getString("resultCode"); // 获取resultcode
			}
			if (resultcode.equals("0")) {
				
				// Reads group-level data only, and iconUrl, adGroupId, adGroupName and popupType
				// are all required.
				JSONObject adGroupInfoObject = adLayoutJSON.getJSONObject("adGroupInfo"); // 获取广告组信息

				String	iconUrl = adGroupInfoObject.getString("iconUrl");
				String	planId = adGroupInfoObject.getString("adGroupId"); // 应用组ID
				String gName = adGroupInfoObject.getString("adGroupName");// 广告组name

				// popupType arrives as a string and is converted to an int, so "3" becomes
				// POPUP_APP_LIST; non-numeric text throws NumberFormatException, which is caught,
				// giving false.
				String strType = adGroupInfoObject.getString("popupType");
				  int popupType = AdLayoutConstant.PopupType.JUMP;
	                if(strType != null){
	                	popupType = Integer.parseInt(strType);
	                }
				
				// Only the group id, group name, popup type and icon URL carry data; the ad id,
				// banner type, text, both links and all four popup icons are empty strings.
				menueAd = new ExpandBannerAdBean("", planId, gName, popupType, iconUrl, "", "", "", "", "", "", "", "");
				 success = true;
                    
			} else {
				success = false;// 送信失败
				if (resultcode.equals("-100012")) {
               	 AdManager.onDestroy();
               }
			}
		} catch (Exception e) {
			success = false;
			AdLayoutLog.e("AdLayout get ad failed :" + e.toString());
		}
		return success;

	}
	
	 /**
     * app json decode
     * @param data
     * @return
     */
    public boolean decodeApps(byte[] data) {
        String jsonStr = "";
        JSONObject adLayoutJSON = null;
        try {
            jsonStr = new String(data, "UTF-8");
            Logger.getLogger().i(jsonStr);
            adLayoutJSON = new JSONObject(jsonStr);
            if (adLayoutJSON.has("version")) {
                adLayoutJSON.getString("version"); // 获取版本信息
            }

            String resultcode = "-1";
            if (adLayoutJSON.has("resultCode")) {
                resultcode = adLayoutJSON.getString("resultCode"); // 获取resultcode
            }
            
            if (resultcode.equals("0")) {
                String groupId = "";
                // The group id is optional here and defaults to ""; it is stamped onto every app
                // as its plan id.
                if (adLayoutJSON.has("adGroupId")) {
                    groupId = adLayoutJSON.getString("adGroupId");
                }
                // A missing recomApps key throws and yields false, while an empty array yields
                // success true with mAppBeans set to null.
                JSONArray array = adLayoutJSON.getJSONArray("recomApps");
                mAppBeans = decodeApps(array,groupId);
                success = true;
            } else {
                success = false;// 送信失败
                if (resultcode.equals("-100012")) {
                  	 AdManager.onDestroy();
                  }
            }
        } catch (Exception e) {
            success = false;
            AdLayoutLog.e("AdLayout get ad failed :" + e.toString());
        }
        return success;
    }
    
    
    /**
     * Builds one AppBean per array element, in array order, and returns null for a null or empty
     * array. Every element must have the five string keys and an integer isMainApp. For two
     * elements with isMainApp 1 and 0, the result is a two-item list whose first app is marked
     * top.
     */
    private ArrayList<AppBean> decodeApps(JSONArray array,String groupId) throws JSONException{
    	ArrayList<AppBean> appBeans ;
    	  if (array != null && array.length() >  0) {
              appBeans = new ArrayList<AppBean>();
              for (int i = 0;i < array.length();++i) {
                  JSONObject object  = array.getJSONObject(i);
                  AppBean appBean = new AppBean(object.getString("id"),//ID
                          object.getString("name"),//NAME
                          object.getString("iconUrl"),//ICON
                          object.getString("marketUrl"),//URL
                          object.getString("packageName"));//PackageName
                  appBean.setPlanId(groupId);
                  // getInt throws if isMainApp is absent or not numeric, which aborts the whole
                  // list; values other than 1 leave the bean's top flag untouched.
                  int top = object.getInt("isMainApp");
                  if (top == 1) {
                      appBean.setTop(true);
                  }
                  appBeans.add(appBean);
              }
          } else {
              appBeans =  null;
          }
    	  return appBeans;
    }
    
    /**
     * Returns null for a null or empty object. Otherwise adId, bannerType, link, link2, iconUrl,
     * adGroupId, adName, popupType and the four popup icon keys are all required, while adText is
     * read only when bannerType is "1" and is "" otherwise.
     */
    private ExpandBannerAdBean decodeAdInfo(JSONObject adInfoJson) throws JSONException{
    	ExpandBannerAdBean bean;

    	 if(adInfoJson != null && adInfoJson.length() > 0){
			 String advertisingId = adInfoJson.getString("adId"); // 获取广告ID
			 String advertisingType = adInfoJson.getString("bannerType"); // 获取广告Type
	          String link = adInfoJson.getString("link"); // 获取網址
	          String link2 = adInfoJson.getString("link2"); // 获取網址2
	          String iconUrl = adInfoJson.getString("iconUrl"); // 获取ICON的url
	          String groupId = adInfoJson.getString("adGroupId");
	          String adName = adInfoJson.getString("adName");
	          String adText = "";
	          if (advertisingType.equals("1")) {// 巴纳带ICON
	              adText = adInfoJson.getString("adText");		// 广告文字
	          } 
	          
	          // The popup type is parsed the same way as in decodeIcon, so "2" becomes POPUP_AD2,
	          // and a non-numeric value makes the calling decode return false.
	          String strType = adInfoJson.getString("popupType");
	          int popupType = AdLayoutConstant.PopupType.JUMP;
	          if(strType != null){
	          	popupType = Integer.parseInt(strType);
	          }
	          String popupIconH1Url = adInfoJson.getString("popupIconH1"); // 弹出层横向图标1的url
	          String popupIconV1Url = adInfoJson.getString("popupIconV1"); // 弹出层纵向图标1的url
	          String popupIconH2Url = adInfoJson.getString("popupIconH2"); // 弹出层横向图标2的url
	          String popupIconV2Url = adInfoJson.getString("popupIconV2"); // 弹出层纵向图标2的url
	          
	         
	              bean = new ExpandBannerAdBean(advertisingId, groupId, adName, popupType, iconUrl, advertisingType,
	                  adText,link,link2,
	                  popupIconH1Url,popupIconV1Url,popupIconH2Url,popupIconV2Url);
	    	   
	      } else{
	    	  bean= null;
	      }
        return bean;
    }
    
    /**
     * Unlike the other decoders it does not look at version; adGroupId, popupType, adInfo and
     * recomApps are all required.
     */
    public boolean decodeAd_Apps(byte[] data) {
        String jsonStr = "";
        JSONObject adLayoutJSON = null;
        try {
            jsonStr = new String(data, "UTF-8");
            Logger.getLogger().i(jsonStr);
            adLayoutJSON = new JSONObject(jsonStr);
          

            String resultcode = "-1";
            if (adLayoutJSON.has("resultCode")) {
                resultcode = adLayoutJSON.getString("resultCode"); // 获取resultcode
            }
            if (resultcode.equals("0")) {
                // The new bean is assigned before any required field is read, so if reading fails
                // afterwards, mAdOrAppsBean is left partly filled while the method returns false.
                mAdOrAppsBean = new AdOrAppsBean();
                
                String groupId = adLayoutJSON.getString("adGroupId");
                mAdOrAppsBean.setAdGroupId(groupId);
                
                String strType = adLayoutJSON.getString("popupType");
                int popupType = AdLayoutConstant.PopupType.JUMP;
                if(strType != null){
                	popupType = Integer.parseInt(strType);
                }
                mAdOrAppsBean.setPopupType(popupType);
                
                JSONObject adInfoJson = adLayoutJSON.getJSONObject("adInfo");
                mAdOrAppsBean.setmExpandBannerAdBean(decodeAdInfo(adInfoJson));
                JSONArray array = adLayoutJSON.getJSONArray("recomApps");
                // The same group id set on the combined bean is passed down as every recommended
                // app's plan id.
                mAdOrAppsBean.setRecomApps(decodeApps(array, groupId));
              
                success = true;
            } else {
                success = false;// 送信失败
                if (resultcode.equals("-100012")) {
                  	 AdManager.onDestroy();
                  }
            }
        } catch (Exception e) {
            success = false;
            AdLayoutLog.e("AdLayout get ad failed :" + e.toString());
        }
        return success;
    }
    
	/**
	 * 应用列表
	 * @return
	 */
	public ArrayList<AppBean> getApps() {
		// This is null until decodeApps(byte[]) has run successfully on a non-empty recomApps
		// array.
		return mAppBeans;
	}
	
	// 菜单广告
    public AdLayoutBean getMenueAd() {
        // Returns an IconTextAdBean, BannerAdBean or ExpandBannerAdBean, depending on which
        // decoder ran last.
        return menueAd;
    }
    
    public AdOrAppsBean getAdOrAppsBean() {
        // This is null until decodeAd_Apps has reached a "0" result code.
        return mAdOrAppsBean;
    }
	
}
