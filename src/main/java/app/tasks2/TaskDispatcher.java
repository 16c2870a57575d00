/*
 * Runs one small job when executed, chosen by the kind given to the constructor, with target cast
 * to whatever type that job needs. Kinds 0 to 23 each select a dedicated case, and any other kind
 * treats target as a Signal. Two of the longer jobs live in private helpers: one builds emoji
 * metadata from a fetched font and reports it to a callback, the other applies a network type
 * change to a bandwidth estimator. The dispatcher itself holds no mutable state; all state lives
 * in the target objects, several of which are guarded by their own locks. A kind paired with the
 * wrong target type throws ClassCastException only when run.
 */
package app.tasks2;

import signals.Signal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Trace;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Surface;

import com.facebook.appevents.AppEventQueue;
import com.facebook.appevents.FlushReason;
import com.facebook.appevents.UserDataStore;
import com.facebook.appevents.cloudbridge.AppEventsConversionsAPITransformerWebRequests;
import com.facebook.appevents.codeless.CodelessMatcher;
import com.facebook.appevents.suggestedevents.ViewObserver;

import io.flutter.plugin.platform.PlatformViewsController;

import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicMarkableReference;
import java.util.concurrent.atomic.AtomicReference;

import app.ui.ObjectProvider;
import bandwidth.BandwidthEstimator;
import bandwidth.BandwidthListener;
import bandwidth.WeightedPercentile;
import buffers.FileBuffers;
import crash.KeyValueMap;
import crash.MetadataWriter;
import dispatch.SwitchTask;
import emoji.EmojiFontLoader;
import emojidata.EmojiMetadata;
import fontcompat.TypefaceHelper;
import fontimpl.TypefaceFactory;
import fonts.FontResult;
import holders.ValueHolder;
import labels.TraceLabels;
import media.MediaUtil;
import media.NetworkTypeNotice;
import metadata.MetadataReader;
import playback.NoisyAudioReceiver;
import playback.PlaybackUtil;
import player.SurfaceListener;
import prefs.PersistedQueue;
import queues.SerialQueue;
import screens.DeferredRunner;
import screens.DrawReporter;
import surface.SurfaceOwner;
import tracing.Tracing;
import video.FrameCounter;
import video.FrameSink;
import video.VsyncFrameCallback;
import workers.Worker;

public final class TaskDispatcher implements Runnable {
    /**
     * kind and target must be built as a matching pair, because target is cast per case inside
     * run.
     */
    public final int kind;
    public final Object target;

    public TaskDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Fetches the font, builds a Typeface and emoji metadata from it, and hands either the
     * metadata or the failure to the loader's callback. cleanUp follows on both paths. Nothing is
     * fetched when no callback is registered at the start.
     */
    private final void loadEmojiFont() {
        EmojiFontLoader loader = (EmojiFontLoader) this.target;
        synchronized (loader.lock) {
            // This check reads the callback under the same lock used for the later hand-off.
            if (loader.callback == null) {
                return;
            }
        }
        try {
            FontResult font = loader.fetchFont();
            int resultCode = font.resultCode;
            if (resultCode == 2) {
                synchronized (loader.lock) {
                }
            }
            // Any non-zero result code becomes an exception so that the catch below reports it to
            // the callback. For example, code 1 yields a message ending in "(1)".
            if (resultCode != 0) {
                throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
            }
            EmojiMetadata metadata;
            try {
                int flags = Tracing.flags;
                // Trace sections must close in reverse order of opening. Each path below,
                // including exceptions thrown from createFromFontInfo, the file check or
                // MetadataReader.read, ends every section it began, so the thread's trace stack
                // stays balanced.
                Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                Context context = loader.context;
                FontResult[] fonts = new FontResult[]{font};
                TypefaceFactory factory = TypefaceHelper.impl;
                Trace.beginSection(TraceLabels.label("TypefaceCompat.createFromFontInfo"));
                Typeface typeface;
                try {
                    typeface = TypefaceHelper.impl.createFromFontInfo(context, fonts, 0);
                } finally {
                    Trace.endSection();
                }
                // The font file is memory-mapped from its URI. A null buffer or a null typeface is
                // reported as a failure instead of building metadata from partial input.
                MappedByteBuffer buffer = FileBuffers.map(loader.context, font.uri);
                if (buffer == null || typeface == null) {
                    throw new RuntimeException("Unable to open file.");
                }
                try {
                    Trace.beginSection("EmojiCompat.MetadataRepo.create");
                    metadata = new EmojiMetadata(typeface, MetadataReader.read(buffer));
                } catch (Throwable repoError) {
                    int repoFlags = Tracing.flags;
                    Trace.endSection();
                    throw repoError;
                }
                Trace.endSection();
            } catch (Throwable sectionError) {
                int sectionFlags = Tracing.flags;
                Trace.endSection();
                throw sectionError;
            }
            Trace.endSection();
            // The null check and the call sit in one locked block, so the callback that passes the
            // check is the one invoked.
            synchronized (loader.lock) {
                com.facebook.imagepipeline.nativecode.b_2 callback = loader.callback;
                if (callback != null) {
                    callback.t(metadata);
                }
            }
            loader.cleanUp();
        } catch (Throwable error) {
            synchronized (loader.lock) {
                com.facebook.imagepipeline.nativecode.b_2 callback = loader.callback;
                if (callback != null) {
                    callback.s(error);
                }
            }
            loader.cleanUp();
        }
    }

