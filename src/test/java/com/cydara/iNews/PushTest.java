/*
 * Tests the azure_notification_hub_new plugin through the Flutter channel helpers from
 * MainActivityTest: call sends a method and waits for a message count, dart().received holds what
 * Dart got, and last returns the newest message. Every test begins by clearing cached engines and
 * rerunning Application.onCreate, like a fresh process. Registrations are counted from "New NH
 * Registration" lines under the ANH_FLUTTER log tag. The expected onToken message is derived from
 * the current FCM token.
 */
package com.cydara.iNews;

import static com.cydara.iNews.MainActivityTest.await;
import static com.cydara.iNews.MainActivityTest.call;
import static com.cydara.iNews.MainActivityTest.dart;
import static com.cydara.iNews.MainActivityTest.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.FirebaseMessaging;
import com.synenex.azure_notification_hub_new.NotificationService;
import com.synenex.azure_notification_hub_new.RegistrationIntentService;

import io.flutter.embedding.engine.FlutterEngineCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.math.BigInteger;
import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /** Each test starts as a new process would: no engine is left from an earlier test's Application. */
    @Before
    public void newProcess() {
        FlutterEngineCache.getInstance().clear();
        RuntimeEnvironment.getApplication().onCreate();
    }

    private String onToken() throws Exception {
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        // The device id is the SHA-1 of the token's UTF-8 bytes. BigInteger with signum 1 reads
        // the digest as positive, and %040x restores the leading zeros it drops, always giving 40
        // hex digits.
        byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(token.getBytes("utf8"));
        return "azure_notification_hub_new onToken device:" + String.format("%040x", new BigInteger(1, sha1));
    }

    private long registrations() {
        return ShadowLog.getLogsForTag("ANH_FLUTTER").stream().filter(l -> l.msg.startsWith("New NH Registration")).count();
    }

    @Test
    public void configureRegistersTheTokenOnceAndDartGetsItsTag() throws Exception {
        Robolectric.setupActivity(MainActivity.class);
        // The baseline excludes messages sent while the activity started. size + 2 waits for the
        // configure result followed by onToken.
        int size = dart().received.size();
        call("azure_notification_hub_new", "configure", null, size + 2);
        assertEquals("azure_notification_hub_new configure -> success null", dart().received.get(size));
        assertEquals(onToken(), last());
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), prefs.getString("FCMtoken", null));
        String registrationId = prefs.getString("registrationID", null);

        // A second configure must resend onToken, reaching size + 4, while keeping the stored
        // registrationID and logging only one registration in total.
        call("azure_notification_hub_new", "configure", null, size + 4);
        assertEquals(onToken(), last());
        assertEquals(registrationId, prefs.getString("registrationID", null));
        assertEquals(1, registrations());
    }

    @Test
    public void emptyHubSettingsEndInTheLoggedErrorWithoutToken() throws Exception {
        // Blanks the hub name in the manifest metadata so that registration cannot complete.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("NotificationHubName", "");
        Robolectric.setupActivity(MainActivity.class);
        int size = dart().received.size();
        // Only the configure result is awaited. The test then waits for the failure log line and
        // idles the main looper so that any later message would have arrived before last() is
        // read.
        call("azure_notification_hub_new", "configure", null, size + 1);
        await(() -> ShadowLog.getLogsForTag("ANH_FLUTTER").stream().anyMatch(l -> l.msg.equals("Failed to complete registration")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("azure_notification_hub_new configure -> success null", last());
        assertNull(prefs.getString("registrationID", null));
    }

    @Test
    public void registrationIntentServiceRegistersTheToken() throws Exception {
        int size = dart().received.size();
        // Starts the service directly, with no activity, and expects the same onToken message and
        // one registration.
        Robolectric.buildService(RegistrationIntentService.class, new Intent()).create().startCommand(0, 1);
        await(() -> dart().received.size() > size);
        assertEquals(onToken(), last());
        assertEquals(1, registrations());
    }

    @Test
    public void pushMessageReachesDartAndItsNotificationOpensTheApp() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        NotificationService.createChannelAndHandleNotifications(app);
        // Extras follow the FCM message intent layout. The gcm.notification.* keys become the
        // notification map, and the other keys become data.
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("google.message_id", "m1")
                .putExtra("gcm.notification.title", "Typhoon").putExtra("gcm.notification.body", "Signal 8")
                .putExtra("type", "news").putExtra("deeplink", "inews://news/5").putExtra("v3_newsID", "5");
        Robolectric.buildService(NotificationService.class, push).create().startCommand(0, 1);
        assertEquals("azure_notification_hub_new onMessage {data={v3_newsID=5, deeplink=inews://news/5, type=news},"
                + " notification={title=Typhoon, body=Signal 8}}", last());

        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("azure_notification_hub_new", shown.getChannelId());
        // Delivering the notification's saved content intent as a new intent to the running
        // activity reproduces a tap on it.
        controller.newIntent(shadowOf(shown.contentIntent).getSavedIntent());
        assertEquals("notification_channel onNotificationClick {type=news, deeplink=inews://news/5, v3_newsID=5}", last());
    }
}
