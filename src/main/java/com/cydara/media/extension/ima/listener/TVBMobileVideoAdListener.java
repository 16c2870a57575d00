/*
 * Callback contract between an ad agent and the player that hosts it. Two methods feed the agent:
 * the view the ads are drawn in, and the content progress used for timing. The rest report
 * outward: fetch success or a TVBAdError, request and response tracking, skip offsets, and the end
 * of the ads.
 */
package com.cydara.media.extension.ima.listener;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.cydara.media.extension.ima.agent.TVBMobileVideoAdAgent;

/**
 * What an ad agent reports to its host: fetch results, the end of the ads, request tracking and
 * skip state, and the ad UI container and content progress it needs for a request.
 */
public interface TVBMobileVideoAdListener {
    public abstract void onFinishedVideoAd();

    public abstract void onVideoAdFetchSuccess();

    public abstract void onVideoAdFetchFailure(TVBMobileVideoAdAgent.TVBAdError errorType);

    public abstract ViewGroup getAdUiContainer();

    public abstract ContentProgressProvider getContentProgressProvider();

    public abstract void onVideoAdsDataSendingRequest();

    public abstract void onVideoAdsDataResponese(boolean isSuccess);

    public abstract void onVideoAdsEventResponse(boolean isSuccess, int totalAds, int adPosition, int podIndex, double maxDuration);

    public abstract void onVideoAdsSkip(boolean isSkippable, double skipTimeOffset);
}
