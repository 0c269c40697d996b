/*
 * On a power-connected broadcast, posts a notification that opens LockActivity. It does so only
 * while the block status flag in the app's shared preferences is false or absent. The context from
 * onReceive is stored in mContext so that getSettings and getBlockStatus can reach the
 * preferences; both therefore need onReceive to have run first.
 */
package com.telvedex.pegaladraofree.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.telvedex.pegaladraofree.LockActivity;
import com.telvedex.pegaladraofree.app.CatchThiefApp;
import com.telvedex.pegaladraofree.util.DialogUtils;
import com.telvedex2.pegaladrao.R;

/**
 * When power is connected and the lock is not active, shows a notification
 * that opens the lock screen.
 */
public class PowerConnectionReceiver extends BroadcastReceiver {
    private static final String TAG = "PowerConnectionReceiver";
	/**
	 * Set at the start of each onReceive; getSettings dereferences it, so it must be set before
	 * getBlockStatus is called.
	 */
	private Context mContext;
	
	/**
	 * Notification id to be used for notification alerting user of charging
	 */
	private static final int NOTIFICATION_CHARGING_LOCK = 1;

	@Override
	public void onReceive(Context context, Intent intent) {
            mContext = context;
            // The action is compared first, so the preferences are only read for power-connected
            // broadcasts.
            if (intent.getAction().equals(Intent.ACTION_POWER_CONNECTED) && !getBlockStatus()) {
                Log.i(TAG, "charging: ");
                Intent notificationIntent = new Intent(context, LockActivity.class);
                DialogUtils.showNotification(mContext, notificationIntent, mContext.getString(R.string.app_name),
                        mContext.getString(R.string.notification_content_title),
                        mContext.getString(R.string.notification_content_body), NOTIFICATION_CHARGING_LOCK);
                
            }
	}
	
	private SharedPreferences getSettings() {
		return mContext.getSharedPreferences(CatchThiefApp.PREFES_CATCH_THIEF_NAME,
				Context.MODE_PRIVATE);
	}

	public boolean getBlockStatus() {
		// Defaults to false, so until the flag is stored the lock counts as inactive and the
		// notification is shown.
		return getSettings().getBoolean(CatchThiefApp.PREFERENCE_BLOCK_STATUS, false);
	}
}
