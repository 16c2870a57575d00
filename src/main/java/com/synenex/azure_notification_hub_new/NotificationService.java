/*
 * Handles each incoming Firebase message in two steps. It first broadcasts the whole RemoteMessage
 * in-process under a fixed action, then posts a system notification. Tapping the notification
 * relaunches the app's launch activity with a click flag and the listed data keys. Each
 * notification takes a new id from a process-wide counter, so a message never replaces an earlier
 * one. On Android 8 and later the channel from createChannelAndHandleNotifications must exist
 * before these notifications can show.
 */
package com.synenex.azure_notification_hub_new;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cydara.iNews.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's Firebase messaging service. Each push message is broadcast in-process to the plugin, which hands it to
 * Dart, and is shown as a notification that opens the app with the message's keys.
 */
public class NotificationService extends FirebaseMessagingService {
    /**
     * The channel id is used both when creating the channel and when building notifications on
     * Android 8 and later. Changing it leaves the old channel registered on the device.
     */
    static final String NOTIFICATION_CHANNEL_ID = "azure_notification_hub_new";
    // The extras MainActivity.handleNotificationClick reads.
    private static final String[] CLICK_KEYS = {"type", "title", "message", "deeplink", "v3_liveID", "v3_newsID"};
    /**
     * Starts at 0 and is incremented before use, so the first id is 1; the count starts again when
     * the process restarts.
     */
    private static final AtomicInteger notificationId = new AtomicInteger();

    /**
     * The message as Dart gets it: {data: {...}, notification: {title, body}}, the notification only when the
     * message has one.
     */
    public static Map<String, Object> parseRemoteMessage(RemoteMessage message) {
        Map<String, Object> map = new LinkedHashMap<>();
        // A null message gives an empty map rather than null.
        if (message == null) return map;
        // The data map is always included, even when it is empty.
        map.put("data", message.getData());
        RemoteMessage.Notification notification = message.getNotification();
        if (notification != null) {
            Map<String, Object> fields = new LinkedHashMap<>();
            fields.put("title", notification.getTitle());
            fields.put("body", notification.getBody());
            map.put("notification", fields);
        }
        return map;
    }

    /**
     * Creates the channel the notifications are shown on (Android 8 and later).
     */
    public static void createChannelAndHandleNotifications(Context context) {
        // Channels do not exist below Android 8, so nothing is done there.
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                context.getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_HIGH);
        ((NotificationManager) context.getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Intent notification = new Intent("com.synenex.azure_notification_hub_new.NOTIFICATION");
        // The RemoteMessage is Parcelable, so the whole message travels in this extra and
        // receivers read it under this key.
        notification.putExtra("com.synenex.azure_notification_hub_new.NOTIFICATION_DATA", message);
        LocalBroadcastManager.getInstance(this).sendBroadcast(notification);
        // Shown for every message, including data-only ones, whose title and text then come from
        // the data keys.
        showNotification(message);
    }

    private void showNotification(RemoteMessage message) {
        Map<String, String> data = message.getData();
        Intent open = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // SINGLE_TOP with CLEAR_TOP reuses a launch activity that is already running and delivers
        // the extras to it, rather than stacking a new one.
        open.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        open.putExtra("notification_click", true);
        for (String key : CLICK_KEYS) {
            // Only keys present in the data are copied, so absent keys are left out rather than
            // added as null extras.
            if (data.get(key) != null) open.putExtra(key, data.get(key));
        }
        int id = notificationId.incrementAndGet();
        // The request code is unique per notification, so each PendingIntent stays distinct and
        // FLAG_UPDATE_CURRENT cannot overwrite an earlier notification's extras. IMMUTABLE stops
        // whoever fires the intent from changing them.
        PendingIntent contentIntent = PendingIntent.getActivity(this, id, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        RemoteMessage.Notification shown = message.getNotification();
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(this, NOTIFICATION_CHANNEL_ID) : new Notification.Builder(this);
        // The message's notification part supplies the title and body. Without it, the data's
        // title and message keys are used, and either may be null. Auto-cancel removes the
        // notification once it is tapped.
        builder.setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(shown != null ? shown.getTitle() : data.get("title"))
                .setContentText(shown != null ? shown.getBody() : data.get("message"))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(id, builder.build());
    }
}
