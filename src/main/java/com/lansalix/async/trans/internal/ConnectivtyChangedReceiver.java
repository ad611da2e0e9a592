/*
 * Keeps the service's network flags current. On each broadcast it checks whether Wi-Fi or mobile
 * is connected and whether Wi-Fi alone is connected, then pushes both results to the service. The
 * two static checks query ConnectivityManager fresh on each call, so they also work outside a
 * broadcast.
 */
package com.lansalix.async.trans.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Receive the network alteration.
 */
class ConnectivtyChangedReceiver extends BroadcastReceiver {
	
	private TransmissionService mTransmissionService;
	
	public ConnectivtyChangedReceiver(TransmissionService transmissionService) {
		this.mTransmissionService = transmissionService;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A null intent or context skips the update and leaves the service's flags as they were.
		if (intent == null || context == null) {
			return;
		}
		mTransmissionService.setNetworkAvailable(isNetworkAvailable(context));
		mTransmissionService.setWifiConnected(isWifiConnected(context));
	}

	/**
	 * Drops the service reference so this receiver no longer holds the service.
	 */
	void clearReference() {
		mTransmissionService = null;
	}

 	/**
	 * Whether the wifi network is connected.
	 * 
	 * @param context
	 *            The context.
	 * @return True if the wifi network is connected, otherwise false.
	 */
	public static boolean isWifiConnected(Context context) {
		boolean result = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Only the CONNECTED state counts. A connecting state, or a missing Wi-Fi info or state,
		// gives false.
		if (networkInfo != null) {
			NetworkInfo.State state = networkInfo.getState();
			if (state != null) {
				if (state == NetworkInfo.State.CONNECTED) {
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * Whether the network is avaible.
	 * 
	 * @param context The context.
	 * @return True if network connected successfully, otherwise false.
	 */
	public static boolean isNetworkAvailable(Context context) {
		boolean result = true;
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobileNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo.State wifi = null, mobile = null;
		if (wifiNetworkInfo != null) {
			wifi = wifiNetworkInfo.getState();
		}
		if (mobileNetworkInfo != null) {
			mobile = mobileNetworkInfo.getState();
		}
		// By De Morgan this is true when either Wi-Fi or mobile is CONNECTED. A type with no
		// NetworkInfo keeps a null state and counts as not connected, so if both are missing the
		// result is false.
		result = !(wifi != NetworkInfo.State.CONNECTED && mobile != NetworkInfo.State.CONNECTED);
		return result;
	}
	
}
