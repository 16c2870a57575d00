package main.handler

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

object MainHandler {

    /**
     * A failure while building the handler leaves instance null instead of failing initialization
     * of MainHandler.
     */
    private val instance = runCatching { HandlerWrapper(createMainHandler(Looper.getMainLooper()), false) }.getOrNull()

    @Volatile
    private var choreographer: Choreographer? = null

    // Prefers an asynchronous Handler: Handler.createAsync on API 28+, otherwise the hidden
    // (Looper, Callback, boolean) constructor, falling back to a plain Handler.
    @JvmStatic
    fun createMainHandler(looper: Looper): Handler {
        @Suppress("DEPRECATION")
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java).invoke(null, looper) as Handler
        else try {
            // The final true asks for an asynchronous handler. Only a missing constructor falls
            // back to a plain Handler; other reflection failures propagate.
            Handler::class.java.getDeclaredConstructor(Looper::class.java, Handler.Callback::class.java, Boolean::class.javaPrimitiveType).newInstance(looper, null, true)
        } catch (e: NoSuchMethodException) {
            Handler(looper)
        }
    }

}
