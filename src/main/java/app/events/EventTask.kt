/*
 * Runs one of several actions chosen by the integer taskId given at construction, so a single
 * Runnable class can be posted to executors for many different jobs. Ids 1 to 4 hold their own
 * logic, with ids 3 and 4 wrapped in CrashGuard checks, while 5 to 20 each forward to one static
 * call, and id 0 does nothing.
 */
package app.events

import android.app.ActivityManager
import callbacks.CallbackRegistry
import com.facebook.appevents.AnalyticsUserIDStore
import com.facebook.appevents.AppEventQueue
import com.facebook.appevents.AppEventsLoggerImpl
import com.facebook.appevents.FlushReason
import com.facebook.appevents.UserDataStore
import com.facebook.appevents.aam.MetadataIndexer
import com.facebook.appevents.iap.`InAppPurchaseActivityLifecycleTracker$initializeIfNotInitialized$2`
import com.facebook.appevents.internal.ActivityLifecycleTracker
import com.facebook.appevents.ml.ModelManager
import com.facebook.appevents.suggestedevents.SuggestedEventsManager
import com.google.android.datatransport.runtime.scheduling.jobscheduling.AlarmManagerSchedulerBroadcastReceiver
import config.Settings
import core.CoreService
import core.CoreTask
import guard.CrashGuard
import io.flutter.plugins.firebase.crashlytics.FlutterFirebaseCrashlyticsPlugin
import monitor.ActivityMonitor
import sdk.Sdk

// Runs one of several small tasks, selected by taskId.
class EventTask(@JvmField val taskId: Int) : Runnable {

    override fun run() {
        when(taskId) {
            0 -> {}
            1 -> {
                val service = CoreService.getInstance()
                val context = service.context_
                // The task is built with the service's context and the value 10, and its context
                // field is set again before it is posted to the service's taskQueue.
                val task = CoreTask(context, 10)
                task.context = context
                service.taskQueue.post(task)
            }
            2 -> CoreService.getInstance().update(Settings.defaults.value)
            3 -> {
                // The flag is read before dispatch so the finally block can reset it to false even
                // if a callback throws; the outer catch then hands that error to CrashGuard.
                val running = CallbackRegistry.running
                // When CrashGuard reports CallbackRegistry as disabled, no callback is dispatched
                // and the running flag is left unchanged.
                if (!CrashGuard.isDisabled(CallbackRegistry::class.java)) {
                    try {
                        try {
                            for (callback in CallbackRegistry.callbacks) {
                                callback.dispatch(true)
                            }
                        } finally {
                            running.set(false)
                        }
                    } catch (e: Throwable) {
                        CrashGuard.handle(CallbackRegistry::class.java, e)
                    }
                }
            }
            4 -> if (!CrashGuard.isDisabled(ActivityMonitor::class.java)) {
                try {
                    // The service name "activity" matches Context.ACTIVITY_SERVICE, which is why
                    // the result can be cast to ActivityManager.
                    val systemService = Sdk.getApplicationContext().getSystemService("activity")
                    ActivityMonitor.check(systemService as ActivityManager)
                } catch (e: Exception) {
                    // ignored
                } catch (e: Throwable) {
                    // Exceptions are caught and dropped by the previous clause, so only
                    // non-Exception Throwables, such as Errors, reach CrashGuard here.
                    CrashGuard.handle(ActivityMonitor::class.java, e)
                }
            }
            // Flushes queued app events with reason EAGER_FLUSHING_EVENT and waits for the flush.
            5 -> AppEventQueue.flushAndWait(FlushReason.EAGER_FLUSHING_EVENT)
            6 -> MetadataIndexer.a()
            7 -> ModelManager.c()
            8 -> ModelManager.b()
            9 -> ModelManager.a()
            10 -> SuggestedEventsManager.a()
            11 -> AnalyticsUserIDStore.a()
            12 -> AppEventQueue.f()
            13 -> AppEventQueue.c()
            14 -> AppEventsLoggerImpl.Companion.a()
            15 -> UserDataStore.c()
            16 -> `InAppPurchaseActivityLifecycleTracker$initializeIfNotInitialized$2`.a()
            17 -> `InAppPurchaseActivityLifecycleTracker$initializeIfNotInitialized$2`.b()
            18 -> ActivityLifecycleTracker.e()
            19 -> ActivityLifecycleTracker.a()
            20 -> FlutterFirebaseCrashlyticsPlugin.e()
            else -> AlarmManagerSchedulerBroadcastReceiver.a
        }
    }

    private fun noOp() {}

}
