package com.cydara.media.view.dialog;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class MyRecyclerView extends RecyclerView {
    private int fixedHeight;

    public MyRecyclerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setFixedHeight(int fixedHeight) {
        this.fixedHeight = fixedHeight;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // Zero or negative keeps the parent's spec. AT_MOST caps the height in px, so shorter
        // content still measures smaller than fixedHeight.
        if (fixedHeight > 0) {
            // if you want to set height in px, save it to fixedHeight variable,
            // or if you want to set height in dip, convert it to pixels first.
            heightSpec = MeasureSpec.makeMeasureSpec(fixedHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthSpec, heightSpec);
    }
}
