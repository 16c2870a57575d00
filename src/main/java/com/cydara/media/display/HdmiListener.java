/*
 * Turns HDMI plug broadcasts into a plugged flag for one listener. The receiver does not register
 * itself, so whoever registers it chooses which of the two actions it follows. Both actions carry
 * the same boolean extra.
 */
package com.cydara.media.display;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives HDMI plug broadcasts and reports whether HDMI is plugged.
 */
public class HdmiListener extends BroadcastReceiver {

    public static final String ACTION_HDMI_PLUGGED = "android.intent.action.HDMI_PLUGGED";
    public static final String ACTION_HDMI_HW_PLUGGED = "android.intent.action.HDMI_HW_PLUGGED";

    /**
     * Boolean extra of both broadcasts: true when plugged.
     */
    public static final String EXTRA_HDMI_PLUGGED_STATE = "state";

    public interface UpdateHdmiStateListenner {
        void onUpdateHdmiState(boolean isHdmiPlugged);
    }

    private UpdateHdmiStateListenner listener;

    public void setUpdateHdmiStateListenner(UpdateHdmiStateListenner listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            // A broadcast without the extra counts as unplugged, because the default here is
            // false.
            listener.onUpdateHdmiState(intent.getBooleanExtra(EXTRA_HDMI_PLUGGED_STATE, false));
        }
    }
}
