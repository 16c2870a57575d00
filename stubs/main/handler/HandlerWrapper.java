// Stand-in: the main-thread dispatcher of kotlinx-coroutines-android (renamed), as MainHandler wraps its handler in it.
package main.handler;

import android.os.Handler;

/**
 * Holds the two fields only and dispatches nothing.
 */
public final class HandlerWrapper {
    public final Handler handler;
    public final boolean invokeImmediately;

    public HandlerWrapper(Handler handler, boolean invokeImmediately) {
        this.handler = handler;
        this.invokeImmediately = invokeImmediately;
    }
}
