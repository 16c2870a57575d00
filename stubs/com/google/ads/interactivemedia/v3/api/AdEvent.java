// Stand-in: IMA SDK's ad event (old v3 API): its type, the ad it concerns, and the listener.
package com.google.ads.interactivemedia.v3.api;

public class AdEvent {
    private final AdEventType type;
    private final Ad ad;

    AdEvent(AdEventType type, Ad ad) {
        this.type = type;
        this.ad = ad;
    }

    public AdEventType getType() {
        return type;
    }

    public Ad getAd() {
        return ad;
    }

    public enum AdEventType {
        LOADED,
        CONTENT_PAUSE_REQUESTED,
        STARTED,
        PAUSED,
        RESUMED,
        SKIPPED,
        COMPLETED,
        CONTENT_RESUME_REQUESTED,
        ALL_ADS_COMPLETED
    }

    public interface AdEventListener {
        void onAdEvent(AdEvent event);
    }
}
