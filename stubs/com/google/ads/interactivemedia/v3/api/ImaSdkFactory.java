// Stand-in: IMA SDK's factory (old v3 API), making the loader, request, container and settings objects.
package com.google.ads.interactivemedia.v3.api;

import android.content.Context;

public class ImaSdkFactory {
    private static ImaSdkFactory instance;

    public static synchronized ImaSdkFactory getInstance() {
        if (instance == null) {
            instance = new ImaSdkFactory();
        }
        return instance;
    }

    public ImaSdkSettings createImaSdkSettings() {
        return new ImaSdkSettings();
    }

    public AdsLoader createAdsLoader(Context context, ImaSdkSettings settings) {
        return new AdsLoader(context, settings);
    }

    public AdDisplayContainer createAdDisplayContainer() {
        return new AdDisplayContainer();
    }

    public AdsRequest createAdsRequest() {
        return new AdsRequest();
    }

    public AdsRenderingSettings createAdsRenderingSettings() {
        return new AdsRenderingSettings();
    }
}
