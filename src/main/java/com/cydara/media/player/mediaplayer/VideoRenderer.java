/*
 * A FrameLayout that holds a HYSurfaceView for video output, with a black cover view stacked above
 * it, and both start invisible. Surface lifecycle callbacks record the surface size as the video
 * size, reset the displayed rectangle to match it, and pass each event to an optional user
 * SurfaceHolder.Callback and an IListener. setOutputPos moves and resizes the surface inside this
 * layout through margins. A listener or callback set after the surface exists misses the creation
 * events.
 */
package com.cydara.media.player.mediaplayer;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.cydara.stb.nuplayerlibrary.HYSurfaceView;

public class VideoRenderer extends FrameLayout {
    public static final int INITIAL_STATE = 0;
    private SurfaceHolder.Callback surfaceCallback = null;
    private Rect displayedRect = null;
    private IListener rectListener = null;
    private SurfaceHolder.Callback userCallback = null;
    /**
     * 0 means no mode chosen yet, so initViews replaces it with 1.
     */
    private int renderMode = 0;
    private SurfaceHolder surfaceHolder = null;
    private HYSurfaceView surfaceView = null;
    private LayoutParams layoutParams;
    /**
     * A zero dimension here means the size is still unknown, and surfaceCreated then fills it from
     * the surface frame.
     */
    private Point videoSize = new Point(0, 0);
    private Point previewSize = new Point(0, 0);
    /**
     * The no-argument Handler binds to the looper of the thread that constructs this view.
     */
    private Handler handler = new Handler();
    private View coverView;

    public VideoRenderer(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);

        coverView = null;

        initViews();
    }

    public SurfaceView getSurface() {
        return surfaceView;
    }

    /**
     * The surface is added before the cover, so the FrameLayout draws the cover on top of the
     * video whenever the cover is visible.
     */
    private void initViews() {
        int currentOrientation = 0;
        currentOrientation = getContext().getResources().getConfiguration().orientation;
        displayedRect = new Rect(0, 0, 0, 0);
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        surfaceCallback = new SurfaceCallbackImpl();
        coverView = new View(getContext());
        coverView.setBackgroundColor(0xFF000000);
        surfaceView = new HYSurfaceView(getContext());
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
        surfaceHolder.addCallback(surfaceCallback);
        surfaceView.setVisibility(INVISIBLE);
        surfaceHolder.setFormat(PixelFormat.RGBA_8888);
        this.addView(surfaceView, layoutParams);
        this.addView(coverView);
        coverView.setVisibility(INVISIBLE);
        if (this.renderMode == 0)
            setRenderMode(1);
    }

    /**
     * This hides the surface and releases the holder's Surface, but the views stay attached to
     * this layout.
     */
    public void release() {
        if (this.surfaceView != null)
            this.surfaceView.setVisibility(INVISIBLE);
        if (this.surfaceHolder != null)
            this.surfaceHolder.getSurface().release();
    }

    /**
     * Calls are ignored until this layout has a measured size and the requested size is non-zero.
     * For example, (100, 50, 640, 360) gives the rect (100, 50, 740, 410), with margins 100 and 50
     * and a size of 640x360.
     */
    public void setOutputPos(final int left, final int top, final int width, final int height) {
        if (getWidth() == 0 || getHeight() == 0 || width == 0 || height == 0)
            return;

        displayedRect = new Rect(left, top, width + left, height + top);

        // The listener hears about the new rect before the surface's layout is updated.
        if (rectListener != null)
            rectListener.onDisplayedRectChanged();

        layoutParams.width = displayedRect.width();
        layoutParams.height = displayedRect.height();
        layoutParams.leftMargin = displayedRect.left;
        layoutParams.topMargin = displayedRect.top;

        // Layout changes are applied on the handler's thread
        handler.post(new Runnable() {
            @Override
            public void run() {
                surfaceView.setLayoutParams(layoutParams);
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (rectListener != null) {
            rectListener.onSizeChanged();
        }
    }

    private void setVideoSize(int videoWidth, int videoHeight) {
        videoSize.set(videoWidth, videoHeight);
        if (rectListener != null)
            rectListener.onVideoSizeChanged();
    }

    /**
     * The value is copied into the caller's Point, so the internal field is never handed out.
     */
    public void getVideoSize(Point out) {
        out.set(videoSize.x, videoSize.y);
    }

    public void setScreenPixelFormat(int format) {
        surfaceHolder.setFormat(format);
    }

    public void setListener(IListener rectListener) {
        this.rectListener = rectListener;
    }

    public void setPostSurfaceHolderCallback(SurfaceHolder.Callback surfaceCallback) {
        this.userCallback = surfaceCallback;
    }

    public void setRenderMode(int renderMode) {
        this.renderMode = renderMode;

        // Milestone devices always use render mode 4
        if (Build.MODEL.equals("Milestone"))
            this.renderMode = 4;

    }

    /**
     * Shows or hides the surface view together with this renderer.
     */
    @Override
    public void setVisibility(int visibility) {
        // When showing, the parent becomes visible before the surface. When hiding, the surface is
        // hidden before the parent.
        if (visibility == View.VISIBLE) {
            super.setVisibility(visibility);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

            surfaceView.setVisibility(VISIBLE);
        } else {
            if (surfaceView != null)
                surfaceView.setVisibility(INVISIBLE);

            super.setVisibility(visibility);
        }
    }

    public interface IListener {
        void onVideoSizeChanged();

        void onSizeChanged();

        void onFirstVideoRenderCreate();

        void onDisplayedRectChanged();
    }

    private class SurfaceCallbackImpl implements SurfaceHolder.Callback {
        public SurfaceCallbackImpl() {
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Rect freeformSize = surfaceHolder.getSurfaceFrame();
            int surfaceWidth = freeformSize.width();
            int surfaceHeight = freeformSize.height();
            // For example, a 1920x1080 frame with an unknown video size gives a video size of
            // 1920x1080 and a displayed rect of (0, 0, 1920, 1080).
            if (videoSize.x == 0 || videoSize.y == 0)
                setVideoSize(surfaceWidth, surfaceHeight);

            updateDisplayedRect(new Rect(0, 0, videoSize.x, videoSize.y));
            if (userCallback != null)
                userCallback.surfaceCreated(holder);
            // onFirstVideoRenderCreate fires on every surface creation, after the user callback.
            if (rectListener != null)
                rectListener.onFirstVideoRenderCreate();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (userCallback != null)
                userCallback.surfaceDestroyed(holder);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // Each surface change overwrites the video size with the surface dimensions, so
            // getVideoSize reports surface size.
            setVideoSize(width, height);
            if (userCallback != null)
                userCallback.surfaceChanged(holder, format, width, height);
        }
    }

    /**
     * Unlike setOutputPos, this only replaces the stored rect and notifies the listener, without
     * touching the surface's layout params.
     */
    private void updateDisplayedRect(Rect rect) {
        displayedRect = rect;
        if (rectListener != null) {
            rectListener.onDisplayedRectChanged();
        }
    }
}
