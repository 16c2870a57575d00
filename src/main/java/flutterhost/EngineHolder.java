/*
 * Creates the Flutter engine at most once per process under a fixed cache key and returns that
 * same instance on every later call. The method is synchronized so two threads cannot both miss
 * the cache and build two engines. The engine is fully set up before it goes into the cache, so no
 * caller sees a half-ready engine.
 */
package flutterhost;

import android.content.Context;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugins.GeneratedPluginRegistrant;

import java.util.HashSet;

/**
 * Keeps the app's one Flutter engine in FlutterEngineCache, so the Application and every activity share it.
 */
public final class EngineHolder {
    public static final String ENGINE_ID = "audio_service_engine";

    /** Ids of the engines made here. */
    public static final HashSet<String> engineIds = new HashSet<>();

    /**
     * Returns the cached engine, or makes one as TVBApplication does (plugins, route "/", Dart entrypoint) and
     * caches it.
     */
    public static synchronized FlutterEngine obtain(Context context) {
        FlutterEngine engine = FlutterEngineCache.getInstance().get(ENGINE_ID);
        if (engine == null) {
            // The application context keeps the long-lived engine from holding on to whichever
            // activity called first.
            engine = new FlutterEngine(context.getApplicationContext());
            GeneratedPluginRegistrant.registerWith(engine);
            engine.getNavigationChannel().setInitialRoute("/");
            engine.getDartExecutor().executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault());
            FlutterEngineCache.getInstance().put(ENGINE_ID, engine);
            engineIds.add(ENGINE_ID);
        }
        return engine;
    }
}
