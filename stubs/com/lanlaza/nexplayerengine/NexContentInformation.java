// Stand-in for the NexPlayer SDK's information about the opened content.
package com.lanlaza.nexplayerengine;

public class NexContentInformation {
    /** Duration in ms; for live content the length of the playlist window. */
    public int mMediaDuration;
    public int mStreamNum;
    public int mCurrAudioStreamID = -2;
    public int mCurrTextStreamID = -2;
    public int mCurrVideoStreamID = -2;
    public int mCaptionType;
    public NexStreamInformation[] mArrStreamInformation = new NexStreamInformation[0];
}
