/*
 * Holds one of several unrelated groups of objects in a shared set of untyped fields, and which
 * group depends on the constructor that ran, recorded in kind. get() builds results for only two
 * layouts. For kind 1 it returns a lazily created pipeline value. For any other kind it casts six
 * fields to providers and holder to a value holder to build a Coordinator, matching what the
 * kind-2 constructor stores. The other constructors fill the same fields with window parameters
 * and an inflated view, with a web view and strings, or with session key maps and stores.
 */
package app.ui;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.ads.interactivemedia.v3.internal.F5_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicMarkableReference;

import intrinsics.KotlinIntrinsics;
import app.auth.compat.PlatformAdapter;
import dispatch.PoolFactory;
import app.dispatch2.NativeLibraryRecovery;
import pipeline.ClientComponents;

public final class ObjectProvider implements supply.ValueSupplier, di.InstanceFactory {
    // Which constructor built this instance; decides what get() returns.
    public final int kind;
    public final Object source;
    public final Object target;
    public Object values;
    public final Object cache;
    public final Object label;
    public final Object tag;
    public final Object holder;

    @Override
    public Object get() {
        int index = this.kind;
        switch (index) {
            case 1:
                return (pipeline.PipelineComponents) ((lazy.LazyValue) this.holder).getValue();
            default:
                storage.LocalStore localStore = (storage.LocalStore) ((di.InstanceProvider) this.source).get();
                core.StateHolder stateHolder = (core.StateHolder) ((di.InstanceProvider) this.target).get();
                core.EventSource eventSource = (core.EventSource) ((di.InstanceProvider) this.values).get();
                core.TaskScheduler taskScheduler = (core.TaskScheduler) ((di.InstanceProvider) this.cache).get();
                env.Environment environment = (env.Environment) ((di.InstanceProvider) this.label).get();
                core.Dispatcher dispatcher = (core.Dispatcher) ((di.InstanceProvider) this.tag).get();
                async.ExecutionContext executionContext = (async.ExecutionContext) ((util.ValueHolder) this.holder).value;
                return new core.Coordinator(localStore, stateHolder, eventSource, taskScheduler, environment, dispatcher, executionContext);
        }
    }

    /**
     * Kind 0: source is the context, target is the inflated view, and values is a TextView found
     * inside that view. cache holds window layout parameters titled with this class's simple name
     * and the app's package name. label, tag and holder are a scratch Rect and two int arrays of
     * length two.
     */
    public ObjectProvider(Context ctx) {
        this.kind = 0;
        this.cache = new WindowManager.LayoutParams();
        this.label = new Rect();
        this.tag = new int[2];
        this.holder = new int[2];
        this.source = ctx;
        // With a null root, the inflated view has no parent.
        this.target = LayoutInflater.from(ctx).inflate(2131558427, null);
        this.values = (TextView) ((View) this.target).findViewById(2131362137);
        ((WindowManager.LayoutParams) this.cache).setTitle(ObjectProvider.class.getSimpleName());
        ((WindowManager.LayoutParams) this.cache).packageName = ctx.getPackageName();
        ((WindowManager.LayoutParams) this.cache).type = 1002;
        ((WindowManager.LayoutParams) this.cache).width = -2;
        ((WindowManager.LayoutParams) this.cache).height = -2;
        ((WindowManager.LayoutParams) this.cache).format = -3;
        ((WindowManager.LayoutParams) this.cache).windowAnimations = 2131951620;
        ((WindowManager.LayoutParams) this.cache).flags = 24;
    }

    /**
     * Kind 2 stores the six providers and the context holder in exactly the fields that get()
     * reads for any kind other than 1.
     */
    public ObjectProvider(di.InstanceProvider localStoreProvider, di.InstanceProvider stateHolderProvider, di.InstanceProvider eventSourceProvider, di.InstanceProvider taskSchedulerProvider, di.InstanceProvider environmentProvider, di.InstanceProvider dispatcherProvider, util.ValueHolder contextHolder) {
        this.kind = 2;
        this.source = localStoreProvider;
        this.target = stateHolderProvider;
        this.values = eventSourceProvider;
        this.cache = taskSchedulerProvider;
        this.label = environmentProvider;
        this.tag = dispatcherProvider;
        this.holder = contextHolder;
    }

