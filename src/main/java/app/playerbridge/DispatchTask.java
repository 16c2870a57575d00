/*
 * Bundles many unrelated callbacks into one final class: each callback casts the two stored
 * payload objects to the types it needs and acts on them, while accept, handleRequest,
 * computeValue, performAction and executeDeferred first switch on the stored kind to pick a
 * branch. The work spans media session commands, codec matching, event-store reads and deletes,
 * deferred execution of an action on an executor, platform playback metrics and Flutter message
 * replies. The object holds only final fields; all mutable state lives in the objects it is given,
 * such as the metrics listener, its session tracker and the event store. invoke and onPlayerEvents
 * cooperate through that listener: invoke queues pending track formats that a later onPlayerEvents
 * call reports and clears. Callers must pair the kind and payloads with the callback that will
 * run, because a mismatched payload only fails with ClassCastException when the callback executes.
 */
package app.playerbridge;

import aliplayer.ChannelRegistry;
import aliplayer.ChannelRegistryHolder;
import aliplayer.PlayerController;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.media.DeniedByServerException;
import android.media.MediaCodec;
import android.media.MediaDrm;
import android.media.MediaDrmResetException;
import android.media.NotProvisionedException;
import android.media.metrics.NetworkEvent;
import android.media.metrics.PlaybackErrorEvent;
import android.media.metrics.PlaybackMetrics;
import android.media.metrics.PlaybackStateEvent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Trace;
import android.system.ErrnoException;
import android.system.OsConstants;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Surface;

import androidx.media3.common.DrmInitData;
import androidx.media3.common.Format;
import androidx.media3.session.legacy.MediaDescriptionCompat;

import app.dispatch.DispatchRunnable;
import app.dispatch2.CodecFailure;
import app.dispatch2.CodecInfo;
import app.dispatch2.CodecMimeTypes;
import app.dispatch2.CodecScorer;
import app.dispatch2.DecoderInitException;

import appsettings.AppSettings;

import audio.AudioInitException;
import audio.AudioWriteException;

import collect.ImmutableMapView;
import collect.ReadOnlyListIterator;

import com.aliyun.player.IPlayer;
import com.aliyun.player.UrlPlayer;
import com.aliyun.player.source.UrlSource;
import com.facebook.appevents.codeless.CodelessManager;
import com.facebook.appevents.codeless.ViewIndexingTrigger;
import com.facebook.appevents.internal.FileDownloadTask;
import com.facebook.appevents.ml.Model;
import com.facebook.appevents.ml.ModelManager;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.firebase.FirebaseCommonRegistrar;
import com.huawei.hms.flutter.push.localnotification.HmsLocalNotificationController;
import com.huawei.hms.flutter.push.localnotification.HmsLocalNotificationPicturesLoader;

import components.ComponentSpec;
import components.InstanceContainer;
import components.InstanceFactory;

import datasource.BadStatusException;
import datasource.ContentTypeException;
import datasource.FileSourceException;
import datasource.HttpSourceException;
import datasource.PlatformMetrics;
import datasource.UdpSourceException;

import drm.DrmCallbackException;
import drm.DrmSessionFailure;
import drm.DrmUnsupportedException;

import dropped.DropReason;

import eventstore.DatabaseFunction;
import eventstore.EventStore;
import eventstore.EventStoreSettings;
import eventstore.MetadataEntry;
import eventstore.StoredEvent;

import executors.DirectExecutor;
import executors.FlagSetter;

import extractor.StreamExtractor;
import extractor.StreamExtractorFactory;

import function.Action;

import futures.CompleterFuture;
import futures.CompleterResolver;
import futures.FutureCompleter;

import guard.GuardedBlock;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StringCodec;
import io.flutter.plugins.videoplayer.VideoPlayer;
import io.flutter.plugins.videoplayer.VideoPlayerPlugin;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import lambda.LambdaBase;

import maps.KeyedMap;

import media.EventFlags;
import media.MalformedContentException;
import media.MediaConstants;
import media.MediaTimeline;
import media.PlaybackFailure;
import media.TimelineWindow;
import media.TrackGroupInfo;
import media.TrackGroupState;
import media.TrackOverride;
import media.TrackSelectionSettings;
import media.TrackSelectionSettingsBuilder;
import media.TrackSet;

import mediasource.FallbackExtractor;
import mediasource.PeriodId;
import mediasource.SourceEventListener;
import mediasource.SourceFactory;

import org.json.JSONObject;

import outcome.VoidResult;

import parser.ExecutorHolder;

import platforminfo.VersionEntry;

import player.PlayerFailure;
import player.PlayerHandle;

import priority.EventPriority;

import relay.Payload;
import relay.Receiver;

import session.CommandHandler;
import session.ControllerHandle;
import session.ControllerTask;
import session.LegacySessionStub;
import session.MediaItemHandler;
import session.PlayerCommand;
import session.PlayerWrapper;
import session.ResultCallback;
import session.SessionHandle;
import session.SessionOutcome;
import session.SessionStub;
import session.SessionTask;
import session.SurfaceHandle;

import source.LoadData;

import subtitle.SubtitleStreamExtractor;

import transport.EventRecordBuilder;
import transport.TransportInfo;

import upload.EventUploader;

import util.CommonUtil;
import util.CompletionTask;
import util.IterationListener;
import util.ListenerEvent;
import util.LogHelper;
import util.NetworkObserver;
import util.ValueConsumer;

import versioning.VersionExtractor;

// Multi-purpose callback: {@code kind} selects which behaviour runs for the shared callback methods.
public final class DispatchTask implements ValueConsumer, IterationListener, ControllerTask, ListenerEvent, SessionTask, CodecScorer, IPlayer.OnPreparedListener, BasicMessageChannel.Reply, InstanceFactory, StreamExtractorFactory, FileDownloadTask.Callback, ViewIndexingTrigger.OnShakeListener, OnCompleteListener, Continuation, Receiver, VideoPlayer.DisposeHandler, GuardedBlock, HmsLocalNotificationPicturesLoader.Callback, DatabaseFunction, CompleterResolver {
    /**
     * Branch selector read by accept, handleRequest, computeValue, performAction and
     * executeDeferred; each of them treats any value it does not list as its default branch, so an
     * unexpected kind runs that default instead of failing. The other callbacks ignore it.
     */
    public final int kind;
    /**
     * First payload. Its type depends on the callback that runs, for example the codec Context in
     * matchesFormat, the EventStore in apply or the Executor in attachCompleter, and it is cast
     * without a type check.
     */
    public final Object primary;
    /**
     * Second payload, cast the same way; with the executor constructor it holds the action that
     * attachCompleter later hands to the completion task.
     */
    public final Object secondary;