    /**
     * Applies the current network type to the estimator of the listener held by the notice, if
     * that listener is still reachable. When the type differs or no country code is known yet, it
     * stores the type. For types other than 0, 1 and 8, it then resolves the country code if
     * missing, resets the bitrate estimate for the new type, reports the accumulated sample, and
     * clears every counter and the percentile window.
     */
    private final void refreshCountryState() {
        NetworkTypeNotice notice = (NetworkTypeNotice) this.target;
        // An empty reference ends the job without touching any estimator.
        BandwidthListener listener = (BandwidthListener) notice.listenerRef.get();
        if (listener != null) {
            int networkType = notice.observer.getNetworkType();
            BandwidthEstimator estimator = listener.estimator;
            // Every estimator field below is read and written while holding the estimator's
            // monitor.
            synchronized (estimator) {
                int currentType = estimator.networkType;
                // Changes are applied only while the stored type is still 0 or when the estimator
                // is set to reset on type changes. Otherwise later network changes leave it alone.
                if (currentType == 0 || estimator.resetOnNetworkTypeChange) {
                    // A repeat of the stored type is a no-op once a country code exists. For
                    // example, stored 2 and new 2 returns here, while stored 2 and new 3
                    // continues.
                    if (currentType == networkType && estimator.countryCode != null) {
                        return;
                    }
                    // The new type is stored even when it is one of the skipped types below, so
                    // the next comparison uses it.
                    estimator.networkType = networkType;
                    // Offline, unknown and other network types keep the current estimate.
                    if (networkType != 1 && networkType != 0 && networkType != 8) {
                        // The country code is filled only while null. It comes from the telephony
                        // network country when that is available and non-empty, and from the
                        // default locale's country otherwise, upper-cased in both cases.
                        if (estimator.countryCode == null) {
                            Context context = estimator.context;
                            String tag = MediaUtil.tag;
                            String countryCode;
                            TelephonyManager telephonyManager;
                            String networkCountryIso;
                            if (context != null
                                    && (telephonyManager = (TelephonyManager) context.getSystemService("phone")) != null
                                    && !TextUtils.isEmpty(networkCountryIso = telephonyManager.getNetworkCountryIso())) {
                                countryCode = PlaybackUtil.toUpperCase(networkCountryIso);
                            } else {
                                countryCode = PlaybackUtil.toUpperCase(Locale.getDefault().getCountry());
                            }
                            estimator.countryCode = countryCode;
                        }
                        // The estimate is replaced before the sample is reported, so notifySample
                        // receives the starting bitrate for the new type.
                        estimator.bitrateEstimate = estimator.initialBitrateFor(networkType);
                        long elapsedRealtime = SystemClock.elapsedRealtime();
                        // Time counts only while streamCount is positive; otherwise the sample is
                        // reported as 0 ms. For example, a sample started at 1000 with now at 4500
                        // and one stream reports 3500 ms together with the bytes gathered so far.
                        estimator.notifySample(
                                estimator.streamCount > 0 ? (int) (elapsedRealtime - estimator.sampleStartMs) : 0,
                                estimator.sampleBytes, estimator.bitrateEstimate);
                        // A new window starts at now and all byte and time totals are zeroed, so
                        // traffic measured on the previous network does not feed the new estimate.
                        estimator.sampleStartMs = elapsedRealtime;
                        estimator.sampleBytes = 0L;
                        estimator.totalBytes = 0L;
                        estimator.totalElapsedMs = 0L;
                        WeightedPercentile percentile = estimator.percentile;
                        // The percentile window is emptied, its order marker is set to -1, and its
                        // index and total weight are set to 0.
                        percentile.samples.clear();
                        percentile.sortOrder = -1;
                        percentile.nextIndex = 0;
                        percentile.totalWeight = 0;
                    }
                }
            }
        }
    }

