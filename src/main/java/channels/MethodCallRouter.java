/*
 * Routes Dart method calls from one of MainActivity's channels to Android actions and answers each
 * through the given Result. One instance serves one channel, picked by the int it was built with,
 * so a method name is only recognised on its own channel and falls through to notImplemented
 * elsewhere. It reads and writes MainActivity's pendingDeepLink and lastDeepLink fields and
 * requests picture-in-picture and orientation on the activity. It also checks installed packages
 * and fetches the advertising ID on a worker thread, whose answer is posted back to the main
 * looper.
 */
package channels;

import android.app.PictureInPictureParams;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.cydara.iNews.MainActivity;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

/**
 * Answers Dart's calls on MainActivity's method channels; the number MainActivity gives picks the channel:
 * 0 tvb_app/pip, 1 com.cydara.inews/deep_link, 2 tvb_app/hms_availability, 3 tvb_app/advertising_id,
 * 4 tvb_app/orientation. A method the channel does not know answers notImplemented.
 */
public final class MethodCallRouter implements MethodChannel.MethodCallHandler {
    private final MainActivity activity;
    /**
     * Fixed for the instance's life; every branch of onMethodCall tests it before the method name.
     */
    private final int channel;

    public MethodCallRouter(MainActivity activity, int channel) {
        this.activity = activity;
        this.channel = channel;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // The builder-based enterPictureInPictureMode exists from Android O. On older versions the
        // && short-circuits, so the call is never made and false is answered.
        if (channel == 0 && "enterPip".equals(call.method)) {
            result.success(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    && activity.enterPictureInPictureMode(new PictureInPictureParams.Builder().build()));
        } else if (channel == 1 && "getPendingDeepLink".equals(call.method)) {
            // The pending link is handed out once and kept as the last link.
            String link = activity.pendingDeepLink;
            // Clearing before answering means a second call returns null until a new link is
            // stored. A null link leaves lastDeepLink unchanged.
            activity.pendingDeepLink = null;
            if (link != null) activity.lastDeepLink = link;
            result.success(link);
        } else if (channel == 2 && "isHmsAvailable".equals(call.method)) {
            result.success(isInstalled("com.huawei.hwid"));
        } else if (channel == 3 && "getAdvertisingId".equals(call.method)) {
            // Returns at once without answering; the Result is answered later by the worker's
            // post, so this branch must not touch it.
            fetchAdvertisingId(result);
        } else if (channel == 4 && "setOrientation".equals(call.method)) {
            // A null argument or any text other than the two known values gives
            // SCREEN_ORIENTATION_UNSPECIFIED.
            activity.setRequestedOrientation(requestedOrientation((String) call.arguments));
            result.success(null);
        } else {
            result.notImplemented();
        }
    }

    private boolean isInstalled(String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // that exception is turned into false.
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Play services must not be asked on the main thread; the answer is given back on it. */
    private void fetchAdvertisingId(MethodChannel.Result result) {
        // Bound to the main looper, so posts made from the worker thread run on the main thread,
        // where the Result is answered.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(activity);
                Map<String, Object> map = MapsKt.mapOf(new Pair<>("advertisingId", info.getId()),
                        new Pair<>("limitAdTrackingEnabled", info.isLimitAdTrackingEnabled()),
                        new Pair<>("provider", "google_play_services"));
                mainHandler.post(() -> result.success(map));
            } catch (Exception e) {
                // Any exception from Play services, including its absence, becomes error code
                // UNAVAILABLE with the exception text as the message.
                mainHandler.post(() -> result.error("UNAVAILABLE", e.toString(), null));
            }
        }, "advertising-id").start();
    }

    /** "portrait" or "landscape"; anything else lets the sensor decide. */
    private static int requestedOrientation(String orientation) {
        if ("portrait".equals(orientation)) return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        if ("landscape".equals(orientation)) return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }
}
