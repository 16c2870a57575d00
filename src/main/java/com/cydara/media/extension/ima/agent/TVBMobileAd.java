/*
 * Holds what every ad agent shares. The tablet flag is fixed in the constructor from the
 * configuration at that moment, and appName stays null until setAppName is called.
 */
package com.cydara.media.extension.ima.agent;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Base of the ad agents: keeps the context, the app name used in the referrer, and whether the
 * device is a tablet (large screen or bigger), which picks the requested video ad size.
 */
public class TVBMobileAd {

	private Context context;

	protected boolean isTablet;

	protected String appName;

	public TVBMobileAd(Context context) {
		this.context = context;
		// The mask keeps only the screen-size bits, so LARGE and XLARGE count as tablet and SMALL
		// and NORMAL do not.
		isTablet = (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public Context getContext() {
		return context;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}
}
