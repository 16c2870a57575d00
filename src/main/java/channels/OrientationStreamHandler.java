/*
 * Ties the orientation event channel's listen and cancel to MainActivity's orientationSink field
 * and to a lazily made OrientationListener, which reads that sink on every change.
 */
package channels;

import com.cydara.iNews.MainActivity;

import io.flutter.plugin.common.EventChannel;

/**
 * While Dart listens on tvb_app/orientation_events, MainActivity keeps the sink and an enabled
 * OrientationListener.
 */
public final class OrientationStreamHandler implements EventChannel.StreamHandler {
    private final MainActivity activity;

    public OrientationStreamHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        activity.orientationSink = events;
        // The listener is created once and reused across listens; later listens only enable it
        // again.
        if (activity.orientationListener == null) {
            activity.orientationListener = new OrientationListener(activity);
        }
        activity.orientationListener.enable();
    }

    @Override
    public void onCancel(Object arguments) {
        // The sink is cleared first, so a reading that still arrives before disable sends nothing.
        activity.orientationSink = null;
        if (activity.orientationListener != null) activity.orientationListener.disable();
    }
}
