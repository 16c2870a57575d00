/*
 * Writes a debug-level message to the Android log under the given tag.
 */
package com.cydara.android.livead;

import android.util.Log;

public class LogUtils {
    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
