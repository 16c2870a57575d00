// Stand-in for the NexPlayer SDK's video view: a FrameLayout hosting a SurfaceView that draws nothing. Its surface
// counts as present while the view is shown and not paused; the surface, size and first-frame events go to the listeners.
package com.lanlaza.nexplayerengine;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Hosts a SurfaceView that never receives frames and makes up the surface lifecycle itself: each
 * attach, visibility, pause, resume or new post callback posts a check that reports surfaceCreated
 * plus surfaceChanged, or surfaceDestroyed, only when the shown state flips, while detaching
 * reports at once. The first onVideoStarted after init hands the holder's surface to the renderer
 * listener, and any call with a new width or height reports a size change.
 */
public class NexVideoRenderer extends FrameLayout {

    public interface IListener {
        void onVideoSizeChanged();

        void onSizeChanged();

        void onFirstVideoRenderCreate();

        void onDisplayedRectChanged();
    }

    private final SurfaceView mSurfaceView;
    private final LayoutParams mLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    private final Point mVideoSize = new Point();
    private NexPlayer mPlayer;
    private SurfaceHolder.Callback mPostCallback;
    private NexPlayer.IVideoRendererListener mPostRendererListener;
    private GLRenderer.IListener mPostGLListener;
    private IListener mListener;
    private boolean mSurfaceCreated;
    private boolean mFirstRendered;
    private boolean mPaused;

    private final Runnable mSurfaceCheck = new Runnable() {
        @Override
        public void run() {
            updateSurface(isAttachedToWindow());
        }
    };

    public NexVideoRenderer(Context context) {
        this(context, null);
    }

    public NexVideoRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSurfaceView = new SurfaceView(context);
        addView(mSurfaceView, mLayoutParams);
    }

    public void init(NexPlayer player) {
        mPlayer = player;
        mFirstRendered = false;
        player.setRenderer(this);
    }

    public boolean isInitialized() {
        return mPlayer != null;
    }

    public boolean isUsingOpenGL() {
        return false;
    }

    public void setPostSurfaceHolderCallback(SurfaceHolder.Callback callback) {
        mPostCallback = callback;
        checkSurface();
    }

    public void setPostNexPlayerVideoRendererListener(NexPlayer.IVideoRendererListener listener) {
        mPostRendererListener = listener;
    }

    public void setPostGLRendererListener(GLRenderer.IListener listener) {
        mPostGLListener = listener;
    }

    public void setScreenPixelFormat(int format) {
        mSurfaceView.getHolder().setFormat(format);
    }

    public void setListener(IListener listener) {
        mListener = listener;
    }

    public void getVideoSize(Point out) {
        out.set(mVideoSize.x, mVideoSize.y);
    }

    /** Places the picture inside this view. */
    public void setOutputPos(int left, int top, int width, int height) {
        mLayoutParams.leftMargin = left;
        mLayoutParams.topMargin = top;
        mLayoutParams.width = width;
        mLayoutParams.height = height;
        mSurfaceView.setLayoutParams(mLayoutParams);
        if (mListener != null) {
            mListener.onDisplayedRectChanged();
        }
    }

    public void onPause() {
        mPaused = true;
        checkSurface();
    }

    public void onResume() {
        mPaused = false;
        checkSurface();
    }

    public void release() {
        if (mPlayer != null) {
            mPlayer.setRenderer(null);
            mPlayer = null;
        }
    }

    /** Called by the player when it starts; the first start creates the render, a new size is reported. */
    void onVideoStarted(NexPlayer player, int width, int height) {
        if (!mFirstRendered) {
            mFirstRendered = true;
            if (mPostRendererListener != null) {
                mPostRendererListener.onVideoRenderCreate(player, width, height, mSurfaceView.getHolder().getSurface());
            }
            if (mListener != null) {
                mListener.onFirstVideoRenderCreate();
            }
        }
        if (mVideoSize.x != width || mVideoSize.y != height) {
            mVideoSize.set(width, height);
            if (mListener != null) {
                mListener.onVideoSizeChanged();
            }
        }
    }

    private void checkSurface() {
        if (mSurfaceCheck != null) {
            removeCallbacks(mSurfaceCheck);
            post(mSurfaceCheck);
        }
    }

    private void updateSurface(boolean attached) {
        boolean shown = attached && isShown() && !mPaused;
        if (shown == mSurfaceCreated || mPostCallback == null) {
            return;
        }
        mSurfaceCreated = shown;
        if (shown) {
            mPostCallback.surfaceCreated(mSurfaceView.getHolder());
            mPostCallback.surfaceChanged(mSurfaceView.getHolder(), 1, getWidth(), getHeight());
        } else {
            mPostCallback.surfaceDestroyed(mSurfaceView.getHolder());
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        checkSurface();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        updateSurface(false);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        checkSurface();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mSurfaceCreated && mPostCallback != null) {
            mPostCallback.surfaceChanged(mSurfaceView.getHolder(), 1, w, h);
        }
        if (mListener != null) {
            mListener.onSizeChanged();
        }
    }
}
