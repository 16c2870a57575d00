/*
 * Runs one of many small deferred callbacks, chosen by the integer kind given at construction,
 * against a target object and one argument, so a caller can hand the work to an executor or
 * handler as a plain Runnable. run() switches on kind, and every case ends in a return or a throw,
 * so exactly one branch runs per call. Some cases pass the argument on to a listener, a Flutter
 * result or an event sink. Several send ad-listener events to Dart after checking the registrar.
 * One handles a parsed RTSP message and either moves the client's session forward or answers the
 * server's request with 405. Others update player video state, swap render surfaces, chain a
 * serial executor, or send an install ping. Because kind, target and argument are final, the kind
 * must match the types that its branch casts the two slots to; a mismatch fails with
 * ClassCastException when run() executes.
 */
package app.dispatch2;

import adevents.AdErrorEventData;

import adplayer.VideoPlayerCallback;

import analytics.EventCollector;
import analytics.EventStamp;
import analytics.FormatEventTask;
import analytics.RtspExchange;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.util.Pair;
import android.util.SparseArray;
import android.view.Surface;
import android.view.View;

import attribution.AttributionIds;
import attribution.AttributionLookup;
import attribution.LoggerHolder;
import attribution.SuccessListener;
import attribution.SuccessPayload;

import auth.UserInfo;

import channels.ChannelHost;
import channels.EventStream;
import channels.ReplySink;

import checks.NullChecks;

import collect.ArrayBackedList;
import collect.EmptyIterator;
import collect.EntryMap;
import collect.HeaderMultimap;
import collect.ImmutableSeq;
import collect.ListBuilder;

import collections.ListHelpers;
import collections.MapHelpers;

import com.facebook.appevents.AccessTokenAppIdPair;
import com.facebook.appevents.AppEvent;
import com.facebook.appevents.AppEventQueue;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.appevents.AppEventsLoggerImpl;
import com.facebook.appevents.SessionEventsState;
import com.facebook.appevents.aam.MetadataViewObserver;
import com.facebook.appevents.internal.AppEventsLoggerUtility;
import com.google.ads.interactivemedia.v3.impl.c0_2;
import com.google.ads.interactivemedia.v3.impl.f0_2;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.cydara.iNews.MainActivity;

import common.ParseFailure;
import common.VideoDimensions;

import config.ProcessorConfig;

import executors.SerialExecutor;

import host.VideoHost;

import images.ImageLoadTask;

import imaproxy.AdErrorListenerApi;
import imaproxy.AdErrorListenerProxy;
import imaproxy.AdEventListenerApi;
import imaproxy.AdEventListenerProxy;
import imaproxy.AdsLoadedListenerApi;
import imaproxy.AdsLoadedListenerProxy;
import imaproxy.InstanceManager;
import imaproxy.VideoAdPlayerApi;
import imaproxy.VideoAdPlayerProxy;
import imaproxy.VideoAdPlayerReply;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lambdas.DartCallback;

import logging.SdkLogger;

import org.json.JSONException;
import org.json.JSONObject;

import pigeon.ProxyRegistrar;

import player.DecoderCounts;
import player.DecoderStats;
import player.PlayerImpl;
import player.PlayerListener;
import player.VideoSizeEvent;

import preconditions.Checks;

import render.RendererRef;

import replies.ReplyCallback;

import requests.RequestFactory;

import results.PendingResult;

import rtsp.KeepAliveMonitor;
import rtsp.MessageWriter;
import rtsp.PendingRequest;
import rtsp.PlayRange;
import rtsp.RtpInfoParser;
import rtsp.RtspClient;
import rtsp.RtspHeaders;
import rtsp.RtspMessageUtil;
import rtsp.SdpParser;
import rtsp.TransportException;

import rtspheaders.HeaderListBuilder;

import safety.CrashShield;

import sdk.ApiRequest;
import app.tasks2.ApiResponse;
import sdk.BatchCallback;
import sdk.LogBehavior;
import sdk.RequestBatch;
import sdk.RequestCallback;
import sdk.SdkException;
import sdk.SdkState;

import session.RtspFailure;
import session.SessionInfo;
import session.SessionListener;

import source.ContextBound;
import source.PeriodId;
import source.StateReceiver;

import state.StateEvent;

import support.CountersEventTask;
import support.FlutterErrors;

import surface.SurfaceSwitcher;

import tasks.DeferredTask;
import tasks.Dispatcher;
import tasks.FrameTask;

import text.LineJoiner;

import tuples.KeyValue;

import util.MediaUtils;
import util.ValueConsumer;

/**
 * Holds a kind code and two untyped slots; what target and argument mean depends entirely on kind,
 * because each branch of run() casts them to its own types.
 */
public final class CallbackRunnable implements Runnable {
    /**
     * Selects the branch in run(). Values 0 to 28 have explicit handling; any other value falls to
     * the default branch, which treats target as a Context and argument as the logger
     * implementation.
     */
    public final int kind;
    public final Object target;
    public final Object argument;

