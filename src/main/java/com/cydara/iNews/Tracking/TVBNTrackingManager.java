/*
 * Exposes logEvent to React Native JavaScript under the module name TVBNTrackingManager. Each call
 * converts the JavaScript map, adds the event name, pushes the result into the Tag Manager data
 * layer and dispatches at once.
 */
package com.cydara.iNews.Tracking;

import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import java.util.HashMap;

public class TVBNTrackingManager extends ReactContextBaseJavaModule {

    private DataLayer mDatalayer;

    public TVBNTrackingManager(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "TVBNTrackingManager";
    }

    @ReactMethod
    public void logEvent(String eventName, ReadableMap readableMap) {
        HashMap<String, Object> map = ConvertReadableToMap.getMap(readableMap);
        // Written after conversion, so it overrides any "event" key already in the map.
        map.put("event", eventName);

        Log.v("TVBNTracking", map.toString());

        getDataLayer().push(map);
        TagManager.getInstance(getReactApplicationContext()).dispatch();
    }

    /**
     * Looks up the data layer once and reuses it on later calls.
     */
    private DataLayer getDataLayer() {
        if (mDatalayer == null) {
            mDatalayer = TagManager.getInstance(getReactApplicationContext()).getDataLayer();
        }

        return mDatalayer;
    }
}
