/*
 * Holds process-wide state for the app and acts as a typed front over one private
 * SharedPreferences file, opened lazily by getSettings and shared by the preference getters and
 * setters. Each setter writes one key through an editor and commits it synchronously. Each getter
 * supplies its own default when the key is absent. onCreate sets up the ad manager only when no
 * ads-removal purchase is stored. A few values (the enabled flag, the interstitial flag, the
 * typeface and the lock utils) live only in memory for the life of the process, and stored
 * counters and timestamps decide when the like dialog and interstitial ads may appear.
 */
package com.telvedex.pegaladraofree.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.telvedex.pegaladraofree.lock.LockPatternUtils;
import com.telvedex.pegaladraofree.util.AdManager;
import com.telvedex2.pegaladrao.R;

import java.io.IOException;
import java.util.GregorianCalendar;

public class CatchThiefApp extends Application
{

	/**
	 * Compared against Build.VERSION.SDK_INT in isCompatibleTarget; a device at or above this API
	 * level counts as compatible.
	 */
	public static final int FROYO = 8;

	private static final String TAG = "CatchThiefApp";

	public static final String PASSWORD_ROOT = "YOUR_ROOT_PASSWORD";

	public static final String UNLOCK_ROOT_CODE = "YOUR_UNLOCK_ROOT_CODE";

	private static final String PREFERENCE_COUNT_INIT = "count_init";

	private static final String PREFERENCE_LIKE_DIALOG = "like_dialog";

	private static final String PREFERENCE_EMAIL = "email_preference";

	public static final String PREFERENCE_BLOCK_STATUS = "block_status";

	private static final String PREFERENCE_SENSIBILITY = "sensibility";

	private static final String PREFERENCE_ALARM_DELAY = "alarm_delay";

	/**
	 * Prefix only: the current app_version string is appended, so each version has its own flag
	 * and the change dialog can show once per version.
	 */
	private static final String PREFERENCE_CHANGE_DIALOG = "change_dialog_";

	public static final String PREFERENCE_AUTO_INIT = "auto_init";

	/**
	 * Name of the private preferences file opened by getSettings; changing it would leave every
	 * value already saved in the old file unread.
	 */
	public static final String PREFES_CATCH_THIEF_NAME = "catch thief";

	public static final String PREFERENCE_PASS_HINT = "password_hint";

	public static final String PREFENCE_ADSENSE_REMOVED = "preference_adsenses_removed";

	private static final String PREFERENCE_PASS_TIP_DONT_SHOW = "tips_showed_preference";

	private static final String PREFERENCE_SENSOR_DISABLED = "sensor_disabled_preference";

	private static final String PREFERENCE_VIBRATE = "vibrate_preference";

	private static final String PREFERENCE_ALARM_VOLUME = "preference_volume";

	private static final String PREFERENCE_LIGHTS_ON = "preference_lights";

	private static final String PREFERENCE_ALARM_UNLOCK_FAILED = "preference_alarm_unlock";

	private static final String PREFERENCE_SECRET_QUESTION = "preference_secret_question";

	private static final String PREFERENCE_SECRET_ANSWER = "preference_secret_answer";

	private static final String PREFENCE_DONATE_DIALOG = "preference_donate_dialog";

	private static final String PREFERENCE_SOUND = "preference_sound";

	private static final String PREFERENCE_UNLOCK_SOUNDS = "preference_unlock_sounds";

	/**
	 * Holds epoch milliseconds of the last ad shown; showedAd writes it and canShowAdInterstial
	 * reads it.
	 */
	private static final String PREFERENCE_LAST_TIME_SHOW_ADD = "last_time_show_add";

	public static final String FLURRRY_API_KEY = "YOUR_FLURRY_API_KEY";

	/**
	 * Not final, so any code in the process can change it at runtime.
	 */
	public static boolean PRO_VERSION = true;

	public static boolean DONATE_VERSION = false;

