/*
 * Draws closed caption text as centered lines at the bottom of a video area, sized and outlined by
 * a settings object. setDataSource and clear swap the caption and request a redraw, and onDraw
 * reads its text.
 */
package com.lanlaza.nexplayerengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class NexCaptionPainter extends ViewGroup {
    private int mCaptionType;
    private NexCaptionSetting mSetting = new NexCaptionSetting();
    private Rect mRenderingArea = new Rect();
    private NexClosedCaption mCaption;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NexCaptionPainter(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup skips onDraw by default; this lets the caption drawing run.
        setWillNotDraw(false);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

    }

    public int getCaptionType() {
        return mCaptionType;
    }

    public void setCaptionType(int type) {
        mCaptionType = type;
    }

    public NexCaptionSetting getUserCaptionSettings() {
        return mSetting;
    }

    public void setUserCaptionSettings(NexCaptionSetting setting) {
        mSetting = setting;
    }

    /**
     * The video picture inside this view; captions are drawn at its bottom.
     */
    public void setRenderingArea(Rect area, float scale) {
        mRenderingArea = area;
    }

    public void setDataSource(NexClosedCaption caption) {
        mCaption = caption;
        postInvalidate();
    }

    public void clear() {
        mCaption = null;
        postInvalidate();
    }

    public String getCaptionString() {
        return mCaption == null ? "" : mCaption.getTextString();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = getCaptionString();
        if (text == null || text.length() == 0) {
            return;
        }
        // An empty area, as before any setRenderingArea call, falls back to the whole view.
        Rect area = mRenderingArea.isEmpty() ? new Rect(0, 0, getWidth(), getHeight()) : mRenderingArea;
        // With no font size set, height decides it: a 1080-pixel area gives 54, then scaled by
        // mFontScale.
        float size = mSetting.mFontSize > 0 ? mSetting.mFontSize : area.height() / 20f;
        mPaint.setTextSize(size * mSetting.mFontScale);
        mPaint.setTextAlign(Paint.Align.CENTER);
        String[] lines = text.split("\n");
        // Starts high enough that the last line sits on the bottom padding: 3 lines, bottom 1000,
        // padding 40, spacing 60 give baselines 840, 900 and 960.
        float y = area.bottom - mSetting.mPaddingBottom - (lines.length - 1) * mPaint.getFontSpacing();
        for (String line : lines) {
            // For the uniform edge an outline is stroked first and the white fill drawn over it,
            // so only its outer part shows.
            if (mSetting.mEdgeStyle == NexCaptionSetting.EdgeStyle.UNIFORM) {
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(mSetting.mEdgeWidth);
                mPaint.setColor(mSetting.mEdgeColor);
                canvas.drawText(line, area.centerX(), y, mPaint);
            }
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(0xFFFFFFFF);
            canvas.drawText(line, area.centerX(), y, mPaint);
            y += mPaint.getFontSpacing();
        }
    }
}
