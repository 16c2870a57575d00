/*
 * Static helpers for the player UI: time labels for the seek bar and programme clock, reading
 * NexPlayer tag text, device facts and rewriting a URI's query. str_uuid is created once when the
 * class loads and stays the same for the process. Number formats use Locale.US, so the digits stay
 * ASCII on every device locale.
 */
package com.cydara.media.util;

import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.provider.Settings;

import com.cydara.mediaplayer.R;
import com.lanlaza.nexplayerengine.NexID3TagText;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Static helpers of the player library: time labels, device facts and URI editing.
 */
public final class Util {

    /**
     * One id per app process, sent as the player's uuid (heart beat).
     */
    public static String str_uuid = UUID.randomUUID().toString();

    private Util() {
    }

    /**
     * Media time as "mm:ss", or "h:mm:ss" from one hour on.
     */
    public static String stringForTime(int timeMs) {
        // Negative input is clamped to 0, and integer division drops the milliseconds. Example:
        // 3725000 gives 1:02:05, while 65000 gives "01:05".
        int totalSeconds = Math.max(timeMs, 0) / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /**
     * Local wall-clock time of a programme position as "HH:mm", or null when there is no
     * programme time (0 or less).
     */
    public static String stringForProgramTime(long timeMs) {
        if (timeMs <= 0) {
            return null;
        }
        // A new formatter on each call, because SimpleDateFormat is not thread-safe; it formats in
        // the device's default time zone.
        return new SimpleDateFormat("HH:mm", Locale.US).format(new Date(timeMs));
    }

    /**
     * Local wall-clock time as "HH:mm:ss".
     */
    public static String stringForHHMMSSProgramTime(long timeMs) {
        return new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date(timeMs));
    }

    /**
     * Length of a time-shift section in whole minutes, as the seek bar's tick label.
     */
    public static String stringForSectionTime(Context context, int timeMs) {
        // Rounds down: 150000 ms gives 2 minutes.
        return context.getString(R.string.time_shift_section_time, Math.max(timeMs, 0) / 60000);
    }

    /**
     * Text of a NexPlayer tag (stream name or language), or null when there is none.
     */
    public static String getTextString(NexID3TagText text) {
        if (text == null || text.getTextData() == null) {
            return null;
        }
        // Decodes as UTF-8 whatever the tag's own encoding, and trims whitespace and control
        // padding at both ends.
        return new String(text.getTextData(), StandardCharsets.UTF_8).trim();
    }

    public static boolean isTabletDevice(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        // Uses the smallest width, so the answer does not change when the device rotates.
        return configuration.smallestScreenWidthDp >= 600;
    }

    public static String getAndroidDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The same URI with the value of the query parameter key set to newValue; the other
     * parameters keep their order and values.
     */
    public static Uri replaceUriParameter(Uri uri, String key, String newValue) {
        // Rebuilds the query from scratch in order of first appearance. A key with several values
        // is cut to a single newValue, and a key that is absent is not added. Example:
        // ?a=1&k=2&k=3&b=4 with k set to 9 gives ?a=1&k=9&b=4.
        Uri.Builder builder = uri.buildUpon().clearQuery();
        for (String name : uri.getQueryParameterNames()) {
            if (name.equals(key)) {
                builder.appendQueryParameter(key, newValue);
            } else {
                for (String value : uri.getQueryParameters(name)) {
                    builder.appendQueryParameter(name, value);
                }
            }
        }
        return builder.build();
    }
}