	public static final Stores STORE = Stores.GOOGLE_PLAY;

	public static final String API_KEY = "YOUR_API_KEY";

	public static final String APPLOVIN_SDK_KEY = "YOUR_APPLOVIN_SDK_KEY";



	public static final String APPFLOOD_APP_ID = "YOUR_APPFLOOD_APP_ID";

	public static final String APPFLOOD_APP_SECRET = "YOUR_APPFLOOD_APP_SECRET";


	public static final String APP_ID = "YOUR_APP_ID";



	public static final boolean AIR_PUSH_TEST_MODE = false;

	public static enum Stores
	{
		GOOGLE_PLAY,
		AMAZON_STORE
	}

	/**
	 * Cached preferences handle, null until the first getSettings call.
	 */
	private SharedPreferences settings = null;

	private Typeface typeface = null;


	/**
	 * Kept only in memory, not persisted, so it is false again whenever the process restarts.
	 */
	private boolean mEnabledCatchThief;

	private LockPatternUtils mLockUtils = null;

	/**
	 * Also kept only in memory and lost on process restart, unlike the stored timestamp that
	 * canShowAdInterstial checks.
	 */
	private boolean interstialShowed = false;

	private AdManager.AdListener listener;

	@Override
	public void onCreate()
	{
		super.onCreate();

		// The stored purchase flag is read once per process here; if a purchase is recorded,
		// AdManager is not set up in this process.
		if (!getNoAdsPurchaseState())
		{
			AdManager.getInstance().setup(this);
		}

	}

	@Override
	public void onTerminate()
	{
		super.onTerminate();
	}

	public Typeface getTypeFace()
	{
		// Loaded once from assets and reused afterwards; createFromAsset fails at runtime if
		// Roboto-Medium.ttf is not in the assets.
		if (typeface == null)
		{
			typeface = Typeface.createFromAsset(getAssets(), "Roboto-Medium.ttf");
		}
		return typeface;
	}

	public boolean isCompatibleTarget()
	{
		if (Build.VERSION.SDK_INT >= FROYO)
		{
			System.out.println("true isCompatibleTarget: " + Build.VERSION.SDK_INT);
			return true;
		}
		System.out.println("not isCompatibleTarget" + Build.VERSION.SDK_INT);
		return false;
	}

	private SharedPreferences getSettings()
	{
		if (settings == null)
		{
			// MODE_PRIVATE limits the file to this app's own uid.
			settings = getSharedPreferences(PREFES_CATCH_THIEF_NAME, MODE_PRIVATE);
		}

		return settings;
	}

	/**
	 * Builds LockPatternUtils once with the application context. Any exception from its
	 * constructor is rethrown as a bare IOException without the cause, and the field stays null,
	 * so the next call tries again.
	 */
	public LockPatternUtils getLockUtils() throws IOException
	{
		if (mLockUtils == null)
		{
			try
			{
				mLockUtils = new LockPatternUtils(getApplicationContext());
			}
			catch (Exception e)
			{
				throw new IOException();
			}
		}

		return mLockUtils;
	}

	public String getEmail()
	{
		return getSettings().getString(PREFERENCE_EMAIL, "");
	}

	public void setEmail(String email)
	{
		SharedPreferences.Editor editor = getSettings().edit();
		editor.putString(PREFERENCE_EMAIL, email);
		editor.commit();
	}

	public void setAlarmSensibility(int sensibility)
	{
		SharedPreferences.Editor editor = getSettings().edit();

		// 0 disables the threshold; otherwise a higher progress gives a lower threshold
		if (sensibility == 0)
		{
			editor.putFloat(PREFERENCE_SENSIBILITY, 0f);
		}
		else
		{
			// Example: progress 50 stores 3 - 1 = 2.0, progress 100 stores 1.0, and progress 150
			// stores 0.0; progress above 150 gives a negative value.
			editor.putFloat(PREFERENCE_SENSIBILITY, 3f - (sensibility / 50f));
		}

		editor.commit();
	}

