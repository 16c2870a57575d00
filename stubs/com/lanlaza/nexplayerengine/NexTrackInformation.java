// Stand-in for the NexPlayer SDK's track (one bitrate variant) of a stream.
package com.lanlaza.nexplayerengine;

public class NexTrackInformation {
    public int mTrackID;
    public int mBandWidth;
}
