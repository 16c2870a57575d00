// Stand-in: comScore's StreamingAnalytics; sends no measurement, it logs (tag "comScore") each call with the session's labels and asset.
package com.comscore.streaming;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class StreamingAnalytics {
    static final String TAG = "comScore";

    private PlaybackSession playbackSession = new PlaybackSession(new HashMap<String, String>());

    public void reset() {
        playbackSession = new PlaybackSession(new HashMap<String, String>());
        Log.i(TAG, "reset");
    }

    public void createPlaybackSession() {
        createPlaybackSession(new HashMap<String, String>());
    }

    public void createPlaybackSession(Map<String, String> labels) {
        playbackSession = new PlaybackSession(labels);
        Log.i(TAG, "createPlaybackSession " + labels);
    }

    public PlaybackSession getPlaybackSession() {
        return playbackSession;
    }

    public void notifyPlay(long position) {
        notify("play", position, null);
    }

    public void notifyPause(long position) {
        notify("pause", position, null);
    }

    public void notifyBufferStart(long position) {
        notify("bufferstart", position, null);
    }

    public void notifyBufferStop(long position) {
        notify("bufferstop", position, null);
    }

    public void notifySeekStart(long position) {
        notify("seekstart", position, null);
    }

    public void notifyEnd(long position) {
        notify("end", position, null);
    }

    public void notifyCustomEvent(long position, Map<String, String> labels) {
        notify("custom", position, labels);
    }

    private void notify(String event, long position, Map<String, String> labels) {
        Log.i(TAG, "notify " + event + " position=" + position + (labels == null ? "" : " labels=" + labels) + " " + playbackSession);
    }
}
