/*
 * Static get and set around one field with no locking. It stays null until setContainerHolder
 * runs, and the last set wins.
 */
package com.cydara.iNews.Tracking;

import com.google.android.gms.tagmanager.ContainerHolder;

/**
 * The loaded Tag Manager container, read by the tracking agent for its heartbeat intervals.
 */
public class ContainerHolderSingleton {
    private static ContainerHolder containerHolder;

    public static ContainerHolder getContainerHolder() {
        return containerHolder;
    }

    public static void setContainerHolder(ContainerHolder holder) {
        containerHolder = holder;
    }
}
