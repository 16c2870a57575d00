/*
 * Process-wide connectivity watcher. startListening registers a receiver on the application
 * context for connectivity broadcasts and reads the state. Each broadcast re-reads the state, and
 * only when it differs from the previous value does it send message 0 to every registered Handler.
 * The message carries nothing, so a handler must call getState() itself. stopListening unregisters
 * the receiver and keeps the last state.
 */
package com.cydara.media.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the device's connectivity state while listening and sends an empty message to every
 * registered Handler when it changes. The state is UNKNOWN until startListening.
 */
public class NetworkConnectivityManager {

    public enum State {
        UNKNOWN, CONNECTED, NOT_CONNECTED
    }

    /**
     * Created lazily by getInstance under the class lock.
     */
    private static NetworkConnectivityManager instance;

    /**
     * Keyed by an int the caller chooses, so registering with a key already in use replaces that
     * handler. Guarded by its own lock, separate from the instance lock that startListening and
     * stopListening use.
     */
    private final Map<Integer, Handler> handlers = new HashMap<Integer, Handler>();
    private Context mContext;
    /**
     * getState reads this without a lock. It is written by the receiver and by startListening.
     */
    private State mState = State.UNKNOWN;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            State old = mState;
            mState = readState(context);
            if (old != mState) {
                synchronized (handlers) {
                    for (Handler handler : handlers.values()) {
                        handler.sendEmptyMessage(0);
                    }
                }
            }
        }
    };

    public static synchronized NetworkConnectivityManager getInstance() {
        if (instance == null) {
            instance = new NetworkConnectivityManager();
        }
        return instance;
    }

    /**
     * Reads the current state at once and follows connectivity broadcasts. A second call while
     * listening only refreshes the state.
     */
    public synchronized void startListening(Context context) {
        // mContext doubles as the "registered" flag, so the receiver is registered at most once
        // until stopListening clears it.
        if (mContext == null) {
            // The application context lives as long as the process, so the singleton holds no
            // activity.
            mContext = context.getApplicationContext();
            mContext.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        mState = readState(mContext);
    }

    public synchronized void stopListening() {
        if (mContext != null) {
            mContext.unregisterReceiver(receiver);
            mContext = null;
        }
    }

    public void registerHandler(int key, Handler handler) {
        synchronized (handlers) {
            handlers.put(key, handler);
        }
    }

    public void unregisterHandler(int key) {
        synchronized (handlers) {
            handlers.remove(key);
        }
    }

    public State getState() {
        return mState;
    }

    private static State readState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network, or an active one that is not connected, both count as NOT_CONNECTED.
        return info != null && info.isConnected() ? State.CONNECTED : State.NOT_CONNECTED;
    }
}
