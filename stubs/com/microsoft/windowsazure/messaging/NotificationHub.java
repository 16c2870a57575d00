// Stand-in for the Azure Notification Hubs SDK's NotificationHub (an AAR). There is no hub server: a registration
// id is computed from the hub, its endpoint, the device handle and the tags. Empty or incomplete settings are
// refused as the service would.
package com.microsoft.windowsazure.messaging;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class NotificationHub {
    private final String notificationHubPath;
    private final Map<String, String> connection = new HashMap<>();

    public NotificationHub(String notificationHubPath, String connectionString, Context context) {
        this.notificationHubPath = notificationHubPath;
        for (String part : (connectionString == null ? "" : connectionString).split(";")) {
            int equals = part.indexOf('=');
            if (equals > 0) connection.put(part.substring(0, equals).trim(), part.substring(equals + 1).trim());
        }
    }

    /**
     * Unlike the real SDK, which registers with the hub service over the network and gets its id
     * back, this stub sends nothing and derives a name-based UUID from the endpoint, path, handle
     * and tags.
     */
    public Registration register(String pnsHandle, String... tags) throws Exception {
        if (notificationHubPath == null || notificationHubPath.isEmpty()) {
            throw new IllegalArgumentException("notificationHubPath");
        }
        for (String key : new String[]{"Endpoint", "SharedAccessKeyName", "SharedAccessKey"}) {
            if (connection.get(key) == null || connection.get(key).isEmpty()) {
                throw new IllegalArgumentException("The connection string has no " + key);
            }
        }
        if (pnsHandle == null || pnsHandle.isEmpty()) throw new IllegalArgumentException("pnsHandle");
        String registration = connection.get("Endpoint") + notificationHubPath + "|" + pnsHandle + "|" + Arrays.toString(tags);
        return new Registration(UUID.nameUUIDFromBytes(registration.getBytes(StandardCharsets.UTF_8)).toString());
    }
}
