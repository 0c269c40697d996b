/*
 * Starts LockActivity in a fresh task whenever the screen turns off, unless the app object reports
 * that the block is already active. The CatchThiefApp reference comes only through the
 * constructor, so it must not be null.
 */
package com.telvedex.pegaladraofree.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.telvedex.pegaladraofree.LockActivity;
import com.telvedex.pegaladraofree.app.CatchThiefApp;

public class ScreenReceiver extends BroadcastReceiver {
    public static final String TAG = "ScreenReceiver";
	private CatchThiefApp mApp = null;
    
    public ScreenReceiver(CatchThiefApp app)
    {
        mApp = app;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "onStartCommand");
        // Every other action returns before any intent is built.
        if (!intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) return;
        Intent it = new Intent(context, LockActivity.class);
        if (!mApp.getBlockStatus()) {
        	Log.d(TAG, "context.startActivity(it)");
            // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-activity context.
            // CLEAR_TASK, used together with it, clears the existing task before the activity
            // starts.
            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(it);
        }
    }
}
