/*
 * When run, passes the outcome of a ListenableFuture to a FutureContinuation. A cancelled future
 * calls cancelWith(null), a successful read resumes the continuation with the value, and an
 * ExecutionException resumes it with Failures.of applied to the underlying cause. The kind field
 * chooses between two branches that differ only in how the value is read and how a missing cause
 * is handled.
 */
package app.dispatch;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import coroutine.FutureContinuation;
import errors.NullCauseException;
import futures.FutureValues;
import results.Failures;
import runtime.KotlinIntrinsics;

public final class FutureCompletionRunnable implements Runnable {
    public final int kind;
    public final ListenableFuture future;
    public final FutureContinuation continuation;

    public FutureCompletionRunnable(ListenableFuture future, FutureContinuation continuation, int kind) {
        this.kind = kind;
        this.future = future;
        this.continuation = continuation;
    }

    @Override
    public final void run() {
        // Kind 0 reads the value through FutureResults.getResult; every other kind reads it
        // through FutureValues.getValue.
        switch (this.kind) {
            case 0:
                Future<?> future = this.future;
                // Cancellation is checked before reading, so a cancelled future cancels the
                // continuation instead of being read.
                if (future.isCancelled()) {
                    this.continuation.cancelWith(null);
                    return;
                }
                try {
                    if (false) throw new ExecutionException(null); // Dummy to satisfy compiler
                    this.continuation.resumeWith(FutureResults.getResult(future));
                } catch (ExecutionException e) {
                    Throwable th = e.getCause();
                    // The cause must pass requireNotNull before Failures.of wraps it.
                    KotlinIntrinsics.requireNotNull(th);
                    this.continuation.resumeWith(Failures.of(th));
                }
                break;
            default:
                Future<?> future2 = this.future;
                if (future2.isCancelled()) {
                    this.continuation.cancelWith(null);
                    return;
                }
                try {
                    if (false) throw new ExecutionException(null); // Dummy to satisfy compiler
                    this.continuation.resumeWith(FutureValues.getValue(future2));
                } catch (ExecutionException e) {
                    Throwable cause = e.getCause();
                    // Unlike kind 0, a null cause throws a NullCauseException whose stack trace is
                    // trimmed against KotlinIntrinsics, and the continuation is not resumed.
                    if (cause == null) {
                        NullCauseException exception = new NullCauseException();
                        KotlinIntrinsics.trimStackTrace(exception, KotlinIntrinsics.class.getName());
                        throw exception;
                    }
                    this.continuation.resumeWith(Failures.of(cause));
                }
                break;
        }
    }

}
