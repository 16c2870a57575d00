/*
 * Turns the sensor's raw degree readings into quarter turns and pushes a value to the activity's
 * sink only when the quarter changes. OrientationStreamHandler enables and disables it.
 */
package channels;

import android.view.OrientationEventListener;

import com.cydara.iNews.MainActivity;

import io.flutter.plugin.common.EventChannel;

/**
 * Sends the device orientation to Dart through MainActivity.orientationSink, rounded to 0, 90, 180 or 270
 * degrees, each time that value changes.
 */
public final class OrientationListener extends OrientationEventListener {
    private final MainActivity activity;
    /**
     * Starts as ORIENTATION_UNKNOWN, which no rounded value equals, so the first valid reading is
     * always passed on.
     */
    private int lastOrientation = ORIENTATION_UNKNOWN;

    public OrientationListener(MainActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        if (orientation == ORIENTATION_UNKNOWN) {
            return;
        }
        // Adding 45 rounds to the nearest quarter and % 4 folds 360 back to 0. For example, 44
        // gives 0, 46 gives 90, and 350 gives 395 / 90 = 4, then 4 % 4 = 0.
        int rounded = (orientation + 45) / 90 % 4 * 90;
        if (rounded == lastOrientation) {
            return;
        }
        lastOrientation = rounded;
        EventChannel.EventSink sink = activity.orientationSink;
        if (sink != null) sink.success(rounded);
    }
}
