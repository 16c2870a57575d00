/*
 * Static helpers for futures: catching and transforming wrappers that register themselves as
 * listeners on their input through an executor wrapped by RejectionExecutors.propagating, prebuilt
 * success and failure futures, a delegating view, and a getter that refuses futures that are not
 * yet done.
 */
package com.google.common.util.concurrent;

import functions.Mapper;
import interrupts.UninterruptibleGet;
import rejection.RejectionExecutors;
import text.Formatting;

import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;

public abstract class O_2 {
    public static a_2 a(ListenableFuture listenableFuture, Class cls, B_2 fallback, Executor executor) {
        int ignored = c_2.e;
        a_2 catchingFuture = new a_2(listenableFuture, cls, fallback);
        listenableFuture.addListener(catchingFuture, RejectionExecutors.propagating(executor, catchingFuture));
        return catchingFuture;
    }

    /**
     * Never blocks: a future that is not done raises IllegalStateException; a failed one surfaces
     * as ExecutionException.
     */
    public static Object b(Future future) throws ExecutionException {
        if (future.isDone()) {
            return UninterruptibleGet.get(future);
        }
        throw new IllegalStateException(Formatting.lenientFormat("Future was expected to be done: %s", future));
    }

    public static Q_2 c(Exception exc) {
        Objects.requireNonNull(exc);
        Q_2 failedFuture = new Q_2();
        failedFuture.setException(exc);
        return failedFuture;
    }

    /**
     * A null value returns the shared S_2.b instance instead of a new future.
     */
    public static S_2 d(Object v) {
        if (v == null) {
            return S_2.b;
        }
        return new S_2(v);
    }

    /**
     * A done future is returned as is; otherwise the returned N_2 takes on the input's outcome
     * once it completes, its listener running on E_2.INSTANCE.
     */
    public static ListenableFuture e(ListenableFuture listenableFuture) {
        if (listenableFuture.isDone()) {
            return listenableFuture;
        }
        N_2 delegating = new N_2();
        delegating.a = listenableFuture;
        listenableFuture.addListener(delegating, E_2.INSTANCE);
        return delegating;
    }

    public static v_2 f(ListenableFuture listenableFuture, Mapper mapper, Executor executor) {
        int ignored = w_2.d;
        // A null mapper fails here, before any listener is registered.
        Objects.requireNonNull(mapper);
        v_2 transformFuture = new v_2(listenableFuture, mapper);
        listenableFuture.addListener(transformFuture, RejectionExecutors.propagating(executor, transformFuture));
        return transformFuture;
    }

    public static u_2 g(ListenableFuture listenableFuture, B_2 asyncFunction, Executor executor) {
        int ignored = w_2.d;
        // Here the executor, not the function, is null-checked.
        Objects.requireNonNull(executor);
        u_2 transformFuture = new u_2(listenableFuture, asyncFunction);
        listenableFuture.addListener(transformFuture, RejectionExecutors.propagating(executor, transformFuture));
        return transformFuture;
    }
}
