// Stand-in: IMA SDK's ad (old v3 API): one linear ad of a VAST answer.
package com.google.ads.interactivemedia.v3.api;

import java.util.ArrayList;
import java.util.List;

public class Ad {
    final double duration;
    final boolean skippable;
    /** Pairs of MIME type and URL, in the answer's order. */
    final List<String[]> mediaFiles = new ArrayList<>();
    String mediaUrl;
    AdPodInfo podInfo;

    Ad(double duration, boolean skippable) {
        this.duration = duration;
        this.skippable = skippable;
    }

    public boolean isSkippable() {
        return skippable;
    }

    public AdPodInfo getAdPodInfo() {
        return podInfo;
    }
}
