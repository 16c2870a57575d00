/*
 * Sends each beacon as an HTTP GET on its own new thread, so callers return immediately and never
 * learn the result. Before sending, it looks up the advertising ID through Google Play services.
 * The URL gets "&id=" plus the ID and "&cc=0" when the lookup succeeds, or "&id=&cc=1" when it
 * returns null. The request is tried up to five times until a 200 response, and any exception ends
 * the attempts silently.
 */
package com.cydara.mobile.tracking.manager;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * This is the abstract layer for tracking manager classes
 * 
 */
public abstract class TrackingManager {

	/**
	 * GET beacon request from a specific URL on a separate thread
	 */
	public static void getBeacon(final String url, final Context context) {
		(new Thread() {
			@Override
			public void run() {
				HttpURLConnection urlconn = null;
				try {
					// This is a static setting, so it changes redirect handling for every
					// HttpURLConnection in the process.
					HttpURLConnection.setFollowRedirects(true);

					// The ID lookup blocks, so it runs here on the background thread rather than
					// on the caller's thread.
					AdvertisingIdClient.Info id = getIdThread(context);
					URL u;
					u = new URL((id == null) ? url + "&id=&cc=1" : url + "&id=" + id.getId() + "&cc=0");
					// try up to 5 times until the server answers HTTP 200
					for (int i = 0; i < 5; i++) {
                        // Each attempt opens a fresh connection to the same URL; a non-200 code
                        // moves on to the next attempt.
                        urlconn = (HttpURLConnection) u.openConnection();
                        urlconn.addRequestProperty("Content-Type", "image/gif");
                        urlconn.setRequestMethod("GET");
                        int responseCode = urlconn.getResponseCode();
                        if (responseCode == HttpURLConnection.HTTP_OK)
                            break;
                    }

					
				} catch (Exception e) {
					
				} finally {
					if (urlconn != null) {
						urlconn.disconnect();
					}
				}
			}
		}).start();

	}

	/**
	 * Returns null when the ID cannot be read; IllegalStateException arises, for instance, when
	 * called on the main thread.
	 */
	public static AdvertisingIdClient.Info getIdThread(Context context) {
		AdvertisingIdClient.Info id;
		try {
			id = AdvertisingIdClient.getAdvertisingIdInfo(context);
		} catch (IOException e) {
			id = null;
		} catch (GooglePlayServicesRepairableException e) {
			e.printStackTrace();
			id = null;
		} catch (GooglePlayServicesNotAvailableException e) {
			id = null;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			id = null;
		}

		return id;
	}
}