    /**
     * Stores the three values unchanged; no type checking happens here, so a wrong pairing only
     * shows up when run() casts.
     */
    public CallbackRunnable(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    /**
     * Sends an install event for the application id held in argument, using the Context held in
     * target. It builds the install JSON from attribution identifiers, adds the install referrer
     * when one is known, and posts it to the application's activities path. The request only
     * executes when no earlier ping time is stored under the application id plus "ping". A
     * successful send stores the current time, so later runs skip the network call.
     */
    private final void logAppInstall() {
        Context context = (Context) this.target;
        String applicationId = (String) this.argument;
        SdkState instance = SdkState.INSTANCE;
        // When CrashShield reports the SDK singleton as crashing, the whole method does nothing.
        if (!CrashShield.isCrashing(instance)) {
            try {
                AttributionIds identifiers = AttributionLookup.lookup(context);
                // Mode 0 opens the preferences file as private to the app; it holds one timestamp
                // per application id.
                SharedPreferences sharedPreferences = context.getSharedPreferences("com.facebook.sdk.attributionTracking", 0);
                // Builds the key by appending "ping" to the id, so id "123" uses key "123ping";
                // the default of 0 read below means no ping has been recorded yet.
                String pingKey = applicationId.concat("ping");
                long lastPing = sharedPreferences.getLong(pingKey, 0L);
                JSONObject jsonObjectForGraphAPICall;
                try {
                    jsonObjectForGraphAPICall = AppEventsLoggerUtility.getJSONObjectForGraphAPICall(AppEventsLoggerUtility.GraphAPIActivityType.MOBILE_INSTALL_EVENT,
                            identifiers, AppEventsLogger.Companion.getAnonymousAppDeviceGUID(context), SdkState.limitEventUsage(context), context);
                } catch (JSONException e) {
                    // A JSON build failure is rethrown as SdkException; the catch for Exception
                    // below absorbs it, so no install ping is sent on that run.
                    throw new SdkException("An error occurred while publishing install.", e);
                }
                String installReferrer = AppEventsLoggerImpl.Companion_2.getInstallReferrer();
                if (installReferrer != null) {
                    jsonObjectForGraphAPICall.put("install_referrer", installReferrer);
                }
                // Formats the path from the id, so id "123" gives "123/activities".
                String path = String.format("%s/activities", Arrays.copyOf(new Object[]{applicationId}, 1));
                SdkState.COMPANION.getClass();
                String tag = ApiRequest.TAG;
                // The request is built on every pass, but it only executes when the check on the
                // next line reaches it.
                ApiRequest request = RequestFactory.newPost(null, path, jsonObjectForGraphAPICall, null);
                // The && short-circuits, so execute() only runs when lastPing is 0. If the
                // response carries an error, no timestamp is stored and a later run tries again.
                if (lastPing == 0L && request.execute().error == null) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // Wall-clock time is stored, so any nonzero value marks the install as sent
                    // for this application id.
                    editor.putLong(pingKey, System.currentTimeMillis());
                    editor.apply();
                    SdkLogger logger = LoggerHolder.LOGGER;
                    SdkLogger.log(LogBehavior.APP_EVENTS, "X2.B", "MOBILE_APP_INSTALL has been logged");
                    return;
                }
            } catch (Exception e) {
                // failures of the install ping are ignored
            } catch (Throwable throwable) {
                // Throwables that are not Exceptions go to CrashShield together with the singleton
                // instead of propagating to the caller.
                CrashShield.handle(instance, throwable);
            }
        }
    }

    /**
     * Passes the new dimensions to the listener of the renderer's host. The target must be a
     * RendererRef whose renderer is a VideoHost.
     */
    private final void notifyVideoSizeChanged() {
        ((VideoHost) ((RendererRef) this.target).renderer).listener.onVideoSizeChanged((VideoDimensions) this.argument);
    }

    /**
     * Runs the player-side video size update: the dispatcher's owner must be a PlayerListener, and
     * the dimensions in argument are stored on its player and then broadcast.
     */
    private final void setPlayerMetadata() {
        Dispatcher dispatcher = (Dispatcher) this.target;
        dispatcher.getClass();
        String tag = MediaUtils.TAG;
        PlayerImpl player = ((PlayerListener) dispatcher.owner).player;
        // The size is stored on the player before the event is built, so listeners that read
        // player.videoSize while handling event 25 see the new value.
        VideoDimensions videoSize = player.videoSize = (VideoDimensions) this.argument;
        VideoSizeEvent event = new VideoSizeEvent(videoSize);
        // Event code 25 goes to every registered player listener, carrying the same dimensions
        // object.
        player.listeners.sendEvent(25, event);
    }

    /**
     * Passes the DecoderStats in argument to DeferredTask.applyStats, together with the player's
     * videoStatsTarget. The dispatcher's owner must be a PlayerListener.
     */
    private final void applyAudioState() {
        Dispatcher dispatcher = (Dispatcher) this.target;
        dispatcher.getClass();
        String tag = MediaUtils.TAG;
        DeferredTask.applyStats(((PlayerListener) dispatcher.owner).player.videoStatsTarget, (DecoderStats) this.argument);
    }

    /**
     * Records the new video format on the player, then reports it to analytics as event 1017,
     * stamped with the collector's reading event time.
     */
    private final void setVideoFormat() {
        Dispatcher dispatcher = (Dispatcher) this.target;
        dispatcher.getClass();
        String tag = MediaUtils.TAG;
        PlayerImpl player = ((PlayerListener) dispatcher.owner).player;
        // Assigned before the analytics event is sent, so the player holds the new format by the
        // time the event goes out.
        player.videoFormat = (androidx.media3.common.b_2) this.argument;
        EventCollector collector = player.analyticsCollector;
        collector.sendEvent(collector.readingEventTime(), 1017, new FormatEventTask(8));
    }

