/*
 * Scales a dp length by the display's density factor and rounds to the nearest whole pixel; the
 * class keeps no state.
 */
package common.media.device.util;

import android.content.Context;

/**
 * Device display helpers.
 */
public class DeviceIdHolder {

    /**
     * Converts density-independent pixels to whole pixels: 6 dp is 18 px on a 3.0 density screen.
     */
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
