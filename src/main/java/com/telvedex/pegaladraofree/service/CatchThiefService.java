package com.telvedex.pegaladraofree.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.util.Log;

import com.telvedex.pegaladraofree.KeyguardTemplateActivity;
import com.telvedex.pegaladraofree.app.CatchThiefApp;

/**
 * Started by the lock screen with the extra TYPE = "SENSOR". Listens to the accelerometer and
 * broadcasts MOTION_PHONE when the magnitude of the acceleration changes between two readings by
 * more than the stored sensitivity threshold (m/s^2).
 */
public class CatchThiefService extends Service implements SensorEventListener {

	private static final String TAG = "CatchThiefService";

	private SensorManager mSensorManager;
	private boolean mListening = false;
	private float mThreshold;
	/** The previous reading's magnitude, or -1 before the first one. */
	private float mLastMagnitude = -1;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && "SENSOR".equals(intent.getStringExtra("TYPE")) && !mListening) {
			mThreshold = ((CatchThiefApp) getApplication()).getAlarmSensibility();
			mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			Sensor accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			if (accelerometer != null) {
				mListening = mSensorManager.registerListener(this, accelerometer,
						SensorManager.SENSOR_DELAY_NORMAL);
			}
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0], y = event.values[1], z = event.values[2];
		float magnitude = (float) Math.sqrt(x * x + y * y + z * z);
		if (mLastMagnitude >= 0 && Math.abs(magnitude - mLastMagnitude) > mThreshold) {
			Log.i(TAG, "motion: " + Math.abs(magnitude - mLastMagnitude));
			sendBroadcast(new Intent(KeyguardTemplateActivity.MOTION_PHONE));
		}
		mLastMagnitude = magnitude;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onDestroy() {
		if (mListening) {
			mSensorManager.unregisterListener(this);
			mListening = false;
		}
		super.onDestroy();
	}
}
