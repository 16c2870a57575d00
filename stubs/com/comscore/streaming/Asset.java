// Stand-in: comScore's content asset of a playback session: its labels.
package com.comscore.streaming;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Asset {
    private final Map<String, String> labels;

    Asset(Map<String, String> labels) {
        this.labels = new HashMap<>(labels);
    }

    public void setLabels(Map<String, String> labels) {
        this.labels.putAll(labels);
        Log.i(StreamingAnalytics.TAG, "asset setLabels " + labels);
    }

    @Override
    public String toString() {
        return labels.toString();
    }
}
