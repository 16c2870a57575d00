// Stand-in for the NexPlayer SDK's timed ID3 metadata of one segment.
package com.lanlaza.nexplayerengine;

import java.util.ArrayList;

public class NexID3TagInformation {
    private final ArrayList<NexID3TagText> mArrExtraData = new ArrayList<NexID3TagText>();

    public ArrayList<NexID3TagText> getArrExtraData() {
        return mArrExtraData;
    }
}
