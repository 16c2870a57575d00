/*
 * Adds the single notification-hub plugin to the engine's plugin registry; EngineHolder calls this
 * once on a new engine, before Dart starts.
 */
package io.flutter.plugins;

import com.synenex.azure_notification_hub_new.AzureNotificationHubNewPlugin;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Registers the app's Flutter plugins with an engine.
 */
public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine flutterEngine) {
        flutterEngine.getPlugins().add(new AzureNotificationHubNewPlugin());
    }
}
