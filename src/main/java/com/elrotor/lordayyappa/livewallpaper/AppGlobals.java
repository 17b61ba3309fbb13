/*
 * Holds process-wide static values filled at startup by WelcomeActivity and later sent by
 * AppsLoader with its install report, plus a check for whether any network is connected.
 */
package com.elrotor.lordayyappa.livewallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class AppGlobals {
	
	public static int counter = 0;

	/**
	 * These three stay empty until WelcomeActivity.onCreate sets them, so a report sent before
	 * that would carry empty strings.
	 */
	public static String packageName = "";
	public static String appName = "";
	public static String versionName = "";

	public static Bitmap appBitmap;
	
  /**
	 * Checks whether any network is connected.
	 * 
	 * @param c context used to get the connectivity service
	 * @return true if a connected network was found
	 */

	@SuppressWarnings("deprecation")
	public static boolean isNetworkAvailable(Context c) {
		// Scans every entry from getAllNetworkInfo and returns true if any is CONNECTED. A missing
		// service, a null array or an outer exception gives false, and an error partway through
		// the loop returns what was found before it.
		try {
			ConnectivityManager cm = (ConnectivityManager) c
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm == null) {
				return false;
			} else {
				NetworkInfo[] netInfo = cm.getAllNetworkInfo();

				if (netInfo == null)
					return false;
				boolean isNetworkAvailable = false;
				try {
					for (int i = 0; i < netInfo.length; i++) {

						if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
							isNetworkAvailable = true;
						}
					}
				} catch (Exception e) {
					return isNetworkAvailable;
				}
				if (isNetworkAvailable)
					return true;
				else
					return false;
			}

		} catch (Exception e) {
			return false;
		}
	}	

}
