/*
 * Static helpers that classify the current connection, either as a short string or as a
 * ConnectType value. getNetworkTypeName takes a Context from the caller. The other helpers use
 * appContext, which is captured once from SdkEnvironment, and return a default when it is null.
 * getConnectType and getConnectTypeName walk the same tree over the active network's type name and
 * extra info, and differ only in what they return.
 */
package com.bridetra.platform.single.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.telephony.TelephonyManager;
import com.bridetra.platform.single.init.SdkEnvironment;

public final class NetworkUtil {

    /**
     * Set once when the class initializes and never reassigned, so if SdkEnvironment has no
     * context at that moment, every appContext-based helper returns its default for the life of
     * the process.
     */
    private static Context appContext = SdkEnvironment.getInstance().getContext();
   
    
    /**
     * Returns "wifi", "2g", "3g", "4g" or "unknow"; a null context, a missing service or an
     * unavailable active network gives "unknow".
     */
    public static String getNetworkTypeName(Context context) {
        if (context == null) {
            return "unknow";
        }

        ConnectivityManager mgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (mgr == null) {
            return "unknow";
        }

        NetworkInfo info = mgr.getActiveNetworkInfo();

        if (info == null || !info.isAvailable()) {
            return "unknow";
        }

        // Wi-Fi is tested by its own state, so connected or connecting Wi-Fi wins over mobile.
        NetworkInfo wifiInf = mgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI); // wifi
        if (wifiInf != null) {
            State state = wifiInf.getState();
            if (state != null
                    && (state == State.CONNECTED || state == State.CONNECTING)) {
                return "wifi";
            }
        }

        NetworkInfo mobileInf = mgr
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE); // mobile
        if (mobileInf != null) {
            State state = mobileInf.getState();
            String internetType = mobileInf.getSubtypeName();
            if (state != null
                    && (state == State.CONNECTED || state == State.CONNECTING)) {

                // The generation is taken from the active network's subtype, while mobileInf only
                // supplies the state and the subtype name. For example, subtype LTE gives "4g" and
                // HSPAP gives "3g".
                switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return "2g";
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return "3g";
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return "4g";
                default:
                    // Any subtype not listed above lands here and is judged by its subtype name:
                    // "WCDMA" gives "3g", while any other name gives "unknow".
                    if (internetType.equalsIgnoreCase("TD-SCDMA") // 移动
                            || internetType.equalsIgnoreCase("WCDMA") // 联通
                            || internetType.equalsIgnoreCase("CDMA2000")) { // 电信
                        return "3g";

                    }
                    return "unknow";
                }
            }

        }

        return "unknow";
    }
   
    
    
    /**
     * True only when appContext is set and an active network exists and reports itself available.
     */
    public static boolean isNetworkAvailable() {
        if(null == appContext) {
            return false;
        }
        ConnectivityManager connectivity = (ConnectivityManager) appContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null != connectivity.getActiveNetworkInfo()
                && connectivity.getActiveNetworkInfo().isAvailable()) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Stays NONE_Connect when there is no context, no manager or no active network, or when the
     * type is neither WIFI nor MOBILE.
     */
    public static ConnectType getConnectType()
	{
    	ConnectType conType = ConnectType.NONE_Connect;
    	
        if(null == appContext) {
    	    return conType;
    	}
    	ConnectivityManager cmgr = (ConnectivityManager)appContext.
	    	getSystemService(Context.CONNECTIVITY_SERVICE);
	
	    if (cmgr != null) {
	    	NetworkInfo info = cmgr.getActiveNetworkInfo();
	    	if (info != null) {
	    		String infoType = info.getTypeName();
	    		if (infoType.equalsIgnoreCase("WIFI")) {
	    			conType = ConnectType.WIFI_Connect;
	    		} else { // 手机上网
	    			if (infoType.equalsIgnoreCase("MOBILE")) {
	    				String extra = info.getExtraInfo();
	    				// Matching is case-sensitive. Mobile extra info containing "wap" but none
	    				// of the listed names, and extra info without "wap", both give
	    				// NET_Connect; "uniwap" and "3gwap" both map to WAP_ChinaUnicom_Connect.
	    				if (extra != null && extra.indexOf("wap") > -1) {
	    					if (extra.equals("cmwap")) { // 移动
	    						conType = ConnectType.WAP_ChinaMobile_Connect;
	    					} else if (extra.equals("uniwap")
	    							|| extra.equals("3gwap")) { // 联通
	    						conType = ConnectType.WAP_ChinaUnicom_Connect;
	    					} else if (extra.equals("ctwap")) { // 电信
	    						conType = ConnectType.WAP_ChinaTelecom_Connect;
	    					} else {
	    						conType = ConnectType.NET_Connect;
	    					}
	    				} else {
	    					conType = ConnectType.NET_Connect;
	    				}
	    			}
	    		}
	    	}
	    }
	    return conType;
	}
    
    
    public enum ConnectType
	{
		/**
		 * 未连接
		 */
		NONE_Connect,
		/**
		 * 通过cmnet接入
		 */
		NET_Connect,
		/**
		 * 通过移动接入
		 */
		WAP_ChinaMobile_Connect,
		/**
		 * 通过联通接入
		 */
		WAP_ChinaUnicom_Connect,
		/**
		 * 通过电信接入
		 */
		WAP_ChinaTelecom_Connect,
		/**
		 * 通过WIFI接入
		 */
		WIFI_Connect
	}

    /**
     * Mirrors getConnectType as strings: "" stands where NONE_Connect would be returned, and
     * "3gwap" is reported as "uniwap".
     */
    public static String getConnectTypeName(){
       
        if(null == appContext) {
            return "";
        }
        ConnectivityManager cmgr = (ConnectivityManager)appContext.
                getSystemService(Context.CONNECTIVITY_SERVICE);
    
        if (cmgr != null) {
            NetworkInfo info = cmgr.getActiveNetworkInfo();
            if (info != null) {
                String infoType = info.getTypeName();
                if (infoType.equalsIgnoreCase("WIFI")) {
                    return "wifi";
                } else { // 手机上网
                    if (infoType.equalsIgnoreCase("MOBILE")) {
                        String extra = info.getExtraInfo();
                        if (extra != null && extra.indexOf("wap") > -1) {
                            if (extra.equals("cmwap")) { // 移动
                                return "cmwap";
                            } else if (extra.equals("uniwap")
                                    || extra.equals("3gwap")) { // 联通
                                return "uniwap";
                            } else if (extra.equals("ctwap")) { // 电信
                                return "ctwap";
                            } else {
                                return "net";
                            }
                        } else {
                            return "net";
                        }
                    }
                }
            }
        }
        return "";
    }
    
}