    /**
     * Stores the selector and both payloads exactly as given; nothing is validated, so a wrong
     * combination is only detected when a callback casts the payloads.
     */
    public DispatchTask(int kind, Object primary, Object secondary) {
        this.kind = kind;
        this.primary = primary;
        this.secondary = secondary;
    }

    /**
     * Fixes kind at 27 and keeps the executor and action for attachCompleter. The action must also
     * be a LambdaBase, otherwise construction throws ClassCastException.
     */
    public DispatchTask(Executor executor, Action action) {
        this.kind = 27;
        this.primary = executor;
        this.secondary = (LambdaBase) action;
    }

    /**
     * Scores a codec against the stored format: 1 when usable, 0 otherwise. The MIME test runs
     * first and short-circuits, so supportsFormat and isCompatible are consulted only for codecs
     * whose MIME type equals the format's sample MIME type or its alternative. Example: a codec
     * declaring "video/avc" against a format whose sampleMimeType is "video/avc" passes the first
     * test, and still needs both capability checks to score 1.
     */
    @Override
    public final int matchesFormat(Object obj) {
        CodecInfo codecInfo = (CodecInfo) obj;
        // Forces a NullPointerException for a null codec before any format field is read.
        codecInfo.getClass();
        Format format = (Format) this.secondary;
        String formatMimeType = format.sampleMimeType;
        String codecMimeType = codecInfo.mimeType;
        // equals is called on the codec's MIME string, so a null sampleMimeType in the format
        // simply fails the match, while the codec's own MIME type must be non-null.
        boolean equals = codecMimeType.equals(formatMimeType);
        Object context = this.primary;
        return ((equals || codecMimeType.equals(CodecMimeTypes.alternativeMimeType(format))) && codecInfo.supportsFormat((Context) context, format, false) && codecInfo.isCompatible(format)) ? 1 : 0;
    }

    /**
     * Kinds 4, 5 and 6 act on a PlayerWrapper using the SessionStub in primary; every other kind
     * forwards a format change to a SourceEventListener.
     */
    @Override
    public final void accept(Object obj) {
        int i = this.kind;
        Object second = this.secondary;
        Object first = this.primary;
        switch (i) {
            case 4: {
                PlayerWrapper playerWrapper = (PlayerWrapper) obj;
                SessionStub sessionStub = (SessionStub) first;
                TrackSelectionSettings settings = (TrackSelectionSettings) second;
                // Rebinds each track override to the group object the session currently stores
                // under the same id. With no overrides, the settings reach the player unchanged.
                ImmutableMapView overrides = settings.overrides;
                if (!overrides.isEmpty()) {
                    // Overrides are cleared first so that each original override is added back
                    // exactly once, either rebound or unchanged.
                    TrackSelectionSettingsBuilder builder = settings.buildUpon().clearOverrides();
                    Iterator iterator = overrides.valueList().unmodifiableIterator();
                    while (iterator.hasNext()) {
                        TrackOverride override = (TrackOverride) iterator.next();
                        TrackGroupInfo group = override.group;
                        TrackGroupInfo original = (TrackGroupInfo) sessionStub.trackInfo.trackGroupsById.get(group.id);
                        // Rebinding happens only when the stored group has the same length, which
                        // keeps the override's track indices inside the group they are applied to.
                        // Example: an override whose group has length 3 is rebuilt on a stored
                        // length-3 group with the same id; if the stored group had length 2, or no
                        // group has that id, the override is kept as it came.
                        if (original != null && override.group.length == original.length) {
                            builder.addOverride(new TrackOverride(original, override.trackIndices));
                            continue;
                        }
                        builder.addOverride(override);
                    }
                    settings = builder.build();
                }
                playerWrapper.setTrackSelectionSettings(settings);
                return;
            }
            case 5: {
                PlayerWrapper playerWrapper = (PlayerWrapper) obj;
                SessionStub sessionStub = (SessionStub) first;
                // The session reference may yield null; in that case, and also once the session is
                // released, the controller update is skipped without error.
                SessionHandle session = (SessionHandle) sessionStub.sessionRef.get();
                if (session != null && !session.isReleased()) {
                    session.updateController((ControllerHandle) second, false);
                    return;
                }
                return;
            }
            case 6: {
                PlayerWrapper playerWrapper = (PlayerWrapper) obj;
                // Before the surface is handled, the session reference is dereferenced through
                // getClass as a null check, so an empty reference throws NullPointerException
                // before the player or stub is touched.
                SessionStub sessionStub = (SessionStub) first;
                ((SessionHandle) sessionStub.sessionRef.get()).getClass();
                Surface surface = (Surface) second;
                // A null surface clears the player's output and drops the stub's handle; a
                // non-null surface is wrapped once, and that same handle object is kept by the
                // stub and given to the player, so both refer to one wrapper.
                if (surface == null) {
                    playerWrapper.setSurfaceHandle(null);
                    sessionStub.surfaceHandle = null;
                    return;
                } else {
                    SurfaceHandle surfaceHandle = new SurfaceHandle(surface);
                    sessionStub.surfaceHandle = surfaceHandle;
                    playerWrapper.setSurfaceHandle(surfaceHandle);
                    return;
                }
            }
            default: {
                // Default kind: primary is a TaggedValue whose tag and PeriodId value identify
                // where the load happened, and secondary is the LoadData passed along with the
                // format change.
                SourceEventListener eventListener = (SourceEventListener) obj;
                TaggedValue dispatcher = (TaggedValue) first;
                int tag = dispatcher.tag;
                LoadData loadData = (LoadData) second;
                eventListener.onFormatChanged(tag, (PeriodId) dispatcher.value, loadData);
                return;
            }
        }
    }