    @Override
    public final void run() {
        switch (kind) {
            // Kind 0 refreshes the token synchronously on whichever thread runs this dispatcher.
            case 0:
                {
                    TokenManager manager = (TokenManager) this.target;
                    manager.refreshNow();
                    return;
                }
            case 1:
                ((FrameSink) this.target).output.flush();
                return;
            case 2:
                ((FrameCounter) this.target).pending--;
                return;
            // Kind 3 posts the same callback object back to its own choreographer, so each run
            // schedules the next vsync callback.
            case 3:
                {
                    VsyncFrameCallback callback = (VsyncFrameCallback) this.target;
                    callback.choreographer.postVsyncCallback(callback);
                    return;
                }
            // Kind 4 detaches the surface from every listener's player before releasing it, so no
            // player is left holding a released Surface. Both fields are then cleared, which makes
            // a second run do nothing.
            case 4:
                {
                    SurfaceOwner owner = (SurfaceOwner) this.target;
                    Surface surface = owner.surface;
                    if (surface != null) {
                        // CopyOnWriteArrayList iterates over a snapshot, so listeners added or
                        // removed during the loop do not disturb it.
                        for (SurfaceListener listener : (CopyOnWriteArrayList<SurfaceListener>) owner.listeners) {
                            listener.player.setVideoSurface(null);
                        }
                    }
                    SurfaceTexture surfaceTexture = owner.surfaceTexture;
                    if (surfaceTexture != null) {
                        surfaceTexture.release();
                    }
                    if (surface != null) {
                        surface.release();
                    }
                    owner.surfaceTexture = null;
                    owner.surface = null;
                    return;
                }
            // Kind 5 does nothing for a finishing activity. On API 28 and later it recreates
            // directly. Below that it tries the reflective route when its preconditions hold and
            // falls back to recreate when they do not, when a lookup returns null, or when
            // anything throws.
            case 5:
                {
                    Activity activity = (Activity) this.target;
                    if (!activity.isFinishing()) {
                        int sdkInt = Build.VERSION.SDK_INT;
                        if (sdkInt >= 28) {
                            Class threadClass = androidx.core.app.c_2.a;
                            activity.recreate();
                        } else {
                            Class threadClass = androidx.core.app.c_2.a;
                            // On API 26 and 27 the relaunch Method is required. For example, API
                            // 27 with a null Method skips the reflective path and reaches the
                            // plain recreate.
                            boolean needsRelaunch = sdkInt == 26 || sdkInt == 27;
                            Method relaunchMethod = androidx.core.app.c_2.f;
                            if ((!needsRelaunch || relaunchMethod != null)
                                    && (androidx.core.app.c_2.e != null || androidx.core.app.c_2.d != null)) {
                                try {
                                    Object token = androidx.core.app.c_2.c.get(activity);
                                    if (token != null) {
                                        Object mainThread = androidx.core.app.c_2.b.get(activity);
                                        if (mainThread != null) {
                                            Application application = activity.getApplication();
                                            androidx.core.app.b_2 callbacks = new androidx.core.app.b_2(activity);
                                            // The lifecycle callbacks are registered before the
                                            // relaunch. The second post sits in finally, so it is
                                            // queued whether or not the relaunch throws.
                                            application.registerActivityLifecycleCallbacks(callbacks);
                                            Handler handler = androidx.core.app.c_2.g;
                                            handler.post(new com.google.common.util.concurrent.M_2(11, callbacks, token));
                                            try {
                                                // API 26/27 relaunch through the activity thread instead of recreate().
                                                if (sdkInt == 26 || sdkInt == 27) {
                                                    // The arguments are positional and must match the
                                                    // reflected method's parameter list. If invoke
                                                    // throws, the finally still posts, the catch
                                                    // swallows the error, and the activity is recreated
                                                    // below.
                                                    relaunchMethod.invoke(mainThread, token, null, null, 0, Boolean.FALSE,
                                                            null, null, Boolean.FALSE, Boolean.FALSE);
                                                } else {
                                                    activity.recreate();
                                                }
                                            } finally {
                                                handler.post(new com.google.common.util.concurrent.M_2(12, application, callbacks));
                                            }
                                            // Returning here skips the fallback recreate after the
                                            // reflective path succeeded.
                                            return;
                                        }
                                    }
                                } catch (Throwable error) {
                                    // Fall back to a plain recreate below.
                                }
                            }
                            // This line is also reached without any reflective attempt when a
                            // precondition is missing.
                            activity.recreate();
                        }
                    }
                    return;
                }
            // Kind 6 checks ON_PAUSE first. ON_STOP needs the flag that is set just before
            // ON_PAUSE, so stop is never sent before a pause has been recorded. A zero second
            // counter on its own sends nothing.
            case 6:
                {
                    androidx.lifecycle.M_2 owner = (androidx.lifecycle.M_2) this.target;
                    int resumedCount = owner.b;
                    androidx.lifecycle.w_2 registry = owner.f;
                    if (resumedCount == 0) {
                        owner.c = true;
                        registry.e(androidx.lifecycle.n_2.ON_PAUSE);
                    }
                    if (owner.a == 0 && owner.c) {
                        registry.e(androidx.lifecycle.n_2.ON_STOP);
                        owner.d = true;
                    }
                    return;
                }
            // Kinds 7 to 11 each pass target, cast to the expected type, to a static method of the
            // named class.
            case 7:
                ViewObserver.a((ViewObserver) this.target);
                return;
            case 8:
                AppEventQueue.b((FlushReason) this.target);
                return;
            case 9:
                UserDataStore.a((Bundle) this.target);
                return;
            case 10:
                AppEventsConversionsAPITransformerWebRequests.a((ApiRequest) this.target);
                return;
            case 11:
                CodelessMatcher.a((CodelessMatcher) this.target);
                return;
            // Kind 12 stores the whole deque as one string, each item followed by the separator.
            // For example, "a" and "b" with "," give "a,b,", and an empty deque stores an empty
            // string instead of removing the key. The deque's lock is held while iterating, and
            // apply writes to disk asynchronously.
            case 12:
                {
                    PersistedQueue queue = (PersistedQueue) this.target;
                    synchronized ((ArrayDeque) queue.items) {
                        SharedPreferences.Editor editor = ((SharedPreferences) queue.preferences).edit();
                        String key = (String) queue.key;
                        StringBuilder builder = new StringBuilder();
                        for (String item : (ArrayDeque<String>) queue.items) {
                            builder.append(item);
                            builder.append((String) queue.separator);
                        }
                        editor.putString(key, builder.toString()).apply();
                    }
                    return;
                }
            case 13:
                {
                    com.google.firebase.messaging.E_2 task = (com.google.firebase.messaging.E_2) this.target;
                    task.a.getAction();
                    task.b.trySetResult(null);
                    return;
                }
            case 14:
                loadEmojiFont();
                return;
            // Kind 15 clears the field only after the runnable returns. If it throws, the field
            // stays set and a later run calls it again.
            case 15:
                {
                    DeferredRunner runner = (DeferredRunner) this.target;
                    Runnable pending = runner.pending;
                    if (pending != null) {
                        pending.run();
                        runner.pending = null;
                    }
                    return;
                }
            case 16:
                DrawReporter.handle((DrawReporter) this.target);
                return;
            case 17:
                PlatformViewsController.b((PlatformViewsController) this.target);
                return;
            // Reading the reference and clearing its mark happen in one locked block, so the id
            // written is the one whose mark was cleared. The store write runs after the lock is
            // released, and an unmarked reference writes nothing.
            case 18:
                {
                    ObjectProvider metadata = (ObjectProvider) this.target;
                    String userId = null;
                    boolean changed = true;
                    synchronized ((AtomicMarkableReference) metadata.userId) {
                        if (((AtomicMarkableReference) metadata.userId).isMarked()) {
                            userId = (String) ((AtomicMarkableReference) metadata.userId).getReference();
                            ((AtomicMarkableReference) metadata.userId).set(userId, false);
                        } else {
                            changed = false;
                        }
                    }
                    if (changed) {
                        ((MetadataWriter) metadata.store).writeUserId((String) metadata.sessionId, userId);
                    }
                    return;
                }
            // Kind 19 clears third first. Then, if the key map is marked, it copies the entries
            // into an unmodifiable snapshot under the map's own lock, nested inside the holder
            // lock, and clears the mark. The snapshot, not the live map, is written after both
            // locks are released.
            case 19:
                {
                    ValueHolder holder = (ValueHolder) this.target;
                    Map map = null;
                    ((AtomicReference) holder.third).set(null);
                    synchronized (holder) {
                        if (((AtomicMarkableReference) holder.second).isMarked()) {
                            KeyValueMap keys = (KeyValueMap) ((AtomicMarkableReference) holder.second).getReference();
                            synchronized (keys) {
                                map = Collections.unmodifiableMap(new HashMap<>(keys.entries));
                            }
                            AtomicMarkableReference reference = (AtomicMarkableReference) holder.second;
                            reference.set((KeyValueMap) reference.getReference(), false);
                        }
                    }
                    if (map != null) {
                        ObjectProvider metadata = (ObjectProvider) holder.fourth;
                        ((MetadataWriter) metadata.store).writeKeys((String) metadata.sessionId, map, holder.first);
                    }
                    return;
                }
            // Kind 20 does not run the work here; it queues a SwitchTask of kind 26 on the
            // worker's serial executor.
            case 20:
                {
                    Worker worker = (Worker) this.target;
                    SwitchTask task = new SwitchTask(worker, 26);
                    ((SerialQueue) worker.executor).execute(task);
                    return;
                }
            // Kind 21 unregisters the receiver; Context.unregisterReceiver throws
            // IllegalArgumentException for a receiver that is not registered.
            case 21:
                {
                    ValueHolder holder = (ValueHolder) this.target;
                    ((Context) holder.second).unregisterReceiver((NoisyAudioReceiver) holder.third);
                    return;
                }
            // Kind 22 acts only while the manager reports the receiver as registered, so an event
            // arriving after unregistration leaves playWhenReady unchanged.
            case 22:
                {
                    NoisyAudioReceiver receiver = (NoisyAudioReceiver) this.target;
                    if (receiver.manager.registered) {
                        receiver.listener.player.changePlayWhenReady(3, false);
                    }
                    return;
                }
            case 23:
                refreshCountryState();
                return;
            // Every kind outside 0 to 23 lands here. Unlike the other cases, this one tolerates a
            // null target.
            default:
                {
                    Signal signal = (Signal) this.target;
                    if (signal != null) {
                        signal.send(null);
                    }
                    return;
                }
        }
    }

}
