/*
 * One media segment: its #EXTINF info, or null when it had none, and its start date. The date is
 * either its own program date-time or carried forward from earlier segments, and is null when
 * neither is known.
 */
package com.jalsalin.m3u8.data;

import java.util.Date;

public class TrackData {
    private final TrackInfo mTrackInfo;
    private final Date mProgramDateTime;

    public TrackData(TrackInfo trackInfo, Date programDateTime) {
        mTrackInfo = trackInfo;
        mProgramDateTime = programDateTime;
    }

    public boolean hasTrackInfo() {
        return mTrackInfo != null;
    }

    public TrackInfo getTrackInfo() {
        return mTrackInfo;
    }

    public boolean hasProgramDateTime() {
        return mProgramDateTime != null;
    }

    public Date getProgramDateTime() {
        return mProgramDateTime;
    }
}
