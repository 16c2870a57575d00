/*
 * Draws a time-shift seek bar as a horizontal base line split into three equal sections, with tick
 * marks and text labels above it. The ticks and labels are painted over the standard seek bar
 * rendering, and then the thumb is drawn again on top. The labels come from setSectionTime. Once
 * the view has a size, a posted task stretches it to its parent's height and replaces the thumb
 * with a scaled bitmap. That new thumb's intrinsic height then drives the vertical offsets used by
 * onMeasure and onDraw.
 */
package com.cydara.media.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;

import com.cydara.iNews.R;

import common.media.device.util.DeviceIdHolder;

public class TimeShiftSeekBar extends AppCompatSeekBar {

    /**
     * All three paints are fully reconfigured at the start of every onDraw, so any settings
     * applied to them elsewhere are overwritten before drawing.
     */
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Holds labels for the four tick positions, left to right. When this is null, only the base
     * line and the right-end tick are drawn. When it is non-null, onDraw reads indexes 0 through
     * 3, so the array needs at least four entries.
     */
    private String[] labels;
    /**
     * Labels are drawn with their baseline this far above paddingTop, so they sit inside the top
     * padding rather than over the bar.
     */
    private int textOffset = DeviceIdHolder.dpToPx(getContext(), 6.0F);

    public TimeShiftSeekBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Keeps the caller's array reference rather than a copy. requestLayout leads to a fresh
     * measure and draw that picks up the new labels.
     */
    public void setSectionTime(String[] labelArray) {
        labels = labelArray;
        requestLayout();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    synchronized protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Three sections give four tick positions: i = 0, 1 and 2 at section starts, and i = 3 at
        // the right end.
        int labelUnitCount = 3;

        // Example: width 900 with 30 px padding on each side gives widthInDP 840 and boundWidth
        // 280, so the ticks fall at x = 30, 310, 590 and 870.
        int widthInDP = this.getWidth() - (this.getPaddingLeft() + this.getPaddingRight());
        // Centres the bar within the thumb's height. With a thumb of 60 and a minimum height of
        // 20, verticalOffset is 20 and indicatorHeight is 40, so each tick runs from paddingTop +
        // 10 down to paddingTop + 60.
        int verticalOffset = (getThumb().getIntrinsicHeight() - getMinimumHeight()) / 2;
        int indicatorHeight = getMinimumHeight() + verticalOffset;
        int boundWidth = widthInDP / labelUnitCount;

        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.parseColor("#464646"));
        linePaint.setStrokeWidth(DeviceIdHolder.dpToPx(getContext(), 1.0F));