	public float getAlarmSensibility()
	{
		// Returns 1.5 until setAlarmSensibility has run, which is the value the setter's formula
		// gives for progress 75 (3 - 75/50).
		return getSettings().getFloat(PREFERENCE_SENSIBILITY, 1.5f);
	}

	public int getAlarmDelay()
	{
		// Returns 5 until setAlarmDelay has stored a value.
		return getSettings().getInt(PREFERENCE_ALARM_DELAY, 5);
	}

	public void setBlockStatus(boolean blockStatus)
	{
		SharedPreferences.Editor editor = getSettings().edit();
		editor.putBoolean(PREFERENCE_BLOCK_STATUS, blockStatus);
		editor.commit();
	}

	public boolean getBlockStatus()
	{
		return getSettings().getBoolean(PREFERENCE_BLOCK_STATUS, false);
	}

	public void setAlarmDelay(int alarmDelay)
	{
		SharedPreferences.Editor editor = getSettings().edit();
		editor.putInt(PREFERENCE_ALARM_DELAY, alarmDelay);
		editor.commit();
	}

	public boolean getAlreadyShowNewsChangeDialog()
	{
		// The key includes the current app_version string, so after an update that changes that
		// string this returns false again.
		return getSettings().getBoolean(PREFERENCE_CHANGE_DIALOG + getString(R.string.app_version), false);
	}

	public void alreadyShowChangeDialog()
	{
		SharedPreferences.Editor editor = getSettings().edit();
		editor.putBoolean(PREFERENCE_CHANGE_DIALOG + getString(R.string.app_version), true);
		editor.commit();
	}


	public boolean isEnabledCatchThief()
	{
		return mEnabledCatchThief;
	}

	public void setEnabledCatchThief(boolean enabledCatchThief)
	{
		mEnabledCatchThief = enabledCatchThief;
	}

	public void setAutoInitOn(boolean autoInitOn)
	{
		SharedPreferences.Editor editor = getSettings().edit();
		editor.putBoolean(PREFERENCE_AUTO_INIT, autoInitOn);
		editor.commit();
	}

	public boolean isAutoInit()
	{
		// Defaults to true, so auto init is on for a fresh install.
		return getSettings().getBoolean(PREFERENCE_AUTO_INIT, true);
	}

	/**
	 * True only when an active network exists and reports itself connected; no active network, or
	 * one that is still connecting, gives false.
	 */
	public boolean isNetworkAvaliable()
	{
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = connManager.getActiveNetworkInfo();

		if (netInfo == null || !netInfo.isConnected())
		{
			return false;
		}

		return true;
	}

	public void alreadyShowLikeDialog()
	{
		SharedPreferences.Editor editor = getSettings().edit();
		editor.putBoolean(PREFERENCE_LIKE_DIALOG, true);
		editor.commit();
	}

	public boolean isShowedLikeDialog()
	{
		return getSettings().getBoolean(PREFERENCE_LIKE_DIALOG, false);
	}

	/**
	 * Counts calls in count_init, starting from 1. Returns true once: on the call that finds the
	 * count at 3 while the dialog is not yet marked shown, and that call also marks it shown.
	 * Example: the first call reads 1 and stores 2, the second reads 2 and stores 3, and the third
	 * reads 3 and returns true without incrementing. Later calls keep incrementing and return
	 * false.
	 */
	public boolean canShowLikeDialog()
	{
		int count = getSettings().getInt(PREFERENCE_COUNT_INIT, 1);

		if (!isShowedLikeDialog() && count == 3)
		{
			alreadyShowLikeDialog();
			return true;
		}

		SharedPreferences.Editor editor = getSettings().edit();
		editor.putInt(PREFERENCE_COUNT_INIT, ++count);
		editor.commit();
		return false;
	}

