/*
 * Turns connectivity broadcasts into calls on one static NetworkListener that all receiver
 * instances share. onReceive asks ConnectivityManager for the active network. A connected one
 * triggers onNetworkOn, no active network triggers onNetworkOff, and an active but unconnected
 * network triggers nothing.
 */
package com.telvedex.pegaladraofree.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 描述：网络状态变化广播。网络连接时通知监听器 onNetworkOn，无网络时通知 onNetworkOff
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {
	/**
	 * Registering replaces any earlier listener. While it is null, broadcasts are received but
	 * ignored.
	 */
	private static NetworkListener networkListener = null;

	/**
	 * 注册网络监听器
	 * 
	 * @param networkListener
	 */
	public static void registerNetworkListener(NetworkListener networkListener) {
		ConnectionChangeReceiver.networkListener = networkListener;
	}

	/**
	 * 删除网络监听器
	 */
	public static void unregisterNetworkListener() {
		ConnectionChangeReceiver.networkListener = null;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null) {
			if (activeNetInfo.isConnected()) {
				if (networkListener != null) {
					networkListener.onNetworkOn();
				}

			}
		} else {
			if (networkListener != null) {
				networkListener.onNetworkOff();
			}

		}
	}
}
