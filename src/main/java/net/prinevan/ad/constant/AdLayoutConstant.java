package net.prinevan.ad.constant;

import java.util.ArrayList;
import java.util.List;

/**
 * 常数值
 * 
 */
public class AdLayoutConstant {
	public static final String UNDERLINE = "_";
	public static final String COOKIE_KEY_PASSWORD_KEY = "1aete2f";				// 密码key值
	public static final String PASSWORD_KEY = "BBMF_key";											// 密码key值
	public static final String MASTER_DATASOURCE_KEY = "masterDataSourceKey";	// 主库
	public static final String SLAVE_DATASOURCE_KEY = "slaveDataSourceKey";		// 从库
	/**
	 * 6 * 3600 = 21600 seconds, which is six hours.
	 */
	public static final int EXPIRED_TIME						= 6 * 3600;		// 广告信息过期时间，以秒为单位

	/** 角色类型 */
	public static class RoleType{
		public static final int DEVELOPER					= 1;	// 开发者
		public static final int ADVERTISER					= 2;	// 广告主
	}

	/** 状态：有效性 */
	public static class StatusType{
		public static final int VALIDATE			= 0;			// 有效
		public static final int INVALIDATE		= -1;		// 无效
	}

	/** 弹出层种类 */
	public static class PopupType{
		public static final int JUMP				= 0;			// 直接跳转
		public static final int POPUP_AD1		= 1;			// 1广告，跳转浏览器
		public static final int POPUP_AD2		= 2;			// 2广告，跳转浏览器
		public static final int POPUP_APP_LIST		= 3;		// 应用列表
	}
	
	/** 显示类型 */
	public static class ShowType{
		public static final int BANNER				= 0;	//广告
		public static final int ICON					= 1;	//ICON
		public static final int PUSH					= 2;	//推送
	}

	/** 对应Banner的种类*/
	public static class BannerType{
		public static final int ICON_TEXT				= 1;			//文字ICON
		public static final int ICON					= 2;			//纯ICON
		public static final int APP_FRIEND			= 3;			//应用友情链接
	}
	
	public static class SdkType{
		public static final int NONE = 0;
		public static final int CLOUD_AD = 1;//雲廣告
		public static final int ADMOB_AD = 2;//ADMOB
		public static final int YOUMI_AD = 3;//有米
		public static final int WOOBOO_AD = 4;
		public static final int ADWO_AD = 5;
		public static final int DOMOB_AD = 6;//多盟
		public static final int WIYUN_AD = 7;
		public static final int WAPS_AD = 8;
		public static final int SMARTMAD_AD = 9;
		public static final int MILLENNIAL_AD = 10;//百年广告
		public static final int MOBCLIX_AD = 11;//MOBCLIX
		public static final int MADVERTISE_AD = 12;// Madvertise
		public static final int INMOBI_AD = 13;//INMOBI
		public static final int TORROZA_AD = 14;// TORROZA
		public static final int APP_FLOOD=15;
		/**
		 * Values from 1001 upward form a separate range from 0 to 15; keep new entries distinct
		 * from both.
		 */
		public static final int MOPUB_AD = 1001;//mopub
		public static final int ADMARVEL_AD = 1002;//admarvel
		public static final int AMOAD_AD = 1003;//amoad
		public static final int ADLANTIS_AD = 1004;//adlantis
		public static final int IMOBILE_AD = 1005;// IMOBILE
		public static final int SMARTAP_AD = 1006; // スマートアプリ
		public static final int ADSTIR_AD = 1007;
	}
	
	// 广告分类
	public static class AdType{
		public static final String BG 		= "BG";		// bunner 不限次数
		public static final String BP1G 	= "BP1G";		// bunner 1/次
		public static final String BP2G 	= "BP2G";		// bunner 2/次
		
		public static final String IG 		= "IG";		// icon 不限次数
		public static final String IP1G	= "IP1G";		// icon 1/次
		public static final String IP2G	= "IP2G";		// icon 2/次
		public static final String IPLG	= "IPLG";		// icon 列表
		
		public static final String PP1G 	= "PP1G";		// 推送 1/次
		public static final String PP2G 	= "PP2G";		// 推送 2/次
		public static final String PPLG 	= "PPLG";		// 推送 列表
		
		/**
		 * Codes that getTarget suffixes. BG, IG and the push codes are absent, so their targets
		 * stay as the bare code. The list is public and mutable, so adding to it changes getTarget
		 * for every caller.
		 */
		public static final List<String> specTypeList = new ArrayList<String>();
		static{
			specTypeList.add(BP1G);
			specTypeList.add(BP2G);
			specTypeList.add(IP1G);
			specTypeList.add(IP2G);
			specTypeList.add(IPLG);
			
		}
		
		/** 截取方式 */
		public static class TruncateMode{
			public static final int START_ONLY_ONE	= 0;		// 左起取一位
			public static final int MIDDLE_TWO	= 1;			// 中间两位
		}
		
		/**
		 * 获得target
		 * @param showType
		 * @param popupType
		 * @param truncateMode
		 * @return
		 */
		public static String getTarget(int showType, int popupType, int truncateMode){
			String target = getAdType(showType, popupType);
			if(specTypeList.contains(target)){ // 取得指定类型键值
				if(truncateMode == TruncateMode.START_ONLY_ONE){
					// START_ONLY_ONE appends the first character, for example "BP1G" gives
					// "BP1G_B" and "IPLG" gives "IPLG_I".
					target = target + UNDERLINE + target.substring(0, 1); // 左起取1位 
				}else if(truncateMode == TruncateMode.MIDDLE_TWO){
					// MIDDLE_TWO appends characters 1 and 2, for example "BP2G" gives "BP2G_P2"
					// and "IPLG" gives "IPLG_PL". Every code in specTypeList has four characters,
					// so substring(1, 3) stays in range.
					target = target + UNDERLINE + target.substring(1, 3); // 中间 2位
				}
			}
			return target;
		}
		
		/**
		 * 获得类型
		 * @param showType
		 * @param popupType
		 * @return
		 */
		public static String getAdType(int showType, int popupType){
			// bunner
			if(showType == ShowType.BANNER && popupType == PopupType.JUMP){	// bunner 不限次数
				return BG;
			}else if(showType == ShowType.BANNER && popupType == PopupType.POPUP_AD1){// bunner 1/次
				return BP1G;
			}else if(showType == ShowType.BANNER && popupType == PopupType.POPUP_AD2){// bunner 2/次
				return BP2G;
			}else if(showType == ShowType.ICON && popupType == PopupType.JUMP){			// icon 不限次数
				return IG;
			}else if(showType == ShowType.ICON && popupType == PopupType.POPUP_AD1){	// icon 1/次
				return IP1G;
			}else if(showType == ShowType.ICON && popupType == PopupType.POPUP_AD2){	// icon 2/次
				return IP2G;
			}else if(showType == ShowType.ICON && popupType == PopupType.POPUP_APP_LIST){	// icon 列表
				return IPLG;
			}else if(showType == ShowType.PUSH && popupType == PopupType.POPUP_AD1){		// 推送 1/次
				return PP1G;
			}else if(showType == ShowType.PUSH && popupType == PopupType.POPUP_AD2){		// 推送 2/次
				return PP2G;
			}else if(showType == ShowType.PUSH && popupType == PopupType.POPUP_APP_LIST){	// 推送 列表
				return PPLG;
			}
			return null;
		}
	}
}
