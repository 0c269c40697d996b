/*
 * Stand-in for the ad service (banner and interstitial ads), which can't be had here. It shows no
 * real ad: it logs what it would show, and keeps the app's own limits on interstitials.
 */
package com.telvedex.pegaladraofree.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.telvedex.pegaladraofree.app.CatchThiefApp;

public class AdManager {

	private static final String TAG = "AdManager";

	private static AdManager sInstance;

	/**
	 * Told when an interstitial has been shown and closed.
	 */
	public interface AdListener {
		void onAdClosed();
	}

	public static synchronized AdManager getInstance() {
		if (sInstance == null) {
			sInstance = new AdManager();
		}
		return sInstance;
	}

	public void setup(Context context) {
		Log.i(TAG, "setup");
	}

	public void setupInterstial(Activity activity, AdListener listener) {
		Log.i(TAG, "setupInterstial " + activity.getClass().getSimpleName());
	}

	public void showBanner(Activity activity, ViewGroup container) {
		Log.i(TAG, "showBanner " + activity.getClass().getSimpleName());
	}

	/**
	 * Shown at most once per process and once in twelve hours.
	 */
	public void showInterstial(Activity activity, AdListener listener) {
		CatchThiefApp app = (CatchThiefApp) activity.getApplication();
		if (app.getNoAdsPurchaseState() || app.isInterstialShowed() || !app.canShowAdInterstial()) {
			return;
		}
		Log.i(TAG, "showInterstial " + activity.getClass().getSimpleName());
		app.showedAd();
		app.doInterstialShowed();
		if (listener != null) {
			listener.onAdClosed();
		}
	}
}
