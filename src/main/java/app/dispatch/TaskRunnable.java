/*
 * Packs many unrelated deferred jobs into one Runnable. The kind value picks a branch in run(),
 * and the four Object slots (payload, context, target and extra) carry that branch's arguments,
 * cast back to concrete types on entry. Kinds 0 to 8, 19 and 20 do their work here: scheduling
 * workers, relaying errors to Flutter sinks, queueing a controller command under a lock, building
 * a legacy media-session queue once all artwork loads finish, completing a controller connection,
 * running a controller task, persisting session metadata and scheduling a transport event. The
 * remaining kinds forward their slots to static helpers. Each kind must be paired with objects of
 * the types its branch casts to, or run() throws ClassCastException.
 */
package app.dispatch;

import android.graphics.Bitmap;
import android.media.session.MediaSession;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.media3.session.legacy.MediaDescriptionCompat;
import androidx.media3.session.legacy.MediaMetadataCompat;
import androidx.media3.session.legacy.MediaSessionCompat$QueueItem;
import androidx.work.impl.WorkDatabase;

import com.facebook.appevents.iap.InAppPurchaseBillingClientWrapperV2V4;
import com.facebook.appevents.iap.InAppPurchaseBillingClientWrapperV5V7;
import com.facebook.appevents.iap.InAppPurchaseUtils;
import com.facebook.appevents.suggestedevents.ViewOnClickListener;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.O_2;
import com.google.common.util.concurrent.f0_2;
import com.huawei.hms.flutter.push.utils.Utils;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.firebase.analytics.FlutterFirebaseAnalyticsPlugin;
import io.flutter.plugins.firebase.core.FlutterFirebaseCorePlugin;
import io.flutter.plugins.firebase.core.GeneratedAndroidFirebaseCore;
import io.flutter.plugins.firebase.crashlytics.FlutterFirebaseCrashlyticsPlugin;
import io.flutter.plugins.webviewflutter.WebViewClientProxyApi;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicMarkableReference;
import java.util.logging.Logger;

import org.json.JSONObject;

import app.ui.ObjectProvider;
import backend.DeliveryBackend;
import bridge.SinkHolder;
import callbacks.ScheduleCallback;
import channel.ErrorRelay;
import channel.EventStreamHandler;
import compat.FrameworkSessionImpl;
import delivery.StandardBackend;
import fileio.StreamUtils;
import guard.CriticalSectionRunner;
import ipc.Callbacks;
import media.MediaEntry;
import media.TrackMetadata;
import model.ControllerRegistry;
import model.WorkId;
import persistence.SessionMetadataStore;
import queue.QueueBuilder;
import requests.RequestSequence;
import scheduling.EventScheduler;
import session.CallbackHolder;
import session.CompatSessionBridge;
import session.ConnectedController;
import session.ConnectionGrant;
import session.ConnectionState;
import session.ControllerCallback;
import session.ControllerChannel;
import session.ControllerTask;
import session.DispatchRunnable;
import session.LegacyMapping;
import session.PlayerProxy;
import session.PlayerSnapshot;
import session.QueuedCommand;
import session.SessionCore;
import session.SessionStub;
import store.EventStore;
import transport.DeliveryTarget;
import transport.PendingEvent;
import util.DebugLog;
import util.FutureHandler;
import work.WorkConfig;

public final class TaskRunnable implements Runnable {
    /**
     * Selects the branch in run(); any value outside 0 to 20 falls through to the default branch.
     */
    public final int kind;
    /**
     * The four slots have no fixed meaning; each case in run() states by its casts what it expects
     * in them.
     */
    public final Object payload;
    public final Object context;
    public final Object target;
    public final Object extra;

    public TaskRunnable(Object payload, Object context, Object target, Object extra, int kind) {
        this.kind = kind;
        this.payload = payload;
        this.context = context;
        this.target = target;
        this.extra = extra;
    }

