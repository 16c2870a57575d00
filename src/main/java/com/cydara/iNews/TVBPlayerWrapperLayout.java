/*
 * A React view that hosts the player. It inflates a layout containing the wrapper fragment, finds
 * that fragment in MainActivity's fragment manager and links it back to this view. The view
 * manager reaches the player through wrapperFragment, and the fragment sends events back through
 * emitJSEvnet, tagged with this view's React id. When the view is detached from the window, the
 * fragment is removed.
 */
package com.cydara.iNews;

import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.LinearLayout;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class TVBPlayerWrapperLayout extends LinearLayout {
    private final MainActivity mActivity;
    private final ReactContext mReactContext;
    public TVBPlayerWrapperFragment wrapperFragment;

    public TVBPlayerWrapperLayout(MainActivity activity, ReactContext context) {
        super(activity);
        mActivity = activity;
        mReactContext = context;
        activity.getLayoutInflater().inflate(R.layout.layout_player_wrapper, this, true);
        // The fragment is found by id only after inflation, so the inflated layout must declare
        // it. The back-reference is set here, before any event can be emitted.
        wrapperFragment = (TVBPlayerWrapperFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.fragment_player_wrapper);
        wrapperFragment.wrapperLayout = this;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mActivity.isDestroyed() || mActivity == null) {
            Log.i("TVBPlayerWrapperLayout", "Activity Already Destroied.");
        } else {
            // commitAllowingStateLoss lets the removal go ahead even after the activity has saved
            // its instance state.
            mActivity.getSupportFragmentManager().beginTransaction().remove(wrapperFragment).commitAllowingStateLoss();
        }
    }

    public void emitJSEvnet(String eventName, @Nullable WritableMap params) {
        // getId() returns the React tag of this view, so the event reaches the matching JavaScript
        // component.
        mReactContext.getJSModule(RCTEventEmitter.class).receiveEvent(getId(), eventName, params);
    }

    // Schedules an explicit measure and layout pass with the current bounds on the next loop.
    @Override
    public void requestLayout() {
        super.requestLayout();
        post(measureAndLayout);
    }

    private final Runnable measureAndLayout = new Runnable() {

        @Override
      public void run() {
        // The current width and height are used as exact specs, so children are measured to the
        // view's present size, and layout reuses the same bounds so the view does not move.
        measure(
            MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
        layout(getLeft(),getTop(),getRight(),getBottom());
         }
    };
}
