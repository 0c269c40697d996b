/*
 * Base screen for a lock that shows over the system keyguard, swallows back, menu and volume-down
 * keys, and reacts to motion broadcasts. On create it sets window flags and starts the sensor
 * service when the alarm sensibility is above zero. It also prepares a wake lock and a sound pool,
 * marks the app blocked and registers for the motion broadcast; onDestroy undoes these. Each
 * resume arms motion handling after a delay. Subclasses decide what happens on a Home press, on
 * motion and on the key sequence.
 */
package com.telvedex.pegaladraofree;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.telvedex.pegaladraofree.app.CatchThiefApp;
import com.telvedex.pegaladraofree.bo.SoundManager;
import com.telvedex.pegaladraofree.service.CatchThiefService;

@SuppressWarnings("deprecation")
public abstract class KeyguardTemplateActivity extends Activity {

  private static final String TAG = "KeyguardTemplate";
  public static final String MOTION_PHONE = "motion_phone_intent_filter";
  /**
   * Delay in milliseconds before motion broadcasts are acted on after each resume.
   */
  public static final int DEFAULT_TIME_ENABLED_SENSOR = 4000;

  private CatchThiefApp mApp;
  private PowerManager.WakeLock mShowKeyguardWakeLock;
  private boolean mSensorEnabled = false;
  private SoundManager mSoundManager;


  /** easter egg parameters **/
  private int[] easter_egg = {KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_MENU,
      KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_MENU};
  /**
   * Index of the next expected key in the sequence above; any other key resets it to 0.
   */
  private int position = 0;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // show over the keyguard and dismiss it
    Window window = getWindow();
    window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    mApp = (CatchThiefApp) getApplication();
    if (mApp.getAlarmSensibility() > 0) {
      initServiceAlarmSensibility();
    }

    // A partial wake lock keeps the CPU running but not the screen.
    mShowKeyguardWakeLock =
        ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(
            PowerManager.PARTIAL_WAKE_LOCK, TAG);
    mShowKeyguardWakeLock.setReferenceCounted(false);

    // sound manager
    mSoundManager = new SoundManager();
    mSoundManager.initSounds(this, mApp.getVolume());
    mSoundManager.loadSound(mApp.getSound());

    // Set here and cleared in onDestroy; onStop reads it to tell a Home press from an ordinary
    // stop.
    mApp.setBlockStatus(true);
    registerReceiver(mBroadcast, new IntentFilter(MOTION_PHONE));
  }

  @Override
  protected void onResume() {
    super.onResume();

    // Each resume posts another delayed enable. After a fresh create, motion is ignored for the
    // first 4000 ms. The flag is only cleared by disabledSensor.
    enabledSensor(DEFAULT_TIME_ENABLED_SENSOR);

    keyguardDismiss();
  }

  @SuppressWarnings("deprecation")
  private void keyguardDismiss() {
    // Older releases dismiss the keyguard through a KeyguardLock; newer ones rely on the window
    // flag set in onCreate.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
      KeyguardManager mKeyguardManager =
          (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
      KeyguardManager.KeyguardLock lock = mKeyguardManager.newKeyguardLock("keyguard");
      lock.disableKeyguard();
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    PowerManager pm = ((PowerManager) getSystemService(Context.POWER_SERVICE));
    // A stop counts as Home only if the screen is on, the app is blocked and the activity is not
    // finishing. Turning the screen off makes isScreenOn false, so it does not count.
    if (pm.isScreenOn() && mApp.getBlockStatus() && !isFinishing()) {
      Log.d(TAG, "Button HOME is pressed!");
      onHomePressed();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    mApp.setBlockStatus(false);
    unregisterReceiver(mBroadcast);
    // taken by a motion broadcast; not reference counted, so one release frees it
    mShowKeyguardWakeLock.release();

    mSoundManager.killPool();
  }

  @Override
  public final void onAttachedToWindow() {
    super.onAttachedToWindow();
    Log.i(TAG, "onAttachedToWindow");
  }


  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {

    boolean handled = true;

    // For MENU, MENU, VOLUME_DOWN, MENU the first three matches advance position from 0 to 3, and
    // the fourth resets it to 0 and fires the hook. A wrong key resets to 0 without being
    // rechecked as a first key, so MENU, MENU, MENU leaves position at 0.
    if (keyCode == easter_egg[position]) {
      if (position < easter_egg.length - 1) {
        Log.d(TAG, "position " + position);
        position++;
      }
      else {
        position = 0;
        onEasterEggTriggered();
      }
    }
    else
      position = 0;

    if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
        || keyCode == KeyEvent.KEYCODE_MENU) {
      // consumed so the menu and volume down buttons do nothing
    }
    else if (keyCode == KeyEvent.KEYCODE_HOME) {
      // HOME is consumed here too, so it never reaches the superclass.
      System.out.println("HOME");
    }
    else
      handled = super.onKeyDown(keyCode, event);

    return handled;
  }


  @Override
  public final void onBackPressed() {
    // disable back button
    return;
  }

  public void soundOn() {
    // Plays the sound loaded in onCreate at the volume set there.
    mSoundManager.playSound(mApp.getSound());
  }

  public void soundOff() {
    mSoundManager.killPool();
  }

  private void initServiceAlarmSensibility() {
    Intent service = new Intent(this, CatchThiefService.class);
    service.putExtra("TYPE", "SENSOR");
    startService(service);
  }

  /**
   * Acts only after the delayed flag is set: it takes the wake lock, hands off to the subclass,
   * then stops the sensor service.
   */
  BroadcastReceiver mBroadcast = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {

      if (mSensorEnabled) {
        mShowKeyguardWakeLock.acquire();
        onMotionPhone();

        Intent service = new Intent(KeyguardTemplateActivity.this, CatchThiefService.class);
        stopService(service);
      }
    }
  };

  public void disabledSensor() {
    mSensorEnabled = false;
  }

  /**
   * Each call posts its own Runnable to the calling thread's Looper, and none of them is ever
   * cancelled.
   */
  public void enabledSensor(long timeInMilis) {
    final Handler handler = new Handler();
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        mSensorEnabled = true;
      }
    }, timeInMilis);
  }

  /**
   * Acionado quando a hardware Home é pressionada.
   */
  public abstract void onHomePressed();

  /**
   * Acionado quando um movimento brusco é detectado no aparelho.
   */
  public abstract void onMotionPhone();

  /**
   * Acionado quando o easter egg é descoberto.
   */
  public abstract void onEasterEggTriggered();

}