        textPaint.setTypeface(Typeface.MONOSPACE);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.parseColor("#464646"));
        // COMPLEX_UNIT_PX returns the value unchanged, so labels are 20 pixels tall at every
        // screen density.
        float labelSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 20, getResources().getDisplayMetrics());
        textPaint.setTextSize(labelSize);
        textPaint.setTextAlign(Paint.Align.CENTER);

        outlinePaint.setTypeface(Typeface.MONOSPACE);
        outlinePaint.setAntiAlias(true);
        outlinePaint.setTextSize(labelSize);
        outlinePaint.setColor(Color.parseColor("#FFFFFF"));
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(DeviceIdHolder.dpToPx(getContext(), 4.0F));
        outlinePaint.setTextAlign(Paint.Align.CENTER);

        //draw the base line, then the vertical ticks with their labels
        canvas.drawLine(0 + this.getPaddingLeft(), 0 + this.getPaddingTop() + verticalOffset, this.getPaddingLeft() + widthInDP, 0 + this.getPaddingTop() + verticalOffset, linePaint);
        for (int i = 0; i < labelUnitCount + 1; i++) {
            // The right-end tick is drawn whether or not it has a label. Only its text depends on
            // labels[3].
            if (i == labelUnitCount) {
                canvas.drawLine(this.getPaddingLeft() + widthInDP, 0 + this.getPaddingTop() + verticalOffset - indicatorHeight / 4, this.getPaddingLeft() + widthInDP, verticalOffset + indicatorHeight + this.getPaddingTop(), linePaint);
                if (labels != null && labels[i] != null && !labels[i].equals("")) {
                    outlinePaint.setTextAlign(Paint.Align.CENTER);

                    // The text is drawn twice at the same point: first a 4-unit white stroke, then
                    // the grey fill, giving the label a white halo.
                    canvas.drawText(labels[i], this.getPaddingLeft() + widthInDP, 0 + this.getPaddingTop() - textOffset, outlinePaint);
                    textPaint.setTextAlign(Paint.Align.CENTER);

                    canvas.drawText(labels[i], this.getPaddingLeft() + widthInDP, 0 + this.getPaddingTop() - textOffset, textPaint);
                }
            } else {
                // Ticks 0 to 2 are drawn only when their label is non-empty, so an empty label
                // removes both the tick and its text.
                if (labels != null && labels[i] != null && !labels[i].equals("")) {
                    canvas.drawLine(this.getPaddingLeft() + boundWidth * i, 0 + this.getPaddingTop() + verticalOffset - indicatorHeight / 4, this.getPaddingLeft() + boundWidth * i, verticalOffset + indicatorHeight + this.getPaddingTop(), linePaint);
                    // Both branches use the same x and centred text. The first label is therefore
                    // centred on the left edge and can extend into the left padding.
                    if (i == 0) {
                        outlinePaint.setTextAlign(Paint.Align.CENTER);

                        canvas.drawText(labels[i], this.getPaddingLeft() + boundWidth * i, 0 + this.getPaddingTop() - textOffset, outlinePaint);
                        textPaint.setTextAlign(Paint.Align.CENTER);

                        canvas.drawText(labels[i], this.getPaddingLeft() + boundWidth * i, 0 + this.getPaddingTop() - textOffset, textPaint);
                    } else {
                        outlinePaint.setTextAlign(Paint.Align.CENTER);

                        canvas.drawText(labels[i], this.getPaddingLeft() + boundWidth * i, 0 + this.getPaddingTop() - textOffset, outlinePaint);
                        textPaint.setTextAlign(Paint.Align.CENTER);

                        canvas.drawText(labels[i], this.getPaddingLeft() + boundWidth * i, 0 + this.getPaddingTop() - textOffset, textPaint);
                    }
                }
            }
        }

        //draw seekbar indicator
        if (getThumb() != null) {
            // The thumb is painted after the ticks and labels so it covers them. The translate
            // call moves the origin to the padded track start, less the thumb offset.
            canvas.save();
            canvas.translate(this.getPaddingLeft() - getThumbOffset(), this.getPaddingTop());
            // On M and later, the top of the thumb's bounds is reset to 0 while its height is
            // kept, so the thumb is drawn from the top of the padded area.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Rect bound = getThumb().copyBounds();
                getThumb().setBounds(bound.left, 0, bound.right, bound.bottom - bound.top);
            }
            getThumb().draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes left and right D-pad presses, so the superclass never changes
        // progress from them. All other keys go to the superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                //we just ignore the left right key
                return true;

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    synchronized protected void onMeasure(int width, int height) {
        super.onMeasure(width, height);

        // The progress drawable is bounded to the same vertical band as the ticks, from
        // verticalOffset to thumb height minus verticalOffset. Its width is taken from the current
        // view width.
        int verticalOffset = (getThumb().getIntrinsicHeight() - getMinimumHeight()) / 2;
        int widthInDP = this.getWidth() - (this.getPaddingLeft() + this.getPaddingRight());
        getProgressDrawable().setBounds(
                0,
                verticalOffset,
                widthInDP,
                getThumb().getIntrinsicHeight() - verticalOffset
        );
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The Handler binds to the calling thread's looper, so run executes after the current
        // layout pass, when the parent's height can be read.
        Handler handler = new Handler();
        handler.post(new Runnable() {

            @Override
            public void run() {
                ViewGroup.LayoutParams layoutParams = TimeShiftSeekBar.this.getLayoutParams();
                // Makes the bar as tall as its parent. setLayoutParams triggers another layout
                // with the new height.
                layoutParams.height = ((ViewGroup) TimeShiftSeekBar.this.getParent()).getHeight();
                TimeShiftSeekBar.this.setLayoutParams(layoutParams);
                Bitmap bitmap = ((BitmapDrawable) ContextCompat.getDrawable(TimeShiftSeekBar.this.getContext(), R.drawable.slider_control)).getBitmap();
                // The slider_control bitmap is scaled to a square one third of the parent's
                // height. Because it becomes the thumb, its intrinsic height feeds verticalOffset
                // in onMeasure and onDraw.
                BitmapDrawable bitmapDrawable = new BitmapDrawable(TimeShiftSeekBar.this.getResources(), Bitmap.createScaledBitmap(bitmap, ((ViewGroup) TimeShiftSeekBar.this.getParent()).getHeight() / 3, ((ViewGroup) TimeShiftSeekBar.this.getParent()).getHeight() / 3, true));
                TimeShiftSeekBar.this.setThumb(bitmapDrawable);

            }
        });
    }


}
