// Stand-in: React Native's WritableNativeArray, the array Arguments makes, kept in an ArrayList.
package com.facebook.react.bridge;

import java.util.ArrayList;

public class WritableNativeArray implements ReadableArray {
    private final ArrayList<Object> mValues = new ArrayList<>();

    void push(Object value) {
        mValues.add(value);
    }

    @Override
    public int size() {
        return mValues.size();
    }

    @Override
    public String getString(int index) {
        return (String) mValues.get(index);
    }

    /**
     * Numbers keep their pushed type here; React Native's native array gives each as Double.
     */
    public ArrayList<Object> toArrayList() {
        ArrayList<Object> list = new ArrayList<>();
        for (Object v : mValues) {
            list.add(v instanceof ReadableMap ? ((ReadableMap) v).toHashMap()
                    : v instanceof WritableNativeArray ? ((WritableNativeArray) v).toArrayList() : v);
        }
        return list;
    }

    @Override
    public String toString() {
        return mValues.toString();
    }
}
