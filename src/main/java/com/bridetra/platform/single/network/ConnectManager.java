/*
 * Works out whether the current connection should go through a WAP proxy, and if so which host and
 * port to use. The constructor first tries to read the preferred APN row from the telephony
 * content provider. If that throws SecurityException, it falls back to matching the active
 * network's extra info instead. Both paths write the shared fields useWapProxy, proxy and port,
 * which the getters expose afterwards. The static helpers keep no state. getNetworkTypeCode reruns
 * detection, so it overwrites whatever the constructor found.
 */
package com.bridetra.platform.single.network;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

public class ConnectManager
{
    /**
     * Codes that getNetworkTypeCode returns as decimal strings, so NET_TYPE is reported as "1",
     * WAP_TYPE as "2" and WIFI_TYPE as "3".
     */
    public static final int NET_TYPE = 1;
    public static final int WAP_TYPE = 2;
    public static final int WIFI_TYPE = 3;
    /**
     * Proxy hosts that both detection paths assign, always paired with WAP_PORT.
     */
    public static final String CMWAP_PROXY = "10.0.0.172";
    public static final String CTWAP_PROXY = "10.0.0.200";
    public static final String WAP_PORT = "80";
    /**
     * APN names compared against the upper-cased APN in queryApnSettings, so a stored "cmwap"
     * still matches CMWAP_APN.
     */
    public static final String CMWAP_APN = "CMWAP";
    public static final String UNIWAP_APN = "UNIWAP";
    public static final String GWAP_APN = "3GWAP";
    public static final String CTWAP_APN = "CTWAP";
    private final static String LOG_TAG = "ConnectManager";
    private final static boolean DEBUG = false;
    /**
     * apn, proxy and port stay null until a detection path fills them, so the getters can return
     * null.
     */
    private String apn;
    private String proxy;
    private String port;
    public static final Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
    /**
     * Defaults to false, and stays false when no active network is found on either path.
     */
    private boolean useWapProxy;

    public ConnectManager(final Context context)
    {
        try
        {
        	// SecurityException from the content-provider query inside this call lands in the
        	// catch below.
        	initProxyFromNetwork(context);
        }
        catch (SecurityException e)
        {
        	// Fallback that needs only ConnectivityManager data, not the telephony provider.
        	detectWapProxy(context);
        }
    }
    
    /**
     * Returns true for a connecting network as well as a connected one; returns false when there
     * is no connectivity service or no active network.
     */
    public static boolean isNetworkConnected(Context context) 
    {
        ConnectivityManager connectivity =  
        (ConnectivityManager)(context.getApplicationContext()).getSystemService(Context.CONNECTIVITY_SERVICE);  
        if (connectivity == null)
        {
            return false;
        }
        else
        {
            NetworkInfo info = connectivity.getActiveNetworkInfo();  
            if (info != null) 
            {
                return info.isConnectedOrConnecting();
            }
        }
        return false;
    } 
    
    
    /**
     * Checks only the active network's type, so Wi-Fi that is up but not active reports false.
     */
    public static boolean isWifiConnected(Context context) {  
	    ConnectivityManager cm = (ConnectivityManager) context
	                              .getSystemService(Context.CONNECTIVITY_SERVICE);  
	    if (null != cm) {  
	        NetworkInfo connectedInfo = cm.getActiveNetworkInfo();  
	        return connectedInfo != null  
	                && connectedInfo.getType() == ConnectivityManager.TYPE_WIFI;  
	   } 
	   return false;  
	} 
    
