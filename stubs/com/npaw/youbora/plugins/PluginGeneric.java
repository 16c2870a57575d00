// Stand-in for the Youbora (NPAW) generic player plugin: keeps the options and the monitored player and, when the
// options enable analytics, logs each view event with the playhead, duration, bitrate and resource the subclass
// reports. No beacon is sent to NPAW.
package com.npaw.youbora.plugins;

import com.npaw.youbora.youboralib.utils.YBLog;

import java.util.Map;

public class PluginGeneric {
    protected Map<String, Object> options;
    protected Object player;
    private boolean monitoring;
    private boolean paused;

    public PluginGeneric(Map<String, Object> options) {
        this.options = options;
    }

    public void startMonitoring(Object player, boolean autoStart) {
        this.player = player;
        monitoring = true;
        paused = false;
        if (autoStart) {
            event("start");
        }
    }

    public void stopMonitoring() {
        event("stop");
        monitoring = false;
        player = null;
    }

    public void pauseMonitoring() {
        event("pauseMonitoring");
        paused = true;
    }

    public void resumeMonitoring() {
        paused = false;
        event("resumeMonitoring");
    }

    public void playHandler() {
        event("play");
    }

    public void pauseHandler() {
        event("pause");
    }

    public void resumeHandler() {
        event("resume");
    }

    public void endedHandler() {
        event("stop");
    }

    public void errorHandler(String message) {
        event("error " + message);
    }

    public void errorHandler(String message, String code) {
        event("error " + code + " " + message);
    }

    public void ignoringAdHandler() {
        event("ignoringAd");
    }

    public void ignoredAdHandler() {
        event("ignoredAd");
    }

    /** Seconds played; subclasses read it from their player. */
    public Double getPlayhead() {
        return null;
    }

    public Double getMediaDuration() {
        return null;
    }

    public Double getBitrate() {
        return null;
    }

    public String getResource() {
        Object media = options == null ? null : options.get("media");
        return media instanceof Map ? (String) ((Map<?, ?>) media).get("resource") : null;
    }

    private void event(String name) {
        if (!monitoring || paused || options == null || !Boolean.TRUE.equals(options.get("enableAnalytics"))) {
            return;
        }
        YBLog.log(YBLog.NOTICE, name + " account=" + options.get("accountCode") + " resource=" + getResource()
                + " playhead=" + getPlayhead() + " duration=" + getMediaDuration() + " bitrate=" + getBitrate());
    }
}
