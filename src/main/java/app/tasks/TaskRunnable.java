/*
 * Bundles many unrelated deferred jobs into one Runnable. Each constructor records an integer type
 * and a target object, and run() switches on that type. Each case casts the target to the class it
 * expects and does its job. The jobs include polling playback, stepping a fling scroll, starting
 * RecyclerView item animations in batches, reading a table-modification log, finishing a
 * WebView-based ads setup, sampling media volume and resolving reflected methods. A type must be
 * paired with a target of the class its case casts to. Two private helpers serve cases 17 and 23,
 * a third serves case 27, and the public log query serves case 8.
 */
package app.tasks;

import splitinstall.SplitBroadcastRegistry;

import playback.PlaybackController;

import plugin.PluginHost;
import plugin.ChannelHandle;

import R.W_2;

import lifecycle.Restarter;

import recycler.BatchAnimation;
import recycler.DefaultItemAnimatorImpl;
import recycler.ItemAnimatorBase;
import recycler.ItemHolder;
import recycler.PendingChange;
import recycler.PendingMove;
import recycler.RemovalListener;
import recycler.SlideAnimator;

import Y1.m_2;
import Y1.o_2;

import async.ReportingHolder;
import async.Wrapper;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.media.AudioManager;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Messenger;
import android.os.SystemClock;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import activity.ActivityHost;

import checks.NullChecks;

import com.google.ads.interactivemedia.v3.impl.b0_2;
import com.google.ads.interactivemedia.v3.impl.data.InstrumentationData;
import com.google.ads.interactivemedia.v3.impl.data.WebViewInitData;
import com.google.ads.interactivemedia.v3.internal.B1_2;
import com.google.ads.interactivemedia.v3.internal.C1_2;
import com.google.ads.interactivemedia.v3.internal.C3_2;
import com.google.ads.interactivemedia.v3.internal.D1_2;
import com.google.ads.interactivemedia.v3.internal.D3;
import com.google.ads.interactivemedia.v3.internal.E5_2;
import com.google.ads.interactivemedia.v3.internal.E6_2;
import com.google.ads.interactivemedia.v3.internal.I8;
import com.google.ads.interactivemedia.v3.internal.K4_2;
import com.google.ads.interactivemedia.v3.internal.L3_2;
import com.google.ads.interactivemedia.v3.internal.M2_2;
import com.google.ads.interactivemedia.v3.internal.N2_2;
import com.google.ads.interactivemedia.v3.internal.P4_2;
import com.google.ads.interactivemedia.v3.internal.V3_2;
import com.google.ads.interactivemedia.v3.internal.W3;
import com.google.ads.interactivemedia.v3.internal.X3_2;
import com.google.ads.interactivemedia.v3.internal.Z4_2;
import com.google.ads.interactivemedia.v3.internal.a8_2;
import com.google.ads.interactivemedia.v3.internal.c5_2;
import com.google.ads.interactivemedia.v3.internal.f3_2;
import com.google.ads.interactivemedia.v3.internal.h7_2;
import com.google.ads.interactivemedia.v3.internal.k3_2;
import com.google.ads.interactivemedia.v3.internal.n0_2;
import com.google.ads.interactivemedia.v3.internal.n3_2;
import com.google.ads.interactivemedia.v3.internal.o3_2;
import com.google.ads.interactivemedia.v3.internal.p3_2;
import com.google.ads.interactivemedia.v3.internal.p4_2;
import com.google.ads.interactivemedia.v3.internal.q3_2;
import com.google.ads.interactivemedia.v3.internal.q4_2;
import com.google.ads.interactivemedia.v3.internal.r8;
import com.google.ads.interactivemedia.v3.internal.s4_2;
import com.google.ads.interactivemedia.v3.internal.s8;
import com.google.ads.interactivemedia.v3.internal.t6;
import com.google.ads.interactivemedia.v3.internal.t8;
import com.google.ads.interactivemedia.v3.internal.x4_2;
import com.google.ads.interactivemedia.v3.internal.y4_2;
import com.google.ads.interactivemedia.v3.internal.y6_2;
import com.google.ads.interactivemedia.v3.internal.z3_2;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import continuation.TaskContinuation;

import errors.SdkError;

import iteration.IteratorWrapper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Lock;

import messaging.MessengerHolder;

import n7.s_2;

import toolbar.ToolbarPresenter;
import toolbar.PanelCallback;

import o.n_2;

import collect.IdSet;

import org.json.JSONObject;

import prefs.SharedPrefs;

import scroll.FlingAnimator;
import scroll.FlingState;

import sets.IdResolver;

import signals.EspAdapter;

import splitcompat.SplitCompatStore;

import sqlite.DatabaseTx;
import sqlite.SyncHandle;

import storage.StorageUtil;

import support.ChannelCall;
import support.SqlQuery;

import widget.StatefulView;

