/*
 * Sends a heart beat for a playing video to a configured endpoint and maps the JSON reply onto
 * HeartBeatStatus. requestVideoHeartBeat runs the blocking work in heartBeat on a new thread and
 * posts the status through a shared static Handler bound to the main looper. Every failure path
 * collapses to UNKNOWN, so the listener always gets a value.
 */
package com.cydara.media.api;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Member service calls of the player. The heart beat endpoint is read from the system property
 * HEART_BEAT_URL_PROPERTY; without it no request is sent and the answer is UNKNOWN.
 */
public class MediaAPI {
    private static final String TAG = "MediaAPI";

    public static final String HEART_BEAT_URL_PROPERTY = "cydara.media.heartbeat.url";

    /**
     * In milliseconds, applied separately to connecting and to each read.
     */
    private static final int TIME_OUT = 15000;

    public enum HeartBeatStatus {
        OK, KICK_OUT, USAGE_EXCEED_LIMIT, UNKNOWN
    }

    public interface VideoHeartBeatListener {
        void onReceiveHeartBeat(HeartBeatStatus status);
    }

    /**
     * Built when the class loads and bound to the main looper, whichever thread first touches
     * MediaAPI.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Sends one heart beat off the calling thread: GET endpoint?member_token=&uuid=&interval=,
     * answered with a JSON object whose "status" names a HeartBeatStatus. The listener is called
     * on the main thread; any error or other answer gives UNKNOWN.
     */
    public static void requestVideoHeartBeat(final VideoHeartBeatListener listener, final String memberToken,
                                             final String uuid, final int interval) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final HeartBeatStatus status = heartBeat(memberToken, uuid, interval);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null listener is allowed; the request still goes out and the status is
                        // dropped.
                        if (listener != null) {
                            listener.onReceiveHeartBeat(status);
                        }
                    }
                });
            }
        }, "VideoHeartBeat").start();
    }

    private static HeartBeatStatus heartBeat(String memberToken, String uuid, int interval) {
        // The property is read on every beat, so setting it later takes effect on the next call.
        String endpoint = System.getProperty(HEART_BEAT_URL_PROPERTY);
        if (endpoint == null || endpoint.isEmpty()) {
            return HeartBeatStatus.UNKNOWN;
        }
        HttpURLConnection connection = null;
        try {
            // The values are percent-encoded by appendQueryParameter; interval 30 adds
            // interval=30.
            Uri uri = Uri.parse(endpoint).buildUpon()
                    .appendQueryParameter("member_token", memberToken)
                    .appendQueryParameter("uuid", uuid)
                    .appendQueryParameter("interval", String.valueOf(interval)).build();
            connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            connection.setConnectTimeout(TIME_OUT);
            connection.setReadTimeout(TIME_OUT);
            // A non-200 answer skips the body and gives UNKNOWN.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return HeartBeatStatus.UNKNOWN;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // Reads to end of stream in 1024-byte chunks, then decodes all bytes as UTF-8 at once,
            // so a multi-byte character split across chunks stays whole.
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            // optString gives an empty string when status is missing, which matches no value and
            // ends in UNKNOWN. A body that is not a JSON object throws and is logged.
            String status = new JSONObject(body.toString("UTF-8")).optString("status");
            for (HeartBeatStatus value : HeartBeatStatus.values()) {
                // Case is ignored, so "kick_out" and "KICK_OUT" both give KICK_OUT.
                if (value.name().equalsIgnoreCase(status)) {
                    return value;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "heart beat failed: " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return HeartBeatStatus.UNKNOWN;
    }
}