    // Reports true when the active network is Wi-Fi and there is a telephony service
    public static boolean isConnectedViaWifi(Context context)
    {
    	  NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    	  if (network == null || network.getType() != ConnectivityManager.TYPE_WIFI)
    	  {
    		  return false;
    	  }

    	  TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    	  if (tm == null)
    		  return false;

    	  tm.getNetworkType();
    	  System.out.println("CONNECTED VIA WIFI");
    	  return true;
    }
    
    
    /**
     * Reads only the first row of the preferred-APN query; with no row or a null cursor, the
     * fields keep their previous values.
     */
    private void queryApnSettings(final Context context)
    {
    	 Cursor cursor = context.getContentResolver().query(PREFERRED_APN_URI, new String[]{"_id", "apn", "proxy", "port"}, null, null, null);
         if (cursor != null)
         {
             if (cursor.moveToFirst())
             {
                 int apnIndex = cursor.getColumnIndex("apn");
                 int proxyIndex = cursor.getColumnIndex("proxy");
                 int portIndex = cursor.getColumnIndex("port");
                 apn = cursor.getString(apnIndex);
                 proxy = cursor.getString(proxyIndex);
                 port = cursor.getString(portIndex);

                // A proxy set on the APN wins over the APN name. It matches only if the trimmed
                // value equals one of the two WAP hosts; the stored proxy keeps its spaces while
                // port is forced to WAP_PORT.
                if (proxy != null && proxy.length() > 0)
                {
                    if (CMWAP_PROXY.equals(proxy.trim()) || CTWAP_PROXY.equals(proxy.trim()))
                    {
                        useWapProxy = true;
                        port = WAP_PORT;
                    }
                    else
                    {
                        useWapProxy = false;
                    }
                }
                else
                {
                    // With no proxy on the row, the APN name decides. For example, apn "cmwap"
                    // becomes "CMWAP", setting proxy to CMWAP_PROXY and port to WAP_PORT. An
                    // unlisted name leaves useWapProxy unchanged.
                    if (apn == null)
                    {
                        useWapProxy = false;
                    }
                    else
                    {
                        String apnUpperCase = apn.toUpperCase();

                        if (apnUpperCase.equals(CMWAP_APN))
                        {
                            useWapProxy = true;
                            proxy = CMWAP_PROXY;
                            port = WAP_PORT;
                        }
                        else if (apnUpperCase.equals(UNIWAP_APN) || apnUpperCase.equals(GWAP_APN))
                        {
                            useWapProxy = true;
                            proxy = CMWAP_PROXY;
                            port = WAP_PORT;
                        }
                        else if (apnUpperCase.equals(CTWAP_APN))
                        {
                            useWapProxy = true;
                            proxy = CTWAP_PROXY;
                            port = WAP_PORT;
                        }
                    }
                }
            }
            cursor.close();
        }
    }
    
    /**
     * With no active network, nothing is set. On Wi-Fi the flag is cleared. Every other type, not
     * only mobile, goes on to the APN query, whose SecurityException reaches the constructor.
     */
    private void initProxyFromNetwork(final Context context)
    {
    	final ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    	
    	if(connectivityManager == null)
  		
    		return;

    	  NetworkInfo info = connectivityManager.getActiveNetworkInfo();
    	  if(info != null)
    	  {
    		  String networktype  = info.getTypeName();
    		  // The type name is lower-cased before comparing, so "WIFI" and "wifi" both skip the
    		  // APN lookup.
    		  if("wifi".equals(networktype.toLowerCase())){
    		  	useWapProxy = false;
    			return;
    		  }
    		  queryApnSettings(context);
    	  }
      
    }
    
    /**
     * Public so callers can refresh detection later. Wi-Fi clears the flag, and types other than
     * WIFI and MOBILE return without changing anything. Extra info is matched case-sensitively:
     * "cmwap" sets the proxy, while "CMWAP" has no lowercase "wap" and ends with the flag false.
     */
    public void detectWapProxy(final Context context)
    {
    	 ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
         if (connectivityManager != null)
         {
             NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
             if (ni != null)
             {
                 String typeName = ni.getTypeName();

                 if (typeName.equalsIgnoreCase("WIFI"))
                 {
                     useWapProxy = false;
                     return;
                 }
                 else if (!typeName.equalsIgnoreCase("MOBILE"))
                 {
                     return;
                 }
                 
                 String extra = ni.getExtraInfo();
                 // Extra info that contains "wap" but is none of the four names, such as "xwap",
                 // falls through to the false assignment below.
                 if (extra != null && extra.indexOf("wap") > -1)
                 {
                     if (extra.equals("cmwap"))
                     {
                         useWapProxy = true;
                         proxy = CMWAP_PROXY;
                         port = WAP_PORT;
                         return;
                     }
                     else if (extra.equals("uniwap") || extra.equals("3gwap"))
                     {
                         useWapProxy = true;
                         proxy = CMWAP_PROXY;
                         port = WAP_PORT;
                         return;
                     }
                     else if (extra.equals("ctwap"))
                     {
                         useWapProxy = true;
                         proxy = CTWAP_PROXY;
                         port = WAP_PORT;

                         return;
                     }
                 }
                 // Clears only the flag; proxy and port keep any values set earlier.
                 useWapProxy = false;
             }
         }
         return;
    }
    
    public boolean isUseWapProxy()
    {
        return useWapProxy;
    }
    
    /**
     * Meaningful only while isUseWapProxy is true; otherwise it may return null or a value left
     * over from an earlier detection.
     */
    public String getProxyHost()
    {
        return proxy;
    }
    public String getProxyPort()
    {
        return port;
    }
    
    /**
     * Wi-Fi is checked first. Otherwise detectWapProxy reruns and overwrites the instance fields.
     * For example, a mobile network with extra info "ctwap" yields "2", and "cmnet" yields "1".
     */
    public String getNetworkTypeCode(final Context context)
    {
    	if (isWifiConnected(context)) 
    	{
    		return String.valueOf(WIFI_TYPE);
    	}
    	detectWapProxy(context);
    	if (isUseWapProxy()) {
    		return String.valueOf(WAP_TYPE);
    	}
    	return String.valueOf(NET_TYPE);
    }
}
