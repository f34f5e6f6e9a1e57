package com.taltabex.util;

import android.util.Log;

/**
 * Logging for the protocol classes: i and d write only when their debug flag is set.
 */
public class MLog {
  /**
   * Public and mutable: callers pass it as the debug flag, and a change applies from the next call
   * on.
   */
  public static boolean DEBUG = false;

  public static void i(boolean debug, String tag, String msg) {
    if (debug) Log.i(tag, msg);
  }

  public static void d(boolean debug, String tag, String msg) {
    if (debug) Log.d(tag, msg);
  }

  /**
   * Errors are always logged, whatever the debug flag.
   */
  public static void e(String tag, String msg) {
    Log.e(tag, msg);
  }
}