    /**
     * Reports the final decoder counters to analytics as event 1020, then clears the player's
     * video format. The event is stamped with the period the collector's queue is currently
     * reading.
     */
    private final void clearVideoFormat() {
        Dispatcher dispatcher = (Dispatcher) this.target;
        DecoderCounts counters = (DecoderCounts) this.argument;
        dispatcher.getClass();
        // taking the lock makes the latest counter values visible
        synchronized (counters) {
        }
        PlayerListener listener = (PlayerListener) dispatcher.owner;
        String tag = MediaUtils.TAG;
        PlayerImpl player = listener.player;
        EventCollector collector = player.analyticsCollector;
        // The event time comes from the reading period in the collector's period queue, not from
        // the current playing time.
        EventStamp eventTime = collector.eventTimeFor((PeriodId) collector.periodQueue.readingPeriod);
        // The counters object itself is handed to the task, so the task reads whatever values the
        // decoder left in it.
        collector.sendEvent(eventTime, 1020, new CountersEventTask(eventTime, counters, 8));
        // The format is cleared only after the counters event has been passed to sendEvent.
        player.videoFormat = null;
    }

    /**
     * Wraps the SurfaceTexture in argument in a new Surface, stores both on the switcher, and
     * points every registered player at the new surface. Only after that does it release the
     * previous texture and surface. This order means the players have moved off the old surface
     * before it is released.
     */
    private final void updateSurface() {
        SurfaceSwitcher switcher = (SurfaceSwitcher) this.target;
        // The previous pair is captured first, because the fields are overwritten below and the
        // old objects are still needed for release.
        SurfaceTexture oldTexture = switcher.surfaceTexture;
        Surface oldSurface = switcher.surface;
        SurfaceTexture texture;
        Surface surface = new Surface(texture = (SurfaceTexture) this.argument);
        switcher.surfaceTexture = texture;
        switcher.surface = surface;
        // Iterating a CopyOnWriteArrayList walks a snapshot, so a listener added while the loop
        // runs does not get the new surface here.
        for (PlayerListener listener : (CopyOnWriteArrayList<PlayerListener>) switcher.listeners) {
            listener.player.setVideoSurface(surface);
        }
        // Both old values are null on the first switch, so nothing is released then.
        if (oldTexture != null) {
            oldTexture.release();
        }
        if (oldSurface != null) {
            oldSurface.release();
        }
    }

    /**
     * Passes the access-token/app-id pair and the event to AppEventQueue.d.
     */
    private final void persistEvent() {
        AppEventQueue.d((AccessTokenAppIdPair) this.target, (AppEvent) this.argument);
    }

    /**
     * Passes the access-token/app-id pair and the session events state to AppEventQueue.a.
     */
    private final void handleSessionEvents() {
        AppEventQueue.a((AccessTokenAppIdPair) this.target, (SessionEventsState) this.argument);
    }

