package com.nornera.android.private_;

import android.util.Log;

/**
 * The library's debug switch.
 */
public final class hf {

  private static final String TAG = "NorneRa";

  private hf() {
  }

  /**
   * @return whether debug logging is on (setprop log.tag.NorneRa DEBUG)
   */
  public static boolean b() {
    return Log.isLoggable(TAG, Log.DEBUG);
  }
}
