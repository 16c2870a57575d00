/*
 * Tests MainActivity's platform channels against the cached Flutter engine. The engine's
 * DartExecutor records each message and reply as a string in received. call sends a method call as
 * if it came from Dart, then idles the main looper until received reaches a count. last reads the
 * newest entry, which most assertions compare. newProcess clears the engine cache and reruns the
 * Application's onCreate, so each test starts with one fresh engine whose first recorded message
 * is the initial route.
 */
package com.cydara.iNews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;

import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Looks the engine up by its cache key each time, so it follows whatever engine onCreate last
     * cached.
     */
    static DartExecutor dart() {
        return FlutterEngineCache.getInstance().get("audio_service_engine").getDartExecutor();
    }

    /** Dart calls a method, then the main thread runs until Dart has received n messages in all. */
    static void call(String channel, String method, Object args, int n) throws InterruptedException {
        // With n = 0 the condition already holds, so the looper is not idled. The assertion after
        // it then sees only what was recorded while handleMessageFromDart ran. A reply that comes
        // later needs n set to the count it brings received to.
        dart().handleMessageFromDart(channel, new MethodCall(method, args));
        await(() -> dart().received.size() >= n);
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of idle plus a 10 ms real sleep, about 5 s. On timeout it returns
        // quietly, and the caller's assertion then fails.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    static String last() {
        // Throws if nothing has been received yet.
        return dart().received.get(dart().received.size() - 1);
    }

    /** Each test starts as a new process would: no engine is left from an earlier test's Application. */
    @Before
    public void newProcess() {
        // Clearing first makes onCreate build and cache a new engine instead of finding the
        // previous test's.
        FlutterEngineCache.getInstance().clear();
        RuntimeEnvironment.getApplication().onCreate();
    }

    @Test
    public void appStartWarmsOneEngineThatMainActivityUsesAndUnknownMethodsAreNotImplemented() throws Exception {
        TVBApplication app = (TVBApplication) RuntimeEnvironment.getApplication();
        DartExecutor dart = dart();
        // A second onCreate keeps the same executor, and the only message so far is the initial
        // route.
        app.onCreate();
        assertSame(dart, dart());
        assertTrue(dart.isExecutingDart());
        assertEquals(List.of("flutter/navigation setInitialRoute /"), dart.received);

        Robolectric.setupActivity(MainActivity.class);
        // Every channel answers an unknown method with notImplemented before call returns.
        for (String channel : new String[]{"tvb_app/pip", "com.cydara.inews/deep_link", "tvb_app/hms_availability",
                "tvb_app/advertising_id", "tvb_app/orientation"}) {
            call(channel, "unknown", null, 0);
            assertEquals(channel + " unknown -> notImplemented", last());
        }
    }

    @Test
    public void notificationClickIsSentWithPresentKeysOnlyWhenFlagged() {
        // Only type, title and v3_newsID are forwarded; "other" is dropped.
        Intent click = new Intent().putExtra("notification_click", true).putExtra("v3_newsID", "7")
                .putExtra("title", "Hi").putExtra("type", "news").putExtra("other", "x");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, click).setup();
        assertEquals("notification_channel onNotificationClick {type=news, title=Hi, v3_newsID=7}", last());
        // Neither a missing nor a false flag sends anything. received still holds the initial
        // route and the one click, 2 in all.
        controller.newIntent(new Intent().putExtra("title", "Hi"));
        controller.newIntent(new Intent().putExtra("notification_click", false).putExtra("title", "Hi"));
        assertEquals(2, dart().received.size());
    }

    @Test
    public void deepLinkIsSentOrKeptUntilDartAsksAndOnlyViewIntentsCount() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("inews://live/1")));
        MainActivity activity = controller.get();
        // Handled before setup, this link is kept as pending, while the launch intent's link is
        // sent during setup.
        activity.handleDeepLink(new Intent(Intent.ACTION_VIEW, Uri.parse("inews://news/9")));
        controller.setup();
        assertEquals("com.cydara.inews/deep_link onDeepLink inews://live/1", last());
        // Answering getPendingDeepLink hands over the pending link, clears it and records it as
        // the last link.
        call("com.cydara.inews/deep_link", "getPendingDeepLink", null, 0);
        assertEquals("com.cydara.inews/deep_link getPendingDeepLink -> success inews://news/9", last());
        assertNull(activity.pendingDeepLink);
        assertEquals("inews://news/9", activity.lastDeepLink);
        int size = dart().received.size();
        // A SEND intent with a link adds no message.
        controller.newIntent(new Intent(Intent.ACTION_SEND, Uri.parse("inews://news/10")));
        assertEquals(size, dart().received.size());
    }

    @Test
    public void pipAndHmsRoutersAnswerFromTheDevice() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        call("tvb_app/pip", "enterPip", null, 0);
        assertEquals("tvb_app/pip enterPip -> success true", last());
        // Given the activity's current PiP state, the change is sent to Dart as inPip=true.
        activity.onPictureInPictureModeChanged(activity.isInPictureInPictureMode(), activity.getResources().getConfiguration());
        assertEquals("tvb_app/pip onPipModeChanged {inPip=true}", last());

        call("tvb_app/hms_availability", "isHmsAvailable", null, 0);
        assertEquals("tvb_app/hms_availability isHmsAvailable -> success false", last());
        // Availability follows whether a package of this name is installed: false before, true
        // after.
        PackageInfo hms = new PackageInfo();
        hms.packageName = "com.huawei.hwid";
        shadowOf(activity.getPackageManager()).installPackage(hms);
        call("tvb_app/hms_availability", "isHmsAvailable", null, 0);
        assertEquals("tvb_app/hms_availability isHmsAvailable -> success true", last());
    }

    @Test
    public void advertisingIdIsFetchedOffTheMainThreadOrAnswersAnError() throws Exception {
        Context context = Robolectric.setupActivity(MainActivity.class);
        int size = dart().received.size();
        // The reply is waited for as one entry beyond size. Without a stored id, the answer is an
        // UNAVAILABLE error.
        call("tvb_app/advertising_id", "getAdvertisingId", null, size + 1);
        assertTrue(last().startsWith("tvb_app/advertising_id getAdvertisingId -> error UNAVAILABLE"));
        // Storing an id in Settings.Secure makes the next request succeed with it.
        Settings.Secure.putString(context.getContentResolver(), "advertising_id", "ad-1");
        call("tvb_app/advertising_id", "getAdvertisingId", null, size + 2);
        assertEquals("tvb_app/advertising_id getAdvertisingId -> success {advertisingId=ad-1,"
                + " limitAdTrackingEnabled=false, provider=google_play_services}", last());
    }

    @Test
    public void orientationIsSetAndStreamedWhileDartListens() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // An accelerometer is added so the sensor manager has one to offer; listen is then
        // expected to register exactly one listener.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        call("tvb_app/orientation", "setOrientation", "landscape", 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        // listen registers one sensor listener; cancel drops the sink and unregisters that
        // listener.
        call("tvb_app/orientation_events", "listen", null, 0);
        assertEquals(1, shadowOf(sensors).getListeners().size());
        // Readings of 80 and then 100 leave 90 as the last event sent.
        activity.orientationListener.onOrientationChanged(80);
        activity.orientationListener.onOrientationChanged(100);
        assertEquals("tvb_app/orientation_events event 90", last());
        call("tvb_app/orientation_events", "cancel", null, 0);
        assertNull(activity.orientationSink);
        assertEquals(0, shadowOf(sensors).getListeners().size());
        call("tvb_app/orientation_events", "listen", null, 0);
        // Destroying the activity while listening clears the listener and unregisters it, as
        // cancel does.
        controller.pause().stop().destroy();
        assertNull(activity.orientationListener);
        assertEquals(0, shadowOf(sensors).getListeners().size());
    }
}
