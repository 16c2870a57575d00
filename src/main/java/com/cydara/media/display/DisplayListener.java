/*
 * Reports to one listener whether the device has more than one display, asking DisplayManager for
 * the full display list each time. startListener registers for display callbacks and then pushes
 * the current state at once. Every add, remove or change callback recomputes the same flag, so a
 * report can repeat an unchanged value. Set the listener before calling startListener, or the
 * first report is skipped.
 */
package com.cydara.media.display;

import android.content.Context;
import android.hardware.display.DisplayManager;

/**
 * Watches the displays and reports whether more than one is attached (a mirror or second
 * screen), once at start and on each display change.
 */
public class DisplayListener implements DisplayManager.DisplayListener {

    public interface UpdateDisplayStateListener {
        void onUpdateDisplayState(boolean isMutilDisplay);
    }

    private final DisplayManager displayManager;
    private UpdateDisplayStateListener listener;

    public DisplayListener(Context context) {
        displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
    }

    public void setUpdateDisplayStateListener(UpdateDisplayStateListener listener) {
        this.listener = listener;
    }

    /**
     * Must be called on a looper thread; changes are reported on it.
     */
    public void startListener() {
        displayManager.registerDisplayListener(this, null);
        update();
    }

    public void stopListener() {
        displayManager.unregisterDisplayListener(this);
    }

    private void update() {
        if (listener != null) {
            // getDisplays() lists every display, including the built-in one, so a single screen
            // gives false and a mirror or second screen gives true.
            listener.onUpdateDisplayState(displayManager.getDisplays().length > 1);
        }
    }

    @Override
    public void onDisplayAdded(int displayId) {
        update();
    }

    @Override
    public void onDisplayRemoved(int displayId) {
        update();
    }

    @Override
    public void onDisplayChanged(int displayId) {
        update();
    }
}
