/*
 * Runs the app under Robolectric. launch- steps adjust the launcher intent first, then the
 * activity is launched, and every other step is replayed with a settle after each. The engine is
 * read from FlutterEngineCache under the fixed id, so the Application must have cached it already;
 * call steps go to that engine's executor. Between steps, settle keeps the count of Dart messages
 * printed and the picture-in-picture mode last reported, so each message prints once and each
 * change is reported once.
 */
package run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.plugin.common.MethodCall;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's start: TVBApplication and the launcher activity from the manifest, then the steps given in -Dargs
 * (see README), printing every message and reply the Dart side receives.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Registered with the sensor service before the launch and reused by every rotate step.
     */
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private FlutterEngine engine;
    /**
     * Index of the first received Dart message not yet printed.
     */
    private int printed;
    private boolean inPip;

    @Test
    public void run() throws Exception {
        // With no -Dargs the split yields one empty string, which both loops skip.
        String[] steps = System.getProperty("args", "").trim().split("\\s+");
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        for (String step : steps) {
            // launch-link=URI or launch-click=k=v reaches fill without its seven-character prefix,
            // changing the intent before the activity exists.
            if (step.startsWith("launch-")) fill(launch, step.substring(7));
        }
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
        System.out.println("application " + app.getClass().getName());
        // Read before the launch, so the output shows what the Application alone set up.
        engine = FlutterEngineCache.getInstance().get("audio_service_engine");
        System.out.println("engine audio_service_engine cached: " + (engine != null) + ", Dart running: "
                + (engine != null && engine.getDartExecutor().isExecutingDart()));
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
        System.out.println("> launch " + launch + " " + launch.getExtras());
        controller.setup();
        settle(controller);
        for (String step : steps) {
            if (step.isEmpty() || step.startsWith("launch-")) continue;
            System.out.println("> " + step);
            run(step, controller);
            settle(controller);
        }
    }

    private void run(String step, ActivityController<? extends Activity> controller) throws Exception {
        // Splits at the first '=': click=a=1&b=2 gives name click and value a=1&b=2, and a step
        // without '=' has an empty value.
        String name = step.contains("=") ? step.substring(0, step.indexOf('=')) : step;
        String value = step.substring(name.length() + (step.contains("=") ? 1 : 0));
        Activity activity = controller.get();
        switch (name) {
            case "link":
            case "click":
                // fill gets the whole step and checks its prefix again; newIntent delivers the
                // result to the running activity's onNewIntent.
                controller.newIntent(fill(new Intent(activity, activity.getClass()), step));
                break;
            case "call":
                // The limit of 3 keeps colons inside the JSON. For example, ch:m:{"a":"x:y"} gives
                // channel ch, method m and the JSON intact; without a third part, args is null.
                String[] parts = value.split(":", 3);
                Object args = parts.length > 2 ? plain(new JSONTokener(parts[2]).nextValue()) : null;
                engine.getDartExecutor().handleMessageFromDart(parts[0], new MethodCall(parts[1], args));
                break;
            case "push":
                // Scoped to the app's package so resolveService finds the app's own messaging
                // service; the value's k=v&... pairs become its extras.
                Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
                putExtras(push, value);
                String service = app.getPackageManager().resolveService(push, 0).serviceInfo.name;
                // The service is built directly, created, then started once with flags 0 and start
                // id 1, so onStartCommand receives the push.
                Robolectric.buildService(Class.forName(service).asSubclass(android.app.Service.class), push)
                        .create().startCommand(0, 1);
                break;
            case "open":
                NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
                List<Notification> shown = shadowOf(manager).getAllNotifications();
                if (shown.isEmpty()) {
                    System.out.println("  no notification shown");
                    break;
                }
                // The last notification listed is taken as the newest; the Intent saved in its
                // content intent is delivered to the activity as a new intent.
                Intent opened = shadowOf(shown.get(shown.size() - 1).contentIntent).getSavedIntent();
                System.out.println("  opens " + opened + " " + opened.getExtras());
                controller.newIntent(opened);
                break;
            case "rotate":
                // the accelerometer's reading with the device turned that far: gravity in the screen's plane
                double angle = Math.toRadians(90 - Integer.parseInt(value));
                ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
                if (sensors.getListeners().isEmpty()) System.out.println("  no listener on the sensor");
                sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{
                        (float) (-9.81 * Math.cos(angle)), (float) (9.81 * Math.sin(angle)), 0}).setTimestamp(1).build());
                break;
            case "adid":
                Settings.Secure.putString(app.getContentResolver(), "advertising_id", value);
                break;
            case "install":
                PackageInfo info = new PackageInfo();
                info.packageName = value;
                shadowOf(app.getPackageManager()).installPackage(info);
                break;
            default:
                System.out.println("  unknown step " + step);
        }
    }

    /** link=URI makes a VIEW intent; click=k=v&... a notification click with those extras. */
    private static Intent fill(Intent intent, String step) {
        if (step.startsWith("link=")) {
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(step.substring(5)));
        } else if (step.startsWith("click=")) {
            intent.putExtra("notification_click", true);
            putExtras(intent, step.substring(6));
        }
        return intent;
    }

    private static void putExtras(Intent intent, String pairs) {
        for (String pair : pairs.split("&")) {
            int equals = pair.indexOf('=');
            // Values are URI-decoded (title=Hi%20there gives Hi there) and stay strings; pairs
            // without '=' or with an empty key are skipped.
            if (equals > 0) intent.putExtra(pair.substring(0, equals), Uri.decode(pair.substring(equals + 1)));
        }
    }

    private static Object plain(Object json) throws Exception {
        // Only JSON objects become insertion-ordered maps, recursively; every other value, arrays
        // included, passes through unchanged, so objects inside arrays stay JSONObjects.
        if (!(json instanceof JSONObject)) return json;
        Map<String, Object> map = new LinkedHashMap<>();
        JSONObject object = (JSONObject) json;
        for (java.util.Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, plain(object.get(key)));
        }
        return map;
    }

    /** Lets the main thread and background work run, reports a picture-in-picture change as the system does, and prints what Dart got. */
    private void settle(ActivityController<? extends Activity> controller) throws InterruptedException {
        // Thirty idle-and-sleep rounds, about 300 ms in all, let work posted from background
        // threads reach the main looper and run.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            Activity activity = controller.get();
            // A mode that differs from the one last reported is passed on once and remembered, so
            // a steady mode is never reported twice.
            if (activity.isInPictureInPictureMode() != inPip) {
                inPip = !inPip;
                activity.onPictureInPictureModeChanged(inPip, activity.getResources().getConfiguration());
            }
        }
        List<String> received = engine.getDartExecutor().received;
        for (; printed < received.size(); printed++) {
            System.out.println("  dart <- " + received.get(printed));
        }
    }
}
