package com.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkConnection {

	private Context context;

	public NetworkConnection(Context context) {
		super();
		this.context = context;
	}

	// To check whether the connection is available for not
	public boolean isConnectionAvailable() {
		boolean isconnected = false;

		// Reading network state needs the ACCESS_NETWORK_STATE permission.
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only Wi-Fi and mobile are checked, so other network types such as Ethernet give false.
		NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobile = connMgr
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// a device may lack one of the network types
		if ((wifi != null && wifi.isConnected())
				|| (mobile != null && mobile.isConnected())) {
			isconnected = true;
		}
		return isconnected;
	}
}
