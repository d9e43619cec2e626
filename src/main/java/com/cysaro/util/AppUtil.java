/*
 * Looks up the active network through the system connectivity service, returning null when the
 * context, the service or an active network is missing.
 */
package com.cysaro.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class AppUtil {

	public static NetworkInfo getActiveNetwork(Context context) {
		NetworkInfo mNetworkInfo = null;
		if (context != null) {
			ConnectivityManager mConnMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (mConnMgr != null) {
				mNetworkInfo = mConnMgr.getActiveNetworkInfo();
			}
		}
		return mNetworkInfo;
	}

}
