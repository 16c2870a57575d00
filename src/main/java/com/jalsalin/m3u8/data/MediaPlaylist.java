/*
 * Immutable holder of a parsed media playlist. It keeps the segments and date ranges, each in file
 * order, along with the header values that PlaylistParser read. The lists are stored as passed,
 * not copied, so changes to them by the caller show through the getters.
 */
package com.jalsalin.m3u8.data;

import java.util.List;

public class MediaPlaylist {
    private final List<TrackData> mTracks;
    private final List<DateRange> mDateRanges;
    private final int mTargetDuration;
    private final int mMediaSequenceNumber;
    private final boolean mIsOngoing;

    /**
     * targetDuration is in seconds; ongoing means no #EXT-X-ENDLIST yet.
     */
    public MediaPlaylist(List<TrackData> tracks, List<DateRange> dateRanges, int targetDuration,
                         int mediaSequenceNumber, boolean isOngoing) {
        mTracks = tracks;
        mDateRanges = dateRanges;
        mTargetDuration = targetDuration;
        mMediaSequenceNumber = mediaSequenceNumber;
        mIsOngoing = isOngoing;
    }

    public List<TrackData> getTracks() {
        return mTracks;
    }

    public List<DateRange> getDateRanges() {
        return mDateRanges;
    }

    public int getTargetDuration() {
        return mTargetDuration;
    }

    public int getMediaSequenceNumber() {
        // The sequence number from #EXT-X-MEDIA-SEQUENCE, or 0 when PlaylistParser found no such
        // tag.
        return mMediaSequenceNumber;
    }

    public boolean isOngoing() {
        return mIsOngoing;
    }
}
