// Stand-in for the NexPlayer HTTP retrieve sample manager: serves a NexPlayer the copies stored under a directory before it goes to the network.
package com.lanlaza.httpretrievestoresample;

import com.lanlaza.nexplayerengine.NexPlayer;

import java.util.Map;
import java.util.WeakHashMap;

public class TVBHTTPRetrieveDataManager {
    private static final Map<NexPlayer, String> STORE_PATHS = new WeakHashMap<NexPlayer, String>();

    public static synchronized int initManagerMulti(NexPlayer player, String enginePath, String storePath) {
        STORE_PATHS.put(player, storePath);
        return 0;
    }

    public static synchronized int deinitManagerMulti(NexPlayer player, String enginePath) {
        STORE_PATHS.remove(player);
        return 0;
    }

    /** The directory set up for this player, or null. */
    public static synchronized String getStorePath(NexPlayer player) {
        return STORE_PATHS.get(player);
    }
}
