/*
 * A multipurpose Runnable whose int kind `a` picks one small job, with `b` and `c` holding that
 * job's two operands, cast to whatever the chosen case needs. run() switches on the kind to
 * deliver a finished future's outcome to a callback, feed work scheduling and constraint tracking,
 * post mapped values only when they change, resume continuations, complete results from Callables,
 * call task listeners under their entry's lock, and handle assorted media, font, split-storage,
 * activity-stop and instrumentation jobs. Kinds 16 and 17 are queue workers: they loop in f(),
 * which claims an executor's state, drains its queue one task at a time and then marks it idle.
 * toString reports the running task or the worker state for those kinds.
 */
package com.google.common.util.concurrent;

import android.app.Application;
import android.graphics.Typeface;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.IInterface;
import android.support.v4.media.session.MediaSessionCompat$Token;
import android.util.Base64;
import android.util.Log;

import background.DelayedWorkRunner;
import bridge.JavascriptBridge;
import browser.BrowserServiceImpl;
import common.TaskExecutorHolder;
import common.ValueNode;
import common.WorkSpecRecord;
import completion.CompletionHolder;
import constraints.ConstraintListeners;
import context.EmptyContext;
import coroutines.Dispatcher;
import coroutines.ExceptionHandling;
import coroutines.ExecutorDispatcher;
import coroutines.JobHandle;
import coroutines.ResumableContinuation;
import dispatch.BoundedDispatcher;
import executors.SerialQueueExecutor;
import fonts.FontLoadCallback;
import foreground.ForegroundDispatcher;
import futureaccess.FastFailureFuture;
import handler.HandlerDispatcher;
import ids.WorkIds;
import app.tasks2.PendingRefresh;
import logging.WorkLogger;
import media.ClientComponents;
import processing.WorkProcessor;
import processing.WorkerRunner;
import progress.ProgressInfo;
import progress.ProgressListener;
import results.CompletableResult;
import splits.SplitStorage;
import taskimpl.ListenerEntry;
import taskimpl.TaskState;
import tasks.OnCompleteCallback;
import tasks.OnFailureCallback;
import tasks.OnSuccessCallback;
import tasks.TaskResultSink;
import util.ValueConsumer;
import work.MappedLiveDataState;
import work.SerialTaskQueue;

import com.google.ads.interactivemedia.v3.impl.data.InstrumentationData;
import com.google.ads.interactivemedia.v3.internal.A7_2;
import com.google.ads.interactivemedia.v3.internal.C1_2;
import com.google.ads.interactivemedia.v3.internal.D1_2;
import com.google.ads.interactivemedia.v3.internal.E6_2;
import com.google.ads.interactivemedia.v3.internal.H6_2;
import com.google.ads.interactivemedia.v3.internal.I6_2;
import com.google.ads.interactivemedia.v3.internal.L3_2;
import com.google.ads.interactivemedia.v3.internal.P3_2;
import com.google.ads.interactivemedia.v3.internal.Q3_2;
import com.google.ads.interactivemedia.v3.internal.g7;
import com.google.ads.interactivemedia.v3.internal.n0_2;
import com.google.ads.interactivemedia.v3.internal.t1_2;
import com.google.ads.interactivemedia.v3.internal.u1_2;
import com.google.ads.interactivemedia.v3.internal.z1_2;

import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.logging.Level;

public final class M_2 implements Runnable {
    /**
     * Fixed at construction; selects the branch taken in run(), f() and toString().
     */
    public final int a;
    /**
     * Mutable because kinds 10, 16 and 17 overwrite it with the task currently being run, and
     * toString for 16 and 17 reads it to report that task.
     */
    public Object b;
    public final Object c;

    /**
     * Stores first in b and second in c; the four-argument constructor takes its operands in the
     * opposite order, so a caller must match the field each kind reads.
     */
    public M_2(int kind, Object first, Object second) {
        this.a = kind;
        this.b = first;
        this.c = second;
    }

    /**
     * Runs the task in c, then, even if it throws, asks the SerialTaskQueue in b to schedule its
     * next task under the queue's lock, so a failing task does not stall the tasks queued after
     * it.
     */
    private void a() {

        try {
            ((Runnable) c).run();
        } finally {
            synchronized (((SerialTaskQueue) b).lock) {
                ((SerialTaskQueue) b).scheduleNext();
            }
        }
    }

