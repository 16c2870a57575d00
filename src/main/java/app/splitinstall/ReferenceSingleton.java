/*
 * Single-constant enum exposing one process-wide AtomicReference that starts empty.
 */
package app.splitinstall;

import java.util.concurrent.atomic.AtomicReference;

public enum ReferenceSingleton {
    INSTANCE;

    public static final AtomicReference sharedReference = new AtomicReference(null);
}
