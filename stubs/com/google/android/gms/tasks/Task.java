// Stand-in for Play services' Task (com.google.android.gms:play-services-tasks, an AAR): a result that arrives
// later; completion listeners run on the main thread or on the executor given.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class Task<TResult> {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Runnable> calls = new ArrayList<>();
    private boolean complete;
    private TResult result;

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        return addOnCompleteListener(mainHandler::post, listener);
    }

    /** The listener runs on the executor once the task is complete. */
    public synchronized Task<TResult> addOnCompleteListener(Executor executor, OnCompleteListener<TResult> listener) {
        Runnable call = () -> executor.execute(() -> listener.onComplete(this));
        if (complete) {
            call.run();
        } else {
            calls.add(call);
        }
        return this;
    }

    /** Completes the task; the listeners added so far are called. */
    public synchronized void setResult(TResult result) {
        this.result = result;
        complete = true;
        for (Runnable call : calls) {
            call.run();
        }
        calls.clear();
    }

    public synchronized boolean isSuccessful() {
        return complete;
    }

    public synchronized TResult getResult() {
        if (!complete) throw new IllegalStateException("Task is not yet complete");
        return result;
    }

    /** The tasks made here never fail. */
    public Exception getException() {
        return null;
    }
}
