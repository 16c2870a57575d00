/*
 * Declares what an ad player must offer: commands to load an ad from a tag URL, play, pause and
 * stop it, position and duration readings for both the main player and the ad, and callbacks for
 * fetch success or failure, ad events, error codes, data sending, responses and skips.
 */
package com.cydara.media.extension.ima.listener;

import com.cydara.media.extension.ima.agent.TVBMobileVideoAdAgent;

public interface AdPlayerControl {
    public abstract void loadAd(final String adTagUrl);

    public abstract void stopAd();

    public abstract void playAd();

    public abstract void pauseAd();

    public abstract int getPlayerCurrentPosition();

    public abstract int getPlayerDuration();

    public abstract int getAdCurrentPosition();

    public abstract int getAdDuration();

    public abstract void onVideoAdFetchSuccess();

    public abstract void onVideoAdFetchFailure(final TVBMobileVideoAdAgent.TVBAdError adError);


    public abstract void onFinishedVideoAd();

    public abstract void onVideoAdsEventResponse(boolean isSuccess,int eventCode, int offsetTime, int durationTime, double eventRatio);

    public abstract void onVideoAdsError(int errorCode);

    public abstract void onVideoAdsDataSendingRequest();

    public abstract void onVideoAdsDataResponese(boolean isSuccess);

    public abstract void onVideoAdsSkip();
}
