/*
 * Sends a tracking request as a plain HTTP GET on a new background thread and never reads the
 * response body. The request is repeated until it answers 200 or five attempts have been made. Any
 * exception silently ends the attempts.
 */
package com.cydara.iNews.Tracking;

import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class ServerTaskManager {

    public ServerTaskManager() {

    }

    public void startTask(final String strUrl, final HashMap requestparams, final HashMap countryParams, final TVBServerTaskListener listener) {

        /**
         * Running off the main thread
         */
        Thread serverThread = new Thread() {
            public void run() {

                HttpURLConnection urlConnection = null;

                try {
                    int statusCode;
                    URL url;

                    int MAX_REDIRECT = 5;

                    // A static setting, so it applies to every HttpURLConnection in the process,
                    // not just this one.
                    HttpURLConnection.setFollowRedirects(true);
                    url = new URL(strUrl);

                    // Retry the request up to MAX_REDIRECT times until it returns 200
                    for (int redirect = 0; redirect < MAX_REDIRECT; redirect++) {
                        urlConnection = (HttpURLConnection) url.openConnection();
                        urlConnection.addRequestProperty("Content-Type", "image/gif");
                        urlConnection.setRequestMethod("GET");

                        // getResponseCode is what actually sends the request. The status is only
                        // logged and compared with 200.
                        statusCode = urlConnection.getResponseCode();
                        Log.e("******Response :: ",Integer.toString(statusCode));

                        if (statusCode == 200) {
                            break;
                        }

                    }

                } catch (Exception e) {
                    // Request failures are ignored
                } finally {
                        // Runs whether the attempts succeeded or threw, and releases the
                        // connection held from the last attempt.
                        if (urlConnection != null) {
                            urlConnection.disconnect();
                        }
                }

            }

        };
        serverThread.start();
    }
}