    /**
     * Loads one batch of stored events for a transport, capped at loadBatchSize, then attaches
     * each event's metadata rows. Events at the transport's own priority are read first, and
     * remaining room is filled from the other priorities in the enum's declared order.
     */
    @Override
    public final Object apply(Object obj) {
        SQLiteDatabase sQLiteDatabase = (SQLiteDatabase) obj;
        EventStore eventStore = (EventStore) this.primary;
        EventStoreSettings settings = eventStore.settings;
        int batchSize = settings.loadBatchSize;
        TransportInfo transportInfo = (TransportInfo) this.secondary;
        ArrayList events = eventStore.loadEvents(sQLiteDatabase, transportInfo, batchSize);
        // Example: with a batch size of 100 and 70 events at the transport's priority, the next
        // priority is asked for at most 30; if it returns 30 the remaining count reaches 0 and the
        // loop stops before querying any further priority.
        for (EventPriority priority : EventPriority.values()) {
            // The transport's own priority is skipped here because the first query already loaded
            // its events.
            if (priority != transportInfo.priority) {
                int remaining = settings.loadBatchSize - events.size();
                if (remaining <= 0) {
                    break;
                }
                events.addAll(eventStore.loadEvents(sQLiteDatabase, transportInfo.withPriority(priority), remaining));
            }
        }
        HashMap hashMap = new HashMap();
        // Builds an SQL IN list from the loaded ids; for ids 5, 9 and 12 the clause becomes
        // "event_id IN (5,9,12)".
        StringBuilder sb = new StringBuilder("event_id IN (");
        for (int i = 0; i < events.size(); i++) {
            sb.append(((StoredEvent) events.get(i)).id);
            // A comma follows every id except the last, so the list has no trailing separator.
            if (i < events.size() - 1) {
                sb.append(',');
            }
        }
        sb.append(')');
        // The selected columns are read back by position below: 0 is the event id, 1 the metadata
        // name and 2 its value.
        Cursor query = sQLiteDatabase.query("event_metadata", new String[]{"event_id", "name", "value"}, sb.toString(), null, null, null, null);
        try {
            while (query.moveToNext()) {
                long eventId = query.getLong(0);
                // Rows are grouped into one set per event id, and the set is created on the first
                // row seen for that id.
                Set set = (Set) hashMap.get(Long.valueOf(eventId));
                if (set == null) {
                    set = new HashSet();
                    hashMap.put(Long.valueOf(eventId), set);
                }
                set.add(new MetadataEntry(query.getString(1), query.getString(2)));
            }
        } finally {
            // Closing in finally releases the cursor even when reading a row throws.
            query.close();
        }
        // Each event that has metadata is replaced in place by a rebuilt copy keeping its id and
        // context, so the list keeps its order; events without metadata rows are returned as
        // loaded.
        ListIterator listIterator = events.listIterator();
        while (listIterator.hasNext()) {
            StoredEvent storedEvent = (StoredEvent) listIterator.next();
            if (hashMap.containsKey(Long.valueOf(storedEvent.id))) {
                EventRecordBuilder builder = storedEvent.event.toBuilder();
                long eventId = storedEvent.id;
                Iterator it = ((Set) hashMap.get(Long.valueOf(eventId))).iterator();
                while (it.hasNext()) {
                    MetadataEntry entry = (MetadataEntry) it.next();
                    builder.addMetadata(entry.name, entry.value);
                }
                listIterator.set(new StoredEvent(eventId, storedEvent.context, builder.build()));
            }
        }
        return events;
    }

    /**
     * Submits the stored action to the stored executor as a CompletionTask tied to the given
     * completer and returns VoidResult immediately without waiting for it.
     */
    @Override
    public final Object attachCompleter(FutureCompleter completer) {
        // The flag starts false and is shared by the future listener and the completion task, so
        // whatever the listener records is visible to the task on the executor's thread.
        AtomicBoolean atomicBoolean = new AtomicBoolean(false);
        FlagSetter flagSetter = new FlagSetter(atomicBoolean, 1);
        DirectExecutor directExecutor = DirectExecutor.INSTANCE;
        CompleterFuture future = completer.future;
        // The listener is attached before the task is submitted, so it is in place by the time the
        // task can first run; when the completer has no future no listener is attached and only
        // the task uses the flag.
        if (future != null) {
            future.addListener(flagSetter, directExecutor);
        }
        ((Executor) this.primary).execute(new CompletionTask(atomicBoolean, completer, (Action) ((LambdaBase) this.secondary)));
        return VoidResult.INSTANCE;
    }

    /**
     * For a released session both branches return an already completed future holding
     * SessionOutcome(-100) without calling the wrapped task. Otherwise the primary SessionTask
     * runs first and its future is chained through a ResultCallback: kind 7 passes a
     * CommandHandler with mode 0, any other kind a MediaItemHandler with mode 1.
     */
    @Override
    public final Object handleRequest(SessionHandle session, ControllerHandle controller, int sequence) {
        switch (this.kind) {
            case 7:
                return session.isReleased() ? Futures.immediateFuture(new SessionOutcome(-100))
                        : CommonUtil.transformAsync((ListenableFuture) ((SessionTask) this.primary).handleRequest(session, controller, sequence), new ResultCallback(session, controller, (CommandHandler) this.secondary, 0));
            default:
                return session.isReleased() ? Futures.immediateFuture(new SessionOutcome(-100))
                        : CommonUtil.transformAsync((ListenableFuture) ((SessionTask) this.primary).handleRequest(session, controller, sequence), new ResultCallback(session, controller, (MediaItemHandler) this.secondary, 1));
        }
    }

    /**
     * Returns exactly one extractor: a subtitle extractor built from the executor holder when it
     * supports the stored format, otherwise a FallbackExtractor for that format.
     */
    @Override
    public final StreamExtractor[] createRenderers() {
        SourceFactory sourceFactory = (SourceFactory) this.primary;
        ExecutorHolder executorHolder = sourceFactory.executorHolder;
        Format format = (Format) this.secondary;
        return new StreamExtractor[]{executorHolder.supportsFormat(format) ? new SubtitleStreamExtractor(sourceFactory.executorHolder.create(format), null) : new FallbackExtractor(format)};
    }

    @Override
    public final void call(Bitmap bitmap, Bitmap bitmap2, MethodChannel.Result result) {
        HmsLocalNotificationController.a((HmsLocalNotificationController) this.primary, (Bundle) this.secondary, bitmap, bitmap2, result);
    }

    /**
     * Kind 12 builds a VersionEntry named by primary whose value depends on the VersionExtractor's
     * kind; any other kind runs the wrapped ComponentSpec factory inside a trace section.
     */
    @Override
    public final Object computeValue(InstanceContainer container) {
        switch (this.kind) {
            case 12: {
                Context context = (Context) container.get(Context.class);
                int extractorKind = ((VersionExtractor) this.secondary).kind;
                // Every path starts from the empty string, so a missing ApplicationInfo, a null
                // installer or a device with none of the checked features yields an empty value
                // rather than null.
                String str = "";
                // Extractor kind 11 reads targetSdkVersion, 12 reads minSdkVersion, 13 reports a
                // device form factor, and any other kind reports the installer package. Example:
                // kind 11 for an app targeting SDK 34 yields "34".
                if (extractorKind != 11) {
                    if (extractorKind != 12) {
                        if (extractorKind != 13) {
                            String installerPackageName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
                            str = installerPackageName != null ? FirebaseCommonRegistrar.a(installerPackageName) : "";
                        } else {
                            int sdkInt = Build.VERSION.SDK_INT;
                            // Features are checked in a fixed order and the first match wins, so a
                            // device declaring both the television and watch features reports
                            // "tv".
                            if (context.getPackageManager().hasSystemFeature("android.hardware.type.television")) {
                                str = "tv";
                            } else if (context.getPackageManager().hasSystemFeature("android.hardware.type.watch")) {
                                str = "watch";
                            } else if (context.getPackageManager().hasSystemFeature("android.hardware.type.automotive")) {
                                str = "auto";
                            } else if (sdkInt >= 26 && context.getPackageManager().hasSystemFeature("android.hardware.type.embedded")) {
                                str = "embedded";
                            }
                        }
                    } else {
                        ApplicationInfo applicationInfo = context.getApplicationInfo();
                        if (applicationInfo != null) {
                            str = String.valueOf(applicationInfo.minSdkVersion);
                        }
                    }
                } else {
                    ApplicationInfo applicationInfo2 = context.getApplicationInfo();
                    if (applicationInfo2 != null) {
                        str = String.valueOf(applicationInfo2.targetSdkVersion);
                    }
                }
                return new VersionEntry((String) this.primary, str);
            }
            default: {
                // The default kind runs the delegated factory under a trace section named by
                // primary.
                String sectionName = (String) this.primary;
                ComponentSpec spec = (ComponentSpec) this.secondary;
                try {
                    Trace.beginSection(sectionName);
                    return spec.factory.computeValue(container);
                } finally {
                    Trace.endSection();
                }
            }
        }
    }

