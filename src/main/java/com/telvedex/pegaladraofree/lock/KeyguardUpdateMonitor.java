package com.telvedex.pegaladraofree.lock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;

import java.util.ArrayList;

/**
 * Watches for updates that the keyguard screens show or react to (time, battery, ringer mode and
 * phone state) and hands each one to the registered {@link InfoCallback}s.
 */
public class KeyguardUpdateMonitor {

    /** What a lock screen is told by the monitor: one method for each kind of update. */
    public interface InfoCallback {
        void onRefreshBatteryInfo(boolean showBatteryInfo, boolean pluggedIn, int batteryLevel);

        void onTimeChanged();

        void onRefreshCarrierInfo(CharSequence plmn, CharSequence spn);

        void onRingerModeChanged(int state);

        /**
         * @param newState one of TelephonyManager's EXTRA_STATE_* strings
         */
        void onPhoneStateChanged(String newState);
    }

    /** Below this level the battery is shown even when unplugged. */
    private static final int LOW_BATTERY_THRESHOLD = 20;

    private final Context mContext;
    private final ArrayList<InfoCallback> mInfoCallbacks = new ArrayList<InfoCallback>();

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            for (InfoCallback callback : new ArrayList<InfoCallback>(mInfoCallbacks)) {
                if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                    boolean pluggedIn = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
                    int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                    callback.onRefreshBatteryInfo(pluggedIn || level < LOW_BATTERY_THRESHOLD,
                            pluggedIn, level);
                } else if (AudioManager.RINGER_MODE_CHANGED_ACTION.equals(action)) {
                    callback.onRingerModeChanged(intent.getIntExtra(AudioManager.EXTRA_RINGER_MODE, -1));
                } else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
                    callback.onPhoneStateChanged(intent.getStringExtra(TelephonyManager.EXTRA_STATE));
                } else {
                    callback.onTimeChanged();
                }
            }
        }
    };

    public KeyguardUpdateMonitor(Context context) {
        mContext = context;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        mContext.registerReceiver(mReceiver, filter);
    }

    public void registerInfoCallback(InfoCallback callback) {
        if (!mInfoCallbacks.contains(callback)) {
            mInfoCallbacks.add(callback);
        }
    }

    public void removeCallback(InfoCallback observer) {
        mInfoCallbacks.remove(observer);
    }

    /**
     * Stops listening; the monitor hands on nothing after this.
     */
    public void release() {
        mContext.unregisterReceiver(mReceiver);
        mInfoCallbacks.clear();
    }
}
