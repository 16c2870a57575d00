/*
 * Bundles an integer selector with a target and an argument, so one Runnable type can carry many
 * unrelated deferred actions. run() casts the target and the argument to the types that the
 * selected case expects and performs that action once. The cases cover work listeners, work
 * stopping, playback-info updates, message delivery, metrics reporting, audio routing, session
 * setup, controller registration, custom-command results and job dispatch. Any selector value
 * outside 0 to 28 runs the default synchronized section. Case 13 chains into case 14 by posting a
 * new instance to a handler.
 */
package app.dispatch;

import player.CompositeTimeline;
import player.InfoUpdate;
import player.PlaybackSnapshot;
import player.PlayerImpl;
import player.QueuedMessage;

import session.CommandResult;
import session.ControllerCallbacks;
import session.SessionCore;
import session.SessionState;
import session.WrappedPlayer;

import android.graphics.Typeface;
import android.media.AudioDeviceInfo;
import android.media.AudioRouting;
import android.media.metrics.NetworkEvent;
import android.media.metrics.PlaybackErrorEvent;
import android.media.metrics.PlaybackMetrics;
import android.media.metrics.PlaybackStateEvent;
import android.media.metrics.TrackChangeEvent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.os.ResultReceiver;

import androidx.media3.exoplayer.ExoPlayer;

import com.google.ads.interactivemedia.v3.internal.w4_2;
import com.google.common.util.concurrent.f0_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import model.MediaTimeline;
import model.PositionSnapshot;
import model.SelectionOptions;
import model.TimelinePeriod;
import model.TrackSelectionState;
import model.TrackSet;

import runtime.KotlinIntrinsics;

/**
 * Runs one of several deferred actions, chosen by {@link #what}, on {@link #target} with {@link #argument}.
 */
public final class DispatchRunnable implements Runnable {
    /**
     * Selects the branch in run(). Values 0 through 28 have their own case, and every other value,
     * including negatives, runs the default case, which casts the target to a sync task.
     */
    public final int what;
    /**
     * Receiver of the action. Its required type depends on what, and it is cast without checking,
     * so a mismatch only shows up as a ClassCastException when run() executes.
     */
    public final Object target;
    /**
     * Payload for the action, also cast per case. Depending on the case it is a work id, event,
     * device, future, callback, runnable or job.
     */
    public final Object argument;

