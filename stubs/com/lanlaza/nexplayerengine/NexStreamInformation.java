// Stand-in for the NexPlayer SDK's stream description (type 0 audio, 1 video, 2 text).
package com.lanlaza.nexplayerengine;

public class NexStreamInformation {
    public int mID;
    public int mType;
    public int mTrackCount;
    public int mCurrTrackID;
    public NexID3TagText mName;
    public NexID3TagText mLanguage;
    public NexTrackInformation[] mArrTrackInformation = new NexTrackInformation[0];
}
