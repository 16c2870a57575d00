/*
 * Delegates entirely to ReadableMap.toHashMap; a null argument throws NullPointerException.
 */
package com.cydara.iNews.Tracking;

import com.facebook.react.bridge.ReadableMap;

import java.util.HashMap;

/**
 * Turns a map from JavaScript into a plain HashMap for the data layer; nested maps and arrays become
 * HashMaps and ArrayLists.
 */
public class ConvertReadableToMap {

    public static HashMap<String, Object> getMap(ReadableMap readableMap) {
        return readableMap.toHashMap();
    }
}
