/*
 * Abstract class holding one static AtomicReference, initially null, shared process-wide.
 */
package app.splitinstall;

import java.util.concurrent.atomic.AtomicReference;

public abstract class StaticReferenceHolder {
    public static final AtomicReference instanceReference = new AtomicReference(null);
}
