/*
 * Formats times for display. One method gives a clock time of day in the device's default time
 * zone, and the other gives a duration that shows hours only when there are any.
 */
package com.cydara.timelogmanager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Util {
    /**
     * HH:mm:ss of a wall-clock time in ms.
     */
    public static String stringForHHMMSSProgramTime(long programTime) {
        return new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date(programTime));
    }

    /**
     * [h:]mm:ss of a duration in ms.
     */
    public static String stringForTime(int timeMs) {
        // Integer division drops the ms. For example, 3725000 ms is 3725 s, which gives 1:02:05,
        // while 125000 ms gives 02:05.
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
