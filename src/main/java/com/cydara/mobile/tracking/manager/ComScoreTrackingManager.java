/*
 * Sends page and video beacons. Page tracking starts a Census session with the customer ID and
 * publisher secret, then records that it has fired. Video tracking builds a GET URL from the
 * configured prefix, the customer ID and four caller values, and passes it to
 * TrackingManager.getBeacon. All three settings are read once from conf.properties when the class
 * loads, and a COMSCORE_URL_PREFIX system property overrides the file's prefix.
 */
package com.cydara.mobile.tracking.manager;

import android.content.Context;

import com.comscore.analytics.Census;

import java.io.IOException;
import java.util.Properties;

public class ComScoreTrackingManager extends TrackingManager {

	private static final Properties properties = new Properties();

	private static final String URL_PREFIX;
	private static final String CUSTOMER_ID;
	private static final String PUBLISHER_SECRET;
	/**
	 * Set only by pageTracking and never reset, so once true it stays true for the life of the
	 * class.
	 */
	private static boolean comScorePageTrackingFired = false;

	static {
		try {
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			// A load failure is rethrown as ExceptionInInitializerError, so the first use of this
			// class fails.
			properties.load(loader.getResourceAsStream("conf.properties"));
		} catch (IOException e) {
			throw new ExceptionInInitializerError(e);
		}
		URL_PREFIX = System.getProperty("COMSCORE_URL_PREFIX", properties.getProperty("COMSCORE_URL_PREFIX"));
		CUSTOMER_ID = properties.getProperty("COMSCORE_CUSTOMER_ID");
		PUBLISHER_SECRET = properties.getProperty("COMSCORE_PUBLISHER_SECRET");
	}

	public static boolean isComScorePageTrackingFired() {
		return comScorePageTrackingFired;
	}

	/**
	 * construct video beacon URL
	 */
	private static String constructVideoUrl(String c3, String c4, String c5, String c6) {
		StringBuilder url = new StringBuilder(URL_PREFIX);
		// Values are appended raw in the order c2 to c6; for example, c3 "x" gives the prefix
		// followed by "&c2=" plus the customer ID, then "&c3=x".
		url.append("&c2=" + CUSTOMER_ID);
		url.append("&c3=" + c3);
		url.append("&c4=" + c4);
		url.append("&c5=" + c5);
		url.append("&c6=" + c6);

		return url.toString();
	}

	/**
	 * send page beacon
	 */
	public static void pageTracking(Context context) {
		Census.getInstance().notifyStart(context, CUSTOMER_ID, PUBLISHER_SECRET);
		comScorePageTrackingFired = true;
	}

	/**
	 * send video beacon
	 */
	public static void videoTracking(Context context, String c3, String c4, String c5, String c6) {
		String url = constructVideoUrl(c3, c4, c5, c6);
		TrackingManager.getBeacon(url, context);
	}
}
