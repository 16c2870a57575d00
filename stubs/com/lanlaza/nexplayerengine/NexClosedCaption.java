// Stand-in for the NexPlayer SDK's closed caption: one caption text the engine hands to the renderer.
package com.lanlaza.nexplayerengine;

public class NexClosedCaption {
    private final String mText;

    public NexClosedCaption(String text) {
        mText = text;
    }

    /** The caption text, lines split by '\n'; empty clears the caption. */
    public String getTextString() {
        return mText;
    }
}
