/*
 * Runs a single HTTP GET that follows redirects by hand, raced against an optional Timer.
 * getDownloadInputStream claims the instance, starts the timer and then a thread that loops
 * through redirects. Each ending path checks and sets mFinished under the object's lock, so at
 * most one error is reported, and none after an HTTP error or after the stream callback returns.
 * Callbacks run on whichever thread ends the request: the download thread, the timer thread, or
 * the caller's own for start-up and close() errors.
 */
package com.cydara.httpdownloadwithredirect;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One GET an instance, on its own thread. Redirects are followed here up to maxRedirect, and
 * location is always the absolute URL the result came from. The timeout covers the whole request up
 * to the return of onInputStreamReady and fires onOtherError(TIMEOUT) on its own, even while the
 * stream is still being read.
 */
public class HTTPDownloadWithRedirect {
    private final String LOGTAG;

    public enum ERROR {
        TIMEOUT,
        URL_EMPTY_OR_NULL,
        CLOSED,
        NOT_NEW_OR_CLOSED,
        INTERNAL_ERROR,
        NO_LOCATION_HEADER_ON_REDIRECT,
        MAX_REDIRECT_REACHED,
        UNKNOWN_ERROR
    }

    public interface DownloadCallback {
        void onInputStreamReady(BufferedInputStream is, Map<String, List<String>> headers, boolean isRedirect, String location);

        void onHTTPError(int responseCode, boolean isRedirect, String location);

        void onOtherError(ERROR error, String message, boolean isRedirect, String location);
    }

    /**
     * Read and written only under the object's lock; together they make each instance take a
     * single request.
     */
    private boolean mUsed = false;
    private boolean mClosed = false;
    // Set once the request has given its result, so at most one error follows the start.
    private boolean mFinished = false;
    /**
     * The connection in flight, kept so that finishWithError can disconnect it from the timer or
     * closing thread.
     */
    private HttpURLConnection mConnection;
    private Timer mTimer;
    private DownloadCallback mCallback;
    /**
     * Written by the download thread and read by the timer or closing thread in finishWithError,
     * hence volatile.
     */
    private volatile boolean mIsRedirect = false;
    private volatile String mLocation;

    public HTTPDownloadWithRedirect(String logTag) {
        LOGTAG = (logTag != null) ? logTag : HTTPDownloadWithRedirect.class.getSimpleName();
    }

    public void getDownloadInputStream(final String url, final int maxRedirect, final long timeoutMs, final DownloadCallback callback) {
        Log.d(LOGTAG, "HTTPDownloadWithRedirect.getDownloadInputStream(" + url + ", " + maxRedirect + ", " + timeoutMs + ")");
        synchronized (this) {
            if (mUsed || mClosed) {
                // Reported on the caller's thread without touching mFinished, so a request already
                // running keeps its own result.
                callback.onOtherError(ERROR.NOT_NEW_OR_CLOSED, null, false, url);
                return;
            }
            mUsed = true;
            mCallback = callback;
            mLocation = url;
        }
        // The instance is already claimed, so an empty URL ends it through finishWithError and
        // later calls get NOT_NEW_OR_CLOSED.
        if (TextUtils.isEmpty(url)) {
            finishWithError(ERROR.URL_EMPTY_OR_NULL, null);
            return;
        }

        // A negative timeout starts no timer; zero schedules the timeout with no delay.
        if (timeoutMs >= 0) {
            // A daemon timer thread, so a pending timeout does not keep the JVM alive.
            mTimer = new Timer(LOGTAG + " timeout", true);
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    finishWithError(ERROR.TIMEOUT, "No result in " + timeoutMs + " ms");
                }
            }, timeoutMs);
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                download(maxRedirect);
            }
        }, LOGTAG + " download").start();
    }

    private void download(int maxRedirect) {
        int redirects = 0;
        try {
            while (true) {
                HttpURLConnection connection = (HttpURLConnection) new URL(mLocation).openConnection();
                // Automatic redirects are off, so every 3xx comes back to this loop and is counted
                // against maxRedirect.
                connection.setInstanceFollowRedirects(false);
                synchronized (this) {
                    // Checked after opening, so a timeout or close() that came meanwhile stops the
                    // loop before the request is sent. mConnection is published for them to
                    // disconnect.
                    if (mFinished) return;
                    mConnection = connection;
                }
                int code = connection.getResponseCode();

                // 304 is excluded because it has no Location to follow; it falls to the non-2xx
                // branch and goes to onHTTPError.
                if (code >= 300 && code < 400 && code != HttpURLConnection.HTTP_NOT_MODIFIED) {
                    String next = connection.getHeaderField("Location");
                    connection.disconnect();
                    if (next == null) {
                        finishWithError(ERROR.NO_LOCATION_HEADER_ON_REDIRECT, "HTTP status " + code);
                        return;
                    }
                    // redirects counts hops already taken. With maxRedirect 2, the third Location
                    // gives MAX_REDIRECT_REACHED; with 0, any redirect does.
                    if (redirects >= maxRedirect) {
                        finishWithError(ERROR.MAX_REDIRECT_REACHED, "Redirect to " + next);
                        return;
                    }
                    redirects++;
                    mIsRedirect = true;
                    mLocation = new URL(new URL(mLocation), next).toString();
                    continue;
                }

                if (code < 200 || code >= 300) {
                    connection.disconnect();
                    // Marked finished under the lock before the callback, so a timer firing now
                    // finds mFinished set and stays silent.
                    synchronized (this) {
                        if (mFinished) return;
                        mFinished = true;
                        stopTimer();
                    }
                    mCallback.onHTTPError(code, mIsRedirect, mLocation);
                    return;
                }

                BufferedInputStream is = new BufferedInputStream(connection.getInputStream());
                try {
                    synchronized (this) {
                        // Not marked finished here, so the timer can still fire while
                        // onInputStreamReady reads.
                        if (mFinished) return;
                    }
                    mCallback.onInputStreamReady(is, connection.getHeaderFields(), mIsRedirect, mLocation);
                } finally {
                    // Runs however the callback ends, so a late timer or close() reports nothing.
                    // The stream is closed only after the caller has returned.
                    synchronized (this) {
                        mFinished = true;
                        stopTimer();
                    }
                    is.close();
                    connection.disconnect();
                }
                return;
            }
        } catch (IOException e) {
            finishWithError(ERROR.UNKNOWN_ERROR, e.toString());
        } catch (Exception e) {
            finishWithError(ERROR.INTERNAL_ERROR, e.toString());
        }
    }

    private void finishWithError(ERROR error, String message) {
        HttpURLConnection connection;
        synchronized (this) {
            if (mFinished) return;
            mFinished = true;
            stopTimer();
            // Copied under the lock so that it can be disconnected after the lock is released.
            connection = mConnection;
        }
        Log.d(LOGTAG, "HTTPDownloadWithRedirect " + error + " " + message);
        mCallback.onOtherError(error, message, mIsRedirect, mLocation);
        // Reported first: disconnecting waits while the download thread is still reading.
        if (connection != null) connection.disconnect();
    }

    /**
     * Only called with the lock held; the timer is cancelled once, and later calls find null.
     */
    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * A request still running ends with onOtherError(CLOSED); the instance takes no new request.
     */
    public void close() {
        synchronized (this) {
            mClosed = true;
            // An instance never started has nothing to end; it is only marked closed so that later
            // calls are refused.
            if (!mUsed) return;
        }
        finishWithError(ERROR.CLOSED, null);
    }
}