    /**
     * Turns one batch of player events into platform playback metrics for a MetricsListener:
     * session bookkeeping first, then DRM type, underrun count, error, track formats and network
     * type, and finally the derived playback state. Each metrics event is posted to the listener's
     * executor rather than sent on this thread.
     */
    @Override
    public final void onPlayerEvents(Object obj, EventFlags eventFlags) {
        AnalyticsCollector collector = (AnalyticsCollector) this.primary;
        PlayerHandle player = (PlayerHandle) this.secondary;
        AnalyticsEventListener eventListener = (AnalyticsEventListener) obj;
        SparseArray snapshots = collector.eventSnapshots;
        // Copies the collector's stored snapshot for every flagged event into a local array;
        // getClass makes a flagged event with no stored snapshot fail with NullPointerException
        // before any metrics change.
        SparseArray sparseArray = new SparseArray(eventFlags.flags.size());
        for (int i = 0; i < eventFlags.flags.size(); i++) {
            int event = eventFlags.keyAt(i);
            EventSnapshot snapshot = (EventSnapshot) snapshots.get(event);
            snapshot.getClass();
            sparseArray.append(event, snapshot);
        }
        // Only MetricsListener listeners are handled; any other listener fails the cast.
        MetricsListener listener = (MetricsListener) eventListener;
        listener.getClass();
        // An empty flag set returns here, so it produces no session, state, network or error
        // events.
        if (eventFlags.flags.size() == 0) {
            return;
        }
        for (int i = 0; i < eventFlags.flags.size(); i++) {
            int event = eventFlags.keyAt(i);
            EventSnapshot snapshot = (EventSnapshot) sparseArray.get(event);
            snapshot.getClass();
            // Event 0 swaps in the snapshot's timeline under the tracker lock. A session survives
            // only if it resolves from the previous timeline into the new one and is not finished;
            // otherwise it is removed, ended if it was current, and reported finished only if it
            // had been created, after which the tracker refreshes.
            if (event == 0) {
                SessionTracker tracker = listener.sessionTracker;
                synchronized (tracker) {
                    tracker.listener.getClass();
                    MediaTimeline previousTimeline = tracker.timeline;
                    tracker.timeline = snapshot.timeline;
                    Iterator it = tracker.sessions.values().iterator();
                    while (it.hasNext()) {
                        SessionRecord record = (SessionRecord) it.next();
                        if (record.resolveTimeline(previousTimeline, tracker.timeline) && !record.isFinished(snapshot)) {
                            continue;
                        }
                        it.remove();
                        if (record.id.equals(tracker.currentSessionId)) {
                            tracker.endCurrentSession(record);
                        }
                        if (record.created) {
                            tracker.listener.onSessionFinished(snapshot, record.id);
                        }
                    }
                    tracker.refreshSessions(snapshot);
                }
            } else if (event == 11) {
                // Event 11 keeps every session that is not finished, without consulting the
                // timeline; finished sessions are removed, ended if current and reported if
                // created, and the tracker is refreshed afterwards just as for event 0.
                SessionTracker tracker = listener.sessionTracker;
                int reason = listener.discontinuityReason;
                synchronized (tracker) {
                    tracker.listener.getClass();
                    boolean isAutoTransition = reason == 0;
                    Iterator it = tracker.sessions.values().iterator();
                    while (it.hasNext()) {
                        SessionRecord record = (SessionRecord) it.next();
                        if (record.isFinished(snapshot)) {
                            it.remove();
                            boolean isCurrent = record.id.equals(tracker.currentSessionId);
                            if (isCurrent) {
                                tracker.endCurrentSession(record);
                            }
                            if (record.created) {
                                if (isAutoTransition && isCurrent) {
                                    boolean active = record.active;
                                }
                                tracker.listener.onSessionFinished(snapshot, record.id);
                            }
                        }
                    }
                    tracker.refreshSessions(snapshot);
                }
            } else {
                // Every other flagged event only asks the tracker to update its sessions from that
                // event's snapshot.
                listener.sessionTracker.updateSessions(snapshot);
            }
        }
        // One timestamp is taken for the whole batch, so every event posted below measures its
        // time since creation from the same instant.
        long elapsedRealtime = SystemClock.elapsedRealtime();
        if (eventFlags.flags.get(0)) {
            EventSnapshot snapshot = (EventSnapshot) sparseArray.get(0);
            snapshot.getClass();
            // The timeline update needs an open metrics builder; without one the snapshot is
            // ignored.
            if (listener.metricsBuilder != null) {
                listener.updateMetrics(snapshot.timeline, snapshot.periodId);
            }
        }
        if (eventFlags.flags.get(2) && listener.metricsBuilder != null) {
            // Searches the current tracks group by group for the first selected format that
            // carries DRM init data; the labelled break leaves both loops at once, and running out
            // of groups leaves drmInitData null so no DRM type is set.
            ReadOnlyListIterator groupIterator = player.getTracks().groups.listIterator(0);
            DrmInitData drmInitData;
            search:
            while (true) {
                if (!groupIterator.hasNext()) {
                    drmInitData = null;
                    break;
                }
                TrackGroupState groupState = (TrackGroupState) groupIterator.next();
                for (int i = 0; i < groupState.length; i++) {
                    if (groupState.selected[i]) {
                        drmInitData = groupState.group.formats[i].drmInitData;
                        if (drmInitData != null) {
                            break search;
                        }
                    }
                }
            }
            if (drmInitData != null) {
                PlaybackMetrics.Builder builder = listener.metricsBuilder;
                String deviceInfo = CommonUtil.deviceInfo;
                // The DRM type starts at 1 and is replaced by the first scheme whose UUID is one
                // of the three known ones, so scheme order decides. Example: schemes listed as
                // PlayReady then Widevine give 2, because the PlayReady entry is met first and the
                // loop breaks there.
                int drmType = 1;
                for (int i = 0; i < drmInitData.schemeDataCount; i++) {
                    UUID uuid = drmInitData.get(i).uuid;
                    if (uuid.equals(MediaConstants.WIDEVINE_UUID)) {
                        drmType = 3;
                        break;
                    } else if (uuid.equals(MediaConstants.PLAYREADY_UUID)) {
                        drmType = 2;
                        break;
                    } else if (uuid.equals(MediaConstants.CLEARKEY_UUID)) {
                        drmType = 6;
                        break;
                    }
                }
                PlatformMetrics.setDrmType(builder, drmType);
            }
        }
        if (eventFlags.flags.get(1011)) {
            // The counter grows by one per batch that has flag 1011 set, not by the number of
            // times that event occurred within the batch.
            listener.audioUnderruns++;
        }
        PlaybackFailure error = listener.pendingError;
        // Starts as the failed state (13); the state resolution below may replace it.
        int state;
        if (error == null) {
            state = 13;
        } else {
            // Used only for the content-type and malformed-content causes, which report 10 when
            // the listener's recorded I/O error type is 4 and 11 otherwise.
            boolean isManifestLoad = listener.ioErrorType == 4;
            int errorCode = error.errorCode;
            ErrorDetails details;
            // Error code 1001 skips all cause inspection and maps straight to (20, 0); every other
            // code is classified by its cause below.
            if (errorCode != 1001) {
                boolean isRendererError;
                int formatSupport;
                // Format support is taken only from PlayerFailure errors of type 1; other errors
                // get 0 and false, so the renderer branches further down cannot match them.
                if (error instanceof PlayerFailure) {
                    PlayerFailure playerFailure = (PlayerFailure) error;
                    isRendererError = playerFailure.type == 1;
                    formatSupport = playerFailure.formatSupport;
                } else {
                    formatSupport = 0;
                    isRendererError = false;
                }
                Throwable cause = error.getCause();
                // The cause must be present: a failure without one throws NullPointerException
                // here and no error event is posted.
                cause.getClass();
                // I/O causes are tested in a fixed order: bad HTTP status, then content problems,
                // then HTTP or UDP sources, and only then code 1002, DRM session, file and generic
                // I/O cases. Example: a BadStatusException with status 404 yields (5, 404),
                // keeping the status as the sub-code.
                if (cause instanceof IOException) {
                    if (cause instanceof BadStatusException) {
                        BadStatusException statusException = (BadStatusException) cause;
                        details = new ErrorDetails(5, statusException.statusCode);
                    } else if (!(cause instanceof ContentTypeException) && !(cause instanceof MalformedContentException)) {
                        boolean isHttpError = cause instanceof HttpSourceException;
                        if (!isHttpError && !(cause instanceof UdpSourceException)) {
                            // Code 1002 is tested before the DRM and file cases, so any remaining
                            // I/O failure with that code reports (21, 0) whatever its cause type.
                            if (errorCode == 1002) {
                                details = new ErrorDetails(21, 0);
                            } else if (cause instanceof DrmSessionFailure) {
                                // For DRM session failures the inner cause decides. A
                                // MediaDrmStateException has its diagnostic string parsed to a
                                // number, which drmErrorCode maps to the reported code while the
                                // parsed number itself becomes the sub-code; results outside the
                                // listed cases fall to 27.
                                Throwable drmCause = cause.getCause();
                                drmCause.getClass();
                                if (drmCause instanceof MediaDrm.MediaDrmStateException) {
                                    int diagnosticCode = CommonUtil.errorCodeFromDiagnostics(((MediaDrm.MediaDrmStateException) drmCause).getDiagnosticInfo());
                                    int mappedCode;
                                    switch (CommonUtil.drmErrorCode(diagnosticCode)) {
                                        case 6002:
                                            mappedCode = 24;
                                            break;
                                        case 6003:
                                            mappedCode = 28;
                                            break;
                                        case 6004:
                                            mappedCode = 25;
                                            break;
                                        case 6005:
                                            mappedCode = 26;
                                            break;
                                        default:
                                            mappedCode = 27;
                                            break;
                                    }
                                    details = new ErrorDetails(mappedCode, diagnosticCode);
                                } else if (drmCause instanceof MediaDrmResetException) {
                                    details = new ErrorDetails(27, 0);
                                } else if (drmCause instanceof NotProvisionedException) {
                                    details = new ErrorDetails(24, 0);
                                } else if (drmCause instanceof DeniedByServerException) {
                                    details = new ErrorDetails(29, 0);
                                } else if (drmCause instanceof DrmUnsupportedException) {
                                    details = new ErrorDetails(23, 0);
                                } else if (drmCause instanceof DrmCallbackException) {
                                    details = new ErrorDetails(28, 0);
                                } else {
                                    details = new ErrorDetails(30, 0);
                                }
                            } else if (cause instanceof FileSourceException && cause.getCause() instanceof FileNotFoundException) {
                                // A missing file reports 32 only when the FileNotFoundException
                                // itself wraps an ErrnoException with EACCES, two levels below the
                                // source exception; any other wrapped cause gives 31.
                                Throwable fileCause = cause.getCause();
                                fileCause.getClass();
                                Throwable errnoCause = fileCause.getCause();
                                if ((errnoCause instanceof ErrnoException) && ((ErrnoException) errnoCause).errno == OsConstants.EACCES) {
                                    details = new ErrorDetails(32, 0);
                                } else {
                                    details = new ErrorDetails(31, 0);
                                }
                            } else {
                                details = new ErrorDetails(9, 0);
                            }
                        } else if (NetworkObserver.getInstance(listener.context).getNetworkType() != 1) {
                            // HTTP and UDP source failures report (3, 0) when the observed network
                            // type is 1; otherwise the wrapped cause picks 6 for an unknown host,
                            // 7 for a socket timeout, 4 for an HTTP source exception of type 1,
                            // and 8 for everything else.
                            Throwable networkCause = cause.getCause();
                            if (networkCause instanceof UnknownHostException) {
                                details = new ErrorDetails(6, 0);
                            } else if (networkCause instanceof SocketTimeoutException) {
                                details = new ErrorDetails(7, 0);
                            } else if (isHttpError && ((HttpSourceException) cause).type == 1) {
                                details = new ErrorDetails(4, 0);
                            } else {
                                details = new ErrorDetails(8, 0);
                            }
                        } else {
                            details = new ErrorDetails(3, 0);
                        }
                    } else {
                        details = new ErrorDetails(isManifestLoad ? 10 : 11, 0);
                    }
                } else if (isRendererError && (formatSupport == 0 || formatSupport == 1)) {
                    // Non-I/O renderer errors are classified by format support before the cause
                    // type is examined, so a renderer error with support 0, 1, 2 or 3 never
                    // reaches the decoder, codec or audio checks; any other support value falls
                    // through to them.
                    details = new ErrorDetails(35, 0);
                } else if (isRendererError && formatSupport == 3) {
                    details = new ErrorDetails(15, 0);
                } else if (isRendererError && formatSupport == 2) {
                    details = new ErrorDetails(23, 0);
                } else if (cause instanceof DecoderInitException) {
                    // Decoder initialisation failures keep the number parsed from their diagnostic
                    // info as the sub-code.
                    int diagnosticCode = CommonUtil.errorCodeFromDiagnostics(((DecoderInitException) cause).diagnosticInfo);
                    details = new ErrorDetails(13, diagnosticCode);
                } else if (cause instanceof CodecFailure) {
                    CodecFailure codecFailure = (CodecFailure) cause;
                    details = new ErrorDetails(14, codecFailure.errorCode);
                } else if (cause instanceof OutOfMemoryError) {
                    // An OutOfMemoryError shares code 14 with codec failures but always carries
                    // sub-code 0.
                    details = new ErrorDetails(14, 0);
                } else if (cause instanceof AudioInitException) {
                    AudioInitException audioInitException = (AudioInitException) cause;
                    details = new ErrorDetails(17, 0);
                } else if (cause instanceof AudioWriteException) {
                    AudioWriteException audioWriteException = (AudioWriteException) cause;
                    details = new ErrorDetails(18, audioWriteException.errorCode);
                } else if (cause instanceof MediaCodec.CryptoException) {
                    // Crypto failures use the same mapping table as the DRM state path, but keep
                    // the raw crypto error code, not a parsed diagnostic value, as the sub-code.
                    int cryptoErrorCode = ((MediaCodec.CryptoException) cause).getErrorCode();
                    int mappedCode;
                    switch (CommonUtil.drmErrorCode(cryptoErrorCode)) {
                        case 6002:
                            mappedCode = 24;
                            break;
                        case 6003:
                            mappedCode = 28;
                            break;
                        case 6004:
                            mappedCode = 25;
                            break;
                        case 6005:
                            mappedCode = 26;
                            break;
                        default:
                            mappedCode = 27;
                            break;
                    }
                    details = new ErrorDetails(mappedCode, cryptoErrorCode);
                } else {
                    details = new ErrorDetails(22, 0);
                }
            } else {
                details = new ErrorDetails(20, 0);
            }
            state = 13;
            // The error event measures time from the listener's start and carries the chosen code
            // pair and the original exception. After posting, pendingError is cleared so the same
            // failure is reported once, and hasPendingReport records that something was sent.
            PlaybackErrorEvent errorEvent = MetricsBuilders.newErrorEventBuilder().setTimeSinceCreatedMillis(elapsedRealtime - listener.startTimeMs).setErrorCode(details.code).setSubErrorCode(details.subCode).setException(error).build();
            DispatchRunnable errorRunnable = new DispatchRunnable(8, listener, errorEvent);
            listener.executor.execute(errorRunnable);
            listener.hasPendingReport = true;
            listener.pendingError = null;
        }
        // When the tracks contain at least one video, audio or text group, each of those types
        // that is now absent but still has a current format is reset to null and reported as a
        // change to no format; if none of the three types is present nothing is cleared.
        if (eventFlags.flags.get(2)) {
            TrackSet tracks = player.getTracks();
            boolean hasVideo = tracks.containsType(2);
            boolean hasAudio = tracks.containsType(1);
            boolean hasText = tracks.containsType(3);
            if (hasVideo || hasAudio || hasText) {
                if (!hasVideo && !Objects.equals(listener.currentVideoFormat, null)) {
                    int reason = listener.currentVideoFormat == null ? 1 : 0;
                    listener.currentVideoFormat = null;
                    listener.reportTrackChange(1, elapsedRealtime, null, reason);
                }
                if (!hasAudio && !Objects.equals(listener.currentAudioFormat, null)) {
                    int reason = listener.currentAudioFormat == null ? 1 : 0;
                    listener.currentAudioFormat = null;
                    listener.reportTrackChange(0, elapsedRealtime, null, reason);
                }
                if (!hasText && !Objects.equals(listener.currentTextFormat, null)) {
                    int reason = listener.currentTextFormat == null ? 1 : 0;
                    listener.currentTextFormat = null;
                    listener.reportTrackChange(2, elapsedRealtime, null, reason);
                }
            }
        }
        // Pending formats queued by invoke are reported here once canReport allows it; the video
        // one is also held back while its v field equals -1, staying pending for a later batch.
        if (listener.canReport(listener.pendingVideoFormat)) {
            TaggedValue pending = listener.pendingVideoFormat;
            Format videoFormat = (Format) pending.value;
            if (videoFormat.v != -1) {
                int reason = pending.tag;
                if (!Objects.equals(listener.currentVideoFormat, videoFormat)) {
                    // A first format after none with selection reason 0 is reported with reason 1
                    // instead. Example: no current video format and a pending tag of 0 gives a
                    // report with reason 1.
                    if (listener.currentVideoFormat == null && reason == 0) {
                        reason = 1;
                    }
                    listener.currentVideoFormat = videoFormat;
                    listener.reportTrackChange(1, elapsedRealtime, videoFormat, reason);
                }
                // The pending slot is cleared even when the format equals the current one, so an
                // unchanged format is neither reported nor retried.
                listener.pendingVideoFormat = null;
            }
        }
        // Audio follows the video rules without the -1 check and is reported under track kind 0.
        if (listener.canReport(listener.pendingAudioFormat)) {
            TaggedValue pending = listener.pendingAudioFormat;
            Format audioFormat = (Format) pending.value;
            int reason = pending.tag;
            if (!Objects.equals(listener.currentAudioFormat, audioFormat)) {
                if (listener.currentAudioFormat == null && reason == 0) {
                    reason = 1;
                }
                listener.currentAudioFormat = audioFormat;
                listener.reportTrackChange(0, elapsedRealtime, audioFormat, reason);
            }
            listener.pendingAudioFormat = null;
        }
        // Text follows the same rules and is reported under track kind 2.
        if (listener.canReport(listener.pendingTextFormat)) {
            TaggedValue pending = listener.pendingTextFormat;
            Format textFormat = (Format) pending.value;
            int reason = pending.tag;
            if (!Objects.equals(listener.currentTextFormat, textFormat)) {
                if (listener.currentTextFormat == null && reason == 0) {
                    reason = 1;
                }
                listener.currentTextFormat = textFormat;
                listener.reportTrackChange(2, elapsedRealtime, textFormat, reason);
            }
            listener.pendingTextFormat = null;
        }
        int networkType;
        // Maps the observer's network type to the value sent in metrics; types not listed, such as
        // 6 or 8, become 1. Example: observer type 7 becomes 3.
        switch (NetworkObserver.getInstance(listener.context).getNetworkType()) {
            case 0:
                networkType = 0;
                break;
            case 1:
                networkType = 9;
                break;
            case 2:
                networkType = 2;
                break;
            case 3:
                networkType = 4;
                break;
            case 4:
                networkType = 5;
                break;
            case 5:
                networkType = 6;
                break;
            case 7:
                networkType = 3;
                break;
            case 9:
                networkType = 8;
                break;
            case 10:
                networkType = 7;
                break;
            default:
                networkType = 1;
                break;
        }
        // A network event is posted only when the mapped value differs from the last one stored;
        // the new value is stored first, so later batches with the same network do not resend it.
        if (networkType != listener.networkType) {
            listener.networkType = networkType;
            NetworkEvent networkEvent = MetricsBuilders.newNetworkEventBuilder().setNetworkType(networkType).setTimeSinceCreatedMillis(elapsedRealtime - listener.startTimeMs).build();
            DispatchRunnable networkRunnable = new DispatchRunnable(7, listener, networkEvent);
            listener.executor.execute(networkRunnable);
        }
        // The seeking flag is cleared whenever the player is not in playback state 2.
        if (player.getPlaybackState() != 2) {
            listener.isSeeking = false;
        }
        // The fatal-error flag is cleared as soon as the player has no error, but is only set when
        // an error exists and flag 10 arrived in this batch; otherwise it keeps its previous
        // value.
        if (player.getPlayerError() == null) {
            listener.hasFatalError = false;
        } else if (eventFlags.flags.get(10)) {
            listener.hasFatalError = true;
        }
        int playbackState = player.getPlaybackState();
        // Seeking gives 5 and overrides everything; a fatal error leaves the initial value in
        // place; otherwise the player's state, play-when-ready and suppression reason decide.
        if (listener.isSeeking) {
            state = 5;
        } else if (!listener.hasFatalError) {
            if (playbackState == 4) {
                state = 11;
            } else {
                state = 2;
                // Player state 2 maps to 2 unless the previously reported state is something other
                // than 0, 2 or 12; then it becomes 7 when not playing when ready, 10 when playback
                // is suppressed, and 6 otherwise. Example: previous 3, play-when-ready true and
                // suppression 0 give 6.
                if (playbackState == 2) {
                    int previousState = listener.playbackState;
                    if (previousState != 0 && previousState != 2 && previousState != 12) {
                        if (!player.getPlayWhenReady()) {
                            state = 7;
                        } else if (player.getSuppressionReason() != 0) {
                            state = 10;
                        } else {
                            state = 6;
                        }
                    }
                } else if (playbackState == 3) {
                    // Player state 3 gives 4 when not playing when ready, 9 when playback is
                    // suppressed, and 3 otherwise.
                    if (!player.getPlayWhenReady()) {
                        state = 4;
                    } else if (player.getSuppressionReason() != 0) {
                        state = 9;
                    } else {
                        state = 3;
                    }
                } else if (playbackState == 1 && listener.playbackState != 0) {
                    // Player state 1 reports 12 only once some earlier state has been reported;
                    // every remaining combination keeps the previous value, so no state event
                    // follows.
                    state = 12;
                } else {
                    state = listener.playbackState;
                }
            }
        }
        // A state event is posted only when the derived state changes, and the new state is stored
        // before the event is built from it.
        if (listener.playbackState != state) {
            listener.playbackState = state;
            listener.hasPendingReport = true;
            PlaybackStateEvent stateEvent = PlatformMetrics.newStateEventBuilder().setState(listener.playbackState).setTimeSinceCreatedMillis(elapsedRealtime - listener.startTimeMs).build();
            DispatchRunnable stateRunnable = new DispatchRunnable(10, listener, stateEvent);
            listener.executor.execute(stateRunnable);
        }
        // Flag 1028 closes everything under the tracker lock: the current session is ended first,
        // then every session is removed, and created ones are reported finished unless the tracker
        // has no listener.
        if (eventFlags.flags.get(1028)) {
            SessionTracker tracker = listener.sessionTracker;
            EventSnapshot snapshot = (EventSnapshot) sparseArray.get(1028);
            snapshot.getClass();
            synchronized (tracker) {
                String currentId = tracker.currentSessionId;
                if (currentId != null) {
                    SessionRecord current = (SessionRecord) tracker.sessions.get(currentId);
                    // The current id must have a matching record; otherwise getClass throws
                    // NullPointerException before any session is removed.
                    current.getClass();
                    tracker.endCurrentSession(current);
                }
                Iterator it = tracker.sessions.values().iterator();
                while (it.hasNext()) {
                    SessionRecord record = (SessionRecord) it.next();
                    it.remove();
                    if (record.created) {
                        MetricsListener sessionListener = tracker.listener;
                        if (sessionListener != null) {
                            sessionListener.onSessionFinished(snapshot, record.id);
                        }
                    }
                }
            }
        }
    }