    /**
     * Kind 1: each of the five config values is passed with its name to checkNotNull before source
     * and the other fields are written. holder is assigned last, so every other field is already
     * set when the lazy initializer is given this.
     */
    public ObjectProvider(PlatformAdapter handlerScheduler, pipeline.PipelineConfig config) {
        this.kind = 1;
        PoolFactory poolFactory = config.poolFactory;
        KotlinIntrinsics.checkNotNull(poolFactory, "poolFactory");
        ClientComponents executorSupplier = config.executorSupplier;
        KotlinIntrinsics.checkNotNull(executorSupplier, "executorSupplier");
        track.Tracker imageCacheStatsTracker = config.imageCacheStatsTracker;
        KotlinIntrinsics.checkNotNull(imageCacheStatsTracker, "imageCacheStatsTracker");
        ClientComponents mainDiskCacheConfig = config.mainDiskCacheConfig;
        KotlinIntrinsics.checkNotNull(mainDiskCacheConfig, "mainDiskCacheConfig");
        ClientComponents smallImageDiskCacheConfig = config.smallImageDiskCacheConfig;
        KotlinIntrinsics.checkNotNull(smallImageDiskCacheConfig, "smallImageDiskCacheConfig");
        this.source = handlerScheduler;
        this.target = poolFactory;
        this.values = executorSupplier;
        this.cache = imageCacheStatsTracker;
        this.label = mainDiskCacheConfig;
        this.tag = smallImageDiskCacheConfig;
        this.holder = util.LazyFactory.lazy(lazy.ThreadSafetyMode.SYNCHRONIZED, new pipeline.Initializer(this, 0));
    }

    /**
     * Checks its inputs before constructing: the WebView and a message go to F5_2.z, and a
     * factoryClass longer than 256 characters throws IllegalArgumentException. A null
     * factoryClass, or one of exactly 256 characters, passes. The four arguments reach the kind-3
     * constructor unchanged and in order.
     */
    public static ObjectProvider create(track.Tracker syncExecutor, WebView extraData, String viewForMainThread, String factoryClass) {
        F5_2.z(extraData, "WebView is null");
        if (factoryClass != null && factoryClass.length() > 256) {
            throw new IllegalArgumentException("CustomReferenceData is greater than 256 characters");
        }
        return new ObjectProvider(syncExecutor, extraData, viewForMainThread, factoryClass);
    }

    /**
     * Kind 3: values starts as an empty ArrayList and cache as an empty HashMap, holder is always
     * the JAVASCRIPT context type, and the two strings go to tag and label.
     */
    public ObjectProvider(track.Tracker viewConfig, WebView partnerEventHandler, String caller, String fullEndpointStyle) {
        kind = 3;
        adsession.ContextType contextType = adsession.ContextType.JAVASCRIPT;
        this.values = new ArrayList<>();
        this.cache = new HashMap<>();
        this.source = viewConfig;
        this.target = partnerEventHandler;
        this.holder = contextType;
        this.tag = caller;
        this.label = fullEndpointStyle;
    }

    /**
     * Kind 4: values holds sessionId, source holds a MetadataStore over fileStore, and cache and
     * label hold two KeysMap instances built on this with the flags false and true.
     */
    public ObjectProvider(String sessionId, files.FileStore fileStore, background.BackgroundWorker backgroundWorker) {
        this.kind = 4;
        this.cache = new keys.KeysMap(this, false);
        this.label = new keys.KeysMap(this, true);
        this.tag = new NativeLibraryRecovery(10, (byte) 0);
        // Starts as a null reference whose mark is false.
        this.holder = new AtomicMarkableReference<>(null, false);
        this.values = sessionId;
        this.source = new metadata.MetadataStore(fileStore);
        this.target = backgroundWorker;
    }
}
