/*
 * After boot, starts LockActivity if the stored block status is true, then starts
 * PegaLadraoService when auto-init is enabled. Both flags come from the app's shared preferences,
 * which are read lazily and cached in settings. mContext is set at the top of onReceive so that
 * the helper methods can reach them.
 */
package com.telvedex.pegaladraofree.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.telvedex.pegaladraofree.LockActivity;
import com.telvedex.pegaladraofree.app.CatchThiefApp;
import com.telvedex.pegaladraofree.service.PegaLadraoService;

/**
 * start the auto init service after booting
 */
public class StartAtBootServiceReceiver extends BroadcastReceiver {
	/**
	 * Cached on first use for the life of this receiver instance. It is only ever built from
	 * mContext, so mContext must be set first.
	 */
	private SharedPreferences settings = null;

	private Context mContext = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		System.out.println("CatchThiefApp.StartAtBootServiceReceiver.onReceive()");
		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			System.out.println("StartAtBootServiceReceiver.onReceive()  2");
			// Opposite sense to the power and screen receivers: here a true block status is what
			// reopens the lock screen.
			if (getBlockStatus()) {
				System.out.println("StartAtBootServiceReceiver.onReceive() 3");
				Intent it = new Intent(context, LockActivity.class);
				it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(it);
			}
		}
		// This sits outside the boot check, so any broadcast delivered to this receiver can start
		// the service.
		if (isAutoInit()) {
			System.out.println("StartAtBootServiceReceiver.onReceive() 4");
			initAutoInitService();
		}
	}

	private void initAutoInitService() {
		Intent intent = new Intent(mContext, PegaLadraoService.class);
		mContext.startService(intent);
	}

	private SharedPreferences getSettings() {
		if (settings == null) {
			settings = mContext.getSharedPreferences(CatchThiefApp.PREFES_CATCH_THIEF_NAME, Context.MODE_PRIVATE);
		}
		return settings;
	}

	public boolean getBlockStatus() {
		// Defaults to false, so with no stored flag no lock screen is opened at boot.
		return getSettings().getBoolean(CatchThiefApp.PREFERENCE_BLOCK_STATUS, false);
	}

	public boolean isAutoInit() {
		// Defaults to true, so the service starts unless auto-init was explicitly saved as false.
		return getSettings().getBoolean(CatchThiefApp.PREFERENCE_AUTO_INIT, true);
	}
}
