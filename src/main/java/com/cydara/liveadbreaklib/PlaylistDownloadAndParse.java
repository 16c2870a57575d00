/*
 * Downloads a URL through HTTPDownloadWithRedirect, parses the body as a UTF-8 extended M3U
 * playlist in lenient mode, and reports the outcome through Callback. startDownloadAndParse
 * creates a Handler on the calling thread, so download events are reposted and every Callback
 * method runs on that thread, whichever thread the events arrive on. Parsing itself happens inside
 * the download's stream callback, before the repost. Two flags decide whether anything is
 * reported: mStopped, shared by all requests and set by stop(), and a per-request timeout flag;
 * mStopped is checked again inside every posted Runnable.
 */
package com.cydara.liveadbreaklib;

import android.os.Handler;
import android.util.Log;

import com.jalsalin.m3u8.Encoding;
import com.jalsalin.m3u8.Format;
import com.jalsalin.m3u8.ParseException;
import com.jalsalin.m3u8.ParsingMode;
import com.jalsalin.m3u8.PlaylistException;
import com.jalsalin.m3u8.PlaylistParser;
import com.jalsalin.m3u8.data.Playlist;
import com.cydara.httpdownloadwithredirect.HTTPDownloadWithRedirect;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

@SuppressWarnings("SameParameterValue")
class PlaylistDownloadAndParse {
    /**
     * Tag for every Log.d call here and also handed to the download object, so both log under one
     * tag; when the constructor gets null it falls back to "PlaylistDownloadAndParse".
     */
    private final String LOGTAG;
    /**
     * Created once in the constructor and shared by every startDownloadAndParse call; stop()
     * closes it and nothing in this class creates a new one.
     */
    private HTTPDownloadWithRedirect mDownload;
    /**
     * Once true it never goes back to false; after that every guarded path returns before reaching
     * Callback.
     */
    private boolean mStopped = false;

    PlaylistDownloadAndParse(String logTag) {
        LOGTAG = (logTag != null) ? logTag : PlaylistDownloadAndParse.class.getSimpleName();
        mDownload = new HTTPDownloadWithRedirect(LOGTAG);
    }

    PlaylistDownloadAndParse() {
        this(null);
    }

    /**
     * convert maps a download error to the constant with the same name, so only names spelled
     * identically here are carried over; PLAYLIST_PARSE_ERROR comes from the parse step and
     * UNKNOWN_ERROR is the fallback.
     */
    enum ERROR {
        TIMEOUT,
        URL_EMPTY_OR_NULL,
        CLOSED,
        NOT_NEW_OR_CLOSED,
        INTERNAL_ERROR,
        NO_LOCATION_HEADER_ON_REDIRECT,
        MAX_REDIRECT_REACHED,
        PLAYLIST_PARSE_ERROR,
        UNKNOWN_ERROR;

        /**
         * valueOf throws IllegalArgumentException when no constant has the given name, so a
         * download error whose name has no twin here becomes UNKNOWN_ERROR.
         */
        static ERROR convert(HTTPDownloadWithRedirect.ERROR error) {
            try {
                return valueOf(error.name());
            } catch (IllegalArgumentException e) {
                return UNKNOWN_ERROR;
            }
        }
    }

    /**
     * Each method is invoked through the Handler on the thread that called startDownloadAndParse;
     * isRedirect and location are passed through from the download layer as received.
     */
    interface Callback {
        void onDone(Playlist playlist, Map<String, List<String>> headers, boolean isRedirect, String location);

        void onHTTPError(int responseCode, boolean isRedirect, String location);

        void onOtherError(ERROR error, String message, boolean isRedirect, String location);
    }

