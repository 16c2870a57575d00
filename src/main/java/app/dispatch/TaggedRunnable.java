/*
 * Runs one deferred action picked by caseIndex, using the receiver and two arguments fixed at
 * construction, so a single Runnable type can carry many small jobs to a handler or executor. Each
 * case casts the three objects to the types it expects, so the index and the argument types must
 * be paired by whoever builds the instance; a mismatch surfaces as a ClassCastException only when
 * run executes. The cases cover worker completion, player queue and analytics updates, audio track
 * release, cancelling work by tag, media button dispatch, surface syncing, an ad-player channel
 * call, login completion, fragment transitions and forwarding to plugin methods. Any unmatched
 * index runs a future transformation. No state is kept beyond the four final fields.
 */
package app.dispatch;

import player.EventForwarder;
import player.PlayerImpl;
import player.PlayerQueue;

import collect.ArrayItemList;
import collect.ImmutableItemList;

import session.SessionCallback;
import session.SessionStub;

import imaads.ReplyHandler;
import imaads.VideoAdPlayerApi;
import imaads.VideoAdPlayerProxy;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.AttachedSurfaceControl;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ClientCertRequest;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.window.SurfaceSyncGroup;

import androidx.fragment.app.B0_2;
import androidx.work.impl.WorkDatabase;

import app.events.EventTask;
import app.splitinstall.DelegatingHandler;

import com.facebook.FacebookRequestError;
import com.facebook.appevents.iap.InAppPurchaseAutoLogger;
import com.facebook.appevents.iap.InAppPurchaseUtils;
import com.facebook.login.CustomTabLoginMethodHandler;
import com.facebook.login.LoginClient;
import com.facebook.login.NativeAppLoginMethodHandler;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.f0_2;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugins.firebase.analytics.FlutterFirebaseAnalyticsPlugin;
import io.flutter.plugins.firebase.core.FlutterFirebaseCorePlugin;
import io.flutter.plugins.firebase.crashlytics.FlutterFirebaseCrashlyticsPlugin;
import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingPlugin;
import io.flutter.plugins.webviewflutter.WebViewClientProxyApi;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;

import dbutil.DbQueries;

import media.Period;

/**
 * All four fields are final, so once the constructor returns, the thread that later calls run sees
 * the values set here without extra synchronization.
 */
public final class TaggedRunnable implements Runnable {
    /**
     * Values 0 through 28 each select a specific case in run; every other value, negatives
     * included, falls to the default future transformation.
     */
    public final int caseIndex;
    /**
     * The object the chosen case acts on; its expected type differs per case.
     */
    public final Object receiver;
    public final Object firstArg;
    public final Object secondArg;

