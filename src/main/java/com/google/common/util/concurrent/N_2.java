/*
 * A future that, when run as a listener of its delegate, takes on the delegate's outcome through
 * setFuture; the delegate is dropped once done and shown while pending.
 */
package com.google.common.util.concurrent;

public final class N_2
        extends m_2 implements Runnable {
    public ListenableFuture a;

    @Override
    public final void afterDone() {
        this.a = null;
    }

    @Override
    public final String pendingToString() {
        ListenableFuture listenableFuture = this.a;
        if (listenableFuture == null) {
            return null;
        }
        return "delegate=[" + listenableFuture + "]";
    }

    @Override
    public final void run() {
        ListenableFuture delegate = this.a;
        if (delegate != null) {
            setFuture(delegate);
        }
    }
}
