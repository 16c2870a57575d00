/*
 * Segment duration rounded to whole ms, so 5.005 s becomes 5005.
 */
package com.jalsalin.m3u8.data;

public class TrackInfo {
    /**
     * ms, from the #EXTINF duration in seconds.
     */
    public final long duration;

    public TrackInfo(long duration) {
        this.duration = duration;
    }
}
