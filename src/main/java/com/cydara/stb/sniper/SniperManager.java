/*
 * Reads values from a content provider and caches them in static fields. Each value is stored in
 * its own row, selected by a "type" column. The resource and config JSON objects are parsed and
 * kept in static fields. The dpid, ecid and version strings are returned directly to the caller.
 * UpdateReceiver supplies the Context on its first broadcast and reloads resource or config when
 * the broadcast names one of them. Every query goes through appContext, so no method can run
 * before that first broadcast has arrived. If a resource query fails with SQLException, a
 * handler-driven poll retries it every five seconds.
 */
package com.cydara.stb.sniper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.MalformedJsonException;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

public class SniperManager {

    /**
     * Set only by UpdateReceiver, and only the first time; later broadcasts keep the first
     * Context.
     */
    private static Context appContext;
    /**
     * Every query selects the row whose type matches a key, then reads the value from column index
     * 1 of the first row.
     */
    private final static Uri utilsUri = Uri.parse("content://com.cydara.stb.utils.provider/utils");


    /**
     * The Resource element.
     */
    private static JsonObject resourceElement;
    /**
     * The Config element.
     */
    private static JsonObject configElement;

    /**
     * The Handler.
     */
    private static Handler handler;

    /**
     * Reschedules itself 5000 ms later after every loadResource call, whether or not the load
     * succeeded. Calling removeCallbacks first drops any immediate post queued by a failing
     * loadResource, so only one delayed run is pending. If loadResource throws anything other than
     * SQLException, the catch skips rescheduling and polling stops.
     */
    private static final Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                loadResource();
                handler.removeCallbacks(this);
                handler.postDelayed(this, 5000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Load resource.
     */
    public static void loadResource() {
        try {
            // An empty result leaves resourceElement unchanged. A null cursor is skipped without
            // any error.
            Cursor cursor = appContext.getContentResolver().query(utilsUri, new String[]{"*"}, "type =? ", new String[]{"resource"}, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    String json = cursor.getString(1);
                    Reader reader = new StringReader(json);
                    JsonElement jsonElement;
                    // Parses strictly: content after the first JSON value, malformed text or bad
                    // numbers all become unchecked Gson exceptions. The SQLException catch does
                    // not handle these, so they reach the caller.
                    try {
                        JsonReader jsonReader = new JsonReader(reader);
                        jsonElement = JsonParser.parseReader(jsonReader);
                        if (!(jsonElement instanceof JsonNull) && jsonReader.peek() != JsonToken.END_DOCUMENT) {
                            throw new JsonSyntaxException("Did not consume the entire document.");
                        }
                    } catch (MalformedJsonException e) {
                        throw new JsonSyntaxException(e);
                    } catch (IOException e) {
                        throw new JsonIOException(e);
                    } catch (NumberFormatException e) {
                        throw new JsonSyntaxException(e);
                    }
                    // Throws if the stored JSON is valid but not an object, for example an array.
                    resourceElement = jsonElement.getAsJsonObject();
                    Log.d("SniperManager ", "setAllTextResult: " + resourceElement.toString());

                }
                cursor.close();

            }
            // A successful call made from outside the poll cancels any pending poll. When called
            // from pollRunnable itself, run then queues the next attempt anyway.
            if (handler != null) {
                handler.removeCallbacks(pollRunnable);
            }
        } catch (SQLException e) {
            // Starts polling. The new Handler binds to the current thread's looper, and the first
            // retry is posted to run immediately.
            e.printStackTrace();
            if (handler == null) {
                handler = new Handler();
            }
            handler.post(pollRunnable);
        }
    }

    /**
     * Load config.
     */
    public static void loadConfig() {
        try {
            // Same query and parse as loadResource but with the "config" key. A SQLException is
            // only printed and no retry is scheduled.
            Cursor cursor = appContext.getContentResolver().query(utilsUri, new String[]{"*"}, "type =? ", new String[]{"config"}, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    String json = cursor.getString(1);
                    Reader reader = new StringReader(json);
                    JsonElement jsonElement;
                    try {
                        JsonReader jsonReader = new JsonReader(reader);
                        jsonElement = JsonParser.parseReader(jsonReader);
                        if (!(jsonElement instanceof JsonNull) && jsonReader.peek() != JsonToken.END_DOCUMENT) {
                            throw new JsonSyntaxException("Did not consume the entire document.");
                        }
                    } catch (MalformedJsonException e) {
                        throw new JsonSyntaxException(e);
                    } catch (IOException e) {
                        throw new JsonIOException(e);
                    } catch (NumberFormatException e) {
                        throw new JsonSyntaxException(e);
                    }
                    configElement = jsonElement.getAsJsonObject();
                    Log.d("SniperManager ", "setTvbConfigResult: " + configElement.toString());

                }
                cursor.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Get dpid.
     * @return the dpid
     */
    public static String getDpid() {
        // Returns "" when the cursor is null or has no rows. getEcid and getVersion follow the
        // same pattern with their own keys.
        Cursor cursor = appContext.getContentResolver().query(utilsUri, new String[]{"*"}, "type =? ", new String[]{"dpid"}, null);
        String value = "";
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                value = cursor.getString(1);
                Log.d("SniperManager ", "getDPIDResult: " + value.toString());
            }
            cursor.close();
        }
        return value;
    }

    /**
     * Get ecid.
     * @return the ecid
     */
    public static String getEcid() {
        Cursor cursor = appContext.getContentResolver().query(utilsUri, new String[]{"*"}, "type =? ", new String[]{"ecid"}, null);
        String value = "";
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                value = cursor.getString(1);
                Log.d("SniperManager ", "getECIDResult: " + value.toString());
            }
            cursor.close();
        }
        return value;
    }

    /**
     * Get version.
     * @return the version
     */
    public static String getVersion() {
        Cursor cursor = appContext.getContentResolver().query(utilsUri, new String[]{"*"}, "type =? ", new String[]{"version"}, null);
        String value = "";
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                value = cursor.getString(1);
                Log.d("SniperManager ", "getVersionResult: " + value.toString());
            }
            cursor.close();
        }
        return value;
    }

    /**
     * Acts only on broadcasts carrying a "dbUpdate" extra whose value is "resource" or "config".
     * Any other value is ignored.
     */
    public static class UpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Filling appContext before the load calls is required, because loadResource and
            // loadConfig query through it.
            if (appContext == null) {
                appContext = context;
            }
            Log.d("SniperManager ", "onReceiveA: " + context.getPackageName());
            if (intent != null && intent.getExtras() != null && intent.hasExtra("dbUpdate")) {
                Log.d("SniperManager ", "onReceiveB: " + intent.getStringExtra("dbUpdate") + " " + context.getPackageName());
                if (intent.getStringExtra("dbUpdate").equals("resource")) {
                    loadResource();
                } else if (intent.getStringExtra("dbUpdate").equals("config")) {
                    loadConfig();
                }
            }

        }

    }
}
