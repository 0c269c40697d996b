package com.telvedex.pegaladraofree.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.telvedex.pegaladraofree.app.CatchThiefApp;
import com.telvedex.pegaladraofree.broadcast.ScreenReceiver;

/**
 * The auto-start service: while it runs, turning the screen off opens the lock screen.
 * ACTION_SCREEN_OFF reaches only receivers registered in code, so it keeps one registered.
 */
public class PegaLadraoService extends Service {

	private ScreenReceiver mScreenReceiver;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mScreenReceiver = new ScreenReceiver((CatchThiefApp) getApplication());
		registerReceiver(mScreenReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mScreenReceiver);
		super.onDestroy();
	}
}
