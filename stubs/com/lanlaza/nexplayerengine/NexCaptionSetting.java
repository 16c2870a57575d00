// Stand-in for the NexPlayer SDK's caption style settings read by NexCaptionPainter.
package com.lanlaza.nexplayerengine;

public class NexCaptionSetting {
    public enum EdgeStyle { NONE, UNIFORM }

    public static class RelativeWindowRect {
        public int widthPercent = 100;
        public int heightPercent = 100;
    }

    public EdgeStyle mEdgeStyle = EdgeStyle.NONE;
    public float mEdgeWidth;
    public int mEdgeColor;
    public int mPaddingBottom;
    public RelativeWindowRect mRelativeWindowRect = new RelativeWindowRect();
    /** Multiplies the font size; 1 keeps it. */
    public float mFontScale = 1.0f;
    /** Text size in pixels; 0 takes a twentieth of the rendering area's height. */
    public float mFontSize;
}