	/**
	 * Shares count_init with canShowLikeDialog, so each call here also moves that method's count.
	 * Returns the incremented value: a stored 1 is returned and saved as 2.
	 */
	public int getCountInit()
	{
		int count = getSettings().getInt(PREFERENCE_COUNT_INIT, 1);

		SharedPreferences.Editor editor = getSettings().edit();
		editor.putInt(PREFERENCE_COUNT_INIT, ++count);
		editor.commit();

		return count;
	}

	public void setPasswordHint(String passwordHint)
	{
		SharedPreferences.Editor editor = getSettings().edit();
		editor.putString(PREFERENCE_PASS_HINT, passwordHint);
		editor.commit();
	}

	public String getPasswordHint()
	{
		return getSettings().getString(PREFERENCE_PASS_HINT, "");
	}

	public boolean isVibrate()
	{
		return getSettings().getBoolean(PREFERENCE_VIBRATE, false);
	}

	public void setVibrate(boolean vibrate)
	{
		SharedPreferences.Editor editor = getSettings().edit();
		editor.putBoolean(PREFERENCE_VIBRATE, vibrate);
		editor.commit();
	}

	public boolean isPassTipDontShowAnymore()
	{
		return getSettings().getBoolean(PREFERENCE_PASS_TIP_DONT_SHOW, false);
	}

	public void setPassTipDontShowAnymore(boolean dontShowAnymore)
	{
		SharedPreferences.Editor editor = getSettings().edit();
		editor.putBoolean(PREFERENCE_PASS_TIP_DONT_SHOW, dontShowAnymore);
		editor.commit();
	}

	/**
	 * Stores sensorState exactly as given under the sensor_disabled key; getMotionSensorState
	 * returns it unchanged and gives false when it is unset.
	 */
	public void setMotionSensorState(boolean sensorState)
	{
		SharedPreferences.Editor editor = getSettings().edit();
		editor.putBoolean(PREFERENCE_SENSOR_DISABLED, sensorState);
		editor.commit();
	}

	public boolean getMotionSensorState()
	{
		return getSettings().getBoolean(PREFERENCE_SENSOR_DISABLED, false);
	}

	public void setVolume(int progress)
	{
		SharedPreferences.Editor editor = getSettings().edit();
		editor.putInt(PREFERENCE_ALARM_VOLUME, progress);
		editor.commit();
	}

	public int getVolume()
	{
		// Returns 30 until setVolume has stored a value.
		return getSettings().getInt(PREFERENCE_ALARM_VOLUME, 30);
	}

	public boolean isLigthsOn()
	{
		return getSettings().getBoolean(PREFERENCE_LIGHTS_ON, true);
	}

	public void setLigths(boolean isChecked)
	{
		SharedPreferences.Editor editor = getSettings().edit();
		editor.putBoolean(PREFERENCE_LIGHTS_ON, isChecked);
		editor.commit();
	}

	public void setAlarmWhenFailedUnlock(boolean alarmUnlockFailed)
	{
		SharedPreferences.Editor editor = getSettings().edit();
		editor.putBoolean(PREFERENCE_ALARM_UNLOCK_FAILED, alarmUnlockFailed);
		editor.commit();
	}

	public boolean isAlarmWhenFailedUnlock()
	{
		// Defaults to true when nothing is stored.
		return getSettings().getBoolean(PREFERENCE_ALARM_UNLOCK_FAILED, true);
	}

	public void setSecretAnswer(String secretAnswer)
	{
		SharedPreferences.Editor editor = getSettings().edit();
		editor.putString(PREFERENCE_SECRET_ANSWER, secretAnswer);
		editor.commit();
	}

	public String getSecretAnswer()
	{
		return getSettings().getString(PREFERENCE_SECRET_ANSWER, "");
	}

