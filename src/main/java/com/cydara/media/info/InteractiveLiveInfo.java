/*
 * Holds one tappable area of an interactive live stream, set once in the constructor and read
 * through getters. To place it over a 1280x720 video, multiply the fractions by the size: left 0.5
 * and width 0.25 give x from 640 to 960 pixels.
 */
package com.cydara.media.info;

/**
 * A clickable window of an interactive live stream: its place over the video as fractions of the
 * video (0 to 1) and the window id sent back when it is tapped.
 */
public class InteractiveLiveInfo {

    private float top;
    private float left;
    private float width;
    private float height;
    private String id;

    public InteractiveLiveInfo(float top, float left, float width, float height, String id) {
        this.top = top;
        this.left = left;
        this.width = width;
        this.height = height;
        this.id = id;
    }

    public float getTop() {
        return top;
    }

    public float getLeft() {
        return left;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public String getId() {
        return id;
    }
}