    /**
     * Must be called on a thread with a Looper, because new Handler() binds to the current
     * thread's Looper and throws otherwise; urlStr, maxRedirection and timeout go straight to
     * getDownloadInputStream, and a null callback means results are computed and dropped.
     */
    void startDownloadAndParse(final String urlStr, final int maxRedirection, final long timeout, final Callback callback) {
        Log.d(LOGTAG, "PlaylistDownloadAndParse.startDownloadAndParse(" + urlStr + ", " + maxRedirection + ", " + timeout + ", callback)");
        final Handler handler = new Handler();
        if (mDownload != null) {
            mDownload.getDownloadInputStream(urlStr, maxRedirection, timeout, new HTTPDownloadWithRedirect.DownloadCallback() {
                // Per request: set only when the download reports TIMEOUT, after which a stream or
                // HTTP error event for this request is ignored.
                private boolean isAlreadyTimeout = false;

                @Override
                public void onInputStreamReady(final BufferedInputStream is, final Map<String, List<String>> headers, final boolean isRedirect, final String location) {
                    Log.d(LOGTAG, "PlaylistDownloadAndParse.startDownloadAndParse onInputStreamReady(is, headers, " + isRedirect + ", " + location + ")");

                    // Nothing is parsed once the request timed out or stop() ran, so no Callback
                    // method fires for this stream.
                    if (isAlreadyTimeout || mStopped) {
                        return;
                    }

                    PlaylistParser parser = new PlaylistParser(is, Format.EXT_M3U, Encoding.UTF_8, ParsingMode.LENIENT);
                    Playlist playlist = null;
                    // Stays "Unknown" only when the catch-all branch runs; success clears it to
                    // null and each typed catch replaces it, and whenever playlist stays null this
                    // text is what onOtherError receives with PLAYLIST_PARSE_ERROR.
                    String message    = "Unknown";
                    try {
                        playlist = parser.parse();
                        message = null;
                    } catch (ParseException e) {
                        message = "ParseException type " + e.type.toString();
                    } catch (PlaylistException e) {
                        message = "PlaylistException";
                    } catch (IOException e) {
                        message = "IOException";
                    } catch (Exception e) {
                        // Any other runtime exception from the parser is reported as an unknown parse error.
                    }

                    // Parsing blocks, so check again whether we timed out or were stopped meanwhile.
                    if (isAlreadyTimeout || mStopped) {
                        return;
                    }

                    if (handler != null) {
                        // Copied into final locals because the anonymous Runnable can capture only
                        // final variables.
                        final Playlist finalPlaylist = playlist;
                        final String finalErrorMessage = message;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Checked once more on the Handler thread, since stop() may run
                                // there between the post and this run.
                                if (isAlreadyTimeout || mStopped) {
                                    return;
                                }

                                if (callback != null) {
                                    if (finalPlaylist != null) {
                                        callback.onDone(finalPlaylist, headers, isRedirect, location);
                                    } else {
                                        callback.onOtherError(ERROR.PLAYLIST_PARSE_ERROR, finalErrorMessage, isRedirect, location);
                                    }
                                }
                            }
                        });
                    }
                }

                @Override
                public void onHTTPError(final int responseCode, final boolean isRedirect, final String location) {
                    Log.d(LOGTAG, "PlaylistDownloadAndParse.startDownloadAndParse onHTTPError(" + responseCode + ", " + isRedirect + ", " + location + ")");

                    if (isAlreadyTimeout || mStopped) {
                        return;
                    }

                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Also checks the timeout flag, so an HTTP error already posted is
                                // dropped if a TIMEOUT was reported before this runs.
                                if (callback != null && !mStopped && !isAlreadyTimeout) {
                                    callback.onHTTPError(responseCode, isRedirect, location);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onOtherError(final HTTPDownloadWithRedirect.ERROR error, final String message, final boolean isRedirect, final String location) {
                    Log.d(LOGTAG, "PlaylistDownloadAndParse.startDownloadAndParse onHTTPError(" + error + ", " + message + ", " + isRedirect + ", " + location + ")");

                    if (isAlreadyTimeout || mStopped) {
                        return;
                    }

                    // The flag is set before posting, so later events for this request return
                    // early, while the Runnable below checks only mStopped and therefore still
                    // delivers this TIMEOUT to the callback.
                    if (error.equals(HTTPDownloadWithRedirect.ERROR.TIMEOUT)) {
                        isAlreadyTimeout = true;
                    }

                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null && !mStopped) {
                                    callback.onOtherError(ERROR.convert(error), message, isRedirect, location);
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Runnables already posted see mStopped when they run and return, so nothing reaches Callback
     * after this call.
     */
    void stop() {
        Log.d(LOGTAG, "PlaylistDownloadAndParse.stop()");
        // Repeated calls return here, so close() runs at most once per instance.
        if (mStopped) {
            return; // safe to call multiple times
        }

        // If close() leads the download to report an error, the flag is already set and every
        // guard drops that report.
        mStopped = true; // set before closing the download
        if (mDownload != null) {
            mDownload.close();
        }
        // callback event is not fired when stop is called.
    }
}