    /**
     * Stores the three values without validation. Pairing what with a matching target and argument
     * type is left to the caller.
     */
    public DispatchRunnable(int what, Object target, Object argument) {
        this.what = what;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        // These defaults are only changed by case 3. There, index becomes the window index
        // reported with a discontinuity, and flag records whether a discontinuity is reported.
        int index = -1;
        boolean flag = true;
        switch (this.what) {
            case 0: {
                WorkProcessor processor = (WorkProcessor) this.target;
                core.WorkId workId = (core.WorkId) this.argument;

                // The processor's lock is held while iterating, so code that changes the listener
                // list under the same lock cannot do so mid-loop. Each listener receives the work
                // id with false as the second argument.
                synchronized (processor.lock) {
                    for (WorkListener listener : (ArrayList<WorkListener>) processor.listeners) {
                        listener.enqueue(workId, false);
                    }
                    return;
                }
            }
            // Asks the launcher to stop the given work token, passing the fixed code 3.
            case 1:
                ((core.LaunchControl) ((scheduling.WorkStopper) this.target).launcher)
                        .stopWork((WorkToken) this.argument, 3);
                return;
            case 2: {
                // Both null checks run before the priority change, so a null target or runnable
                // throws before anything executes.
                KotlinIntrinsics.checkParameterNotNull((threads.LowPriorityExecutor) this.target, "this$0");
                Runnable runnable = (Runnable) this.argument;
                KotlinIntrinsics.checkParameterNotNull(runnable, "$runnable");
                try {
                    // Lowers the current thread to Android priority 10 (background). A failure to
                    // change the priority is swallowed so that the runnable still runs.
                    android.os.Process.setThreadPriority(10);
                } catch (Throwable ignored) {
                }
                // The priority is not restored afterwards, so later work on this thread keeps it.
                runnable.run();
                return;
            }
            case 3: {
                PlayerImpl playerImpl = (PlayerImpl) this.target;
                InfoUpdate update = (InfoUpdate) this.argument;
                // Subtracts the acknowledged operations from the pending count, and the new state
                // is applied only when the count reaches zero. For example, with 3 pending and an
                // update acknowledging 2, remaining is 1 and this update's state is not applied.
                int remaining = playerImpl.pendingOperationAcks -= update.operationAcks;
                // Discontinuity flags are recorded even when remaining is non-zero, so an earlier
                // update's discontinuity survives until the count reaches zero. A later reason
                // overwrites an earlier one.
                if (update.positionDiscontinuity) {
                    playerImpl.pendingDiscontinuityReason = update.discontinuityReason;
                    playerImpl.hasPendingDiscontinuity = true;
                }
                if (remaining == 0) {
                    MediaTimeline timeline = ((PlaybackSnapshot) update.newState).timeline;
                    // Going from a non-empty to an empty timeline resets the masking window index
                    // to -1 and the masking position to 0.
                    if (!playerImpl.playbackState.timeline.isEmpty() && timeline.isEmpty()) {
                        playerImpl.maskingWindowIndex = -1;
                        playerImpl.maskingPositionMs = 0L;
                    }
                    if (!timeline.isEmpty()) {
                        // Requires the new timeline to be a CompositeTimeline whose children match
                        // mediaHolders one to one. checkState fails otherwise, and each holder
                        // then receives the child timeline at its own index.
                        List timelines = Arrays.asList(((CompositeTimeline) timeline).childTimelines);

                        support.Checks.checkState(timelines.size() == playerImpl.mediaHolders.size());
                        for (int holderIndex = 0; holderIndex < timelines.size(); holderIndex++) {
                            ((player.MediaHolder) playerImpl.mediaHolders.get(holderIndex)).timeline = (MediaTimeline) timelines.get(holderIndex);
                        }
                    }
                    boolean pendingDiscontinuity = playerImpl.hasPendingDiscontinuity;
                    // This value, Long.MIN_VALUE + 1, is passed on as the position whenever no
                    // discontinuity is reported.
                    long positionMs = -9223372036854775807L;
                    if (pendingDiscontinuity) {
                        int bothEmpty = ((PlaybackSnapshot) update.newState).timeline.isEmpty()
                                && playerImpl.playbackState.timeline.isEmpty() ? 1 : 0;
                        boolean samePeriod = ((PlaybackSnapshot) update.newState).periodId
                                .equals(playerImpl.playbackState.periodId);

                        int samePosition = ((PlaybackSnapshot) update.newState).requestedPosition == playerImpl.playbackState.position ? 1 : 0;

                        // The discontinuity is suppressed when both timelines are empty, or when
                        // the period id matches and the requested position equals the current
                        // position. Either case sets flag to false.
                        if (bothEmpty != 0 || samePeriod && samePosition != 0) {
                            flag = false;
                        }

                        if (flag) {
                            // Reads the window index from the player's state before this update is
                            // passed to updatePlaybackInfo.
                            index = playerImpl.currentWindowIndex();
                            if (!timeline.isEmpty() && !((PlaybackSnapshot) update.newState).periodId.isAd()) {
                                PlaybackSnapshot newState = (PlaybackSnapshot) update.newState;
                                source.PeriodId periodId = newState.periodId;
                                long requestedPosition = newState.requestedPosition;
                                Object periodUid = periodId.periodUid;
                                TimelinePeriod period = playerImpl.period;
                                // Fills the player's shared period object for the new period and
                                // adds that period's offset to the requested position. For
                                // example, requested 5000 with offset 2000 gives 7000.
                                timeline.fetchPeriod(periodUid, period);
                                positionMs = requestedPosition + period.offset;
                            } else {
                                // For an empty timeline or an ad period, the requested position is
                                // passed unchanged.
                                positionMs = ((PlaybackSnapshot) update.newState).requestedPosition;
                            }
                        }
                    } else {
                        index = -1;
                        positionMs = -9223372036854775807L;
                        flag = false;
                    }
                    // Cleared before the update call so that the next batch starts without a stale
                    // flag. The stored reason is not reset and is still passed in.
                    playerImpl.hasPendingDiscontinuity = false;
                    // Passes the fixed values 1 and false alongside the computed flag, reason,
                    // position and index.
                    playerImpl.updatePlaybackInfo((PlaybackSnapshot) update.newState, 1, flag, playerImpl.pendingDiscontinuityReason, positionMs, index, false);
                }
                return;
            }
            case 4: {
                QueuedMessage message = (QueuedMessage) this.argument;

                ((player.InternalPlayer) this.target).getClass();
                try {
                    // Keeps the checked error catchable below.
                    if (false) {
                        throw (player.PlayerError) null;
                    }
                    synchronized (message) {}
                    try {
                        // Delivers the message's type and payload to its target. The finally block
                        // marks the message processed with true whether or not the handler throws.
                        message.target.handleMessage(message.type, message.payload);
                    } finally {
                        message.markProcessed(true);
                    }
                    return;
                } catch (player.PlayerError e) {
                    // A PlayerError from the handler is logged and rethrown as an unchecked
                    // exception, because run() cannot declare checked exceptions.
                    util.Logs.error("ExoPlayerImplInternal", "Unexpected error delivering message on external thread.", e);
                    throw new RuntimeException(e);
                }
            }
            // Completes the poster's result with the argument as its success value.
            case 5:
                ((channels.ResultPoster) this.target).result.success(this.argument);
                return;
            // Cases 6 through 10 each forward one android.media.metrics event type to the same
            // metrics session. The argument's type must match the case.
            case 6: {
                TrackChangeEvent event = (TrackChangeEvent) this.argument;

                ((metrics.MetricsReporter) this.target).session.reportTrackChangeEvent(event);
                return;
            }
            case 7: {
                NetworkEvent event = (NetworkEvent) this.argument;

                ((metrics.MetricsReporter) this.target).session.reportNetworkEvent(event);
                return;
            }
            case 8: {
                PlaybackErrorEvent event = (PlaybackErrorEvent) this.argument;

                ((metrics.MetricsReporter) this.target).session.reportPlaybackErrorEvent(event);
                return;
            }
            case 9: {
                PlaybackMetrics event = (PlaybackMetrics) this.argument;

                ((metrics.MetricsReporter) this.target).session.reportPlaybackMetrics(event);
                return;
            }
            case 10: {
                PlaybackStateEvent event = (PlaybackStateEvent) this.argument;

                ((metrics.MetricsReporter) this.target).session.reportPlaybackStateEvent(event);
                return;
            }
            case 11: {
                compat.EventForwarder forwarder = (compat.EventForwarder) this.target;
                player.CounterSnapshot counters = (player.CounterSnapshot) this.argument;

                forwarder.getClass();
                synchronized (counters) {}
                player.PlayerBridge bridge = (player.PlayerBridge) forwarder.delegate;
                String info = util.Platform.deviceInfo;
                metrics.AnalyticsDispatcher analytics = bridge.owner.analytics;
                // Builds the event time from the period tracker's reading period and sends event
                // code 1013 with an EventAction built from 4.
                analytics.send(analytics.eventTime((source.PeriodId) analytics.periodTracker.readingPeriod), 1013, new metrics.EventAction(4));
                return;
            }
            case 12: {
                compat.EventForwarder forwarder = (compat.EventForwarder) this.target;
                forwarder.getClass();
                String info = util.Platform.deviceInfo;
                // Delivers the player event to every listener in the owner's event listener
                // collection.
                core.Events.deliver(
                        ((player.PlayerBridge) forwarder.delegate).owner.eventListeners,
                        (player.PlayerEvent) this.argument);
                return;
            }
            case 13: {
                com.google.firebase.messaging.t_2 bridge = (com.google.firebase.messaging.t_2) this.target;
                bridge.getClass();
                // Queries the routed device on the current thread. Only when a device exists does
                // it post case 14 to the bridge's handler, so the receiver update runs on that
                // handler's thread.
                AudioDeviceInfo routedDevice = ((AudioRouting) this.argument).getRoutedDevice();
                if (routedDevice != null) {
                    ((Handler) bridge.d).post(new DispatchRunnable(14, bridge, routedDevice));
                }
                return;
            }
            case 14: {
                audio.RouteReceiver receiver;
                com.google.firebase.messaging.t_2 bridge = (com.google.firebase.messaging.t_2) this.target;
                // Proceeds only when the bridge's route field is set and the sink has a route
                // receiver; otherwise nothing happens.
                if ((audio.AudioRoute) bridge.e != null && (receiver = ((audio.AudioSinkImpl) ((glue.SinkRef) bridge.c).sink).routeReceiver) != null) {
                    AudioDeviceInfo device = (AudioDeviceInfo) this.argument;
                    // Skips recomputing capabilities when the device equals the one already
                    // stored, so repeated routing callbacks for the same device do nothing.
                    if (!device.equals(receiver.routedDevice)) {
                        receiver.routedDevice = device;
                        receiver.onCapabilitiesChanged(audio.OutputCapabilities.resolve(receiver.context, receiver.attributes, device));
                    }
                }
                return;
            }
            case 15:
                // Notifies each listener in list order with the outcome's value. A listener that
                // throws stops the ones after it.
                for (callbacks.ResultListener listener : (List<callbacks.ResultListener>) this.target) {
                    listener.onResult(((results.Outcome) this.argument).value);
                }
                return;
            case 16: {
                sessions.PreacquiredSession preacquired = (sessions.PreacquiredSession) this.target;
                sessions.SessionManager manager = preacquired.manager;
                // Acquires a session only while the manager holds references and this entry has
                // not been released; otherwise the call does nothing.
                if (manager.referenceCount != 0 && !preacquired.released) {
                    Looper looper = manager.playbackLooper;
                    // Throws NullPointerException when the manager has no playback looper.
                    looper.getClass();
                    androidx.media3.common.b_2 format = (androidx.media3.common.b_2) this.argument;

                    preacquired.session = manager.acquire(looper, preacquired.eventDispatcher, format, false);
                    // The entry is added to the manager's preacquired collection only after its
                    // session is set.
                    manager.preacquired.add(preacquired);
                }
                return;
            }
            // Hands the loaded typeface to the font callback.
            case 17:
                ((fonts.FontCallback) this.target).onFontLoaded((Typeface) this.argument);
                return;
            case 18: {
                w4_2 bridge = ((adsupport.AdsHost) this.target).bridge;
                // Looks up the loader by the event's key and releases it with true. A key with no
                // loader gives null and a NullPointerException.
                adsupport.AdEvent event = (adsupport.AdEvent) this.argument;
                ((media.MediaLoader) ((adsupport.AdsController) bridge.b).registry.loaders.get(event.key)).release(true);
                return;
            }
            case 19: {
                // The UUID's string form is the id handed to the work runtime's task.
                String id = ((UUID) this.argument).toString();
                KotlinIntrinsics.checkExpressionNotNull(id, "id.toString()");
                tasks.WorkIdTasks.runFor((WorkRuntime) this.target, id);
                return;
            }
            case 20: {
                media.MediaLoader loader = (media.MediaLoader) this.target;
                // The scheduled flag is cleared before load runs, so anything that checks it
                // during or after the load sees false.
                loader.scheduled = false;
                loader.load((Uri) this.argument);
                return;
            }
            case 21: {
                // Queries the session status on the current thread and completes the future with
                // it.
                Boolean status = ((session.SessionImpl) this.target).queryStatus();
                ((f0_2) this.argument).set(status);
                return;
            }
            case 22: {
                session.SessionImpl impl = (session.SessionImpl) this.target;
                SessionCore sessionCore = impl.sessionCore;
                WrappedPlayer wrapper = (WrappedPlayer) this.argument;

                // Stores the wrapper and registers a new listener before any state is read, so
                // player changes after this point reach the listener.
                impl.playerWrapper = wrapper;
                session.PlayerListener listener = new session.PlayerListener(impl, wrapper);
                wrapper.addListener(listener);
                impl.playerListener = listener;
                try {
                    // Keeps the checked exception catchable below.
                    if (false) {
                        throw (RemoteException) null;
                    }
                    // Attaches the wrapper to the stub with 0. A RemoteException is logged and
                    // setup continues.
                    sessionCore.stub.attach(0, wrapper);
                } catch (RemoteException e) {
                    util.Logs.error("MediaSessionImpl", "Exception in using media1 API", e);
                }
                ((compat.CompatSession) sessionCore.compat.compatSession).platformSession.setActive(true);
                Object defaultState = SessionState.DEFAULT;
                model.ErrorInfo playerError = wrapper.playerError();
                session.SessionPosition sessionPosition = wrapper.sessionPosition();
                PositionSnapshot firstPosition = wrapper.positionSnapshot();
                // The position snapshot is read twice, and both results go into the new state.
                PositionSnapshot secondPosition = wrapper.positionSnapshot();
                model.SpeedSettings speedSettings = wrapper.speedSettings();
                int repeatMode = wrapper.repeatMode();
                boolean shuffleEnabled = wrapper.shuffleEnabled();
                TrackSet trackSet = wrapper.trackSet();
                MediaTimeline timeline = wrapper.timeline();
                // Values guarded by a command code fall back to defaults when the wrapper lacks
                // that command: 18 for playlist metadata, 22 for volume (1.0), 21 for audio
                // attributes, 28 for captions, 23 for device mute (false) and 30 for track
                // selection.
                model.MetadataInfo playlistMetadata = wrapper.hasCommand(18)
                        ? wrapper.playlistMetadata()
                        : model.MetadataInfo.EMPTY;

                float volume = wrapper.hasCommand(22)
                        ? wrapper.getVolume()
                        : 1.0F;

                model.AudioAttrs audioAttrs = wrapper.hasCommand(21)
                        ? wrapper.audioAttrs()
                        : model.AudioAttrs.DEFAULT;

                content.CaptionGroup captions = wrapper.hasCommand(28)
                        ? wrapper.captions()
                        : content.CaptionGroup.EMPTY;

                model.DeviceDetails deviceDetails = wrapper.deviceDetails();
                // With command 23, checks the calling thread and syncs the player's state before
                // the mute flag is read.
                if (wrapper.hasCommand(23)) {
                    wrapper.ensureThread();
                    ((PlayerImpl) (ExoPlayer) wrapper.player).syncState();
                }
                boolean deviceMuted = wrapper.hasCommand(23)
                        && wrapper.deviceMuted();
                boolean playWhenReady = wrapper.playWhenReady();
                int suppressionReason = wrapper.suppressionReason();
                int playbackState = wrapper.playbackState();
                boolean playing = wrapper.isPlaying();
                boolean loading = wrapper.isLoading();
                model.MetadataInfo mediaMetadata = wrapper.mediaMetadata();
                long seekBack = wrapper.seekBackIncrement();
                long seekForward = wrapper.seekForwardIncrement();
                long maxSeekToPrevious = wrapper.maxSeekToPrevious();
                TrackSelectionState trackSelection = wrapper.hasCommand(30)
                        ? wrapper.trackSelectionState()
                        : TrackSelectionState.DEFAULT;

                SelectionOptions selectionOptions = wrapper.selectionOptions();
                // Replaces the session's whole state in one assignment. Several slots are filled
                // with the constants 0, 1.0F and 1 rather than with values read from the wrapper.
                impl.state = new SessionState(playerError, 0, sessionPosition, firstPosition, secondPosition, 0, speedSettings, repeatMode, shuffleEnabled, trackSet, timeline, 0, playlistMetadata, volume, 1.0F, audioAttrs, 0, captions, deviceDetails, 0, deviceMuted, playWhenReady, 1, suppressionReason, playbackState, playing, loading, mediaMetadata, seekBack, seekForward, maxSeekToPrevious, trackSelection, selectionOptions);
                // Commands are updated only after the new state is in place.
                impl.updateCommands(wrapper.availableCommands());
                return;
            }
            // Runs the argument on the current thread. The three-argument session constructor
            // below always selects this case.
            case 23: {
                ((session.SessionImpl) this.target).getClass();
                ((Runnable) this.argument).run();
                return;
            }
            case 24: {
                CommandResult result;
                com.google.common.util.concurrent.S_2 future = (com.google.common.util.concurrent.S_2) this.target;
                try {
                    try {
                        // Keep the checked exceptions catchable below.
                        if (false) {
                            throw (ExecutionException) null;
                        }
                        if (false) {
                            throw (InterruptedException) null;
                        }
                        // Takes the future's stored value as the result. A null value fails the
                        // check and throws.
                        result = (CommandResult) future.a;
                        support.Checks.checkNotNull(result, "SessionResult must not be null");
                    } catch (CancellationException e) {
                        util.Logs.warn("Custom command cancelled", e);
                        // Cancellation maps to code 1, and execution failure or interruption maps
                        // to -1. In every path the code and extras are sent to the receiver.
                        result = new CommandResult(1);
                    }
                } catch (ExecutionException | InterruptedException e) {
                    util.Logs.warn("Custom command failed", e);
                    result = new CommandResult(-1);
                }

                Bundle extras = result.extras;
                ((ResultReceiver) this.argument).send(result.code, extras);
                return;
            }
            case 25: {
                ControllerCallbacks controllerCallbacks = (ControllerCallbacks) this.target;
                controllerCallbacks.getClass();
                // Finds the connected controller by the callback's binder and releases it. An
                // unknown binder does nothing.
                IBinder binder = ((session.BinderCallback) (session.ControllerCallback) this.argument).binder;
                core.ControllerRegistry registry = controllerCallbacks.registry;
                session.ConnectedController controller = registry.find(binder);
                if (controller != null) {
                    registry.release(controller);
                }
                return;
            }
            // Registers the controller argument with the registry.
            case 26:
                ((ControllerCallbacks) this.target).registry.register((session.ConnectedController) this.argument);
                return;
            case 27: {
                queue.Job job = (queue.Job) this.target;
                job.getClass();
                queue.JobResult result = (queue.JobResult) this.argument;

                // Runs the result's callback, then stores the result, then runs onComplete, so
                // onComplete sees the job's result already set.
                result.callback.run();
                job.result = result;
                job.onComplete.run();
                return;
            }
            case 28: {
                queue.JobRegistry registry = (queue.JobRegistry) this.target;
                queue.Job job = (queue.Job) this.argument;
                synchronized (registry) {
                    // Copies the running set before adding this job, so the later loop
                    // redispatches only the jobs that were running before, not this one.
                    HashSet snapshot = new HashSet<>((HashSet) registry.running);
                    ((HashSet) registry.pending).remove(job);
                    ((HashSet) registry.running).add(job);
                    queue.JobResult result = job.result;
                    support.TaskHandle handle;
                    // When the job has no result, no handle, or an inactive handle, its byId entry
                    // is removed, but only if the result exists and has a non-null id.
                    if (result == null || (handle = result.handle) == null || !((queue.JobState) handle.state).isActive()) {
                        queue.JobResult currentResult = job.result;
                        Integer noId = null;
                        if ((currentResult != null ? currentResult.id() : null) != null) {
                            HashMap byId = (HashMap) registry.byId;
                            queue.JobResult latestResult = job.result;

                            byId.remove(
                                    latestResult != null ? latestResult.id() : noId);
                        }
                    }
                    // Dispatches this job and then each job from the snapshot, all while holding
                    // the registry lock.
                    registry.dispatch(job);
                    for (queue.Job queued : (HashSet<queue.Job>) snapshot) {
                        registry.dispatch(queued);
                    }
                    return;
                }
            }
            default: {
                sync.SyncTask task = (sync.SyncTask) this.target;
                // Verifies the guard before taking the section lock. The callback then runs after
                // prepare, with the lock still held.
                task.guard.verify();
                sync.LockedSection section = task.section;
                app.dispatch2.CallbackRunnable callback = (app.dispatch2.CallbackRunnable) this.argument;
                synchronized (section.lock) {
                    section.prepare();
                    callback.run();
                    return;
                }
            }
        }
    }

    /**
     * Builds a case-23 instance that runs the given runnable for the session.
     */
    public DispatchRunnable(session.SessionImpl target, session.ConnectedController controller, Runnable argument) {
        this.what = 23;
        this.target = target;
        this.argument = argument;
    }
}
