/*
 * Shows a full-size translucent hint over the 360 video and hides it after 3000 ms or when a
 * finger lifts from it; while the hint is visible the overlay consumes every touch. Separately, a
 * caller passes the video's touch events to touch(), which records where each touch starts and
 * reports a look-around drag once the finger has travelled beyond the system touch slop. The
 * constructor schedules hideHint, and a manual dismissal cancels that pending run.
 */
package com.cydara.media.player.panframe;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cydara.mediaplayer.R;

/**
 * Overlay over the 360 video: a hint to drag to look around, shown until it is touched or for
 * HINT_DURATION, and the test of whether a touch on the video is a look-around drag.
 */
public class VRGesture extends FrameLayout {
    private static final int HINT_DURATION = 3000;
    private TextView hint;
    private int touchSlop;
    private float downX;
    private float downY;
    private boolean dragging;

    /**
     * One shared instance, so that removeCallbacks in onTouchEvent can cancel the run the
     * constructor posted.
     */
    private Runnable hideHint = new Runnable() {
        @Override
        public void run() {
            hint.setVisibility(GONE);
        }
    };

    public VRGesture(Context context) {
        super(context);
        hint = new TextView(context);
        hint.setText(R.string.vr_gesture_hint);
        hint.setTextColor(Color.WHITE);
        hint.setBackgroundColor(0x80000000);
        hint.setGravity(Gravity.CENTER);
        addView(hint, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Slop in pixels for this display's density; a move must exceed it to count as a drag.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        postDelayed(hideHint, HINT_DURATION);
    }

    public boolean isGestureIcon() {
        return hint.getVisibility() == VISIBLE;
    }

    /**
     * While the hint shows, touching the overlay dismisses it; afterwards touches pass through to
     * the video.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isGestureIcon()) {
            // Only the lift dismisses the hint, but down and move events are still consumed by the
            // return below, so the video never sees the start of a gesture whose end it would
            // miss.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Drops the pending timed hide before hiding at once, so it no longer sits on the
                // view's queue.
                removeCallbacks(hideHint);
                hideHint.run();
            }
            return true;
        }
        return false;
    }

    /**
     * True from the moment a touch on the video moves past the touch slop until the next touch
     * starts, so the caller leaves the drag, and the lift that ends it, to the video view.
     */
    public boolean touch(View v, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            dragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging) {
            // Distance from the down point, e.g. down at (0,0) and move to (6,8) gives 10, a drag
            // when the slop is below 10. Once true it is not recomputed, so moving back near the
            // start point keeps it true until the next ACTION_DOWN.
            dragging = Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop;
        }
        return dragging;
    }
}
