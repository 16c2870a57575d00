/*
 * React Native calls the two factory methods when it builds its bridge, getting one native module
 * and one view manager. Each call makes new instances wrapped in single-element lists.
 */
package com.cydara.iNews;

import com.cydara.iNews.Tracking.TVBNTrackingManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Registers the player view and the tracking module with React Native.
 */
public class TVBReactPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.<NativeModule>singletonList(new TVBNTrackingManager(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // Collections.singletonList cannot be modified, so adding to the returned list throws
        // UnsupportedOperationException.
        return Collections.<ViewManager>singletonList(new TVBPlayerViewManager());
    }
}
