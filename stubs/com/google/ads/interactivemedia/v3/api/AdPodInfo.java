// Stand-in: IMA SDK's ad pod info (old v3 API), from the ads of one VAST answer.
package com.google.ads.interactivemedia.v3.api;

public class AdPodInfo {
    private final int totalAds;
    private final int adPosition;
    private final double maxDuration;

    AdPodInfo(int totalAds, int adPosition, double maxDuration) {
        this.totalAds = totalAds;
        this.adPosition = adPosition;
        this.maxDuration = maxDuration;
    }

    public int getTotalAds() {
        return totalAds;
    }

    /** 1-based. */
    public int getAdPosition() {
        return adPosition;
    }

    /** A VAST answer is one pre-roll pod. */
    public int getPodIndex() {
        return 0;
    }

    /** Seconds: the sum of the pod's ad durations. */
    public double getMaxDuration() {
        return maxDuration;
    }
}
