/*
 * Callbacks that ConnectionChangeReceiver invokes when the active network connects or disappears.
 */
package com.telvedex.pegaladraofree.broadcast;

/**
 * 网络状态监听接口
 */
public interface NetworkListener {

	public void onNetworkOn();

	public void onNetworkOff();

}
