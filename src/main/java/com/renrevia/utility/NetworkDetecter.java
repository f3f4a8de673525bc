/*
 * Answers connectivity questions from ConnectivityManager, returning false whenever the manager or
 * the network info is unavailable.
 */
package com.renrevia.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkDetecter {
  
  /**
   * Scans every network the manager knows and returns true as soon as one reports CONNECTED.
   */
  public static boolean isConnected(Context context) {
    ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

    if (conn != null) {
      NetworkInfo[] info = conn.getAllNetworkInfo();

      if (info != null) {
        for (int i = 0; i < info.length; i++) {
          // Only CONNECTED counts; CONNECTING and the other states are treated as offline.
          if (info[i].getState() == NetworkInfo.State.CONNECTED) {
            return true;
          }
        }
      }
    }
    return false;
  }
  
  /**
   * Checks only the Wi-Fi network's state; isMobile below does the same for the mobile network.
   */
  public static boolean isWifi(Context context) {
	// 0: TYPE_MOBILE, 1: TYPE_WIFI
	ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	if (manager != null) {
		NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {
			return true;
		}
	}
	
	return false;
  
  }
  
  public static boolean isMobile(Context context) {
	// 0: TYPE_MOBILE, 1: TYPE_WIFI
	ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	if (manager != null) {
		NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {
			return true;
		}
	}
	
	return false;
  
  }

}
