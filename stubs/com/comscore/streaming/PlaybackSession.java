// Stand-in: comScore's playback session of StreamingAnalytics: its labels and its asset.
package com.comscore.streaming;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class PlaybackSession {
    private final Map<String, String> labels;
    private Asset asset = new Asset(new HashMap<String, String>());

    PlaybackSession(Map<String, String> labels) {
        this.labels = new HashMap<>(labels);
    }

    public void setLabels(Map<String, String> labels) {
        this.labels.putAll(labels);
        Log.i(StreamingAnalytics.TAG, "session setLabels " + labels);
    }

    public void setAsset(Map<String, String> labels) {
        asset = new Asset(labels);
        Log.i(StreamingAnalytics.TAG, "session setAsset " + labels);
    }

    public Asset getAsset() {
        return asset;
    }

    @Override
    public String toString() {
        return "session=" + labels + " asset=" + asset;
    }
}
