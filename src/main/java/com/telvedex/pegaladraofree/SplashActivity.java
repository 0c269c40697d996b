/*
 * Shows a splash image for one second, then opens BlockActivity and closes itself. In the donate
 * build it first compares the telephony device ID with a fixed value. If they differ it shows a
 * denied dialog whose button finishes the activity, and the timer never starts.
 */
package com.telvedex.pegaladraofree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;

import com.telvedex.pegaladraofree.app.CatchThiefApp;
import com.telvedex2.pegaladrao.R;

public class SplashActivity extends Activity {
    private static final String TAG = "[SplashActivity]";
    /**
     * Compared with TelephonyManager.getDeviceId() only when the donate flag is set.
     */
    private static final String DEVICE_IMEI_ID = "012345678901234";

    private CountDownTimer mCountDownTimer;
    private CatchThiefApp mApp;
    /**
     * Only assigned in the donate build; onBackPressed reads it only under the same flag.
     */
    private TelephonyManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);
        mApp = (CatchThiefApp) getApplication();
        findViewById(R.id.splash_background).setBackgroundResource(R.drawable.splash);
        // The donate build only runs on the registered device
        if (CatchThiefApp.DONATE_VERSION) {
            manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (!manager.getDeviceId().equals(DEVICE_IMEI_ID)) {
                createDeviceDeniedDialog();
                return;
            }
        }
        initApp();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen rebuilt within the second (on rotation) starts its own timer
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored on the splash screen, except in the donate build on a non-matching
        // device, where it closes the activity normally.
        if (CatchThiefApp.DONATE_VERSION) {
            if (!manager.getDeviceId().equals(DEVICE_IMEI_ID)) {
                super.onBackPressed();
            }
        }
    }

    private void createDeviceDeniedDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("Erro!");
        dialog.setMessage("Dispositivo incompat\ufffdvel...");

        dialog.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        dialog.create();
        dialog.show();
    }

    private void initApp() {
        // Total and tick interval are both 1000 ms, so onTick does no work and onFinish opens the
        // app after one second.
        mCountDownTimer = new CountDownTimer(1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                startApp();
            }
        };
        mCountDownTimer.start();
    }

    private void startApp() {
        // finish takes the splash off the back stack, so Back from BlockActivity does not return
        // here.
        startActivity(new Intent(this, BlockActivity.class));
        finish();
    }
}