    /**
     * Same as the first constructor except that the List argument comes last; it still lands in
     * payload, which kinds 0, 6, 10, 11 and 19 read as a List.
     */
    public TaskRunnable(Object context, Object target, Object extra, List payload, int kind) {
        this.kind = kind;
        this.context = context;
        this.target = target;
        this.extra = extra;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // Every controller is given the name from the WorkId in context before the config,
                // the WorkDatabase and the same controllers go to WorkSchedulers.scheduleWorkers.
                List<TaskController> controllers = (List) this.payload;
                for (TaskController controller : controllers) {
                    controller.setName(((WorkId) this.context).name);
                }

                WorkSchedulers.scheduleWorkers((WorkConfig) this.target, (WorkDatabase) this.extra, controllers);
                return;
            case 1:
                final SinkHolder sinkHolder = (SinkHolder) this.payload;
                String str = (String) this.target;
                Object obj = this.extra;
                final String code = (String) this.context;
                final String message = str;
                final Object details = obj;

                // Forwards the code from context, the message from target and the details from
                // extra unchanged to the sink held by the SinkHolder in payload.
                sinkHolder.sink.error(code, message, details);
                return;
            case 2: {
                Object yieldLock = this.payload;
                final ControllerRegistry registry = (ControllerRegistry) yieldLock;
                final AtomicBoolean closed = (AtomicBoolean) this.context;
                QueuedCommand watcher = (QueuedCommand) this.target;
                final AtomicBoolean yieldRef = (AtomicBoolean) this.extra;
                // The closed check and the enqueue share registry.lock, so anything else that sets
                // closed under the same lock cannot land between them.
                synchronized (registry.lock) {
                    if (!closed.get()) {
                        registry.enqueue(watcher);
                    } else {
                        // Once closed is set, the command is not queued and the flag in extra is
                        // raised so the outcome is visible to whoever holds it.
                        yieldRef.set(true);
                    }
                }
                return;
            }
            case 3: {
                QueueBuilder queueBuilder = (QueueBuilder) this.payload;
                final AtomicInteger atomicInteger = (AtomicInteger) this.context;
                ArrayList arrayList = (ArrayList) this.target;
                final ArrayList bitmapFutures = (ArrayList) this.extra;
                queueBuilder.getClass();
                // Runs once per finished artwork load. Only the call whose increment equals the
                // number of media entries builds the queue. For example, with 3 entries the first
                // two calls return at the end and the third builds it, however the loads are
                // spread over threads.
                int loadedCount = atomicInteger.incrementAndGet();
                if (loadedCount == arrayList.size()) {
                    final ArrayList queueItems = new ArrayList();
                    int index = 0;
                    // Bitmap future i is paired with media entry i, so both lists must share an
                    // order and bitmapFutures must not be longer than the entry list.
                    while (index < bitmapFutures.size()) {
                        ListenableFuture listenableFuture = (ListenableFuture) bitmapFutures.get(index);
                        Bitmap bmp = null;
                        // A null future means no artwork. A cancelled or failed load is logged and
                        // also leaves the artwork null, so one bad image does not stop the queue
                        // from being built.
                        if (listenableFuture != null) {
                            try {
                                bmp = (Bitmap) O_2.b(listenableFuture);
                            } catch (CancellationException | ExecutionException e) {
                                synchronized (DebugLog.lock) {
                                    DebugLog.error("Failed to get bitmap", e);
                                }
                            }
                        }
                        final MediaEntry entry = (MediaEntry) arrayList.get(index);
                        int mappingMode = LegacyMapping.mode;
                        // An empty media id is passed on as null.
                        String mediaId = entry.mediaId.equals("") ? null : entry.mediaId;
                        Bitmap artwork = bmp != null ? bmp : null;
                        TrackMetadata metadata = entry.metadata;
                        Bundle extras = metadata.extras;
                        // The Bundle is copied so the keys added below do not change the
                        // metadata's own extras.
                        if (extras != null) {
                            extras = new Bundle(extras);
                        }
                        Integer folderType = metadata.folderType;
                        // A folder type of -1 counts as absent, the same as null; only a present
                        // value is converted through LegacyMapping.toFolderType.
                        boolean hasFolderType = folderType != null && folderType.intValue() != -1;
                        Integer mediaType = metadata.mediaType;
                        boolean hasMediaType = mediaType != null;
                        // A new Bundle is created only when some key has to be written, so an
                        // entry with no extras, folder type, media type, custom actions or display
                        // title passes null extras.
                        if (hasFolderType || hasMediaType) {
                            if (extras == null) {
                                extras = new Bundle();
                            }
                            if (hasFolderType) {
                                extras.putLong("android.media.extra.BT_FOLDER_TYPE", LegacyMapping.toFolderType(folderType));
                            }
                            if (hasMediaType) {
                                extras.putLong("androidx.media3.session.EXTRAS_KEY_MEDIA_TYPE_COMPAT", mediaType.intValue());
                            }
                        }
                        AbstractCollection customActionIds = metadata.customActionIds;
                        if (!customActionIds.isEmpty()) {
                            if (extras == null) {
                                extras = new Bundle();
                            }
                            extras.putStringArrayList("androidx.media.utils.extras.CUSTOM_BROWSER_ACTION_ID_LIST",
                                    new ArrayList<>(customActionIds));
                        }
                        CharSequence title = metadata.title;
                        CharSequence description = metadata.description;
                        CharSequence subtitle = metadata.subtitle;
                        CharSequence displayTitle = metadata.displayTitle;
                        if (displayTitle == null) {
                            // Fill the three description lines from the first non-empty fields in the preferred order
                            CharSequence[] texts = new CharSequence[3];
                            int keyIndex = 0;
                            int filled = 0;
                            // Stops after three texts or when the preferred order runs out. Empty
                            // fields are skipped without using a slot, so if only two listed
                            // fields are non-empty, the third line (description) stays null.
                            while (filled < 3) {
                                String[] order = MediaMetadataCompat.PREFERRED_DESCRIPTION_ORDER;
                                if (keyIndex >= order.length) {
                                    break;
                                }
                                int nextKeyIndex = keyIndex + 1;
                                String key = order[keyIndex];
                                CharSequence text;
                                switch (key) {
                                    case "android.media.metadata.ARTIST":
                                        text = metadata.artist;
                                        break;
                                    case "android.media.metadata.WRITER":
                                        text = metadata.writer;
                                        break;
                                    case "android.media.metadata.DISPLAY_SUBTITLE":
                                        text = subtitle;
                                        break;
                                    case "android.media.metadata.DISPLAY_DESCRIPTION":
                                        text = description;
                                        break;
                                    case "android.media.metadata.COMPOSER":
                                        text = metadata.composer;
                                        break;
                                    case "android.media.metadata.ALBUM":
                                        text = metadata.albumTitle;
                                        break;
                                    case "android.media.metadata.TITLE":
                                        text = title;
                                        break;
                                    case "android.media.metadata.ALBUM_ARTIST":
                                        text = metadata.albumArtist;
                                        break;
                                    case "android.media.metadata.AUTHOR":
                                    // AUTHOR and any key without a mapping here contribute nothing
                                    // to the description lines.
                                    default:
                                        text = null;
                                        break;
                                }
                                if (!TextUtils.isEmpty(text)) {
                                    texts[filled] = text;
                                    filled++;
                                }
                                keyIndex = nextKeyIndex;
                            }
                            // The collected lines replace the original subtitle and description,
                            // and the first one becomes the shown title.
                            displayTitle = texts[0];
                            subtitle = texts[1];
                            description = texts[2];
                        } else {
                            // With an explicit display title, that title is shown and the plain
                            // title is kept in extras under the media3 title key so it is not
                            // lost.
                            if (extras == null) {
                                extras = new Bundle();
                            }
                            extras.putCharSequence("androidx.media3.mediadescriptioncompat.title", title);
                        }
                        Uri mediaUri = entry.requestInfo.mediaUri;
                        Uri artworkUri = metadata.artworkUri;
                        MediaDescriptionCompat descriptionCompat = new MediaDescriptionCompat(mediaId, displayTitle, subtitle,
                                description, artwork, artworkUri, extras, mediaUri);
                        // The queue item id is the entry's position in the list, so entries get 0,
                        // 1, 2 and so on.
                        queueItems.add(new MediaSessionCompat$QueueItem(descriptionCompat, index == -1 ? -1L : index));
                        index = index + 1;
                    }
                    // The whole list replaces the queue on the compat session of the builder's
                    // owner in one call.
                    CompatSessionBridge.setQueue(((CompatSessionBridge) queueBuilder.owner).compatSession, queueItems);
                    return;
                }
                return;
            }
            case 4: {
                // Completes a pending controller connection. The controller is taken out of the
                // pending set, registered with the commands the core grants, and sent a
                // connection-state bundle. Every path except a successful onConnected ends by
                // disconnecting the callback.
                final ConnectedController controller = (ConnectedController) this.context;
                final SessionCore core = (SessionCore) this.target;
                final ControllerCallback callback = (ControllerCallback) this.extra;
                final SessionStub stub = (SessionStub) this.payload;
                stub.getClass();
                ControllerRegistry registry = stub.controllers;
                boolean connected = false;
                try {
                    // The controller leaves the pending set first, even when the core turns out to
                    // be released.
                    stub.pendingControllers.remove(controller);
                    if (!core.isReleased()) {
                        IBinder binder = ((ControllerChannel) ((CallbackHolder) controller.callbackHolder).callback).asBinder();
                        ConnectionGrant grant = core.handleConnect(controller);
                        boolean alreadyConnected = registry.contains(controller);
                        // A repeated request is only logged; the controller is still passed to add
                        // with the newly granted commands.
                        if (alreadyConnected) {
                            DebugLog.warn("Controller " + controller + " has sent connection request multiple times");
                        }
                        registry.add(binder, controller, grant.sessionCommands, grant.playerCommands);
                        RequestSequence sequence = registry.getSequence(controller);
                        // If the registry has no request sequence for the controller after add,
                        // nothing is sent and the callback is disconnected below.
                        if (sequence == null) {
                            DebugLog.warn("Ignoring connection request from unknown controller info");
                        } else {
                            PlayerSnapshot snapshot = stub.filterSnapshot(core.playerSnapshot);
                            MediaSession.Token token = ((FrameworkSessionImpl) core.compatStub.compatSession.impl).session.getToken();
                            // Layout and buttons fall back to the core's defaults when the grant
                            // leaves them null; the token extras are copied into a new Bundle.
                            ConnectionState state = new ConnectionState(
                                    stub, grant.layout != null ? grant.layout : core.defaultLayout, grant.buttons != null ? grant.buttons : core.defaultButtons, core.commandMap, grant.sessionCommands, grant.playerCommands,
                                    core.player.availableCommands(), new Bundle(core.sessionToken.impl.extras), core.sessionExtras, snapshot, token);

                            // Release is checked again right before anything is sent, so a core
                            // released while the state was being built sends nothing.
                            if (!core.isReleased()) {
                                int sequenceNumber = sequence.nextSequence();
                                // The state is serialized for the controller's own interface
                                // version.
                                Bundle bundle = state.toBundle(controller.interfaceVersion);

                                ControllerCallback iCallback = callback;
                                // A RemoteException from onConnected leaves connected false, which
                                // leads to the disconnect after the try.
                                try {
                                    ((ControllerChannel) iCallback).onConnected(sequenceNumber, bundle);
                                    connected = true;
                                } catch (RemoteException e) {
                                    // the controller is treated as not connected
                                }

                                if (connected && (!core.filterControllers || !SessionCore.isFilteredController(controller))) {
                                    core.sessionCallback.getClass();
                                }
                                // Only a successful onConnected returns here; all other paths
                                // reach Callbacks.disconnect.
                                if (connected) {
                                    return;
                                }
                            }
                        }
                    }
                } catch (Throwable th) {
                    // If anything throws, the callback is disconnected unless onConnected already
                    // succeeded, and the throwable is then rethrown.
                    if (!connected) {
                        Callbacks.disconnect(callback);
                    }
                    throw th;
                }
                Callbacks.disconnect(callback);
                return;
            }
            case 5: {
                FutureHandler handler = (FutureHandler) this.target;
                final ListenableFuture future = (ListenableFuture) this.extra;
                // Once the session core is released, the handler is skipped but completion is
                // still set to null, so anything waiting on it is not left pending.
                final boolean cancel = ((SessionCore) this.payload).isReleased();
                final f0_2 completion = (f0_2) this.context;
                if (cancel) {
                    completion.set(null);
                    return;
                }
                try {
                    handler.accept(future);
                    completion.set(null);
                } catch (Throwable th) {
                    // Any throwable from the handler goes to completion.setException instead of
                    // out of run().
                    completion.setException(th);
                }
                return;
            }
            case 6: {
                final SessionCore core = (SessionCore) this.context;
                // A released core drops the task entirely; otherwise the task runs against the
                // core's current player with the controller and argument list.
                if (core.isReleased()) {
                    return;
                }
                final PlayerProxy player = core.player;
                final ControllerTask task = (ControllerTask) this.target;
                final ConnectedController controller = (ConnectedController) this.extra;
                final List list = (List) this.payload;
                task.execute(player, controller, list);
                return;
            }
            case 7: {
                final String errorCode = (String) this.context;
                final String errorMessage = (String) this.target;
                final Object errorDetails = this.extra;
                final EventStreamHandler handler = (EventStreamHandler) this.payload;

                handler.getClass();

                // With no sink attached the error is dropped. An exception from the sink is caught
                // and discarded, so it never leaves run().
                try {
                    EventChannel.EventSink sink = handler.sink;
                    if (sink != null) {
                        sink.error(errorCode, errorMessage, errorDetails);
                    }
                } catch (Exception e) {
                    e.getLocalizedMessage();
                }
                return;
            }
            case 8: {
                final String codeArg = (String) this.context;
                final String messageArg = (String) this.target;
                final Object detailsArg = this.extra;
                final String sentCode = codeArg;
                final String sentMessage = messageArg;
                final Object sentDetails = detailsArg;

                final ErrorRelay relay = (ErrorRelay) this.payload;
                try {
                    // Like kind 7, but through the relay's fixed target with no null check; a
                    // failure there is also caught and discarded.
                    relay.target.error(sentCode, sentMessage, sentDetails);
                } catch (Exception e) {
                    e.getLocalizedMessage();
                }
                return;
            }
            case 9: {
                // Kinds 9 to 18 and the default forward their four slots as arguments to a static
                // helper of the named class. Which slot fills which parameter differs by kind, so
                // check the order before reusing a kind.
                ViewOnClickListener.a((JSONObject) this.payload, (String) this.context, (ViewOnClickListener) this.target, (String) this.extra);
                return;
            }
            case 10: {
                InAppPurchaseBillingClientWrapperV2V4.c((InAppPurchaseBillingClientWrapperV2V4) this.context,
                        (Runnable) this.target, (InAppPurchaseUtils.IAPProductType) this.extra,
                        (List) this.payload);
                return;
            }
            case 11: {
                InAppPurchaseBillingClientWrapperV5V7.b((InAppPurchaseBillingClientWrapperV5V7) this.context, (Runnable) this.target, (InAppPurchaseUtils.IAPProductType) this.extra, (List) this.payload);
                return;
            }
            case 12: {
                TaskCompletionSource taskCompletionSource = (TaskCompletionSource) this.extra;
                FlutterFirebaseAnalyticsPlugin.u((FlutterFirebaseAnalyticsPlugin) this.payload, (String) this.context, (String) this.target, taskCompletionSource);
                return;
            }
            case 13: {

                TaskCompletionSource taskCompletionSource = (TaskCompletionSource) this.extra;
                FlutterFirebaseCorePlugin.k((FlutterFirebaseCorePlugin) this.payload, (GeneratedAndroidFirebaseCore.CoreFirebaseOptions) this.context, (String) this.target, taskCompletionSource);
                return;
            }
            case 14: {

                FlutterFirebaseCrashlyticsPlugin.i((FlutterFirebaseCrashlyticsPlugin) this.payload, (Map) this.context, (Handler) this.target, (TaskCompletionSource) this.extra);
                return;
            }
            case 15: {
                // Kinds 15 to 18 pass the WebViewClientImpl from payload and the WebView from
                // context, with the callback's own two arguments in target and extra.
                WebViewClientProxyApi.WebViewClientImpl.b((WebViewClientProxyApi.WebViewClientImpl) this.payload,
                        (WebView) this.context, (Message) this.target, (Message) this.extra);
                return;
            }
            case 16: {
                WebViewClientProxyApi.WebViewClientImpl.n((WebViewClientProxyApi.WebViewClientImpl) this.payload,
                        (WebView) this.context, (SslErrorHandler) this.target, (SslError) this.extra);
                return;
            }
            case 17: {
                WebViewClientProxyApi.WebViewClientImpl.i((WebViewClientProxyApi.WebViewClientImpl) this.payload,
                        (WebView) this.context, (WebResourceRequest) this.target, (WebResourceError) this.extra);
                return;
            }
            case 18: {
                WebViewClientProxyApi.WebViewClientImpl.k((WebViewClientProxyApi.WebViewClientImpl) this.payload,
                        (WebView) this.context, (WebResourceRequest) this.target, (WebResourceResponse) this.extra);
                return;
            }
            case 19: {
                // Persists metadata for the session id in target: first the marked reference, then
                // the key-value map from extra, then the rollout states from payload. Each part is
                // skipped when it has nothing to write.
                ObjectProvider objectProvider = (ObjectProvider) this.context;
                String sessionId = (String) this.target;
                SessionMetadataStore store = (SessionMetadataStore) objectProvider.source;
                String reference = (String) ((AtomicMarkableReference) objectProvider.holder).getReference();
                // A null reference skips the reference write.
                if (reference != null) {
                    ((SessionMetadataStore) objectProvider.source).writeReference(sessionId, (String) ((AtomicMarkableReference) objectProvider.holder).getReference());
                }
                Map map = (Map) this.extra;
                if (!map.isEmpty()) {
                    ((SessionMetadataStore) objectProvider.source).writeKeyValues(sessionId, map, false);
                }
                List rolloutStates = (List) this.payload;
                if (!rolloutStates.isEmpty()) {
                    File stateFile = store.fileStore.getSessionFile(sessionId, "rollouts-state");
                    if (rolloutStates.isEmpty()) {
                        SessionMetadataStore.discardFile(stateFile, "Rollout state is empty for session: " + sessionId);
                        return;
                    }
                    FileOutputStream fileOutputStream = null;
                    BufferedWriter bufferedWriter = null;
                    // Any failure while serializing or writing deletes the state file rather than
                    // leaving a partial one behind; the writer is closed in finally whether or not
                    // the write succeeded.
                    try {
                        String serialized = SessionMetadataStore.serialize(rolloutStates);
                        fileOutputStream = new FileOutputStream(stateFile);
                        bufferedWriter = new BufferedWriter(new OutputStreamWriter(fileOutputStream, SessionMetadataStore.CHARSET));
                        bufferedWriter.write(serialized);
                        bufferedWriter.flush();
                    } catch (Exception e) {
                        SessionMetadataStore.deleteFile(stateFile);
                    } finally {
                        StreamUtils.closeQuietly(bufferedWriter, "Failed to close rollouts state file.");
                    }
                }
                return;
            }
            case 20: {
                // Looks up the backend named by the delivery target. The callback gets null on
                // success, or an exception when the backend is unknown or any step throws.
                final DeliveryTarget deliveryTarget = (DeliveryTarget) this.context;
                final ScheduleCallback callback = (ScheduleCallback) this.target;
                final PendingEvent event = (PendingEvent) this.extra;
                EventScheduler scheduler = (EventScheduler) this.payload;

                scheduler.getClass();
                Logger logger = EventScheduler.LOGGER;
                try {
                    DeliveryBackend backend = scheduler.backendRegistry.lookup(deliveryTarget.backendName);
                    if (backend != null) {
                        // The backend is cast to StandardBackend; any other type fails the cast,
                        // and the catch below reports that to the callback as an error.
                        StandardBackend standardBackend = (StandardBackend) backend;
                        final PendingEvent decorated = standardBackend.decorate(event);
                        final CriticalSectionRunner guard = scheduler.guard;
                        EventStore eventStore = (EventStore) guard;
                        // The decorated event, not the original, is handed to a DispatchRunnable
                        // that runs inside the store's critical section.
                        DispatchRunnable runnable = new DispatchRunnable(scheduler, deliveryTarget, decorated, 5);
                        eventStore.runCriticalSection(runnable);
                        callback.onScheduled((Exception) null);
                        return;
                    }
                    String warning = "Transport backend '" + deliveryTarget.backendName + "' is not registered";
                    logger.warning(warning);
                    callback.onScheduled(new IllegalArgumentException(warning));
                } catch (Exception e) {
                    logger.warning("Error scheduling event " + e.getMessage());
                    callback.onScheduled(e);
                }
                return;
            }
            default: {
                // Any kind not handled above forwards a MethodChannel.Result and three strings to
                // Utils.b.
                Utils.b((MethodChannel.Result) this.payload, (String) this.context, (String) this.target, (String) this.extra);
            }
        }
    }

}
