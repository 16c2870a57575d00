package com.lanlaza.nexplayerengine;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class NexCaptionPainter extends ViewGroup {
    public NexCaptionPainter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Left empty, so child views are never given a position or size.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

    }
}
