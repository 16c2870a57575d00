package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Registers the app's Flutter plugins with an engine.
 */
public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine flutterEngine) {
    }
}
