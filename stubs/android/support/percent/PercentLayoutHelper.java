// Stand-in: Android support percent library's helper: a child's size and margins as fractions of its parent.
package android.support.percent;

import android.view.ViewGroup;

public class PercentLayoutHelper {

    /**
     * Only four fractions here; the library's info also has right, bottom, start and end margins
     * and an aspect ratio.
     */
    public static class PercentLayoutInfo {
        /** Fractions of the parent (0.5 = half); negative means not set. */
        public float widthPercent = -1f;
        public float heightPercent = -1f;
        public float leftMarginPercent = -1f;
        public float topMarginPercent = -1f;

        /** Sets the params' set fractions in pixels of a parent of widthHint x heightHint. */
        public void fillLayoutParams(ViewGroup.MarginLayoutParams params, int widthHint, int heightHint) {
            if (widthPercent >= 0) {
                params.width = Math.round(widthHint * widthPercent);
            }
            if (heightPercent >= 0) {
                params.height = Math.round(heightHint * heightPercent);
            }
            if (leftMarginPercent >= 0) {
                params.leftMargin = Math.round(widthHint * leftMarginPercent);
            }
            if (topMarginPercent >= 0) {
                params.topMargin = Math.round(heightHint * topMarginPercent);
            }
        }
    }
}
