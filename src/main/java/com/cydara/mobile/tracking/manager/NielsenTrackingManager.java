/*
 * Builds page and video beacon URLs and sends each through TrackingManager.getBeacon. Both
 * prefixes come from conf.properties at class load, and the NIELSEN_URL_PREFIX and
 * NIELSEN_URL_VIDEO_PREFIX system properties override them. Each builder appends a ci value, then
 * the caller's values, and ends with the current time in milliseconds as rnd. The ci value is
 * TVBMobileTrackingAgent.isTesting when that is non-empty, otherwise the NIELSEN_CI_PRODUCTION
 * property.
 */
package com.cydara.mobile.tracking.manager;

import android.content.Context;

import com.cydara.iNews.Tracking.TVBMobileTrackingAgent;

import java.io.IOException;
import java.util.Properties;

public class NielsenTrackingManager extends TrackingManager {
	
	private static final Properties properties = new Properties();
	
	private static final String URL_PREFIX;
	private static final String URL_VIDEO_PREFIX;
	
	static {
		try {
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			// A load failure is rethrown as ExceptionInInitializerError, so the first use of this
			// class fails.
			properties.load(loader.getResourceAsStream("conf.properties"));
		} catch (IOException e) {
			throw new ExceptionInInitializerError(e);
		}
		URL_PREFIX = System.getProperty("NIELSEN_URL_PREFIX", properties.getProperty("NIELSEN_URL_PREFIX"));
		URL_VIDEO_PREFIX = System.getProperty("NIELSEN_URL_VIDEO_PREFIX", properties.getProperty("NIELSEN_URL_VIDEO_PREFIX"));
	}
	
	/**
	 * construct program/home page URL; uses the testing ci value when one is set,
	 * otherwise the production ci value
	 */
	private static String constructUrl (Context context, String cg, String si) {
		StringBuilder url = new StringBuilder(URL_PREFIX);
		// isTesting must be non-null here, because calling equals on null throws
		// NullPointerException.
		if (TVBMobileTrackingAgent.isTesting.equals("")) {
			// The production ci value is read from the properties on every call rather than cached
			// in a field.
			url.append(properties.getProperty("NIELSEN_CI_PRODUCTION"));
		} else {
			url.append(TVBMobileTrackingAgent.isTesting);
		}
		url.append("&cg=" + cg);
		url.append("&si=" + si);
		
		// rnd is the current epoch time in milliseconds, so two calls within the same millisecond
		// produce the same URL.
		long sysdate = System.currentTimeMillis();
		url.append("&rnd=" + sysdate);
		
		return url.toString();
	}
	
	/**
	 * construct video URL; uses the testing ci value when one is set,
	 * otherwise the production ci value
	 */
	private static String constructVideoUrl (Context context, String cg, String type, String tl, int du) {
		StringBuilder url = new StringBuilder(URL_VIDEO_PREFIX);
		if (TVBMobileTrackingAgent.isTesting.equals("")) {
			url.append(properties.getProperty("NIELSEN_CI_PRODUCTION"));
		} else {
			url.append(TVBMobileTrackingAgent.isTesting);
		}
		// tl is sent as type, a dash, then tl; for example, type "abc" and tl "news" give
		// "&tl=abc-news".
		url.append("&cg=");
		url.append(cg);
		url.append("&tl=");
		url.append(type);
		url.append("-");
		url.append(tl);
		
		// du is left out only when type equals "dav0"; any other type, such as "abc" with du 30,
		// adds "&du=30".
		if (!type.equals("dav0")){
			url.append("&du=");
			url.append(du);
		}
		
		long sysdate = System.currentTimeMillis();
		url.append("&rnd=" + sysdate);
		
		return url.toString();
	}
	
	/**
	 * send program/home page beacon
	 */
	public static void pageTracking (Context context, String cg, String si) {
		TrackingManager.getBeacon(constructUrl(context, cg, si), context);
	}
	
	/**
	 * send video beacon
	 */
	public static void videoTracking (Context context, String cg, String type, String tl, int du) {
		TrackingManager.getBeacon(constructVideoUrl(context, cg, type, tl, du), context);
	}
}
