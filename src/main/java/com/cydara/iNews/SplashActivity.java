/*
 * Holds no other state; agent stays null until some code assigns it.
 */
package com.cydara.iNews;

import com.cydara.iNews.Tracking.TVBMobileTrackingAgent;

/**
 * Holds the tracking agent that the Tag Manager callbacks (ContainerLoadedCallback) forward to.
 */
public class SplashActivity {
    public static TVBMobileTrackingAgent agent;
}
