/*
 * Reads the hub name and connection string from the app's manifest meta-data once, in the
 * constructor, and hands them back unchanged through the two getters.
 */
package com.synenex.azure_notification_hub_new;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The notification hub's name and connection string, from the application's meta-data
 * "NotificationHubName" and "NotificationHubConnectionString".
 */
public class NotificationSettings {
    private final String hubName;
    private final String hubConnectionString;

    public NotificationSettings(Context context) throws PackageManager.NameNotFoundException {
        // GET_META_DATA is needed for metaData to be filled in; a failed lookup of the app's own
        // package throws NameNotFoundException to the caller.
        Bundle metaData = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        // Bundle.getString returns null for a missing key, so an absent entry shows up as a null
        // getter result rather than an error.
        hubName = metaData.getString("NotificationHubName");
        hubConnectionString = metaData.getString("NotificationHubConnectionString");
    }

    public String getHubName() {
        return hubName;
    }

    public String getHubConnectionString() {
        return hubConnectionString;
    }
}