/** Runs one of several deferred tasks; {@link #type} selects which one and {@link #target} is its subject. */
public final class TaskRunnable implements Runnable {
    /**
     * Selects the case in run(). Values 0 to 27 each have their own case, and any other value
     * falls through to the default SplitCompatStore cleanup.
     */
    public final int type;
    /**
     * The subject of the job, and its runtime class must match what the case for type casts it to.
     * The f3_2 constructor stores its argument's e field here, not the argument itself.
     */
    public final Object target;

    /**
     * General constructor. It makes no null check, so a null target only fails once the selected
     * case dereferences it.
     */
    public TaskRunnable(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    /**
     * Case 17 reads a key and a flag from the target's config and prefers the application context
     * over the stored one. It then obtains a p4_2 from the static factory and calls h() on it. A
     * NullPointerException anywhere in the block is reported through the target's c with code 2027
     * and the elapsed milliseconds. For example, a failure 12 ms after the start time reports 12.
     */
    private final void startCollector() {
        s4_2 initParams = (s4_2) this.target;
        long startTime = System.currentTimeMillis();
        try {
            Z4_2 splitConfig = initParams.e;
            String key = splitConfig.t();
            Context context = initParams.b;
            // The stored context is kept when getApplicationContext returns null.
            Context applicationContext = context.getApplicationContext();
            if (applicationContext != null) {
                context = applicationContext;
            }
            boolean configFlag = splitConfig.u();
            boolean paramsFlag = initParams.f;
            p4_2 splitManager;
            // Locking on the class object serialises factory calls across all threads that run
            // this case.
            synchronized (p4_2.class) {
                splitManager = p4_2.f(key, context, Executors.newCachedThreadPool(), configFlag, paramsFlag);
            }
            splitManager.h();
        } catch (NullPointerException e) {
            initParams.c.c(2027, System.currentTimeMillis() - startTime, e);
        }
    }

    /**
     * Case 23 clears the toolbar menu and lets the panel callback refill it. When the menu is an
     * n_2, w() is called before the rebuild and v() in the finally block, so the pair stays
     * balanced even if the callback throws.
     */
    private final void rebuildMenu() {
        ToolbarPresenter toolbarPresenter = (ToolbarPresenter) this.target;
        PanelCallback panelCallback = toolbarPresenter.callback;
        Menu menu = toolbarPresenter.menu();
        n_2 menuBuilder = menu instanceof n_2 ? (n_2) menu : null;
        if (menuBuilder != null) {
            menuBuilder.w();
        }
        try {
            menu.clear();
            // onPreparePanel is reached only when onCreatePanelMenu returned true. If either
            // returns false, the menu is cleared again, so no partly built menu remains.
            if (!panelCallback.onCreatePanelMenu(0, menu) || !panelCallback.onPreparePanel(0, null, menu)) {
                menu.clear();
            }
        } finally {
            if (menuBuilder != null) {
                menuBuilder.v();
            }
        }
    }

    /**
     * Case 27 sets alwaysOn and calls update() while holding the registry's monitor, so the two
     * steps happen as one unit for other code that locks the registry. A SecurityException is
     * logged and not rethrown.
     */
    private final void enableAlwaysOnReceiver() {
        Context context = (Context) this.target;
        AtomicReference reference = SplitCompatStore.reference;
        try {
            SplitBroadcastRegistry registry = SplitBroadcastRegistry.getInstance(context);
            synchronized (registry) {
                registry.alwaysOn = true;
                registry.update();
            }
        } catch (SecurityException unused) {
            Log.e("SplitCompat", "Failed to set broadcast receiver to always on.");
        }
    }

    /**
     * Collects the first column of every log row with invalidated = 1 into an IdSet, closes the
     * cursor and passes the set through IdResolver.build. When the result is non-empty, the
     * tracker's SyncHandle must exist and is refreshed; if it is missing, IllegalStateException is
     * thrown. Case 8 calls this inside a transaction while holding the read lock.
     */
    public IdSet collectInvalidatedTableIds() {
        o_2 tracker = (o_2) this.target;
        IdSet idSet = new IdSet();
        Cursor cursor = tracker.a.query(new SqlQuery("SELECT * FROM room_table_modification_log WHERE invalidated = 1;", 4));
        try {
            while (cursor.moveToNext()) {
                idSet.add(cursor.getInt(0));
            }
        } catch (Throwable th) {
            try {
                throw th;
            } finally {
                StorageUtil.closeFinally(cursor, th);
            }
        }
        // Reached only when reading succeeded, so the cursor is closed here instead.
        cursor.close();
        IdSet ids = IdResolver.build(idSet);
        // An empty result skips the refresh, so nothing is synced when no table was flagged.
        if (!ids.backing.isEmpty()) {
            if (((o_2) this.target).h == null) {
                throw new IllegalStateException("Required value was null.");
            }
            SyncHandle syncHandle = ((o_2) this.target).h;
            if (syncHandle == null) {
                throw new IllegalArgumentException("Required value was null.");
            }
            syncHandle.refresh();
            return ids;
        }
        return ids;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Nothing follows the switch, so the cases that return early end run() exactly as break
        // would.
        switch (this.type) {
            case 0: {
                // Case 0 polls the player: if its mode differs from lastMode, refresh() runs
                // first. The same runnable is then re-posted on the handler after 200 ms for state
                // 2, 500 ms for state 3 while playing, or 1000 ms for state 3 while not playing.
                // Any other state, or a null player, ends the polling because nothing is posted.
                PlaybackMonitor playbackMonitor = (PlaybackMonitor) this.target;
                PlaybackController playbackController = playbackMonitor.player;
                if (playbackController != null) {
                    if (playbackController.currentMode() != playbackMonitor.lastMode) {
                        playbackMonitor.refresh();
                    }
                    int state = playbackMonitor.player.playbackState();
                    Handler handler = playbackMonitor.handler;
                    if (state == 2) {
                        handler.postDelayed(this, 200L);
                    } else if (state == 3) {
                        if (playbackMonitor.player.isPlaying()) {
                            handler.postDelayed(this, 500L);
                        } else {
                            handler.postDelayed(this, 1000L);
                        }
                    }
                }
                break;
            }
            case 1: {
                Object value = ((Wrapper) this.target).value;
                break;
            }
            case 2: {
                // Case 2 sends the call's arguments as a success result only while the plugin host
                // still has a channel. Without one, the call gets no reply.
                ChannelCall channelCall = (ChannelCall) this.target;
                ChannelHandle channelHandle = ((PluginHost) channelCall.host).state.channel;
                if (channelHandle != null) {
                    HashMap map = (HashMap) channelCall.arguments;
                    channelHandle.owner.result.success(map);
                }
                break;
            }
            case 3: {
                // Case 3 is one frame of an auto-scroll. While animating is true, it scrolls the
                // list by a time-based delta and re-posts itself with postOnAnimation. It clears
                // animating once the ramp-down has ended or shouldAnimate() returns false.
                FlingAnimator flingAnimator = (FlingAnimator) this.target;
                if (!flingAnimator.animating) {
                    return;
                }
                boolean needsReset = flingAnimator.needsReset;
                FlingState flingState = flingAnimator.state;
                // The first frame after a reset restarts the timing. Start and delta times take
                // the current animation clock, stopTime -1 means no stop has been requested, and
                // stopValue becomes 0.5.
                if (needsReset) {
                    flingAnimator.needsReset = false;
                    long startTime = AnimationUtils.currentAnimationTimeMillis();
                    flingState.startTime = startTime;
                    flingState.stopTime = -1L;
                    flingState.deltaTime = startTime;
                    flingState.stopValue = 0.5f;
                }
                // Frames continue while no stop time is set or the clock is still within stopTime
                // plus rampDownDuration. For example, a stop at 1000 with a 500 ms ramp-down
                // allows frames up to 1500.
                if ((flingState.stopTime <= 0 || AnimationUtils.currentAnimationTimeMillis() <= flingState.stopTime + flingState.rampDownDuration) && flingAnimator.shouldAnimate()) {
                    View view = flingAnimator.view;
                    // A synthetic ACTION_CANCEL event (action 3) at (0,0) is dispatched to the
                    // view only once per reset and then recycled.
                    if (flingAnimator.needsCancel) {
                        flingAnimator.needsCancel = false;
                        long uptime = SystemClock.uptimeMillis();
                        MotionEvent cancelEvent = MotionEvent.obtain(uptime, uptime, 3, 0.0f, 0.0f, 0);
                        view.onTouchEvent(cancelEvent);
                        cancelEvent.recycle();
                    }
                    // A deltaTime of 0 means timing was never started, and the reset block above
                    // is what sets it.
                    if (flingState.deltaTime == 0) {
                        throw new RuntimeException("Cannot compute scroll delta before calling start()");
                    }
                    long now = AnimationUtils.currentAnimationTimeMillis();
                    float value = flingState.valueAt(now);
                    // The elapsed time is measured from the previous frame, and deltaTime is
                    // advanced so the next frame measures only its own interval.
                    long elapsed = now - flingState.deltaTime;
                    flingState.deltaTime = now;
                    // The factor 4v - 4v² equals 4v(1 - v): it is 0 at v = 0 and v = 1 and peaks
                    // at 1 when v = 0.5. For example, 16 ms elapsed, v = 0.5 and deltaScale 10
                    // give (int)(16 * 1 * 10) = 160.
                    int delta = (int) (elapsed * (value * 4.0f + -4.0f * value * value) * flingState.deltaScale);
                    flingAnimator.list.scrollListBy(delta);
                    WeakHashMap weakHashMap = W_2.a;
                    view.postOnAnimation(this);
                } else {
                    flingAnimator.animating = false;
                }
                break;
            }
            case 4:
                ((Restarter) this.target).restart();
                break;
            case 5: {
                // Case 5 fades the slide value back to 0. State 1 cancels the running animator
                // first, state 2 proceeds directly, and any other state leaves the animator alone.
                SlideAnimator slideAnimator = (SlideAnimator) this.target;
                int animationState = slideAnimator.animationState;
                ValueAnimator valueAnimator = slideAnimator.animator;
                if (animationState == 1) {
                    valueAnimator.cancel();
                } else if (animationState != 2) {
                    return;
                }
                slideAnimator.animationState = 3;
                // The new run starts from the current animated value, so it reverses from wherever
                // it stopped rather than jumping. The animator must therefore hold float values,
                // or this cast fails.
                valueAnimator.setFloatValues(((Float) valueAnimator.getAnimatedValue()).floatValue(), 0.0f);
                valueAnimator.setDuration(500);
                valueAnimator.start();
                break;
            }
            case 6: {
                // Case 6 starts every pending item animation when an animator is set and any
                // pending list is non-empty. Removals fade out at once. Moves, changes and
                // additions are each copied into a new batch, recorded in movesList, changesList
                // or additionsList, cleared from their pending list and run by a BatchAnimation
                // with kind 0, 1 or 2.
                RecyclerView recyclerView = (RecyclerView) this.target;
                ItemAnimatorBase itemAnimatorBase = recyclerView.b0;
                if (itemAnimatorBase != null) {
                    DefaultItemAnimatorImpl itemAnimator = (DefaultItemAnimatorImpl) itemAnimatorBase;
                    ArrayList removals = itemAnimator.pendingRemovals;
                    boolean removalsEmpty = removals.isEmpty();
                    ArrayList moves = itemAnimator.pendingMoves;
                    boolean movesEmpty = moves.isEmpty();
                    ArrayList changes = itemAnimator.pendingChanges;
                    boolean changesEmpty = changes.isEmpty();
                    ArrayList additions = itemAnimator.pendingAdditions;
                    boolean additionsEmpty = additions.isEmpty();
                    if (!removalsEmpty || !movesEmpty || !additionsEmpty || !changesEmpty) {
                        long removeDuration = itemAnimator.removeDuration;
                        // Each removed holder enters removeAnimations before its fade starts. The
                        // RemovalListener receives the holder, its animator and its view.
                        Iterator it = removals.iterator();
                        while (it.hasNext()) {
                            ItemHolder itemHolder = (ItemHolder) it.next();
                            View view = itemHolder.itemView;
                            ViewPropertyAnimator animator = view.animate();
                            itemAnimator.removeAnimations.add(itemHolder);
                            animator.setDuration(removeDuration).alpha(0.0f).setListener(new RemovalListener(itemAnimator, itemHolder, animator, view)).start();
                        }
                        removals.clear();
                        // Moves, changes and additions wait for the removals to finish.
                        if (!movesEmpty) {
                            // The batch is copied before the pending list is cleared, so the
                            // pending list can take new entries while this batch waits.
                            ArrayList moveBatch = new ArrayList();
                            moveBatch.addAll(moves);
                            itemAnimator.movesList.add(moveBatch);
                            moves.clear();
                            BatchAnimation moveRunner = new BatchAnimation(itemAnimator, moveBatch, 0);
                            // After removals, the batch is posted on its first item's view with a
                            // delay of removeDuration so it starts once the fades end. Otherwise
                            // it runs at once.
                            if (!removalsEmpty) {
                                View view = ((PendingMove) moveBatch.get(0)).holder.itemView;
                                WeakHashMap weakHashMap = W_2.a;
                                view.postOnAnimationDelayed(moveRunner, removeDuration);
                            } else {
                                moveRunner.run();
                            }
                        }
                        if (!changesEmpty) {
                            ArrayList changeBatch = new ArrayList();
                            changeBatch.addAll(changes);
                            itemAnimator.changesList.add(changeBatch);
                            changes.clear();
                            BatchAnimation changeRunner = new BatchAnimation(itemAnimator, changeBatch, 1);
                            if (!removalsEmpty) {
                                View view = ((PendingChange) changeBatch.get(0)).oldHolder.itemView;
                                WeakHashMap weakHashMap = W_2.a;
                                view.postOnAnimationDelayed(changeRunner, removeDuration);
                            } else {
                                changeRunner.run();
                            }
                        }
                        if (!additionsEmpty) {
                            ArrayList additionBatch = new ArrayList();
                            additionBatch.addAll(additions);
                            itemAnimator.additionsList.add(additionBatch);
                            additions.clear();
                            BatchAnimation additionRunner = new BatchAnimation(itemAnimator, additionBatch, 2);
                            // Additions run at once only when no other kind was pending in this
                            // pass.
                            if (removalsEmpty && movesEmpty && changesEmpty) {
                                additionRunner.run();
                            } else {
                                // The delay is the removal time plus the longer of the move and
                                // change durations that apply. For example, removals at 120 ms,
                                // moves at 250 ms and no changes give 120 + max(250, 0) = 370 ms.
                                long removeDelay = removalsEmpty ? 0L : removeDuration;
                                long totalDelay = Math.max(!movesEmpty ? itemAnimator.moveDuration : 0L, !changesEmpty ? itemAnimator.changeDuration : 0L) + removeDelay;
                                View view = ((ItemHolder) additionBatch.get(0)).itemView;
                                WeakHashMap weakHashMap = W_2.a;
                                view.postOnAnimationDelayed(additionRunner, totalDelay);
                            }
                        }
                    }
                }
                // y0 is cleared whether or not anything was started, including when no animator is
                // set.
                recyclerView.y0 = false;
                break;
            }
            case 7:
                ((StaggeredGridLayoutManager) this.target).t0();
                break;
            case 8: {
                // Case 8 checks the modification log and notifies observers. Work happens only
                // when b() is true, f switches atomically from true to false, and no transaction
                // is already open; otherwise run() returns. If either caught exception occurs, it
                // is logged under ROOM and s_2.a stands in for the result.
                Lock lockReadLock = ((o_2) this.target).a.readWriteLock.readLock();
                NullChecks.checkValue(lockReadLock, "readWriteLock.readLock()");
                lockReadLock.lock();
                Set invalidated;
                try {
                    // compareAndSet lets only one concurrent runner consume a set flag. Because &&
                    // short-circuits, the flag is consumed only when b() is true.
                    if (((o_2) this.target).b() && ((o_2) this.target).f.compareAndSet(true, false) && !((o_2) this.target).a.openHelper().database().inTransaction()) {
                        DatabaseTx database = ((o_2) this.target).a.openHelper().database();
                        // markSuccessful is reached only if collecting the ids did not throw, and
                        // end() runs in the finally block either way.
                        database.begin();
                        try {
                            invalidated = collectInvalidatedTableIds();
                            database.markSuccessful();
                        } finally {
                            database.end();
                        }
                    } else {
                        return;
                    }
                } catch (IllegalStateException e) {
                    Log.e("ROOM", "Cannot run invalidation tracker. Is the db closed?", e);
                    invalidated = s_2.a;
                } catch (SQLiteException e) {
                    Log.e("ROOM", "Cannot run invalidation tracker. Is the db closed?", e);
                    invalidated = s_2.a;
                } finally {
                    // The read lock is released on every path, including the early return inside
                    // the try.
                    lockReadLock.unlock();
                    ((o_2) this.target).getClass();
                }
                // Observers are notified after the read lock is released, while holding k's
                // monitor. Each entry's value receives the whole id set, and the loop returns once
                // the iterator is exhausted.
                if (!invalidated.isEmpty()) {
                    o_2 tracker = (o_2) this.target;
                    synchronized (tracker.k) {
                        Iterator it = tracker.k.iterator();
                        while (true) {
                            IteratorWrapper iteratorWrapper = (IteratorWrapper) it;
                            if (!iteratorWrapper.hasNext()) {
                                return;
                            }
                            ((m_2) ((Map.Entry) iteratorWrapper.next()).getValue()).a(invalidated);
                        }
                    }
                }
                break;
            }
            case 9:
                ((ReportingHolder) this.target).delegate.report("onPostExecuteInner");
                break;
            case 10: {
                // Case 10 finishes setup once the WebViewInitData future in session.c completes.
                // If waiting fails, the error is reported, an SdkError with codes 1 and 1 is
                // wrapped in a b0_2 and passed to session.f.B, and nothing else runs. On success,
                // the case applies the instrumentation setting, loads the named adapters and
                // completes the platform-signal source. It then builds the consent settings,
                // creates and stores the bridge, registers a preference listener, records timing
                // and reports the init data.
                com.google.ads.interactivemedia.v3.impl.j_2 session = (com.google.ads.interactivemedia.v3.impl.j_2) this.target;
                a8_2 errorReporter = session.b;
                long startTime = System.currentTimeMillis();
                WebViewInitData webViewInitData;
                try {
                    // get() blocks the current thread until the future completes.
                    webViewInitData = (WebViewInitData) session.c.f.get();
                } catch (ExecutionException | InterruptedException e) {
                    errorReporter.d(e);
                    SdkError error = new SdkError(1, 1, "core component initialization failed", null);
                    b0_2 errorResult = new b0_2(error);
                    session.f.B(errorResult);
                    return;
                }
                WebViewInitData.JavaScriptNativeBridgeInitData initData = webViewInitData.initData;
                Boolean enableInstrumentation = initData.enableInstrumentation();
                // A null setting leaves the queue and d untouched. True sets d to 2 and drains
                // every queued event into b in queue order, while false sets d to 3 and discards
                // the queue.
                if (enableInstrumentation != null) {
                    boolean instrumentationEnabled = enableInstrumentation.booleanValue();
                    L3_2 instrumentationManager = session.d;
                    ConcurrentLinkedQueue pendingEvents = instrumentationManager.a;
                    if (instrumentationEnabled) {
                        instrumentationManager.d = 2;
                        com.google.ads.interactivemedia.v3.impl.b_2 event = (com.google.ads.interactivemedia.v3.impl.b_2) pendingEvents.poll();
                        while (event != null) {
                            instrumentationManager.b.d(event);
                            event = (com.google.ads.interactivemedia.v3.impl.b_2) pendingEvents.poll();
                        }
                    } else {
                        instrumentationManager.d = 3;
                        pendingEvents.clear();
                    }
                }
                // Adapters are considered only when both the timeout and the name list are
                // present. A timeout of 0 fails the task source with "No adapters to load".
                if (initData.espAdapterTimeoutMs() != null && initData.espAdapters() != null) {
                    List<String> adapterNames = initData.espAdapters();
                    Integer adapterTimeoutMs = initData.espAdapterTimeoutMs();
                    X3_2 espAdapters = session.k;
                    TaskCompletionSource taskCompletionSource = espAdapters.b;
                    if (adapterNames == null || adapterTimeoutMs == null || adapterTimeoutMs.intValue() == 0) {
                        taskCompletionSource.trySetException(new Exception("No adapters to load"));
                        taskCompletionSource.getTask();
                    } else {
                        espAdapters.f = adapterTimeoutMs;
                        Iterator<String> it = adapterNames.iterator();
                        while (it.hasNext()) {
                            String next = it.next();
                            W3 adapter = null;
                            // Any failure while resolving the adapter class leaves it unloaded.
                            try {
                                // Each name is resolved without initialising the class, through
                                // X3_2's class loader. A class is accepted only if it directly
                                // implements EspAdapter, because getInterfaces omits interfaces
                                // declared on superclasses.
                                Class<?> cls = Class.forName(next, false, X3_2.class.getClassLoader());
                                Class<?>[] interfaces = cls.getInterfaces();
                                String adapterInterface = EspAdapter.class.getName();
                                int length = interfaces.length;
                                int index = 0;
                                while (index < length) {
                                    if (interfaces[index].getName().equals(adapterInterface)) {
                                        if (cls.getDeclaredConstructor().newInstance() != null) {
                                            throw new ClassCastException();
                                        }
                                        adapter = new W3();
                                        new TaskCompletionSource<>();
                                        break;
                                    }
                                    index++;
                                }
                            } catch (Throwable unused) {
                                adapter = null;
                            }
                            if (adapter != null) {
                                try {
                                    espAdapters.a.add(adapter);
                                } catch (Exception e) {
                                    espAdapters.e.d(InstrumentationData.Component.NATIVE_ESP, InstrumentationData.Method.LOAD_ADAPTER, new Exception("Exception with SecureSignalsAdapter ".concat(String.valueOf(next)), e));
                                }
                            }
                        }
                        // The task source completes only after every name has been tried, so names
                        // that failed are simply absent from the list. trySetResult leaves an
                        // already completed source unchanged.
                        taskCompletionSource.trySetResult(espAdapters.a);
                        taskCompletionSource.getTask();
                    }
                    Task task = espAdapters.b.getTask();
                    y4_2 firstStep = new y4_2(5);
                    I8 callbackExecutor = espAdapters.d;
                    // The adapter task feeds four continuations in the order shown, all on the
                    // executor d.
                    task.continueWith(callbackExecutor, firstStep).continueWithTask(callbackExecutor, new TaskContinuation(espAdapters)).continueWith(callbackExecutor, new y4_2(2)).continueWith(callbackExecutor, new Wrapper(espAdapters, 21));
                    espAdapters.c.getTask();
                }
                initData.platformSignalCollectorTimeoutMs();
                V3_2 platformSignals = session.j;
                platformSignals.getClass();
                E6_2 emptyResult = E6_2.a;
                // The platform-signal source is completed immediately with E6_2.a.
                platformSignals.a.setResult(emptyResult);
                // Consent key types default to C3_2.c and are replaced only when the config and
                // its key-type list are both present.
                h7_2 consentKeyTypes = C3_2.c;
                WebViewInitData.JavaScriptNativeBridgeInitData.ConsentSettingsConfig consentSettingsConfig = initData.consentSettingsConfig();
                if (consentSettingsConfig != null && consentSettingsConfig.consentKeyTypes() != null) {
                    consentKeyTypes = h7_2.b(consentSettingsConfig.consentKeyTypes());
                }
                Boolean disableJsIdLessEvaluation = initData.disableJsIdLessEvaluation();
                // Evaluation stays enabled unless disableJsIdLessEvaluation is explicitly true, so
                // a null value keeps it on.
                boolean jsIdLessEvaluation = disableJsIdLessEvaluation == null || !disableJsIdLessEvaluation.booleanValue();
                C3_2 consentDefaults = new C3_2(consentKeyTypes, jsIdLessEvaluation);
                L3_2 instrumentationManager = session.d;
                D3 webViewBridge = new D3(session.c, session.a, session.n, consentDefaults, instrumentationManager);
                // The bridge is stored on the session before its d field is filled from c(). The
                // preference listener registered next holds this same bridge.
                session.p = webViewBridge;
                webViewBridge.d = webViewBridge.c();
                Context applicationContext = session.a.getApplicationContext();
                z3_2 prefsListener = new z3_2(webViewBridge);
                SharedPrefs.get(applicationContext).registerOnSharedPreferenceChangeListener(prefsListener);
                n0_2 configStore = (C1_2) instrumentationManager.c.e;
                // The timing spans from startTime, taken before the blocking get, to now, so it
                // includes the wait for the init data.
                B1_2 timing = L3_2.c(startTime, System.currentTimeMillis());
                configStore.b();
                ((D1_2) configStore.b).v(timing);
                errorReporter.c(webViewInitData);
                break;
            }
            case 11:
                ((ActivityHost) this.target).update();
                break;
            case 12: {
                // Case 12 reads stream 3 as a fraction of its maximum, clamped to 1, and uses 0
                // when either value is 0 or less. For example, 7 of 15 gives about 0.467. The e
                // flag is cleared, and an update is posted through a only when the value differs
                // from the one previously held in d, so repeated runs at one level post nothing.
                N2_2 volumeMonitor = (N2_2) this.target;
                AtomicBoolean atomicBoolean = volumeMonitor.e;
                AudioManager audioManager = volumeMonitor.c;
                int streamVolume = audioManager.getStreamVolume(3);
                int streamMaxVolume = audioManager.getStreamMaxVolume(3);
                float volume;
                if (streamMaxVolume > 0 && streamVolume > 0) {
                    volume = (float) streamVolume / streamMaxVolume;
                    if (volume > 1.0f) {
                        volume = 1.0f;
                    }
                } else {
                    volume = 0.0f;
                }
                atomicBoolean.set(false);
                Float boxedVolume = Float.valueOf(volume);
                if (((Float) volumeMonitor.d.getAndSet(boxedVolume)).floatValue() != volume) {
                    M2_2 volumeUpdate = new M2_2(this, volume);
                    volumeMonitor.a.post(volumeUpdate);
                }
                break;
            }
            case 13:
                ((WebView) this.target).destroy();
                break;
            case 14: {
                // Case 14 appends a new q3_2 task to the state's deque. Only when no task is
                // current is the head polled, made current and executed on the state's executor a.
                // Otherwise the new task waits in the deque.
                k3_2 loaderQueue = ((n3_2) this.target).e;
                loaderQueue.getClass();
                o3_2 queueTask = new q3_2(loaderQueue);
                p3_2 queueState = (p3_2) loaderQueue.c;
                queueTask.a = queueState;
                ArrayDeque arrayDeque = queueState.b;
                arrayDeque.add(queueTask);
                if (queueState.c == null) {
                    o3_2 nextTask = (o3_2) arrayDeque.poll();
                    queueState.c = nextTask;
                    if (nextTask != null) {
                        nextTask.executeOnExecutor(queueState.a);
                    }
                }
                break;
            }
            case 15: {
                // Case 15 keeps i() from running twice at once. The n flag is tested and set under
                // the m lock, a runner that finds it set returns immediately, and it is cleared
                // afterwards under the same lock. An exception from i() is reported through f with
                // code 2023 and -1, and the flag is still cleared.
                p4_2 splitManager = (p4_2) this.target;
                synchronized (splitManager.m) {
                    if (splitManager.n) {
                        return;
                    } else {
                        splitManager.n = true;
                    }
                }
                try {
                    splitManager.i();
                } catch (Exception e) {
                    ((p4_2) this.target).f.c(2023, -1L, e);
                }
                p4_2 splitManager2 = (p4_2) this.target;
                Object lock = splitManager2.m;
                synchronized (lock) {
                    splitManager2.n = false;
                }
                break;
            }
            case 16: {
                boolean ready = false;
                // Case 16 decides b once, with a check outside and inside the monitor of the
                // static condition c. b ends true only if E5_2.i reads true and t6.a succeeds for
                // "ADSHIELD". A failing flag read counts as false, and a failure in t6.a leaves b
                // false.
                q4_2 gate = (q4_2) this.target;
                if (gate.b == null) {
                    ConditionVariable condition = q4_2.c;
                    synchronized (condition) {
                        // b is checked again under the lock because another thread may have set it
                        // while this one waited.
                        if (gate.b == null) {
                            boolean enabled;
                            try {
                                enabled = (Boolean) E5_2.i.H();
                            } catch (IllegalStateException e) {
                                enabled = false;
                            }
                            if (enabled) {
                                try {
                                    q4_2.d = t6.a(((q4_2) this.target).a.a, "ADSHIELD");
                                    ready = enabled;
                                } catch (Throwable unused) {
                                }
                            } else {
                                ready = enabled;
                            }
                            ((q4_2) this.target).b = ready;
                            // c is opened only after b is assigned, so any thread released by it
                            // sees a decided value.
                            q4_2.c.open();
                        }
                    }
                }
                break;
            }
            case 17:
                startCollector();
                break;
            case 18:
                ((P4_2) this.target).c();
                break;
            case 19: {
                // Case 19 decodes a class name and a method name with y4_2.b and the keys b and c.
                // It loads the class through the bundle's loader and stores the matching method,
                // with parameter types e, in d. Any listed failure leaves d unset, and the latch f
                // is counted down in the finally block so waiters are released either way.
                c5_2 reflectionLoader = (c5_2) this.target;
                reflectionLoader.getClass();
                try {
                    K4_2 adapterBundle = reflectionLoader.a;
                    ClassLoader classLoader = adapterBundle.c;
                    byte[] encodedClassName = adapterBundle.e;
                    String classKey = reflectionLoader.b;
                    adapterBundle.d.getClass();
                    byte[] classNameBytes = y4_2.b(encodedClassName, classKey);
                    Class<?> cls = classLoader.loadClass(new String(classNameBytes, "UTF-8"));
                    if (cls != null) {
                        byte[] encodedMethodName = adapterBundle.e;
                        String methodKey = reflectionLoader.c;
                        reflectionLoader.a.d.getClass();
                        byte[] methodNameBytes = y4_2.b(encodedMethodName, methodKey);
                        reflectionLoader.d = cls.getMethod(new String(methodNameBytes, "UTF-8"), reflectionLoader.e);
                    }
                } catch (x4_2 | UnsupportedEncodingException | ClassNotFoundException | NoSuchMethodException | NullPointerException unused) {
                } finally {
                    reflectionLoader.f.countDown();
                }
                break;
            }
            case 20: {
                // setResult throws if the source was already completed, so this case can complete
                // a given source only once.
                y6_2 builder = new y6_2();
                ((TaskCompletionSource) this.target).setResult(new t6(builder));
                break;
            }
            case 21: {
                // Case 21 treats the count returned by r8.j.b as the number of futures still
                // remaining. At zero it clears h, executes callback m on its own executor c, and
                // clears l. A rejected execution is passed to the callback's d instead of
                // propagating, and a negative count throws.
                t8 futureAggregator = (t8) this.target;
                int remaining = r8.j.b(futureAggregator);
                if (remaining < 0) {
                    throw new IllegalStateException("Less than 0 remaining futures");
                }
                if (remaining == 0) {
                    futureAggregator.h = null;
                    s8 futureCallback = futureAggregator.m;
                    if (futureCallback != null) {
                        try {
                            futureCallback.c.execute(futureCallback);
                        } catch (RejectedExecutionException e) {
                            futureCallback.d.d(e);
                        }
                    }
                    futureAggregator.l = null;
                }
                break;
            }
            case 22:
                StorageUtil.handle(StorageUtil.parse("", (JSONObject) this.target));
                break;
            case 23:
                rebuildMenu();
                break;
            case 24: {
                // pending is cleared first, so code that reads it during drawableStateChanged sees
                // null.
                StatefulView statefulView = (StatefulView) this.target;
                statefulView.pending = null;
                statefulView.drawableStateChanged();
                break;
            }
            case 25:
                ((Toolbar) this.target).u();
                break;
            case 26: {
                // The client is removed by the messenger's binder, so removal succeeds only if
                // clients holds entries under that binder.
                MessengerHolder messengerHolder = (MessengerHolder) this.target;
                messengerHolder.owner.clients.remove(((Messenger) messengerHolder.connection.messenger).getBinder());
                break;
            }
            case 27:
                enableAlwaysOnReceiver();
                break;
            // Every type outside 0 to 27 lands here. A cleanup failure is logged under SplitCompat
            // and not rethrown.
            default:
                try {
                    ((SplitCompatStore) this.target).storage.cleanup();
                } catch (Exception e) {
                    Log.e("SplitCompat", "Failed to cleanup splitcompat storage", e);
                }
                break;
        }
    }

    /**
     * Each typed constructor fixes the type for its argument's class and rejects a null argument
     * at construction time through Objects.requireNonNull.
     */
    public TaskRunnable(N2_2 volumeMonitor) {
        this.type = 12;
        Objects.requireNonNull(volumeMonitor);
        this.target = volumeMonitor;
    }

    /**
     * Case 13 needs the WebView, so the owner's e field is stored as the target in place of the
     * owner.
     */
    public TaskRunnable(f3_2 owner) {
        this.type = 13;
        Objects.requireNonNull(owner);
        this.target = owner.e;
    }

    public TaskRunnable(n3_2 loaderHost) {
        this.type = 14;
        Objects.requireNonNull(loaderHost);
        this.target = loaderHost;
    }

    public TaskRunnable(p4_2 splitManager) {
        this.type = 15;
        Objects.requireNonNull(splitManager);
        this.target = splitManager;
    }

    public TaskRunnable(q4_2 gate) {
        this.type = 16;
        Objects.requireNonNull(gate);
        this.target = gate;
    }

    public TaskRunnable(P4_2 signalCollector) {
        this.type = 18;
        Objects.requireNonNull(signalCollector);
        this.target = signalCollector;
    }

    public TaskRunnable(c5_2 reflectionLoader) {
        this.type = 19;
        Objects.requireNonNull(reflectionLoader);
        this.target = reflectionLoader;
    }

    public TaskRunnable(Wrapper wrapper, int unused) {
        this.type = 1;
        this.target = wrapper;
    }
}
