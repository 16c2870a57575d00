/*
 * Hosts the Flutter UI and wires its platform channels: configureFlutterEngine opens the method
 * channels, attaches a MethodCallRouter to the inbound ones and an OrientationStreamHandler to the
 * orientation event stream, then replays the launch intent. Later intents arrive through
 * onNewIntent and take the same two paths, handleNotificationClick and handleDeepLink, which push
 * data to Dart over the stored channel fields. Picture-in-picture changes are pushed over
 * pipChannel. Those pushes check the channel fields for null, so before configureFlutterEngine
 * runs they do nothing, except deep links, which are parked in pendingDeepLink.
 */
package com.cydara.iNews;

import flutterhost.EngineHolder;
import flutterhost.FlutterHostActivity;

import channels.MethodCallRouter;
import channels.OrientationListener;
import channels.OrientationStreamHandler;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import kotlin.Pair;

import kotlin.collections.MapsKt;

/**
 * 承载Flutter并注册平台通道的Activity
 */
public final class MainActivity extends FlutterHostActivity {

    public static final int DEFAULT_STATE;

    /**
     * Channel fields stay null until configureFlutterEngine assigns them, and every outbound push
     * checks for null first.
     */
    public MethodChannel deepLinkChannel;
    public MethodChannel pipChannel;
    public MethodChannel notificationChannel;
    public OrientationListener orientationListener;
    public EventChannel.EventSink orientationSink;

    public String lastDeepLink;
    /**
     * Holds the URI string of a VIEW intent that arrived while deepLinkChannel was still null;
     * handleDeepLink overwrites it each time, so only the latest such link is kept.
     */
    public String pendingDeepLink;

    static {
        DEFAULT_STATE = 0;
    }

    /**
     * Flutter应用初始化和配置过程
     *
     * @param flutterEngine 当前Flutter引擎实例，用于管理应用运行时环境
     */
    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        // 调用父类方法完成基础引擎配置
        super.configureFlutterEngine(flutterEngine);

        // 创建与Flutter通信的MethodChannel，用于处理Flutter与原生平台之间的方法调用
        MethodChannel methodChannel = new MethodChannel(
                flutterEngine.getDartExecutor().getBinaryMessenger(), "tvb_app/pip");
        // 设置方法调用处理器
        methodChannel.setMethodCallHandler(new MethodCallRouter(this,0));
        // 保存PIP通道引用
        this.pipChannel = methodChannel;

        // No handler is set on this channel, so Dart cannot call into it; handleNotificationClick
        // uses it only to push data to Dart.
        notificationChannel = new MethodChannel(
                flutterEngine.getDartExecutor().getBinaryMessenger(),
                "notification_channel"
        );

        deepLinkChannel = new MethodChannel(
                flutterEngine.getDartExecutor().getBinaryMessenger(),
                "com.cydara.inews/deep_link"
        );
        // Each inbound channel gets its own MethodCallRouter built from this activity and a
        // distinct index: 0 for PIP, 1 for deep links, 2 for HMS availability, 3 for advertising
        // ID and 4 for orientation. The index is the only thing that tells the handlers apart
        // here.
        deepLinkChannel.setMethodCallHandler(new MethodCallRouter(this,1));

        MethodChannel hmsAvailabilityChannel = new MethodChannel(
                flutterEngine.getDartExecutor().getBinaryMessenger(),
                "tvb_app/hms_availability"
        );
        hmsAvailabilityChannel.setMethodCallHandler(new MethodCallRouter(this,2));