    /**
     * Kind-17 entry: drains the queue through f(). If an Error escapes, the executor's state is
     * set back to 1 (IDLE in toString) under the queue lock before rethrowing; left at 4, every
     * later worker run would see RUNNING in f() and return without taking any task.
     */
    private void b() {

        try {
            f();
        } catch (Error e) {
            synchronized (((SerialQueueExecutor) c).queue) {
                ((SerialQueueExecutor) c).workerState = 1;
            }
            throw e;
        }
    }

    /**
     * Calls the completion listener with the task state while holding the entry's lock; d() and
     * e() do the same for the failure listener, passing the exception, and the success listener,
     * passing the result.
     */
    private void c() {

        synchronized (((ListenerEntry) c).lock) {
            ((OnCompleteCallback) ((ListenerEntry) c).listener).onComplete((TaskState) b);
        }
    }

    private void d() {

        synchronized (((ListenerEntry) c).lock) {
            ((OnFailureCallback) ((ListenerEntry) c).listener).onFailure(((TaskState) b).getException());
        }
    }

    private void e() {

        synchronized (((ListenerEntry) c).lock) {
            ((OnSuccessCallback) ((ListenerEntry) c).listener).onSuccess(((TaskState) b).getResult());
        }
    }

    /**
     * Drains the executor's queue on the current thread. On the first pass, under the queue lock,
     * it returns at once if the state is already 4 (RUNNING), otherwise it counts the run and
     * claims state 4. Each later pass polls one task under that lock; an empty queue sets state 1
     * (IDLE) and returns, so the emptiness check and the release happen atomically. Tasks
     * themselves run outside the lock.
     */
    public void f() {
        switch (a){
            case 16: {
                boolean interruptedDuringTask = false;
                boolean hasSetRunning = false;
                try{
                    while (true) {
                        ArrayDeque queue = ((e0_2) this.c).b;
                        synchronized (queue) {
                            // Claiming happens once per call; later passes only poll, so the run
                            // counter rises by one per drain, not per task.
                            if (!hasSetRunning) {
                                e0_2 executor = (e0_2) this.c;
                                if (executor.c == 4) {
                                    return;
                                }
                                executor.d++;
                                executor.c = 4;
                                hasSetRunning = true;
                            }
                            b = (Runnable) ((e0_2) this.c).b.poll();
                            if (b == null) {
                                ((e0_2) this.c).c = 1;
                                return;
                            }
                        }
                        // Clears the interrupt flag before each task so one task's interrupt does
                        // not leak into the next; whether any was seen is remembered and re-set in
                        // the finally block when the worker exits.
                        interruptedDuringTask |= Thread.interrupted();
                        try {
                            ((Runnable) b).run();
                        } catch (Exception e) {
                            // Every Exception from a task is logged and the loop moves on to the
                            // next task; an Error leaves f() and reaches run(), which resets the
                            // state.
                            e0_2.f.a().log(Level.SEVERE, "Exception while executing runnable " + b, e);
                        } finally {
                            // Cleared after each task so toString stops naming a finished task as
                            // running.
                            b = null;
                        }
                    }
                } finally {
                    // Restore the interrupt flag that was cleared while running tasks.
                    if (interruptedDuringTask) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
            // Same drain loop for a SerialQueueExecutor (kind 17), but only RuntimeException is
            // logged and swallowed; anything else ends the loop and propagates to b().
            default:{
                boolean interruptedDuringTask = false;
                boolean hasSetRunning = false;
                try{
                    while (true) {
                        ArrayDeque queue = ((SerialQueueExecutor) this.c).queue;
                        synchronized (queue) {
                            if (!hasSetRunning) {
                                SerialQueueExecutor executor = (SerialQueueExecutor) this.c;
                                if (executor.workerState == 4) {
                                    return;
                                }
                                executor.workerRunCount++;
                                executor.workerState = 4;
                                hasSetRunning = true;
                            }
                            b = (Runnable) ((SerialQueueExecutor) this.c).queue.poll();
                            if (b == null) {
                                ((SerialQueueExecutor) this.c).workerState = 1;
                                return;
                            }
                        }
                        interruptedDuringTask |= Thread.interrupted();
                        try {
                            ((Runnable) b).run();
                        } catch (RuntimeException e) {
                            SerialQueueExecutor.log.log(Level.SEVERE, "Exception while executing runnable " + b, e);
                        } finally {
                            b = null;
                        }
                    }
                } finally {
                    // Restore the interrupt flag that was cleared while running tasks.
                    if (interruptedDuringTask) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
        }
    }

    /**
     * Each case returns after its job; any kind without its own case, 24 and above or negative,
     * falls to the split-removal default.
     */
    @Override
    public final void run() {

        switch (a) {
            case 0: {
                // Delivers a finished future's outcome to the FutureCallback in c. A fast-path
                // failure is reported without calling get.
                ListenableFuture listenableFuture = (ListenableFuture) b;
                if (listenableFuture instanceof FastFailureFuture) {
                    Throwable throwable = ((FastFailureFuture) listenableFuture).tryInternalFastPathGetFailure();
                    if (throwable != null) {
                        ((FutureCallback) c).onFailure(throwable);
                        return;
                    }
                }

                // O_2.b throws if the future is not yet done, so this kind must run only after
                // completion. An ExecutionException is unwrapped so the callback gets the original
                // cause; any other Throwable is passed through as is.
                Object obj;
                try {
                    obj = O_2.b(listenableFuture);
                } catch (ExecutionException e) {
                    ((FutureCallback) c).onFailure(e.getCause());
                    return;
                } catch (Throwable t) {
                    ((FutureCallback) c).onFailure(t);
                    return;
                }
                ((FutureCallback) c).onSuccess(obj);
                return;
            }
            case 1: {
                // Hands the single work spec in b to the scheduler of c as a one-element array.
                WorkLogger.get();
                ((DelayedWorkRunner) c).scheduler.schedule(new WorkSpecRecord[]{(WorkSpecRecord) b});
                return;
            }
            case 2: {
                // Looks up the running worker for the id in b under the processor's lock; nothing
                // is tracked if no worker runs for it or its spec has no constraints.
                WorkSpecRecord workSpec = null;
                WorkProcessor processor = ((ForegroundDispatcher) c).workManager.processor;
                String workSpecId = (String) b;
                synchronized (processor.lock) {
                    WorkerRunner runner = processor.getRunningWorker(workSpecId);
                    if (runner != null) {
                        workSpec = runner.workSpec;
                    }
                }

                if (workSpec == null || !workSpec.hasConstraints()) {
                    return;
                }
                // Under the dispatcher's lock, records the spec and the job returned by
                // ConstraintListeners.listen under the same id, so both can be looked up together
                // by that id.
                synchronized (((ForegroundDispatcher) c).lock) {
                    ((ForegroundDispatcher) c).workSpecs.put(WorkIds.idOf(workSpec), workSpec);
                    ForegroundDispatcher dispatcher = (ForegroundDispatcher) c;
                    JobHandle job = ConstraintListeners.listen(dispatcher.constraintsTracker, workSpec,
                            (Dispatcher) ((TaskExecutorHolder) dispatcher.taskExecutor).dispatcher, dispatcher);
                    ((ForegroundDispatcher) c).trackedJobs.put(WorkIds.idOf(workSpec), job);
                    return;
                }
            }
            case 3: {
                // Maps b and posts only on change: null to non-null, or non-null to anything
                // unequal, including null. Example: current "a", mapped "a" posts nothing; current
                // "a", mapped null stores and posts null; current null, mapped null posts nothing.
                synchronized (((MappedLiveDataState) c).lock) {
                    Object mapped = ((MappedLiveDataState) c).mapper.apply(b);
                    Object current = ((MappedLiveDataState) c).currentValue;
                    if (current == null && mapped != null) {
                        ((MappedLiveDataState) c).currentValue = mapped;
                        ((MappedLiveDataState) c).output.postValue(mapped);
                    } else if (current != null && !current.equals(mapped)) {
                        ((MappedLiveDataState) c).currentValue = mapped;
                        ((MappedLiveDataState) c).output.postValue(mapped);
                    }
                }
                return;
            }
            case 4: {
                a();
                return;
            }
            // Kinds 5 and 7 both resume a continuation undispatched but keep their operands in
            // opposite fields: kind 5 has the continuation in c, kind 7 in b.
            case 5: {
                ((ResumableContinuation) c).resumeUndispatched((ExecutorDispatcher) b);
                return;
            }
            case 6: {
                // Runs the Callable in c and stores its value in the result held by the holder in
                // b. A CancellationException from the call cancels the result instead, and other
                // exceptions go to the holder's setException.
                CompletionHolder completionHolder = (CompletionHolder) b;
                CompletableResult result = (CompletableResult) completionHolder.target;
                try {
                    if (!result.set(((Callable) c).call())) {
                        throw new IllegalStateException("Cannot set the result of a completed task.");
                    }
                    return;
                } catch (CancellationException e) {
                    // If cancelling is refused, an IllegalStateException is thrown from inside the
                    // catch block, so it is not caught again and escapes run().
                    if (result.setCancelled()) {
                        return;
                    } else {
                        throw new IllegalStateException("Cannot cancel a completed task.");
                    }
                } catch (Exception e) {
                    completionHolder.setException(e);
                    return;
                }
            }
            case 7: {
                ((ResumableContinuation) b).resumeUndispatched((HandlerDispatcher) c);
                return;
            }
            case 8: {
                // A holder whose target is null has no callback to notify, so the typeface in c is
                // dropped.
                FontLoadCallback fontLoadCallback = (FontLoadCallback) ((CompletionHolder) b).target;
                if (fontLoadCallback != null) {
                    fontLoadCallback.onFontLoaded((Typeface) c);
                    return;
                }
                return;
            }
            case 9: {
                ((ValueConsumer) b).accept(c);
                return;
            }
            case 10: {
                // Runs tasks back to back on one worker: each task's Throwable goes to the
                // exception handler with an empty context, then the next task is pulled from the
                // dispatcher and the loop ends when none is left. Example: after the 16th task
                // count is 16, and from then on each pass asks the dispatcher; if it wants a
                // dispatch, this same runnable, whose b already holds the next task, is
                // re-dispatched and the current thread is released, so no task is lost.
                int count = 0;
                BoundedDispatcher boundedDispatcher = (BoundedDispatcher) c;
                while (true) {
                    try {
                        ((Runnable) b).run();
                    } catch (Throwable e) {
                        ExceptionHandling.handleException(e, EmptyContext.INSTANCE);
                    }
                    Runnable runnable = boundedDispatcher.nextTask();
                    if (runnable == null) {
                        return;
                    }
                    b = runnable;
                    // After 16 tasks in a row, hand this worker back to the dispatcher when it asks for it.
                    if (++count >= 16) {
                        Dispatcher dispatcher = boundedDispatcher.dispatcher;
                        if (dispatcher.isDispatchNeeded(boundedDispatcher)) {
                            dispatcher.dispatch(boundedDispatcher, this);
                            return;
                        }
                    }
                }
            }
            case 11: {
                ((androidx.core.app.b_2) b).a = c;
                return;
            }
            case 12: {
                ((Application) b).unregisterActivityLifecycleCallbacks((androidx.core.app.b_2) c);
                return;
            }
            case 13: {
                try {
                    // Prefers the reflective method that also takes a reason string; only when it
                    // is null is the three-argument method called.
                    Method performStop = androidx.core.app.c_2.d;
                    if (performStop != null) {
                        performStop.invoke(b, c, Boolean.FALSE, "AppCompat recreation");
                        return;
                    }
                    androidx.core.app.c_2.e.invoke(b, c, Boolean.FALSE);
                } catch (RuntimeException e) {
                    // Only a plain RuntimeException, not a subclass, whose message starts with
                    // "Unable to stop" is rethrown; other RuntimeExceptions are swallowed silently
                    // and every other Throwable is logged.
                    if (e.getClass() == RuntimeException.class && e.getMessage() != null
                            && e.getMessage().startsWith("Unable to stop")) {
                        throw e;
                    }
                } catch (Throwable th) {
                    Log.e("ActivityRecreator", "Exception while invoking performStopActivity", th);
                }
                return;
            }
            case 14: {
                // Flushes the measurement stored under key c. When the key is present, a proto is
                // built from the pending timestamp, the stored count, the info builder and the
                // latency builder merged with the details builder; result.a() then gates the send.
                L3_2 tracker = ((com.google.ads.interactivemedia.v3.impl.c_2) b).c;
                PendingRefresh pendingRefresh = tracker.c;
                ConcurrentHashMap measurements = (ConcurrentHashMap) pendingRefresh.measurements;
                String key = (String) c;
                H6_2 result;
                if (!measurements.containsKey(key)) {
                    result = E6_2.a;
                } else {
                    n0_2 latencyBuilder = ((Q3_2) measurements.get(key)).a;
                    n0_2 builder = z1_2.s();
                    builder.b();
                    ((z1_2) builder.b).w(pendingRefresh.timestamp);
                    int count = ((Q3_2) measurements.get(key)).b;
                    builder.b();
                    ((z1_2) builder.b).u(count);
                    builder.b();
                    ((z1_2) builder.b).t((u1_2) ((t1_2) pendingRefresh.infoBuilder).d());
                    latencyBuilder.e((D1_2) ((C1_2) pendingRefresh.detailsBuilder).d());
                    builder.b();
                    ((z1_2) builder.b).v((D1_2) latencyBuilder.d());
                    result = new I6_2((z1_2) builder.d());
                }
                if (result.a()) {
                    z1_2 proto = (z1_2) result.b();
                    InstrumentationData.Component component = InstrumentationData.Component.LATENCY_MEASUREMENT_TRACKER;
                    InstrumentationData.Method method = InstrumentationData.Method.FLUSH_LATENCY_MEASUREMENT;
                    // Flag 0 is Base64.DEFAULT, which breaks the output into lines.
                    String base64EncodedProto = Base64.encodeToString(proto.b(), 0);
                    // After sending, the key is removed, so a later run for the same key finds
                    // nothing unless a new measurement is stored.
                    tracker.e(InstrumentationData.createForLatencyMeasurement(System.currentTimeMillis(), component, method, base64EncodedProto));
                    ((ConcurrentHashMap) pendingRefresh.measurements).remove(key);
                }
                return;
            }
            case 15: {
                // Sends a message to the web view as a javascript: URL; when the web view check
                // fails or no serializer is set, nothing is sent.
                JavascriptBridge bridge = (JavascriptBridge) b;
                com.google.ads.interactivemedia.v3.impl.b_2 message = (com.google.ads.interactivemedia.v3.impl.b_2) c;
                if (!((H6_2) bridge.webView).a()) {
                    String valueOf = String.valueOf(message);
                    return;
                }
                P3_2 serializer = (P3_2) bridge.messageSerializer;
                if (serializer == null) {
                    String valueOf2 = String.valueOf(message);
                    return;
                }
                // type and sid are always written; data and replyToMessageId only when non-null.
                g7 json = new g7();
                json.a("type", message.d);
                json.a("sid", message.c);
                Object data = message.b;
                if (data != null) {
                    json.a("data", data);
                }
                String replyToMessageId = message.e;
                if (replyToMessageId != null) {
                    json.a("replyToMessageId", replyToMessageId);
                }
                A7_2 tree = json.b();

                String serialized = serializer.a.d(tree);
                String messageName = message.a;
                // The capacity is only a size hint. Example: name "x" and serialized {"type":"t"}
                // give javascript:adsense.mobileads.afmanotify.receiveMessage('x', {"type":"t"});
                StringBuilder sb = new StringBuilder(String.valueOf(message.toString()).length() + 31 + serialized.length());
                sb.append("javascript:adsense.mobileads.afmanotify.receiveMessage('");
                sb.append(messageName);
                sb.append("', ");
                sb.append(serialized);
                sb.append(");");
                bridge.loadScript(sb.toString(), null, null);
                return;
            }
            // Kind-16 counterpart of b(): on an Error from f(), the state is reset to 1 under the
            // queue lock before rethrowing, so later worker runs are not turned away by a stale
            // state 4.
            case 16: {
                try {
                    f();
                } catch (Error e) {
                    synchronized (((e0_2) c).b) {
                        ((e0_2) c).c = 1;
                    }
                    throw e;
                }
                return;
            }
            case 17: {
                b();
                return;
            }
            case 18: {
                ClientComponents clientComponents = (ClientComponents) c;
                ArrayList pendingExtras = (ArrayList) clientComponents.pendingExtras;
                // Attaches the session's extra binder to every pending extras bundle, clears the
                // list even when no binder was available, and then always passes the framework
                // token to the service.
                if (!pendingExtras.isEmpty()) {
                    IInterface iInterface = ((MediaSessionCompat$Token) b).getExtraBinder();
                    if (iInterface != null) {
                        Iterator iterator = pendingExtras.iterator();
                        while (iterator.hasNext()) {
                            Bundle extras = (Bundle) iterator.next();
                            extras.putBinder("extra_session_binder", iInterface.asBinder());
                        }
                    }
                    pendingExtras.clear();
                }
                ((BrowserServiceImpl) clientComponents.sessionImpl).setSessionToken((MediaSession.Token) ((MediaSessionCompat$Token) b).getToken());
                return;
            }
            case 19: {
                c();
                return;
            }
            case 20: {
                d();
                return;
            }
            case 21: {
                e();
                return;
            }
            case 22: {
                // Unlike kind 6, every exception from the Callable, cancellation included, is
                // passed to setException and never rethrown.
                TaskResultSink resultSink = (TaskResultSink) b;
                try {
                    resultSink.setResult(((Callable) c).call());
                    return;
                } catch (Exception e) {
                    resultSink.setException(e);
                    return;
                }
            }
            case 23: {
                ((ProgressListener) b).onProgressUpdate((ProgressInfo) c);
                return;
            }
            // Any other kind removes the set in b from the storage in c; a failure is logged and
            // swallowed.
            default: {
                try {
                    ((SplitStorage) c).removeSplits((HashSet) b);
                    return;
                } catch (Exception e) {
                    Log.e("SplitCompat", "Failed to remove from splitcompat storage split that is already installed", e);
                    return;
                }
            }
        }
    }

    /**
     * Kind 0 names the callback. Kinds 16 and 17 show the running task when b is set, otherwise
     * map state 1 to IDLE, 2 QUEUING, 3 QUEUED, 4 RUNNING and any other value to "null".
     */
    @Override
    public String toString() {
        switch (a){
            case 0:{
                String simpleName = M_2.class.getSimpleName();
                android.support.v4.media.session.q_2 helper = new android.support.v4.media.session.q_2(simpleName, 14);
                ValueNode valueNode = new ValueNode(5, false);
                ((ValueNode) helper.d).next = valueNode;
                helper.d = valueNode;

                valueNode.value = (FutureCallback) this.c;
                return helper.toString();
            }
            case 16:{
                Object obj = b;
                if (obj != null) {
                    return "SequentialExecutorWorker{running=" + obj + "}";
                }
                StringBuilder sb = new StringBuilder("SequentialExecutorWorker{state=");
                int state = ((e0_2) c).c;
                sb.append(state != 1 ? state != 2 ? state != 3 ? state != 4 ? "null" : "RUNNING" : "QUEUED" : "QUEUING" : "IDLE");
                sb.append("}");
                return sb.toString();
            }
            case 17:{
                Object obj = b;
                if (obj != null) {
                    return "SequentialExecutorWorker{running=" + obj + "}";
                }
                StringBuilder sb = new StringBuilder("SequentialExecutorWorker{state=");
                int state = ((SerialQueueExecutor) c).workerState;
                sb.append(state != 1 ? state != 2 ? state != 3 ? state != 4 ? "null" : "RUNNING" : "QUEUED" : "QUEUING" : "IDLE");
                sb.append("}");
                return sb.toString();
            }
            default:
                return super.toString();
        }
    }

    /**
     * Puts target in c and argument in b, the reverse of the first constructor's order; the
     * boolean is not read.
     */
    public M_2(Object target, Object argument, int kind, boolean unusedBoolean) {
        this.a = kind;
        this.c = target;
        this.b = argument;
    }

    /**
     * Leaves b null, so toString for kinds 16 and 17 reports the executor's state until f() takes
     * a task.
     */
    public M_2(Executor executor, int kind) {
        this.a = kind;
        this.c = executor;
    }
}
