/*
 * Bridges native push events to Dart over the "azure_notification_hub_new" MethodChannel.
 * Attaching to the engine creates the channel and registers the plugin as a local broadcast
 * receiver for the token and notification actions. onReceive then turns those broadcasts into
 * "onToken" and "onMessage" calls, posted to the main thread. A Dart "configure" call fetches the
 * FCM token on a single-thread executor, hands it to RegistrationIntentService and has
 * NotificationService set up channels. The engine must attach first, because configure needs the
 * stored context and broadcasts are dropped while the channel is null.
 */
package com.synenex.azure_notification_hub_new

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Azure Notification Hub Flutter 插件。
 * 负责在原生侧注册 Azure Notification Hub，并将 token 与通知转发到 Flutter。
 */
class AzureNotificationHubNewPlugin : BroadcastReceiver(), FlutterPlugin, MethodChannel.MethodCallHandler {
    /**
     * Null until the engine attaches; while it is null, onReceive logs and ignores every
     * broadcast.
     */
    private var channel: MethodChannel? = null
    private var applicationContext: Context? = null
    
    /** 用于在主线程调用 MethodChannel */
    private val mainHandler: Handler = Handler(Looper.getMainLooper())

     /**
      * 处理本地广播（token 与通知）。
      */
     override fun onReceive(context: Context?, intent: Intent) {
         // An intent without an action is dropped before the channel is checked.
         val action = intent.action ?: return
         // Copying the field into a local lets the posted lambdas capture a non-null channel.
         val methodChannel = channel
         if (methodChannel == null) {
             Log.w(TAG, "MethodChannel 未初始化，忽略广播: $action")
             return
         }

         when (action) {
             "com.synenex.azure_notification_hub_new.NOTIFICATION" -> {
                 // 解析通知载荷并回传 Dart
                 val remoteMessage = intent.getParcelableExtra<RemoteMessage>("com.synenex.azure_notification_hub_new.NOTIFICATION_DATA")
                 // Parsing runs on the receiver's thread; only the Dart call is posted.
                 val map = NotificationService.parseRemoteMessage(remoteMessage)
                 // MethodChannel calls must be made on the platform's main thread. Exceptions are
                 // caught inside the Runnable so they are logged rather than thrown on the main
                 // looper.
                 mainHandler.post {
                     try {
                         methodChannel.invokeMethod("onMessage", map)
                     } catch (e: Exception) {
                         Log.e(TAG, "invokeMethod onMessage 失败", e)
                     }
                 }
             }

             "com.synenex.azure_notification_hub_new.TOKEN" -> {
                 // 将 FCM token 转发给 Dart
                 val tokenData = intent.getStringExtra("com.synenex.azure_notification_hub_new.TOKEN_DATA")
                 mainHandler.post {
                     try {
                         // If the extra is missing, tokenData is null and is passed to Dart as
                         // null.
                         methodChannel.invokeMethod("onToken", tokenData)
                     } catch (e: Exception) {
                         Log.e(TAG, "invokeMethod onToken 失败", e)
                     }
                 }
             }
         }
     }

    /**
     * Flutter 引擎附着，记录全局上下文并初始化基础设施。
     */
    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        onAttachedToEngine(binding.applicationContext, binding.flutterEngine.dartExecutor)
    }

    /**
     * Flutter 引擎脱离时解除广播监听。
     */
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Only the receiver is removed here; the channel field and its handler stay as they are.
        LocalBroadcastManager.getInstance(binding.applicationContext).unregisterReceiver(this)
    }

    private fun onAttachedToEngine(applicationContext: Context, messenger: BinaryMessenger) {
        this.applicationContext = applicationContext

        this.channel = MethodChannel(messenger, "azure_notification_hub_new")
        // The `!!` cannot fail, because the field was assigned on the line above.
        this.channel!!.setMethodCallHandler(this)

        // 注册广播接收器，负责接收原生事件
        val filter = IntentFilter()
        filter.addAction("com.synenex.azure_notification_hub_new.TOKEN")
        filter.addAction("com.synenex.azure_notification_hub_new.NOTIFICATION")
        // LocalBroadcastManager only delivers broadcasts sent within this app's process.
        LocalBroadcastManager.getInstance(this.applicationContext!!)
            .registerReceiver(this, filter)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "configure" -> {
                try {
                    // 异步获取 FCM token 并注册到 Azure Hub
                    registerWithNotificationHubs()
                    // 创建通知渠道并处理通知
                    NotificationService.createChannelAndHandleNotifications(applicationContext)
                    // Success is returned as soon as token retrieval has been queued. Dart is
                    // answered before the token or the Azure registration exist, and later
                    // failures are only logged.
                    result.success(null)
                } catch (e: Exception) {
                    Log.e(TAG, "configure 失败", e)
                    result.error("CONFIGURE_ERROR", e.message, null)
                }
            }
            else -> result.notImplemented()
        }
    }

    /**
     * 启动后台任务，获取 FCM token 并注册到 Azure Notification Hub。
     */
    private fun registerWithNotificationHubs() {
        // The context is captured once, so the queued work does not read the field again.
        val ctx = applicationContext ?: run {
            Log.e(TAG, "applicationContext 为空，无法注册")
            return
        }
        backgroundExecutor.execute {
            try {
                // Without an executor argument, the Task listener runs on the main thread, which
                // is why registration is handed back to backgroundExecutor.
                FirebaseMessaging.getInstance().getToken().addOnCompleteListener { task ->
                    if (!task.isSuccessful) {
                        Log.e(TAG, "获取 FCM token 失败", task.exception)
                        return@addOnCompleteListener
                    }
                    // A successful task with a null token ends silently, without logging.
                    val token = task.result ?: return@addOnCompleteListener
                    // 在后台线程执行实际注册逻辑
                    backgroundExecutor.execute {
                        try {
                            RegistrationIntentService.registerWithAzureHub(ctx, token)
                        } catch (e: Exception) {
                            Log.e(TAG, "注册 Azure Hub 失败", e)
                        }
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "获取 FCM token 异常", e)
            }
        }
    }

    companion object {
        private const val TAG = "AzureNHPlugin"

        /** 用于获取 FCM token 与注册的单线程后台执行器 */
        private val backgroundExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    }
}