    /**
     * Delivers the same payload to the primary receiver first and then to the secondary; if the
     * first throws, the second never receives it.
     */
    @Override
    public final void forwardToBoth(Payload payload) {
        ((Receiver) this.primary).forwardToBoth(payload);
        ((Receiver) this.secondary).forwardToBoth(payload);
    }

    /**
     * Kind 2 applies the stored command to the session's player wrapper; any other kind removes a
     * queue item by the media id of the stored description.
     */
    @Override
    public final void performAction(ControllerHandle controller) {
        int i = this.kind;
        Object second = this.secondary;
        Object first = this.primary;
        switch (i) {
            case 2:
                ((PlayerCommand) second).applyTo(((LegacySessionStub) first).sessionImpl.playerWrapper);
                return;
            default:
                LegacySessionStub stub = (LegacySessionStub) first;
                stub.getClass();
                String mediaId = ((MediaDescriptionCompat) second).getMediaId();
                // A null or empty media id only logs a warning and changes nothing.
                if (TextUtils.isEmpty(mediaId)) {
                    LogHelper.warn("onRemoveQueueItem(): Media ID shouldn't be null");
                    return;
                }
                PlayerWrapper playerWrapper = stub.sessionImpl.playerWrapper;
                // Finding an item by id needs the timeline, so without command 17 available the
                // request is dropped with a warning.
                if (!playerWrapper.isCommandAvailable(17)) {
                    LogHelper.warn("Can't remove item by ID without COMMAND_GET_TIMELINE being available");
                    return;
                }
                MediaTimeline timeline = playerWrapper.getTimeline();
                // One window object is reused for every lookup. Windows are scanned in order and
                // only the first match is removed: with ids a, b, b and a requested id b, index 1
                // is removed; with no match nothing changes.
                TimelineWindow window = new TimelineWindow();
                for (int i2 = 0; i2 < timeline.getWindowCount(); i2++) {
                    if (TextUtils.equals(timeline.getWindow(i2, window, 0L).mediaItem.mediaId, mediaId)) {
                        playerWrapper.removeMediaItem(i2);
                        return;
                    }
                }
                return;
        }
    }