        // 初始化广告ID通道
        MethodChannel advertisingIdChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(),
                "tvb_app/advertising_id");
        advertisingIdChannel.setMethodCallHandler(new MethodCallRouter(this,3));

        // 初始化屏幕方向通道
        MethodChannel orientationChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(),
                "tvb_app/orientation");
        orientationChannel.setMethodCallHandler(new MethodCallRouter(this,4));

        // Streaming counterpart of the orientation method channel; its handler is given this
        // activity.
        new EventChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "tvb_app/orientation_events")
                .setStreamHandler(new OrientationStreamHandler(this));


        // launch with notification click
        handleNotificationClick(getIntent());
        // Runs after every channel exists, so a launch intent's notification data and deep link go
        // straight to Dart rather than being skipped or parked.
        handleDeepLink(getIntent());
    }

    /**
     * 处理通知点击事件
     * 此方法接收一个Intent，从中提取通知点击的信息，并通过MethodChannel向Flutter发送数据
     *
     * @param intent 包含通知点击信息的Intent
     */
    public final void handleNotificationClick(Intent intent) {
        // 检查intent中是否包含通知点击的标志
        if (intent != null && intent.getBooleanExtra("notification_click", false)) {
            // LinkedHashMap keeps keys in extraction order and absent extras are skipped. An
            // intent with notification_click true, title "A" and v3_newsID "7" yields {title=A,
            // v3_newsID=7}. One carrying only the flag yields an empty map, which is still sent.
            Map<String, String> data = new LinkedHashMap<>();

            // 提取通知的各项信息，存储到data Map中
            String type = intent.getStringExtra("type");
            if (type != null) data.put("type", type);
            String title = intent.getStringExtra("title");
            if (title != null) data.put("title", title);
            String message = intent.getStringExtra("message");
            if (message != null) data.put("message", message);
            String deeplink = intent.getStringExtra("deeplink");
            if (deeplink != null) data.put("deeplink", deeplink);
            String liveId = intent.getStringExtra("v3_liveID");
            if (liveId != null) data.put("v3_liveID", liveId);
            String newsId = intent.getStringExtra("v3_newsID");
            if (newsId != null) data.put("v3_newsID", newsId);


            data.toString();
            // 使用notificationChannel将提取的通知信息发送到Flutter侧
            if (notificationChannel != null) notificationChannel.invokeMethod("onNotificationClick", data);
        }
    }

    /**
     * 提供此Activity使用的Flutter引擎
     *
     * @param context Android上下文，用于创建或获取Flutter引擎实例
     * @return Flutter引擎实例
     */
    @Override
    public FlutterEngine provideFlutterEngine(Context context) {
        // 从引擎持有者中获取Flutter引擎实例
        return EngineHolder.obtain(context);
    }

    /**
     * Activity销毁时的清理工作
     */
    @Override
    public void onDestroy() {
        // 禁用方向监听器
        if (orientationListener != null) orientationListener.disable();

        // 清理相关的引用
        lastDeepLink = null;
        // Only the listener and lastDeepLink are released; the channel fields stay assigned.
        orientationListener = null;

        // 调用父类的onDestroy方法
        super.onDestroy();
    }

    /**
     * 接收新的意图并处理其中的通知点击和深层链接
     *
     * @param intent 新的意图对象，表示应用被唤醒后的意图
     */
    @Override
    public void onNewIntent(Intent intent) {
        // 调用父类的onNewIntent方法
        super.onNewIntent(intent);
        // 处理由新意图产生的通知点击事件
        handleNotificationClick(intent);
        // Uses the same two handlers as at launch, so a notification tap or VIEW link delivered to
        // the running activity reaches Dart the same way.
        handleDeepLink(intent);
    }

    /**
     * 当Activity从画中画模式转换时通知插件
     *
     * @param isInPictureInPictureMode 表示Activity是否处于画中画模式
     * @param newConfig                新的配置信息，可能包含与画中画模式相关的配置变化
     */
    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        // 调用父类方法，确保基本的画中画模式处理
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        // 如果PIP通道不为空，则调用Flutter的方法通知PIP模式的变化
        if (pipChannel != null) {
            Boolean inPip = isInPictureInPictureMode;
            // The argument is a one-entry map keyed "inPip", so entering PIP sends {inPip=true};
            // the flag is boxed first because Pair holds objects.
            pipChannel.invokeMethod("onPipModeChanged", MapsKt.mapOf(new Pair<>("inPip", inPip)));
        }
    }

    /**
     * 当画中画模式变化时的回调方法。
     *
     * @param isInPictureInPictureMode 表示是否处于画中画模式的状态标志。
     */
    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode);
        if (pipChannel != null) {
            // Sends the same payload as the two-argument overload.
            Boolean inPip = isInPictureInPictureMode;
            pipChannel.invokeMethod("onPipModeChanged", MapsKt.mapOf(new Pair<>("inPip", inPip)));
        }
    }

    /**
     * 将VIEW意图中的链接发送到Flutter侧，通道尚未建立时暂存
     *
     * @param intent 可能包含深层链接的Intent
     */
    public final void handleDeepLink(Intent intent) {
        if (intent == null) return;
        String action = intent.getAction();
        Uri data = intent.getData();
        Objects.toString(data);
        // Only ACTION_VIEW intents with a data URI count here; a notification intent that lacks
        // the VIEW action is ignored even if it has a deeplink extra, because
        // handleNotificationClick forwards that extra instead.
        if (Intent.ACTION_VIEW.equals(action) && data != null) {
            String dataString = data.toString();
            if (deepLinkChannel != null && deepLinkChannel != null) {
                deepLinkChannel.invokeMethod("onDeepLink", dataString);
            } else {
                // Reached only when configureFlutterEngine has not yet created the channel; a
                // later pending link replaces an earlier one.
                pendingDeepLink = dataString;
            }
        }
    }

}