    @Override
    public final void run() {
        // Cases 17 and 21 to 28 call the private helpers above; the rest are handled inline.
        switch (this.kind) {
            case 0:
                {
                    // Processes the frame task with the controller's config and stores the
                    // returned count in pendingCount, replacing the old value rather than adding
                    // to it.
                    StreamController controller = (StreamController) this.target;
                    AtomicInteger pendingCount = controller.pendingCount;
                    ProcessorConfig config = controller.config;
                    pendingCount.set(controller.process((FrameTask) this.argument, config, 0));
                    return;
                }
            case 1:
                // Delivers the loaded bitmap back to the image load task that requested it.
                ImageLoadTask.deliver((ImageLoadTask) this.target, (Bitmap) this.argument);
                return;
            case 2:
                {
                    // Binds the context-bound object in argument to the Context held by the
                    // channel host.
                    Context context = ((ChannelHost) this.target).context;
                    ((ContextBound) this.argument).attach(context);
                    return;
                }
            case 3:
                {
                    Object value = this.argument;
                    // Passes the value to the stream's event sink. When no sink is attached the
                    // value is dropped, and any exception from the sink is caught here instead of
                    // reaching the thread that runs this task.
                    EventStream stream = (EventStream) this.target;
                    stream.getClass();
                    try {
                        EventChannel.EventSink sink = stream.sink;
                        if (sink != null) {
                            sink.success(value);
                        }
                    } catch (Exception e) {
                        e.getLocalizedMessage();
                    }
                    return;
                }
            case 4:
                {
                    Object value = this.argument;
                    // Completes the reply sink's Flutter result with the value; an exception
                    // thrown by success is caught and does not propagate.
                    ReplySink replySink = (ReplySink) this.target;
                    replySink.getClass();
                    try {
                        replySink.result.success(value);
                    } catch (Exception e) {
                        e.getLocalizedMessage();
                    }
                    return;
                }
            case 5:
                ((SuccessListener) this.target).onSuccess((SuccessPayload) this.argument);
                return;
            case 6:
                {
                    // Answers a method-channel call with a three-entry map: the advertising ID,
                    // the limit-ad-tracking flag and a fixed provider string.
                    int code = MainActivity.defaultCode;
                    KeyValue[] entries = new KeyValue[3];
                    AdvertisingIdClient.Info info = (AdvertisingIdClient.Info) this.argument;
                    String id = info.getId();
                    entries[0] = new KeyValue("advertisingId", id);
                    Boolean limitAdTracking = info.isLimitAdTrackingEnabled();
                    entries[1] = new KeyValue("limitAdTrackingEnabled", limitAdTracking);
                    entries[2] = new KeyValue("provider", "google_play_services");
                    Map map = MapHelpers.mapOf(entries);
                    ((MethodChannel.Result) this.target).success(map);
                    return;
                }
            case 7:
                {
                    // Forwards an ad error event to Dart. When the registrar ignores calls to
                    // Dart, or the proxy is no longer in the instance manager, an error object is
                    // created and nothing is sent. Otherwise the proxy and the event go as a
                    // two-element list on the onAdError channel, and the reply is handled by a
                    // ReplyCallback with code 24.
                    AdErrorListenerProxy proxy = (AdErrorListenerProxy) this.target;
                    AdErrorListenerApi api = proxy.api;
                    DartCallback replyCallback = new DartCallback(3);
                    AdErrorEventData event = (AdErrorEventData) this.argument;
                    // The event must be non-null; the check runs before the registrar gate.
                    NullChecks.checkParameter(event, "eventArg");
                    ProxyRegistrar registrar = api.registrar;
                    if (registrar.ignoreCallsToDart) {
                        FlutterErrors.create("ignore-calls-error", "Calls to Dart are being ignored.", "");
                    } else if (!((InstanceManager) registrar.instanceManager).containsInstance(proxy)) {
                        FlutterErrors.create("missing-instance-error",
                                "Callback to `AdErrorListener.onAdError` failed because native instance was not in the instance manager.",
                                "");
                    } else {
                        MessageCodec codec = registrar.getCodec();
                        new BasicMessageChannel<>((BinaryMessenger) registrar.messenger,
                                "dev.flutter.pigeon.interactive_media_ads.AdErrorListener.onAdError", codec)
                                .send(ListHelpers.listOf(proxy, event), new ReplyCallback(replyCallback, 24));
                    }
                    return;
                }
            case 8:
                {
                    // Forwards an ad event to Dart, gated the same way as case 7 by the ignore
                    // flag and instance-manager membership, and handled by a ReplyCallback with
                    // code 25.
                    AdEventListenerProxy proxy = (AdEventListenerProxy) this.target;
                    AdEventListenerApi api = proxy.api;
                    DartCallback replyCallback = new DartCallback(3);
                    c0_2 event = (c0_2) this.argument;
                    ProxyRegistrar registrar = api.registrar;
                    if (registrar.ignoreCallsToDart) {
                        FlutterErrors.create("ignore-calls-error", "Calls to Dart are being ignored.", "");
                    } else if (!((InstanceManager) registrar.instanceManager).containsInstance(proxy)) {
                        FlutterErrors.create("missing-instance-error",
                                "Callback to `AdEventListener.onAdEvent` failed because native instance was not in the instance manager.",
                                "");
                    } else {
                        MessageCodec codec = registrar.getCodec();
                        new BasicMessageChannel<>((BinaryMessenger) registrar.messenger,
                                "dev.flutter.pigeon.interactive_media_ads.AdEventListener.onAdEvent", codec)
                                .send(ListHelpers.listOf(proxy, event), new ReplyCallback(replyCallback, 25));
                    }
                    return;
                }
            case 9:
                {
                    // Forwards the ads-loaded event to Dart on the onAdsManagerLoaded channel
                    // after the same two checks, handled by a ReplyCallback with code 26.
                    AdsLoadedListenerProxy proxy = (AdsLoadedListenerProxy) this.target;
                    AdsLoadedListenerApi api = proxy.api;
                    DartCallback replyCallback = new DartCallback(3);
                    com.google.ads.interactivemedia.v3.impl.l loadedEvent = (com.google.ads.interactivemedia.v3.impl.l) this.argument;
                    ProxyRegistrar registrar = api.registrar;
                    if (registrar.ignoreCallsToDart) {
                        FlutterErrors.create("ignore-calls-error", "Calls to Dart are being ignored.", "");
                    } else if (!((InstanceManager) registrar.instanceManager).containsInstance(proxy)) {
                        FlutterErrors.create("missing-instance-error",
                                "Callback to `AdsLoadedListener.onAdsManagerLoaded` failed because native instance was not in the instance manager.",
                                "");
                    } else {
                        MessageCodec codec = registrar.getCodec();
                        new BasicMessageChannel<>((BinaryMessenger) registrar.messenger,
                                "dev.flutter.pigeon.interactive_media_ads.AdsLoadedListener.onAdsManagerLoaded", codec)
                                .send(ListHelpers.listOf(proxy, loadedEvent), new ReplyCallback(replyCallback, 26));
                    }
                    return;
                }
            case 10:
                {
                    // Tells Dart that a player callback was removed, gated like the listener
                    // cases. The reply is handled by a VideoAdPlayerReply with code 7.
                    VideoAdPlayerProxy proxy = (VideoAdPlayerProxy) this.target;
                    VideoAdPlayerApi api = proxy.api;
                    DartCallback replyCallback = new DartCallback(3);
                    api.getClass();
                    VideoPlayerCallback playerCallback = (VideoPlayerCallback) this.argument;
                    // The callback argument must be non-null; the check runs before the registrar
                    // is consulted.
                    NullChecks.checkParameter(playerCallback, "callbackArg");
                    ProxyRegistrar registrar = api.registrar;
                    if (registrar.ignoreCallsToDart) {
                        FlutterErrors.create("ignore-calls-error", "Calls to Dart are being ignored.", "");
                    } else if (!((InstanceManager) registrar.instanceManager).containsInstance(proxy)) {
                        FlutterErrors.create("missing-instance-error",
                                "Callback to `VideoAdPlayer.removeCallback` failed because native instance was not in the instance manager.",
                                "");
                    } else {
                        MessageCodec codec = registrar.getCodec();
                        new BasicMessageChannel<>((BinaryMessenger) registrar.messenger,
                                "dev.flutter.pigeon.interactive_media_ads.VideoAdPlayer.removeCallback", codec)
                                .send(ListHelpers.listOf(proxy, playerCallback), new VideoAdPlayerReply(replyCallback, 7));
                    }
                    return;
                }
            case 11:
                {
                    // Tells Dart that a player callback was added on the addCallback channel,
                    // gated like case 10. The reply is handled by a VideoAdPlayerReply with code
                    // 6.
                    VideoAdPlayerProxy proxy = (VideoAdPlayerProxy) this.target;
                    VideoAdPlayerApi api = proxy.api;
                    DartCallback replyCallback = new DartCallback(3);
                    api.getClass();
                    f0_2 playerCallback = (f0_2) this.argument;
                    ProxyRegistrar registrar = api.registrar;
                    if (registrar.ignoreCallsToDart) {
                        FlutterErrors.create("ignore-calls-error", "Calls to Dart are being ignored.", "");
                    } else if (!((InstanceManager) registrar.instanceManager).containsInstance(proxy)) {
                        FlutterErrors.create("missing-instance-error",
                                "Callback to `VideoAdPlayer.addCallback` failed because native instance was not in the instance manager.",
                                "");
                    } else {
                        MessageCodec codec = registrar.getCodec();
                        new BasicMessageChannel<>((BinaryMessenger) registrar.messenger,
                                "dev.flutter.pigeon.interactive_media_ads.VideoAdPlayer.addCallback", codec)
                                .send(ListHelpers.listOf(proxy, playerCallback), new VideoAdPlayerReply(replyCallback, 6));
                    }
                    return;
                }
            case 12:
                {
                    // Handles one RTSP message that arrives as a list of text lines. If the first
                    // line matches the status-line pattern, it is a response to one of the
                    // client's pending requests. Otherwise it is a request from the server, which
                    // gets a 405 reply.
                    Dispatcher dispatcher = (Dispatcher) this.target;
                    List lines = (ImmutableSeq) this.argument;
                    RtspClient client = (RtspClient) dispatcher.owner;
                    client.getClass();
                    Pattern requestLinePattern = RtspMessageUtil.REQUEST_LINE;
                    CharSequence firstLine = (CharSequence) lines.get(0);
                    Pattern statusLinePattern = RtspMessageUtil.STATUS_LINE;
                    // The first line alone decides which branch runs; a line that matches neither
                    // pattern fails the request-line check further down.
                    boolean isResponse = statusLinePattern.matcher(firstLine).matches();
                    RtspExchange sender = client.messageSender;
                    if (isResponse) {
                        Matcher matcher = statusLinePattern.matcher((CharSequence) lines.get(0));
                        // The line is matched again so that matcher.group can be read; group 1
                        // holds the numeric status code.
                        Checks.checkArgument(matcher.matches());
                        String statusText = matcher.group(1);
                        statusText.getClass();
                        int status = Integer.parseInt(statusText);
                        // A blank line separates the headers from the body. The check requires
                        // that the blank line exists (indexOf gives -1 otherwise) and that it is
                        // not the first line. For example, ["RTSP/1.0 200 OK", "CSeq: 3", "",
                        // "v=0"] gives index 2, header lines from 1 up to 2, and body "v=0".
                        int separatorIndex = lines.indexOf("");
                        Checks.checkArgument(separatorIndex > 0);
                        List headerLines = lines.subList(1, separatorIndex);
                        HeaderListBuilder builder = new HeaderListBuilder(9);
                        builder.addLines(headerLines);
                        RtspHeaders headers = new RtspHeaders(builder);
                        LineJoiner joiner = new LineJoiner(RtspMessageUtil.LINE_SEPARATOR);
                        // The body starts on the line after the blank one; a list that ends with
                        // the blank line gives an empty body.
                        separatorIndex++;
                        String body = joiner.join((List) lines.subList(separatorIndex, lines.size()));
                        String cseqText = headers.value("CSeq");
                        cseqText.getClass();
                        // CSeq ties the response to its request. A missing header makes getClass
                        // throw on null, and a non-numeric value makes parseInt throw, both before
                        // the try below.
                        int cseq = Integer.parseInt(cseqText);
                        SparseArray pendingRequests = client.pendingRequests;
                        // A response whose CSeq has no pending request is ignored entirely.
                        PendingRequest request = (PendingRequest) pendingRequests.get(cseq);
                        if (request != null) {
                            // The entry is removed before the response is handled, so a second
                            // response with the same CSeq is ignored.
                            pendingRequests.remove(cseq);
                            SessionListener sessionListener = client.sessionListener;
                            int method = request.method;
                            Exception error;
                            try {
                                // Status routing: 200 continues by request method; 401 may trigger
                                // one authenticated retry; 461 reports a transport error; 301 and
                                // 302 redirect. Any other status becomes an RtspFailure whose
                                // message is the method name followed by the status number.
                                if (status != 200) {
                                    if (status != 401) {
                                        if (status != 461) {
                                            if (status != 301 && status != 302) {
                                                RtspClient.dispatchError(client, new RtspFailure(RtspMessageUtil.methodName(method) + " " + status));
                                                return;
                                            }
                                            // A redirect moves the state back to 0 unless the
                                            // client is in state -1, which is left unchanged.
                                            if (client.state != -1) {
                                                client.state = 0;
                                            }
                                            // A redirect without a Location header becomes a
                                            // session error, and the client state stays at the
                                            // value set just above.
                                            String location = headers.value("Location");
                                            if (location == null) {
                                                sessionListener.onSessionError("Redirection without new location.", null);
                                                return;
                                            }
                                            // The new location replaces client.uri. Credentials
                                            // are replaced only when that URI carries user info,
                                            // otherwise the old ones are kept.
                                            UserInfo userInfo = RtspMessageUtil.parseUserInfo(client.uri = Uri.parse(location));
                                            if (userInfo != null) {
                                                client.credentials = userInfo;
                                            }
                                            Uri uri = client.uri;
                                            String sessionId = client.sessionId;
                                            sender.getClass();
                                            // Sends a new request with method code 2 and an Accept
                                            // of application/sdp to the redirected URI; a 200
                                            // reply to code 2 is parsed as SDP in the switch
                                            // below.
                                            sender.send(sender.buildRequest(2, sessionId, EntryMap.fromEntries(1, new Object[]{"Accept", "application/sdp"}, null),
                                                    uri));
                                            return;
                                        }
                                        String message = RtspMessageUtil.methodName(method) + " " + status;
                                        String transport = request.headers.value("Transport");
                                        transport.getClass();
                                        // A 461 is reported as TransportException only for method
                                        // 10 when the original request's Transport header did not
                                        // mention TCP; otherwise it is a plain RtspFailure. The
                                        // original request must have had a Transport header, or
                                        // getClass throws on null.
                                        RtspClient.dispatchError(client, method == 10 && !transport.contains("TCP") ? new TransportException(message) : new RtspFailure(message));
                                        return;
                                    }
                                    // Authentication is tried once: only when credentials exist
                                    // and no authenticated retry has happened yet. A later 401
                                    // falls through to the failure below.
                                    if (client.credentials != null && !client.authenticated) {
                                        String headerName = RtspHeaders.canonical("WWW-Authenticate");
                                        ImmutableSeq authHeaders = headers.entries.get(headerName);
                                        if (authHeaders.isEmpty()) {
                                            throw ParseFailure.malformed("Missing WWW-Authenticate header in a 401 response.", null);
                                        }
                                        // stops at the first header whose scheme is 2, otherwise keeps the last one
                                        for (int i = 0; i < authHeaders.size() && (client.authInfo = RtspMessageUtil.parseAuthHeader((String) authHeaders.get(i))).scheme != 2; i++) {}
                                        // Retries with the auth info chosen above, then marks the
                                        // client authenticated so another 401 is not retried.
                                        sender.retryWithAuth();
                                        client.authenticated = true;
                                        return;
                                    }
                                    RtspClient.dispatchError(client, new RtspFailure(RtspMessageUtil.methodName(method) + " " + status));
                                    return;
                                }
                                // A 200 reply to the methods listed first needs no action here;
                                // the other method codes each move the session forward.
                                switch (method) {
                                    case 1:
                                    case 3:
                                    case 7:
                                    case 8:
                                    case 9:
                                    case 11:
                                    case 12:
                                        return;
                                    case 2:
                                        // The body is parsed as SDP, and the headers and the
                                        // parsed description are handed back through the
                                        // dispatcher.
                                        dispatcher.onDescribeResponse(new DeferredTask(11, headers, SdpParser.parse(body)));
                                        return;
                                    case 4:
                                        {
                                            // Reads the methods listed in the Public header. Once
                                            // a keep-alive monitor exists, this reply starts
                                            // nothing new.
                                            List publicMethods = ImmutableSeq.copyOf(RtspMessageUtil.parsePublicMethods(headers.value("Public")));
                                            if (client.keepAliveMonitor != null) {
                                                return;
                                            }
                                            // An empty list is taken as no information and the
                                            // flow continues. A non-empty list that lacks method
                                            // code 2 ends with a session error.
                                            if (!publicMethods.isEmpty() && !publicMethods.contains(2)) {
                                                sessionListener.onSessionError("DESCRIBE not supported.", null);
                                                return;
                                            }
                                            Uri uri = client.uri;
                                            String sessionId = client.sessionId;
                                            sender.getClass();
                                            // Same follow-up request as after a redirect: method
                                            // code 2 with Accept application/sdp, sent to the
                                            // current URI and session id.
                                            sender.send(sender.buildRequest(2, sessionId, EntryMap.fromEntries(1, new Object[]{"Accept", "application/sdp"}, null),
                                                    uri));
                                            return;
                                        }
                                    case 5:
                                        dispatcher.onPauseResponse();
                                        return;
                                    case 6:
                                        {
                                            String rangeText = headers.value("Range");
                                            // Without a Range header the default range is used, so
                                            // playback starts from its start time.
                                            PlayRange range = rangeText == null ? PlayRange.DEFAULT : PlayRange.parse(rangeText);
                                            ArrayBackedList trackTimings;
                                            // A missing or unparsable RTP-Info header gives an
                                            // empty timing list instead of an error, so playback
                                            // still starts.
                                            try {
                                                String rtpInfo = headers.value("RTP-Info");
                                                if (rtpInfo == null) {
                                                    EmptyIterator emptyIterator = ImmutableSeq.EMPTY_ITERATOR;
                                                    trackTimings = ArrayBackedList.EMPTY;
                                                } else {
                                                    trackTimings = RtpInfoParser.parse(client.uri, rtpInfo);
                                                }
                                            } catch (ParseFailure ignored) {
                                                EmptyIterator emptyIterator = ImmutableSeq.EMPTY_ITERATOR;
                                                trackTimings = ArrayBackedList.EMPTY;
                                            }
                                            ImmutableSeq timings = ImmutableSeq.copyOf(trackTimings);
                                            int state = client.state;
                                            // A play response is only valid in state 1 or 2, and
                                            // it leaves the client in state 2. Any other state
                                            // throws IllegalStateException, which the catches
                                            // below do not handle.
                                            Checks.checkState(state == 1 || state == 2);
                                            client.state = 2;
                                            if (client.keepAliveMonitor == null) {
                                                long interval;
                                                // The keep-alive interval is half the session
                                                // timeout, so a 60000 ms timeout gives a 30000 ms
                                                // interval. The monitor is created only once per
                                                // client.
                                                KeepAliveMonitor monitor = new KeepAliveMonitor(client, interval = client.sessionTimeoutMs / 2L);
                                                client.keepAliveMonitor = monitor;
                                                // The started flag stops the monitor from being
                                                // posted to the handler twice.
                                                if (!monitor.started) {
                                                    monitor.started = true;
                                                    monitor.handler.postDelayed(monitor, interval);
                                                }
                                            }
                                            client.pendingSeekPositionUs = -9223372036854775807L;
                                            // The range start is converted from milliseconds to
                                            // microseconds before the listener is notified,
                                            // together with the per-track timings.
                                            client.playbackListener.onPlaybackStarted(MediaUtils.msToUs(range.startTimeMs), timings);
                                            return;
                                        }
                                    case 10:
                                        {
                                            String sessionText = headers.value("Session");
                                            String transport = headers.value("Transport");
                                            // A setup reply must carry both headers. A missing one
                                            // throws ParseFailure, which the catch below turns
                                            // into a dispatched RtspFailure.
                                            if (sessionText == null || transport == null) {
                                                throw ParseFailure.malformed("Missing mandatory session or transport header", null);
                                            }
                                            SessionInfo session = RtspMessageUtil.parseSessionHeader(sessionText);
                                            // Setup is refused in state -1. Otherwise the client
                                            // moves to state 1, adopts the server's session id and
                                            // timeout, and sets up the next track.
                                            Checks.checkState(client.state != -1);
                                            client.state = 1;
                                            client.sessionId = (String) session.id;
                                            client.sessionTimeoutMs = session.timeoutMs;
                                            client.continueSetup();
                                            return;
                                        }
                                    default:
                                        // An unexpected method code throws IllegalStateException,
                                        // which propagates out of run() because only ParseFailure
                                        // and IllegalArgumentException are caught.
                                        throw new IllegalStateException();
                                }
                            } catch (ParseFailure e) {
                                error = e;
                            } catch (IllegalArgumentException e) {
                                error = e;
                            }
                            RtspClient.dispatchError(client, new RtspFailure(error));
                        }
                    } else {
                        // Handles a request sent by the server. The request line, URI, headers and
                        // body are parsed only to check that they are well formed, and the reply
                        // is always built as a 405 with an empty body.
                        CharSequence requestText = (CharSequence) lines.get(0);
                        Matcher matcher = RtspMessageUtil.REQUEST_LINE.matcher(requestText);
                        Checks.checkArgument(matcher.matches());
                        String methodText = matcher.group(1);
                        methodText.getClass();
                        // The method and URI results are discarded; these calls serve only to
                        // throw on malformed input.
                        RtspMessageUtil.parseMethod(methodText);
                        String uriText = matcher.group(2);
                        uriText.getClass();
                        Uri.parse(uriText);
                        int separatorIndex = lines.indexOf("");
                        Checks.checkArgument(separatorIndex > 0);
                        List headerLines = lines.subList(1, separatorIndex);
                        HeaderListBuilder builder = new HeaderListBuilder(9);
                        builder.addLines(headerLines);
                        RtspHeaders headers = new RtspHeaders(builder);
                        LineJoiner joiner = new LineJoiner(RtspMessageUtil.LINE_SEPARATOR);
                        separatorIndex++;
                        // The body is joined but not used, because the reply does not depend on
                        // it.
                        joiner.join((List) lines.subList(separatorIndex, lines.size()));
                        String cseqText = headers.value("CSeq");
                        cseqText.getClass();
                        int cseq = Integer.parseInt(cseqText);
                        RtspClient owner;
                        // The reply headers echo the request's CSeq and add the user agent and
                        // session id of the RtspClient held in sender.second.
                        HeaderListBuilder replyBuilder = new HeaderListBuilder(cseq, (owner = (RtspClient) sender.second).userAgent, owner.sessionId);
                        RtspExchange reply = new RtspExchange(405, new RtspHeaders(replyBuilder), "");
                        RtspHeaders replyHeaders = (RtspHeaders) reply.first;
                        // A reply must carry a CSeq, otherwise checkArgument fails before anything
                        // is written.
                        Checks.checkArgument(replyHeaders.value("CSeq") != null);
                        ListBuilder replyLines = new ListBuilder(4);
                        int code = reply.number;
                        String reason;
                        // Maps the status code to its reason phrase, so 405 gives "Method Not
                        // Allowed". A code outside the listed set throws IllegalArgumentException.
                        if (code != 200) {
                            if (code != 461) {
                                if (code != 500) {
                                    if (code != 505) {
                                        if (code != 301) {
                                            if (code != 302) {
                                                if (code != 400) {
                                                    if (code != 401) {
                                                        if (code != 404) {
                                                            if (code != 405) {
                                                                switch (code) {
                                                                    case 454:
                                                                        reason = "Session Not Found";
                                                                        break;
                                                                    case 455:
                                                                        reason = "Method Not Valid In This State";
                                                                        break;
                                                                    case 456:
                                                                        reason = "Header Field Not Valid";
                                                                        break;
                                                                    case 457:
                                                                        reason = "Invalid Range";
                                                                        break;
                                                                    default:
                                                                        throw new IllegalArgumentException();
                                                                }
                                                            } else {
                                                                reason = "Method Not Allowed";
                                                            }
                                                        } else {
                                                            reason = "Not Found";
                                                        }
                                                    } else {
                                                        reason = "Unauthorized";
                                                    }
                                                } else {
                                                    reason = "Bad Request";
                                                }
                                            } else {
                                                reason = "Move Temporarily";
                                            }
                                        } else {
                                            reason = "Move Permanently";
                                        }
                                    } else {
                                        reason = "RTSP Version Not Supported";
                                    }
                                } else {
                                    reason = "Internal Server Error";
                                }
                            } else {
                                reason = "Unsupported Transport";
                            }
                        } else {
                            reason = "OK";
                        }
                        String tag = MediaUtils.TAG;
                        Locale locale = Locale.US;
                        // Builds the status line from the code and the reason, for example
                        // "RTSP/1.0 405 Method Not Allowed".
                        replyLines.add("RTSP/1.0 " + code + " " + reason);
                        HeaderMultimap entries = replyHeaders.entries;
                        Iterator iterator = entries.backingMap.keySet().elementIterator();
                        while (iterator.hasNext()) {
                            String name = (String) iterator.next();
                            ImmutableSeq values = entries.get(name);
                            // A header with several values is written once per value, each on its
                            // own line in the form "Name: value".
                            for (int i = 0; i < values.size(); i++) {
                                Object[] formatArgs = {name, values.get(i)};
                                replyLines.add(String.format(Locale.US, "%s: %s", formatArgs));
                            }
                        }
                        // The blank line ends the headers, and the body follows even when it is
                        // empty.
                        replyLines.add("");
                        replyLines.add((String) reply.second);
                        ArrayBackedList message = replyLines.build();
                        owner.writer.send(message);
                        // Raises the sender's counter to at least one past the server's CSeq, so
                        // the client's next request is numbered above it. For example, server CSeq
                        // 7 with a counter of 3 gives 8; a counter already at 10 stays 10.
                        int nextCseq = sender.number;
                        cseq++;
                        sender.number = Math.max(nextCseq, cseq);
                    }
                    return;
                }
            case 13:
                {
                    // Writes the byte array to the writer's output stream. A write exception is
                    // caught, so it never propagates out of run().
                    MessageWriter writer = (MessageWriter) this.target;
                    byte[] data = (byte[]) this.argument;
                    writer.getClass();
                    try {
                        writer.output.write(data);
                    } catch (Exception e) {
                        if (!writer.channel.closed) {
                            Dispatcher listener = writer.channel.listener;
                        }
                    }
                    return;
                }
            case 14:
                ((PendingResult) this.target).result.success((ArrayList) this.argument);
                return;
            case 15:
                ((ValueConsumer) this.target).accept(this.argument);
                return;
            case 16:
                ((StateReceiver) this.target).onEvent((StateEvent) this.argument);
                return;
            case 17:
                logAppInstall();
                return;
            case 18:
                {
                    // Completes a batch. First each per-request callback receives the response
                    // paired with it; only after all of them have run do the batch-level callbacks
                    // run.
                    ArrayList callbacks = (ArrayList) this.target;
                    RequestBatch requests = (RequestBatch) this.argument;
                    NullChecks.checkParameter(requests, "$requests");
                    for (Pair pair : (ArrayList<Pair>) callbacks) {
                        RequestCallback callback = (RequestCallback) pair.first;
                        Object response = pair.second;
                        // Every pair must carry a non-null response, otherwise the check throws
                        // before that request's callback runs.
                        NullChecks.checkValue(response, "pair.second");
                        callback.onCompleted((ApiResponse) response);
                    }
                    for (BatchCallback batchCallback : (ArrayList<BatchCallback>) requests.callbacks) {
                        batchCallback.action.run();
                    }
                    return;
                }
            case 19:
                {
                    // Runs one queued command, then schedules the next one in a finally block. The
                    // serial chain keeps going even when the command throws, and the exception
                    // still propagates to the caller.
                    Runnable command = (Runnable) this.target;
                    NullChecks.checkParameter(command, "$command");
                    SerialExecutor executor = (SerialExecutor) this.argument;
                    NullChecks.checkParameter(executor, "this$0");
                    try {
                        command.run();
                    } finally {
                        executor.scheduleNext();
                    }
                    return;
                }
            case 20:
                {
                    MetadataViewObserver observer = (MetadataViewObserver) this.argument;
                    // Passes the view in target and the observer in argument to
                    // MetadataViewObserver.a.
                    MetadataViewObserver.a((View) this.target, observer);
                    return;
                }
            case 21:
                notifyVideoSizeChanged();
                return;
            case 22:
                applyAudioState();
                return;
            case 23:
                setPlayerMetadata();
                return;
            case 24:
                setVideoFormat();
                return;
            case 25:
                clearVideoFormat();
                return;
            case 26:
                updateSurface();
                return;
            case 27:
                persistEvent();
                return;
            case 28:
                handleSessionEvents();
                return;
            default:
                // Every kind not matched above lands here, including negative values and values
                // above 28, and is treated as a Context with the logger implementation.
                AppEventsLoggerImpl.Companion.b((Context) this.target, (AppEventsLoggerImpl) this.argument);
                return;
        }
    }

    /**
     * Takes the same values in a different order, with kind last. The third parameter is accepted
     * but not stored.
     */
    public CallbackRunnable(Object target, Object argument, Object unused, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }
}
