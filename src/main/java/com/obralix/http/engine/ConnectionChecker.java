/*
 * Answers whether the device is online by asking the ConnectivityManager given at construction for
 * its active network.
 */
package com.obralix.http.engine;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionChecker {
	/**
	 * Set once in the constructor; a null manager makes isOnline throw NullPointerException.
	 */
	private ConnectivityManager connectivityManager;

	public ConnectionChecker(Context context, ConnectivityManager connectivityManager,
			Activity activity) {
		this.connectivityManager = connectivityManager;
	}

	/**
	 * True only when there is an active network and it is connected.
	 */
	public boolean isOnline() {
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}
}
