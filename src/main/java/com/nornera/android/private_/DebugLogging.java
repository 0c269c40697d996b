package com.nornera.android.private_;

import android.util.Log;

/**
 * The library's debug switch.
 */
public final class DebugLogging {

  private static final String TAG = "NorneRa";

  private DebugLogging() {
  }

  /**
   * @return whether debug logging is on (setprop log.tag.NorneRa DEBUG)
   */
  public static boolean isEnabled() {
    return Log.isLoggable(TAG, Log.DEBUG);
  }
}
