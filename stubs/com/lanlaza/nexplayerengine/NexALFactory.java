// Stand-in for the NexPlayer SDK's audio/video layer factory that a NexPlayer must be given before init.
package com.lanlaza.nexplayerengine;

import android.content.Context;

public class NexALFactory {
    private Context mContext;

    public boolean init(Context context, String model, String renderMode, int logLevel, int colorFormat) {
        mContext = context;
        return context != null;
    }

    boolean isInitialized() {
        return mContext != null;
    }

    public void release() {
        mContext = null;
    }
}