    /**
     * caseIndex comes last in the parameter list although it is declared first among the fields.
     */
    public TaggedRunnable(Object receiver, Object firstArg, Object secondArg, int caseIndex) {
        this.caseIndex = caseIndex;
        this.receiver = receiver;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    @Override
    public final void run() {
        // Every case ends in a return, so no case falls through into the next.
        switch (this.caseIndex) {
            case 0:
                {
                    WorkProcessor processor = (WorkProcessor) this.receiver;
                    futures.FutureHolder holder = (futures.FutureHolder) this.firstArg;
                    WorkerWrapper wrapper = (WorkerWrapper) this.secondArg;
                    // Calling getClass throws a NullPointerException at this point if the receiver
                    // is null.
                    processor.getClass();
                    // Starts as true, so an interrupted wait or a failed future still reports the
                    // work to listeners as needing a reschedule.
                    boolean needsReschedule = true;
                    try {
                        needsReschedule = (Boolean) holder.future.get();
                    } catch (InterruptedException | ExecutionException e) {
                        // keep the default when the result is unavailable
                    }
                    // Holding processor.lock keeps the removal and the listener notices together
                    // with respect to other code that synchronizes on the same lock.
                    synchronized (processor.lock) {
                        workspec.WorkGenerationId id = util.Utils.generationIdOf(wrapper.workSpec);
                        String workSpecId = id.workSpecId;
                        // The entry is removed only if it still maps to this exact wrapper
                        // instance; a different wrapper registered later under the same id stays
                        // in place.
                        if (processor.getWorker(workSpecId) == wrapper) {
                            processor.removeWorker(workSpecId);
                        }
                        logging.Logger.get().getClass();
                        // Listeners are called while the lock is held, each with the generation id
                        // and the reschedule flag.
                        for (ExecutionListener listener : (ArrayList<ExecutionListener>) processor.executionListeners) {
                            listener.onExecuted(id, needsReschedule);
                        }
                    }
                    return;
                }
            // Case 1 passes the token and runtime extras straight to the processor held by the
            // launcher.
            case 1:
                {
                    ((WorkProcessor) ((workspec.WorkLauncher) this.receiver).processor)
                            .startWork((WorkToken) this.firstArg, (runtime.RuntimeExtras) this.secondArg);
                    return;
                }
            case 2:
                {
                    PlayerQueue playerQueue = (PlayerQueue) this.receiver;
                    playerQueue.getClass();
                    // firstArg is a builder; the list it builds is stored on the tracker as an
                    // immutable copy, so later changes to the built list don't reach the tracker.
                    ArrayItemList items = ((collect.ItemListBuilder) this.firstArg).build();
                    analytics.AnalyticsCollector collector = playerQueue.analyticsCollector;
                    PlayerImpl player = collector.player;
                    player.getClass();
                    queue.MediaPeriodQueueTracker tracker = collector.queueTracker;
                    tracker.getClass();
                    tracker.queue = ImmutableItemList.copyOf(items);
                    // With an empty list the playing and reading periods keep their previous
                    // values; otherwise the first item becomes the playing period and secondArg,
                    // which must not be null, becomes the reading period.
                    if (!items.isEmpty()) {
                        tracker.playingPeriod = (source.MediaPeriodId) items.get(0);
                        source.MediaPeriodId readingPeriod = (source.MediaPeriodId) this.secondArg;
                        readingPeriod.getClass();
                        tracker.readingPeriod = readingPeriod;
                    }
                    // The current period is computed only when none is set, from the player, the
                    // new queue, the playing period and the tracker's period object.
                    if ((source.MediaPeriodId) tracker.currentPeriod == null) {
                        tracker.currentPeriod = queue.MediaPeriodQueueTracker.findCurrentPeriod(player,
                                (ImmutableItemList) tracker.queue, (source.MediaPeriodId) tracker.playingPeriod,
                                (Period) tracker.period);
                    }
                    // The timeline update runs on every path, including an empty queue.
                    tracker.updateTimeline(player.getCurrentTimeline());
                    return;
                }
            case 3:
                {
                    analytics.AnalyticsCollector collector = ((EventForwarder) this.receiver).owner.analyticsCollector;
                    // firstArg packs two values into one slot: the window index as first and the
                    // period id as second.
                    Pair pair = (Pair) this.firstArg;
                    collector.onCompleted((Integer) pair.first, (source.MediaPeriodId) pair.second,
                            (mediaevents.EventInfo) this.secondArg);
                    return;
                }
            case 4:
                {
                    analytics.AnalyticsCollector collector = ((EventForwarder) this.receiver).owner.analyticsCollector;
                    // Same unpacking as case 3, with the exception taken from secondArg.
                    Pair pair = (Pair) this.firstArg;
                    collector.onError((Integer) pair.first, (source.MediaPeriodId) pair.second,
                            (Exception) this.secondArg);
                    return;
                }
            case 5:
                {
                    AudioTrack audioTrack = (AudioTrack) this.receiver;
                    Handler handler = (Handler) this.firstArg;
                    audio.AudioListener listener = (audio.AudioListener) this.secondArg;
                    // The finally block still runs if flush or release throws, so the listener
                    // notice and the count update happen either way.
                    try {
                        audioTrack.flush();
                        audioTrack.release();
                    } finally {
                        // The listener task is posted only while the handler's looper thread is
                        // still alive.
                        if (handler.getLooper().getThread().isAlive()) {
                            handler.post(new player.PlayerTask(listener, 3));
                        }
                        synchronized (output.AudioOutput.releaseLock) {
                            // pendingReleaseCount counts releases in flight; with two pending, the
                            // first to finish leaves 1 and keeps the executor, and the second
                            // reaches 0, shuts the executor down and clears the static field.
                            if (--output.AudioOutput.pendingReleaseCount == 0) {
                                ExecutorService executor = output.AudioOutput.releaseExecutor;
                                executor.getClass();
                                executor.shutdown();
                                output.AudioOutput.releaseExecutor = null;
                            }
                        }
                    }
                    return;
                }
            case 6:
                {
                    mediaevents.EventDispatcher dispatcher = (mediaevents.EventDispatcher) this.receiver;
                    int windowIndex = dispatcher.windowIndex;
                    Object listener = this.firstArg;
                    Exception error = (Exception) this.secondArg;
                    ((mediaevents.EventListener) listener).onError(windowIndex, dispatcher.mediaPeriodId, error);
                    return;
                }
            case 7:
                {
                    mediaevents.EventDispatcher dispatcher = (mediaevents.EventDispatcher) this.receiver;
                    dispatcher.getClass();
                    Object listener = this.firstArg;
                    mediaevents.EventInfo info = (mediaevents.EventInfo) this.secondArg;
                    ((mediaevents.EventListener) listener).onCompleted(dispatcher.windowIndex, dispatcher.mediaPeriodId, info);
                    return;
                }
            case 8:
                {
                    workspec.WorkSpecQueries queries = ((WorkDatabase) this.receiver).u();
                    queries.getClass();
                    // One bind parameter, the tag string from firstArg; the query returns the ids
                    // of work specs that carry that tag and whose state is outside the listed set.
                    sql.SqlStatement statement = sql.SqlStatement.acquire(1,
                            "SELECT id FROM workspec WHERE state NOT IN (2, 3, 5) AND id IN (SELECT work_spec_id FROM worktag WHERE tag=?)");
                    statement.bindString(1, (String) this.firstArg);
                    WorkDatabase database = queries.database;
                    database.b();
                    Cursor cursor = DbQueries.query(database, statement, false);
                    ArrayList<String> ids;
                    try {
                        // The list is sized from the row count, and each row's first column is
                        // read as an id.
                        ids = new ArrayList<>(cursor.getCount());
                        while (cursor.moveToNext()) {
                            ids.add(cursor.getString(0));
                        }
                    } finally {
                        // Cursor and statement are released in finally, before any cancellation
                        // starts.
                        cursor.close();
                        statement.release();
                    }
                    // Each id is cancelled in turn against the context in secondArg; an empty
                    // result cancels nothing.
                    for (String id : ids) {
                        cancel.WorkCanceller.cancelById((WorkManagerContext) this.secondArg, id);
                    }
                    return;
                }
            case 9:
                {
                    session.MediaButtonHandler handler = (session.MediaButtonHandler) this.receiver;
                    session.SessionImpl sessionImpl = (session.SessionImpl) handler.session;
                    session.ControllerInfo controller = (session.ControllerInfo) this.firstArg;
                    // A controller the session can handle directly gets the key event dispatched
                    // in-process; otherwise a command goes through the stub to the controller's
                    // callback.
                    if (sessionImpl.canHandleDirectly(controller)) {
                        sessionImpl.dispatchKeyEvent((KeyEvent) this.secondArg, false, false);
                    } else {
                        remote.ControllerCallback callback = controller.callback;
                        callback.getClass();
                        SessionStub stub = sessionImpl.stub;
                        stub.getClass();
                        stub.dispatchCommand(1, new session.StubTask(stub, 8), callback, true);
                    }
                    // pendingTask is cleared after either branch.
                    handler.pendingTask = null;
                    return;
                }
            case 10:
                {
                    session.SessionImpl sessionImpl = (session.SessionImpl) this.receiver;
                    // A released session ignores the command; otherwise the callback is checked
                    // for null and the command is applied to the player wrapper.
                    if (!sessionImpl.isReleased()) {
                        session.PlayerWrapper playerWrapper = sessionImpl.playerWrapper;
                        SessionCallback callback = (SessionCallback) this.firstArg;
                        session.PendingCommand command = (session.PendingCommand) this.secondArg;
                        callback.getClass();
                        util.Utils.applyCommand(playerWrapper, command);
                    }
                    return;
                }
            case 11:
                {
                    DelegatingHandler delegatingHandler = (DelegatingHandler) this.receiver;
                    delegatingHandler.getClass();
                    AttachedSurfaceControl rootSurfaceControl = ((SurfaceView) this.firstArg).getRootSurfaceControl();
                    // When the view has no root surface control, no group is created and the task
                    // in secondArg does not run.
                    if (rootSurfaceControl != null) {
                        SurfaceSyncGroup group = player.SurfaceSyncGroups.create();
                        // The group is stored on the handler before the task runs.
                        delegatingHandler.target = group;
                        // checkState fails if add returns false, meaning the root surface control
                        // was not added to the group.
                        app.splitinstall.Assertions.checkState(group.add(rootSurfaceControl, new EventTask(0)));
                        ((player.PlayerTask) this.secondArg).run();
                        // After the task, a freshly created transaction is applied to the root
                        // surface control.
                        output.SurfaceControls.apply(rootSurfaceControl, compat.SurfaceTransactions.newTransaction());
                    }
                    return;
                }
            case 12:
                {
                    tracks.LoaderState state = (tracks.LoaderState) this.receiver;
                    source.PendingUpdate update = (source.PendingUpdate) this.firstArg;
                    ((ArrayList) update.items).addAll((ArrayList) this.secondArg);
                    update.apply(state.handler);
                    return;
                }
            case 13:
                {
                    VideoAdPlayerProxy proxy = (VideoAdPlayerProxy) this.receiver;
                    VideoAdPlayerApi api = proxy.api;
                    callbacks.NoOpCallback callback = new callbacks.NoOpCallback(3);
                    api.getClass();
                    ads.AdMediaInfo mediaInfo = (ads.AdMediaInfo) this.firstArg;
                    com.google.ads.interactivemedia.v3.impl.g0_2 adData = (com.google.ads.interactivemedia.v3.impl.g0_2) this.secondArg;
                    bridge.ProxyRegistrar registrar = api.registrar;
                    String code;
                    String message;
                    // There are three outcomes: calls are ignored, the proxy is known to the
                    // instance manager, or it is missing; only the second sends a message.
                    if (registrar.ignoreCallsToDart) {
                        code = "ignore-calls-error";
                        message = "Calls to Dart are being ignored.";
                    } else {
                        if (((imaads.InstanceManager) registrar.instanceManager).containsInstance(proxy)) {
                            MessageCodec codec = registrar.getCodec();
                            // Sends the proxy, media info and ad data as one list on the loadAd
                            // channel, with the reply going to a ReplyHandler that wraps the
                            // callback, then returns without building an error.
                            new BasicMessageChannel<>((BinaryMessenger) registrar.binaryMessenger,
                                    "dev.flutter.pigeon.interactive_media_ads.VideoAdPlayer.loadAd", codec)
                                    .send(lists.ListUtils.listOf(proxy, mediaInfo, adData), new ReplyHandler(callback, 5));
                            return;
                        }
                        code = "missing-instance-error";
                        message = "Callback to `VideoAdPlayer.loadAd` failed because native instance was not in the instance manager.";
                    }
                    // Both failure paths end here, building an error from the chosen code and
                    // message.
                    ChannelErrors.create(code, message, "");
                    return;
                }
            case 14:
                {
                    imaads.Container container = ((requests.RequestHandle) this.receiver).container;
                    String key = (String) this.firstArg;
                    requests.RequestState state = (requests.RequestState) container.value;
                    // The key from firstArg is written to the shared request state before the
                    // request is handled.
                    state.key = key;
                    requests.Request request = (requests.Request) this.secondArg;
                    requests.ResultHandler resultHandler = request.getHandler();
                    requests.Session requestSession = state.session;
                    // A request without a result handler is not registered and leaves the dirty
                    // flag as it was, but flush still runs.
                    if (resultHandler != null) {
                        requests.Registry registry = requestSession.registry;
                        int id = request.getId();
                        requests.HandlerTable handlers = registry.handlers;
                        handlers.byId.put(id, resultHandler);
                        requestSession.dirty = true;
                    }
                    requestSession.flush();
                    return;
                }
            case 15:
                {
                    CustomTabLoginMethodHandler handler = (CustomTabLoginMethodHandler) this.receiver;
                    LoginClient.Request request = (LoginClient.Request) this.firstArg;
                    Bundle values = (Bundle) this.secondArg;
                    // On success onComplete gets the values and a null error; if an SdkException
                    // escapes, it gets null values and that exception; other exceptions propagate.
                    try {
                        handler.e(request, values);
                        handler.onComplete(request, values, null);
                    } catch (errors.SdkException e) {
                        handler.onComplete(request, null, e);
                    }
                    return;
                }
            case 16:
                {
                    NativeAppLoginMethodHandler handler = (NativeAppLoginMethodHandler) this.receiver;
                    LoginClient.Request request = (LoginClient.Request) this.firstArg;
                    Bundle values = (Bundle) this.secondArg;
                    try {
                        handler.e(request, values);
                        handler.h(request, values);
                    } catch (errors.ServiceException e) {
                        // A ServiceException supplies the request error's type and message and its
                        // code converted to a string; an SdkException supplies only its message.
                        FacebookRequestError requestError = e.requestError;
                        handler.g(request, requestError.getErrorType(), requestError.getErrorMessage(),
                                String.valueOf(requestError.getErrorCode()));
                    } catch (errors.SdkException e) {
                        handler.g(request, null, e.getMessage(), null);
                    }
                    return;
                }
            case 17:
                {
                    ViewGroup viewContainer = (ViewGroup) this.receiver;
                    androidx.fragment.app.d_2 owner = (androidx.fragment.app.d_2) this.secondArg;
                    // The view's transition is ended before the owner is notified through its
                    // nested fields.
                    viewContainer.endViewTransition((View) this.firstArg);
                    owner.c.a.c(owner);
                    return;
                }
            case 18:
                {
                    androidx.fragment.app.l owner = (androidx.fragment.app.l) this.secondArg;
                    androidx.fragment.app.Fragment inFragment = ((B0_2) this.receiver).c;
                    androidx.fragment.app.Fragment outFragment = ((B0_2) this.firstArg).c;
                    androidx.fragment.app.u0_2 transitionImpl = androidx.fragment.app.p0_2.a;
                    // owner.o decides which fragment is asked: the outgoing one when set,
                    // otherwise the incoming one.
                    if (owner.o) {
                        outFragment.getEnterTransitionCallback();
                    } else {
                        inFragment.getEnterTransitionCallback();
                    }
                    return;
                }
            case 19:
                {
                    InAppPurchaseUtils.BillingClientVersion billingClientVersion = (InAppPurchaseUtils.BillingClientVersion) this.firstArg;
                    Context context = (Context) this.secondArg;
                    // Forwards the object reference, billing client version and context unchanged.
                    InAppPurchaseAutoLogger.a((refs.ObjectRef) this.receiver, billingClientVersion, context);
                    return;
                }
            case 20:
                {
                    Intent intent = (Intent) this.firstArg;
                    TaskCompletionSource completion = (TaskCompletionSource) this.secondArg;
                    com.google.firebase.messaging.h_2 service = (com.google.firebase.messaging.h_2) this.receiver;
                    service.getClass();
                    try {
                        // completion gets a null result in finally, so the task completes even if
                        // handleIntent throws; that exception still propagates afterwards.
                        service.handleIntent(intent);
                    } finally {
                        completion.setResult(null);
                    }
                    return;
                }
            case 21:
                {
                    compat.FontLoader fontLoader = (compat.FontLoader) this.receiver;
                    com.facebook.imagepipeline.nativecode.b_2 callback = (com.facebook.imagepipeline.nativecode.b_2) this.firstArg;
                    ThreadPoolExecutor executor = (ThreadPoolExecutor) this.secondArg;
                    fontLoader.getClass();
                    try {
                        config.ProviderConfig providerConfig = fonts.FontProviders.findConfig(fontLoader.context);
                        // A missing provider config is thrown so that it reaches the catch below
                        // along with every other failure.
                        if (providerConfig == null) {
                            throw new RuntimeException("EmojiCompat font provider not available on this device.");
                        }
                        emoji.FontRequestLoader requestLoader = (emoji.FontRequestLoader) (emoji.MetadataLoader) providerConfig.loader;
                        // The executor is assigned under the loader's own lock before load is
                        // called.
                        synchronized (requestLoader.lock) {
                            requestLoader.executor = executor;
                        }
                        ((emoji.MetadataLoader) providerConfig.loader).load(new emoji.LoadCallback(callback, executor));
                    } catch (Throwable e) {
                        // On any throwable the callback is told and the executor is shut down; on
                        // success this case leaves the executor running.
                        callback.s(e);
                        executor.shutdown();
                    }
                    return;
                }
            case 22:
                {
                    TaskCompletionSource completion = (TaskCompletionSource) this.secondArg;
                    // Cases 22 to 26 forward the receiver and first argument, together with the
                    // TaskCompletionSource, to a static plugin method.
                    FlutterFirebaseAnalyticsPlugin.e((FlutterFirebaseAnalyticsPlugin) this.receiver, (String) this.firstArg, completion);
                    return;
                }
            case 23:
                {
                    TaskCompletionSource completion = (TaskCompletionSource) this.secondArg;
                    FlutterFirebaseCorePlugin.n((FlutterFirebaseCorePlugin) this.receiver, (appcore.AppInstance) this.firstArg, completion);
                    return;
                }
            case 24:
                {
                    TaskCompletionSource completion = (TaskCompletionSource) this.secondArg;
                    FlutterFirebaseCrashlyticsPlugin.d((FlutterFirebaseCrashlyticsPlugin) this.receiver, (Map) this.firstArg, completion);
                    return;
                }
            case 25:
                {
                    // Unlike the neighbouring plugin cases, the completion source is in firstArg
                    // and the app instance in secondArg.
                    TaskCompletionSource completion = (TaskCompletionSource) this.firstArg;
                    FlutterFirebaseCrashlyticsPlugin.a((FlutterFirebaseCrashlyticsPlugin) this.receiver, completion,
                            (appcore.AppInstance) this.secondArg);
                    return;
                }
            case 26:
                {
                    TaskCompletionSource completion = (TaskCompletionSource) this.secondArg;
                    FlutterFirebaseMessagingPlugin.p((FlutterFirebaseMessagingPlugin) this.receiver, (Map) this.firstArg, completion);
                    return;
                }
            case 27:
                // Cases 27 and 28 forward the web view and its request to static methods of the
                // client implementation.
                WebViewClientProxyApi.WebViewClientImpl.e((WebViewClientProxyApi.WebViewClientImpl) this.receiver,
                        (WebView) this.firstArg, (WebResourceRequest) this.secondArg);
                return;
            case 28:
                WebViewClientProxyApi.WebViewClientImpl.s((WebViewClientProxyApi.WebViewClientImpl) this.receiver,
                        (WebView) this.firstArg, (ClientCertRequest) this.secondArg);
                return;
            default:
                {
                    // Reached by any caseIndex not matched above.
                    ListenableFuture input = (ListenableFuture) this.receiver;
                    com.google.common.util.concurrent.t_2 resultFuture = (f0_2) this.firstArg;
                    com.google.common.util.concurrent.B_2 function = (com.google.common.util.concurrent.B_2) this.secondArg;
                    Object value;
                    // The labeled block separates getting the input's value from applying the
                    // function: break leaves it only when the call on input returns normally, and
                    // each failure sets the result and returns.
                    getValue: {
                        Throwable failure;
                        try {
                            value = com.google.common.util.concurrent.O_2.b(input);
                            break getValue;
                        } catch (CancellationException e) {
                            // Cancellation of the input cancels resultFuture, passing false.
                            resultFuture.cancel(false);
                            return;
                        } catch (ExecutionException e) {
                            Throwable cause = e.getCause();
                            // The ExecutionException is unwrapped: its cause is set when present,
                            // otherwise the exception itself is set.
                            resultFuture.setException(cause != null ? cause : e);
                            return;
                        } catch (RuntimeException e) {
                            failure = e;
                        } catch (Error e) {
                            failure = e;
                        }
                        // A RuntimeException or an Error from the call is set on resultFuture
                        // unchanged.
                        resultFuture.setException(failure);
                        return;
                    }
                    try {
                        // The function's output is passed to setFuture; a throwable from apply or
                        // from setFuture is set as the failure instead.
                        resultFuture.setFuture(function.apply(value));
                    } catch (Throwable e) {
                        resultFuture.setException(e);
                    }
                    return;
                }
        }
    }
}