	/**
	 * pos is stored as given; getSecretQuestion returns 0 until it is set.
	 */
	public void setSecretQuestion(int pos)
	{
		Log.d(TAG, "setSecretQuestion: " + pos);

		SharedPreferences.Editor editor = getSettings().edit();
		editor.putInt(PREFERENCE_SECRET_QUESTION, pos);
		editor.commit();
	}

	public int getSecretQuestion()
	{
		Log.d(TAG, "Secret Question: " + getSettings().getInt(PREFERENCE_SECRET_QUESTION, 0));
		return getSettings().getInt(PREFERENCE_SECRET_QUESTION, 0);
	}

	public void setPurchaseNoAds(boolean adsRemoved)
	{
		SharedPreferences.Editor editor = getSettings().edit();
		editor.putBoolean(PREFENCE_ADSENSE_REMOVED, adsRemoved);
		editor.commit();
	}

	/**
	 * onCreate reads this once per process, so changing it later has no effect on whether ad setup
	 * already ran in the current process.
	 */
	public boolean getNoAdsPurchaseState()
	{
		Log.d(TAG, "Secret Question: " + getSettings().getInt(PREFERENCE_SECRET_QUESTION, 0));
		return getSettings().getBoolean(PREFENCE_ADSENSE_REMOVED, false);
	}

	public void donateDialogDontShowAnymore()
	{
		SharedPreferences.Editor editor = getSettings().edit();
		editor.putBoolean(PREFENCE_DONATE_DIALOG, true);
		editor.commit();
	}

	public boolean isDonateTipDontShowAnymore()
	{
		return getSettings().getBoolean(PREFENCE_DONATE_DIALOG, false);
	}

	public String getSound()
	{
		// Returns this default file name until setSound stores another one.
		return getSettings().getString(PREFERENCE_SOUND, "police_siren_classic.wav");
	}

	public void setSound(String selectedSound)
	{
		SharedPreferences.Editor editor = getSettings().edit();
		editor.putString(PREFERENCE_SOUND, selectedSound);
		editor.commit();
	}

	public void unlockSounds()
	{
		SharedPreferences.Editor editor = getSettings().edit();
		editor.putBoolean(PREFERENCE_UNLOCK_SOUNDS, true);
		editor.commit();
	}

	public boolean isSoundsUnlocked()
	{
		return true;
	}

	public void doInterstialShowed()
	{
		interstialShowed = true;
	}

	public boolean isInterstialShowed()
	{
		return interstialShowed;
	}

	/**
	 * Returns true when no timestamp is stored yet, or when more than twelve hours (43,200,000 ms)
	 * have passed since showedAd last stored one. Example: with the last show at time t, a check
	 * at exactly t + 12 h returns false, and a check at t + 12 h + 1 ms returns true. The getLong
	 * default of currentTime applies only when the key is absent, and then contains() skips the
	 * comparison anyway.
	 */
	public boolean canShowAdInterstial()
	{
		long twelveHoursInMills = 43200000;

		boolean canShow = true;
		long currentTime = new GregorianCalendar().getTimeInMillis();
		long lastTime = getSettings().getLong(PREFERENCE_LAST_TIME_SHOW_ADD, currentTime);

		if (getSettings().contains(PREFERENCE_LAST_TIME_SHOW_ADD))
		{
			Log.d(TAG, currentTime + " " + lastTime);

			if (currentTime - lastTime > twelveHoursInMills)
			{
				canShow = true;
			}
			else
			{
				canShow = false;
			}
		}

		return canShow;
	}

	/**
	 * Records now as the last ad time; canShowAdInterstial enforces its twelve-hour gap only after
	 * this has been called.
	 */
	public void showedAd()
	{
		long currentTime = new GregorianCalendar().getTimeInMillis();
		SharedPreferences.Editor editor = getSettings().edit();
		editor.putLong(PREFERENCE_LAST_TIME_SHOW_ADD, currentTime);
		editor.commit();
	}

}
