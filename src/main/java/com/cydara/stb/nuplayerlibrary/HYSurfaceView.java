/*
 * Lets a MediaPlayer's subtitle controller draw subtitles on this video surface view. The
 * controller hands over a rendering widget. The view attaches and detaches the widget with the
 * window, keeps its size equal to the view's, forwards visibility to it and redraws whenever it
 * reports a change. Subtitles are drawn in draw(), after the surface itself, on a canvas shifted
 * by the stored padding.
 */
package com.cydara.stb.nuplayerlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.media.SubtitleController;
import android.media.SubtitleTrack;
import android.os.Looper;
import android.view.SurfaceView;

/**
 * Video surface that is also the MediaPlayer's subtitle anchor: it hosts the subtitle track's
 * rendering widget and draws it over the video, shifted by the padding set with setPadding(x, y).
 */
public class HYSurfaceView extends SurfaceView implements SubtitleController.Anchor {
    private SubtitleTrack.RenderingWidget mSubtitleWidget;
    private boolean mSubtitleVisible = true;
    private int mPaddingX;
    private int mPaddingY;

    public HYSurfaceView(Context context) {
        super(context);
    }

    @Override
    public void setSubtitleWidget(SubtitleTrack.RenderingWidget subtitleWidget) {
        // Setting the same widget again does nothing, so its attach callbacks never run twice.
        if (mSubtitleWidget == subtitleWidget) {
            return;
        }
        // The old widget is detached only if it had been attached. Its listener is cleared so that
        // it can no longer trigger redraws of this view.
        if (mSubtitleWidget != null) {
            if (isAttachedToWindow()) {
                mSubtitleWidget.onDetachedFromWindow();
            }
            mSubtitleWidget.setOnChangedListener(null);
        }
        mSubtitleWidget = subtitleWidget;
        if (subtitleWidget != null) {
            subtitleWidget.setOnChangedListener(new SubtitleTrack.RenderingWidget.OnChangedListener() {
                @Override
                public void onChanged(SubtitleTrack.RenderingWidget widget) {
                    // postInvalidate is used here because it can be called from any thread.
                    postInvalidate();
                }
            });
            if (isAttachedToWindow()) {
                subtitleWidget.onAttachedToWindow();
            }
            // Takes the view's current size at once; later sizes come from onLayout.
            subtitleWidget.setSize(getWidth(), getHeight());
            subtitleWidget.setVisible(mSubtitleVisible);
        }
        // A SurfaceView skips draw() unless told otherwise, so drawing is on only while a widget exists.
        setWillNotDraw(subtitleWidget == null);
        invalidate();
    }

    @Override
    public Looper getSubtitleLooper() {
        // Subtitle work runs on the main looper, the same thread that draws this view.
        return Looper.getMainLooper();
    }

    public void setSubtitleVisible(boolean visible) {
        // Stored even when there is no widget, so a widget set later starts with this visibility.
        mSubtitleVisible = visible;
        if (mSubtitleWidget != null) {
            mSubtitleWidget.setVisible(visible);
        }
    }

    /**
     * Offset of the subtitles from where the widget places them; a negative y raises them.
     */
    public void setPadding(int x, int y) {
        mPaddingX = x;
        mPaddingY = y;
        // Only a redraw is needed, because the offset is applied in draw().
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mSubtitleWidget != null) {
            mSubtitleWidget.onAttachedToWindow();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mSubtitleWidget != null) {
            mSubtitleWidget.onDetachedFromWindow();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mSubtitleWidget != null) {
            // Size comes from the new bounds, so 0, 0, 1920, 1080 gives 1920x1080.
            mSubtitleWidget.setSize(right - left, bottom - top);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (mSubtitleWidget != null && mSubtitleVisible) {
            // Save and restore keep the translation from affecting anything drawn afterwards.
            int saveCount = canvas.save();
            canvas.translate(mPaddingX, mPaddingY);
            mSubtitleWidget.draw(canvas);
            canvas.restoreToCount(saveCount);
        }
    }
}
