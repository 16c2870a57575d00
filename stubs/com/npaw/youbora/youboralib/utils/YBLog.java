// Stand-in for the Youbora (NPAW) library's log: messages up to the debug level go to android.util.Log.
package com.npaw.youbora.youboralib.utils;

import android.util.Log;

public class YBLog {
    public static final int ERROR = 1;
    public static final int NOTICE = 3;

    private static int debugLevel = NOTICE;

    public static void setDebugLevel(int level) {
        debugLevel = level;
    }

    public static void log(int level, String message) {
        if (level <= debugLevel) {
            Log.println(level <= ERROR ? Log.ERROR : Log.INFO, "Youbora", message);
        }
    }
}
