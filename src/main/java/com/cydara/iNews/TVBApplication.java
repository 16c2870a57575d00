/*
 * Creates one Flutter engine at application start, registers the generated plugins on it, starts
 * its default Dart entrypoint at route "/" and stores it in FlutterEngineCache under
 * "audio_service_engine". If an engine is already cached under that key, nothing is created.
 */
package com.cydara.iNews;

import flutterhost.EngineHolder;

import io.flutter.app.FlutterApplication;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugins.GeneratedPluginRegistrant;

import java.util.HashSet;

public final class TVBApplication extends FlutterApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        HashSet engineIds = EngineHolder.engineIds;

        // Prevents a second engine from being built, which the put at the end would otherwise
        // store over the cached one.
        if (FlutterEngineCache.getInstance().get("audio_service_engine") != null) {
            // 已有Engine，不要重复创建
            return;
        }

        // 创建 Flutter 引擎
        FlutterEngine flutterEngine = new FlutterEngine(getApplicationContext());

        // 注册插件
        GeneratedPluginRegistrant.registerWith(flutterEngine);
        // Set before executeDartEntrypoint because the initial route is read when Dart starts.
        flutterEngine.getNavigationChannel().setInitialRoute("/");
        flutterEngine.getDartExecutor().executeDartEntrypoint(
                DartExecutor.DartEntrypoint.createDefault()
        );


        // 注册到全局缓存
        FlutterEngineCache.getInstance().put("audio_service_engine", flutterEngine);

    }

}