    /**
     * Kind 23 deletes stored events by id; any other kind records dropped-event counts. Both paths
     * return null.
     */
    @Override
    public final Object executeDeferred() {
        int i = this.kind;
        Object second = this.secondary;
        Object first = this.primary;
        switch (i) {
            case 23:
                EventStore eventStore = (EventStore) ((EventUploader) first).eventStore;
                eventStore.getClass();
                Iterable iterable = (Iterable) second;
                // An empty id collection skips the statement entirely, so no DELETE is issued.
                if (iterable.iterator().hasNext()) {
                    String idList = EventStore.toIdList(iterable);
                    StringBuilder sb = new StringBuilder("DELETE FROM events WHERE _id in ");
                    sb.append(idList);
                    eventStore.getDatabase().compileStatement(sb.toString()).execute();
                    return null;
                }
                return null;
            default:
                EventUploader uploader = (EventUploader) first;
                uploader.getClass();
                // Each map entry pairs a string key with an Integer count; the count is widened to
                // long and recorded for that key with the INVALID_PAYLOD reason, one call per
                // entry.
                for (Map.Entry entry : (Set<Map.Entry>) ((HashMap) second).entrySet()) {
                    int intValue = ((Integer) entry.getValue()).intValue();
                    String str = (String) entry.getKey();
                    DropReason reason = DropReason.INVALID_PAYLOD;
                    long count = intValue;
                    ((EventStore) uploader.metricsStore).recordDroppedEvent(count, reason, str);
                }
                return null;
        }
    }

