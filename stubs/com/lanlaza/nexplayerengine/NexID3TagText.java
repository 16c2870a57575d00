// Stand-in for the NexPlayer SDK's ID3/stream text: raw bytes with the id they belong to.
package com.lanlaza.nexplayerengine;

public class NexID3TagText {
    private final byte[] mExtraDataID;
    private final byte[] mTextData;

    public NexID3TagText(byte[] extraDataID, byte[] textData) {
        mExtraDataID = extraDataID;
        mTextData = textData;
    }

    /** UTF-8 text of the tag. */
    public byte[] getTextData() {
        return mTextData;
    }

    public byte[] getExtraDataID() {
        return mExtraDataID;
    }
}
