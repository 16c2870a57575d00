// Stand-in: Google Tag Manager's TagManager, one per process, holding the data layer and counting dispatch() calls.
package com.google.android.gms.tagmanager;

import android.content.Context;

public class TagManager {
    private static TagManager instance;

    private final DataLayer dataLayer = new DataLayer();
    private int dispatches;

    public static synchronized TagManager getInstance(Context context) {
        if (instance == null) {
            instance = new TagManager();
        }
        return instance;
    }

    public DataLayer getDataLayer() {
        return dataLayer;
    }

    /** Sends the queued hits now; here, counts the requests. */
    public synchronized void dispatch() {
        dispatches++;
    }

    public synchronized int getDispatchCount() {
        return dispatches;
    }
}
