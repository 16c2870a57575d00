/*
 * Serves ad media files from a local cache keyed by URL. A lookup first checks SharedPreferences
 * for a stored path; if there is none, it downloads into files/ads and records the new path under
 * the URL. getRandomAd picks among all cached files still present on disk. Each request runs on
 * its own thread named TAG, and every outcome reaches the caller through complete or error, which
 * post to the main looper.
 */
package com.cydara.android.addownload.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Keeps downloaded copies of ad (and offline) media under the app's files dir, indexed by URL in
 * SharedPreferences "ad_download". Each call works on its own background thread; callbacks come
 * on the main thread.
 */
public class AdDownloadManager {
    private static final String TAG = "AdDownloadManager";
    private static final String PREFS = "ad_download";
    private static final String DIR = "ads";

    public enum AdError {
        NETWORK_ERROR, NO_AD_AVAILABLE, AD_FILE_DELETED, GENERAL_ERROR
    }

    public interface GetAdCallback {
        void onAdDownloadError(AdError error);

        void onAdDownloadComplete(String path);
    }

    /**
     * Created lazily by getInstance, which is synchronized so that two threads cannot each make
     * one.
     */
    private static AdDownloadManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();

    public static synchronized AdDownloadManager getInstance() {
        if (instance == null) {
            instance = new AdDownloadManager();
        }
        return instance;
    }

    /**
     * Answers the stored copy of url, downloading it first when there is none. A copy recorded
     * but gone gives AD_FILE_DELETED; an unreachable server NETWORK_ERROR; an answer other than
     * 200 NO_AD_AVAILABLE.
     */
    public void getAd(Context context, final String url, final GetAdCallback callback) {
        // Only the application context is handed to the thread, so a passed-in activity is not
        // held while the download runs.
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences prefs = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
                String path = prefs.getString(url, null);
                if (path != null) {
                    // A recorded path whose file is gone is dropped from prefs, so the next getAd
                    // for this URL downloads again.
                    if (new File(path).exists()) {
                        complete(callback, path);
                    } else {
                        prefs.edit().remove(url).apply();
                        error(callback, AdError.AD_FILE_DELETED);
                    }
                    // A URL already recorded never triggers a download in this call, even when its
                    // file was missing.
                    return;
                }
                try {
                    path = download(appContext, url);
                    // download returns null only for a status other than 200.
                    if (path == null) {
                        error(callback, AdError.NO_AD_AVAILABLE);
                    } else {
                        prefs.edit().putString(url, path).apply();
                        complete(callback, path);
                    }
                } catch (IOException e) {
                    Log.e(TAG, "download failed: " + e);
                    error(callback, AdError.NETWORK_ERROR);
                } catch (Exception e) {
                    Log.e(TAG, "download failed: " + e);
                    error(callback, AdError.GENERAL_ERROR);
                }
            }
        }, TAG).start();
    }

    /**
     * Answers any stored copy that still exists, or NO_AD_AVAILABLE.
     */
    public void getRandomAd(Context context, final GetAdCallback callback) {
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> paths = new ArrayList<String>();
                // Every value in the prefs file is treated as a path. Entries whose file no longer
                // exists are skipped here but not removed.
                for (Map.Entry<String, ?> entry : appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getAll().entrySet()) {
                    String path = String.valueOf(entry.getValue());
                    if (new File(path).exists()) {
                        paths.add(path);
                    }
                }
                if (paths.isEmpty()) {
                    error(callback, AdError.NO_AD_AVAILABLE);
                } else {
                    // nextInt(size) gives 0 to size - 1 with equal chance; with three cached
                    // files, index 0, 1 or 2.
                    complete(callback, paths.get(random.nextInt(paths.size())));
                }
            }
        }, TAG).start();
    }

    private String download(Context context, String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // getResponseCode sends the request; any status but 200 counts as no ad and writes
            // nothing.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            File dir = new File(context.getFilesDir(), DIR);
            dir.mkdirs();
            String name = Uri.parse(url).getLastPathSegment();
            // Joins the URL hash in hex with the last path segment, so a URL ending in clip.mp4
            // whose hash is 0x1a2b gives 1a2b_clip.mp4. A URL with no segment uses "ad".
            File file = new File(dir, Integer.toHexString(url.hashCode()) + "_" + (name == null ? "ad" : name));
            // Writing into a .part file and renaming only on success means the final name appears
            // only for a fully copied file.
            File part = new File(dir, file.getName() + ".part");
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                in.transferTo(out);
            } finally {
                out.close();
                in.close();
            }
            if (!part.renameTo(file)) {
                throw new IllegalStateException("cannot store " + file);
            }
            return file.getAbsolutePath();
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Posting to the main looper makes the callback run on the main thread, after the worker has
     * moved on.
     */
    private void complete(final GetAdCallback callback, final String path) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onAdDownloadComplete(path);
            }
        });
    }

    /**
     * Same hand-off as complete, so errors and results reach the caller on one thread.
     */
    private void error(final GetAdCallback callback, final AdError error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onAdDownloadError(error);
            }
        });
    }
}