    /**
     * Queues a format reported during loading as pending on the metrics listener, to be reported
     * by a later onPlayerEvents call. When the snapshot has no period id nothing is queued.
     */
    @Override
    public final void invoke(Object obj) {
        MetricsListener listener = (MetricsListener) (AnalyticsEventListener) obj;
        listener.getClass();
        EventSnapshot snapshot = (EventSnapshot) this.primary;
        PeriodId periodId = snapshot.periodId;
        if (periodId != null) {
            LoadData loadData = (LoadData) this.secondary;
            Format format = (Format) loadData.format;
            format.getClass();
            periodId.getClass();
            MediaTimeline timeline = snapshot.timeline;
            int trackType = loadData.trackType;
            int selectionReason = loadData.selectionReason;
            // The session id is resolved from the tracker for this timeline and period and stored
            // with the format and its selection reason; onPlayerEvents later uses that reason as
            // the report reason.
            String sessionId = listener.sessionTracker.getSessionId(timeline, periodId);
            TaggedValue pending = new TaggedValue(format, selectionReason, sessionId);
            // Track types 0 and 2 share the video slot, 1 is audio and 3 is text; other types are
            // dropped. A newer call overwrites any format still pending in the same slot.
            switch (trackType) {
                case 0:
                case 2:
                    listener.pendingVideoFormat = pending;
                    return;
                case 1:
                    listener.pendingAudioFormat = pending;
                    return;
                case 3:
                    listener.pendingTextFormat = pending;
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public final void onComplete(File file) {
        ((ModelManager.TaskHandler.Companion) null).a((ModelManager.TaskHandler) this.primary, (Model) this.secondary, file);
    }

    @Override
    public final void onDispose() {
        VideoPlayerPlugin.a((BinaryMessenger) this.primary, (String) this.secondary);
    }

    /**
     * Reports that playback is prepared by sending a JSON string with the method name and the
     * controller's player id over a Flutter string message channel named by secondary.
     */
    @Override
    public final void onPrepared() {
        PlayerController controller = (PlayerController) this.primary;
        controller.getClass();
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("method", "onPrepared");
            jSONObject.put("playerId", controller.playerId);
            ChannelRegistry registry = ChannelRegistryHolder.INSTANCE;
            String channelName = (String) this.secondary;
            // A channel already registered under that name is reused; otherwise a new string-coded
            // channel is built on the plugin's messenger, used, and registered with putIfAbsent so
            // later calls reuse it. A null name is never registered, so each such call builds a
            // fresh channel.
            if (registry.hasChannel(channelName)) {
                registry.getChannel(channelName).send(jSONObject.toString());
            } else {
                BasicMessageChannel basicMessageChannel = new BasicMessageChannel(controller.pluginBinding.getBinaryMessenger(), channelName, StringCodec.INSTANCE);
                basicMessageChannel.send(jSONObject.toString());
                if (channelName != null) {
                    registry.channels.putIfAbsent(channelName, basicMessageChannel);
                }
            }
        } catch (Exception e) {
            // Any failure while building or sending the message is logged with its stack trace and
            // swallowed, so this callback does not throw.
            Log.e("AliFrameWork", "[Flutter][Android][enableOnPrepared]" + Log.getStackTraceString(e));
        }
    }

    @Override
    public final void onShake() {
        CodelessManager.b((AppSettings) this.primary, (String) this.secondary);
    }

    /**
     * Receives a refreshed URL for an expired source: a null or empty reply reports an error,
     * otherwise the stored source is updated in place and that same object is passed to onSuccess.
     */
    @Override
    public final void reply(Object obj) {
        String str = (String) obj;
        UrlPlayer.SourceRefreshCallback sourceRefreshCallback = (UrlPlayer.SourceRefreshCallback) this.primary;
        if (str == null || str.isEmpty()) {
            sourceRefreshCallback.onError("the onUrlSourceExpired is Refresh Fail");
            return;
        }
        UrlSource urlSource = (UrlSource) this.secondary;
        urlSource.setUri(str);
        sourceRefreshCallback.onSuccess(urlSource);
    }

    /**
     * Removes the stored key from the primary's KeyedMap while holding the primary's monitor, then
     * returns the task itself so a chained continuation sees its original outcome.
     */
    @Override
    public final Object then(Task task) {
        com.google.firebase.messaging.j_2 deduplicator = (com.google.firebase.messaging.j_2) this.primary;
        synchronized (deduplicator) {
            ((KeyedMap) deduplicator.b).remove((String) this.secondary);
        }
        return task;
    }

    @Override
    public final void onComplete(Task task) {
        ((com.google.firebase.messaging.h_2) this.primary).a((Intent) this.secondary);
    }
}
