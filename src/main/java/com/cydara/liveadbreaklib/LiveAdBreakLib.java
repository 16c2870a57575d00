/*
 * Follows an HLS stream's EXT-X-DATERANGE entries and reports the SCTE-35 ad breaks among them to
 * a Callback. start() creates a Handler on the calling thread for callbacks and starts a
 * background HandlerThread. The first download turns a master playlist into its first variant that
 * has a URI. handleMainMediaPlaylist then merges each media playlist's date ranges into mBreaks by
 * ID and prunes them against the playlist's time window. For an ongoing playlist,
 * scheduleNextRunForLive paces refreshes by the target duration and playlistIteration downloads
 * again, looping back; a finished playlist stops after one pass. An instance runs once: start,
 * then stop, with no restart.
 */
package com.cydara.liveadbreaklib;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.Log;

import com.jalsalin.m3u8.WriteUtil;
import com.jalsalin.m3u8.data.DateRange;
import com.jalsalin.m3u8.data.MasterPlaylist;
import com.jalsalin.m3u8.data.MediaPlaylist;
import com.jalsalin.m3u8.data.Playlist;
import com.jalsalin.m3u8.data.PlaylistData;
import com.jalsalin.m3u8.data.TrackData;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LiveAdBreakLib {
    /**
     * Tag for every Log call, also passed to each PlaylistDownloadAndParse; fixed in the
     * constructor.
     */
    private final String LOGTAG;

    /**
     * Conditions sent through Callback.onError. HTTP and other download failures on the first or
     * variant download, and TOO_MANY_CONSECUTIVE_ERRORS, are followed by stop(); the
     * playlist-shape errors are only reported.
     */
    public enum ERROR {
        ALREADY_STARTED,
        INITIAL_PLAYLIST_NOT_EXTENDED_PLAYLIST,
        INITIAL_PLAYLIST_DOWNLOAD_HTTP_ERROR,
        INITIAL_PLAYLIST_DOWNLOAD_PARSE_OTHER_ERROR,
        TOO_MANY_CONSECUTIVE_ERRORS,
        MASTER_PLAYLIST_WITHOUT_MEDIA_PLAYLISTS,
        MASTER_PLAYLIST_UNEXPECTED // When requesting a media playlist in master playlist get a master playlist again
    }

    /**
     * Conditions sent through Callback.onWarning while refreshing. For a live playlist polling
     * goes on after each one, and each counts toward Pref's consecutive-error limit.
     */
    public enum WARNING {
        NOT_EXTENDED_PLAYLIST,
        NOT_MEDIA_PLAYLIST,
        DOWNLOAD_HTTP_ERROR,
        DOWNLOAD_PARSE_OTHER_ERROR,
        LIVE_EVENT_PLAYLIST_NOT_UPDATED,
        RESPONSE_TOO_SLOW
    }

    /**
     * Every method is invoked on the thread that called start(), through mCallingThreadHandler,
     * and each call is skipped once mStopped is set. onLiveAdBreaks always receives the whole
     * current list, not a delta.
     */
    public static interface Callback {
        void onInitReady(boolean isLive, long length);
        void onLiveAdBreaks(List<LiveAdBreak> abl);
        void onError(ERROR err, String msg);
        void onWarning(WARNING wrn, String msg);
    }

    /**
     * Builder-style options. The Pref object is kept by reference, not copied, so fields changed
     * after start() are seen by later refreshes. Setters turn out-of-range values into sentinels:
     * setMaxRedirect(-3) stores 0, and setMaxUndeterminedAdBreakStayTime(0) stores -1, the
     * derived-time mode.
     */
    public static class Pref {
        public static final long DEFAULT_INITIAL_DOWNLOAD_PARSE_TIMEOUT = 4000; // ms
        public static final int DEFAULT_MAX_REDIRECT = 5;

        // negative - never, 0 - if there is any error, 1 - if more than 1 consecutive errors, turn to off, etc.
        public static final int DEFAULT_MAX_CONSECUTIVE_ERRORS = -1;

        // An ad break without start and end time, or without SCTE-35 data, is removed once it has not been updated for this much time.
        // negative - the larger of the playlist length and 30 target durations, >=0 - the time in ms
        public static final long DEFAULT_MAX_UNDETERMINED_ADBREAK_STAY_TIME = 30 * 60 * 1000;

        long mInitialDownloadParseTimeout = DEFAULT_INITIAL_DOWNLOAD_PARSE_TIMEOUT;
        int mMaxRedirect = DEFAULT_MAX_REDIRECT;
        int mMaxConsecutiveErrors = DEFAULT_MAX_CONSECUTIVE_ERRORS;
        long mMaxUndeterminedAdBreakStayTime = DEFAULT_MAX_UNDETERMINED_ADBREAK_STAY_TIME;

        /**
         * Any negative value becomes -1. The value times only the first download and the variant
         * download; live refreshes compute their own timeout in scheduleNextRunForLive.
         */
        public Pref setInitialDownloadParseTimeout(long v) {
            if (v >= 0) mInitialDownloadParseTimeout = v;
            else mInitialDownloadParseTimeout = -1;
            return this;
        }

        /**
         * Negative becomes -1, which disables the limit. For example, 2 stops polling when an
         * error arrives while the counter already holds 2, that is, on the third error in a row.
         */
        public Pref setMaxConsecutiveErrors(int v) {
            if (v >= 0) mMaxConsecutiveErrors = v;
            else mMaxConsecutiveErrors = -1;
            return this;
        }

        public Pref setMaxRedirect(int v) {
            if (v > 0) mMaxRedirect = v;
            else mMaxRedirect = 0;
            return this;
        }

        /**
         * Zero is treated like a negative here, so a literal stay time of 0 cannot be set; it
         * selects the derived time instead.
         */
        public Pref setMaxUndeterminedAdBreakStayTime(long v) {
            if (v > 0) mMaxUndeterminedAdBreakStayTime = v;
            else mMaxUndeterminedAdBreakStayTime = -1;
            return this;
        }
    }

    /**
     * Value handed to callers through getters; getAvailableAdBreaksInRange builds a fresh one for
     * each reported break, with the SCTE-35 payloads as hex text.
     */
    public static final class LiveAdBreak {
        Date startProgramDate;
        Date endProgramDate;
        String dateRangeId;
        String scte35Out;
        String scte35In;

        private LiveAdBreak() {}
        private LiveAdBreak(Date startProgramDate, Date endProgramDate, String dateRangeId, String scte35Out, String scte35In) {
            this.startProgramDate = startProgramDate;
            this.endProgramDate = endProgramDate;
            this.dateRangeId = dateRangeId;
            this.scte35Out = scte35Out;
            this.scte35In = scte35In;
        }

        public Date getStartProgramDate() { return startProgramDate; }
        public Date getEndProgramDate() { return endProgramDate; }
        public String getDateRangeId() { return dateRangeId; }
        public String getScte35Out() { return scte35Out; }
        public String getScte35In() { return scte35In; }

        public String toString() {
            return  "[LiveAdBreak" +
                    " \"" + dateRangeId + "\"" +
                    " \"" + startProgramDate + "\"" +
                    " \"" + endProgramDate + "\"" +
                    " \"" + scte35Out + "\"" +
                    " \"" + scte35In + "\"" +
                    "]";
        }

        /**
         * Dates are compared by their millisecond values, and two nulls count as equal for every
         * field. Two snapshots of the same unchanged break therefore compare equal.
         */
        public boolean equals(Object anotherObject) {
            if (!(anotherObject instanceof LiveAdBreak)) {
                return false;
            }

            LiveAdBreak anotherLiveAdBreak = (LiveAdBreak) anotherObject;

            return (
                ((startProgramDate == null && anotherLiveAdBreak.startProgramDate == null) ||
                 (startProgramDate != null && anotherLiveAdBreak.startProgramDate != null && (startProgramDate.getTime() == anotherLiveAdBreak.startProgramDate.getTime()))
                ) &&
                ((endProgramDate == null && anotherLiveAdBreak.endProgramDate == null) ||
                 (endProgramDate != null && anotherLiveAdBreak.endProgramDate != null && (endProgramDate.getTime() == anotherLiveAdBreak.endProgramDate.getTime()))
                ) &&
                ((dateRangeId == null && anotherLiveAdBreak.dateRangeId == null) || (dateRangeId != null && dateRangeId.equals(anotherLiveAdBreak.dateRangeId))) &&
                ((scte35Out == null && anotherLiveAdBreak.scte35Out == null) || (scte35Out != null && scte35Out.equals(anotherLiveAdBreak.scte35Out))) &&
                ((scte35In == null && anotherLiveAdBreak.scte35In == null) || (scte35In != null && scte35In.equals(anotherLiveAdBreak.scte35In)))
            );
        }
    }

    /**
     * Mutable state for one date range, keyed by its ID. It is updated in place when later
     * playlists repeat the same ID; duration and plannedDuration start at -1 for unknown.
     */
    private class AdBreakRange {
        private Date startProgramDate = null;
        private Date endProgramDate = null;
        private long duration = -1;
        private long plannedDuration = -1;
        private String id = null;
        /**
         * Wall-clock ms of the last playlist that carried this ID; stay-time pruning counts from
         * here.
         */
        private long abBreakLastModifiedTime = Long.MIN_VALUE;

        /**
         * hasScte35Out records that an SCTE35-OUT was seen. isScte35 is set by either OUT or IN
         * and is the only flag that decides whether the break is ever reported.
         */
        private boolean hasScte35Out = false;
        private boolean isScte35 = false;

        /**
         * Hex text produced by WriteUtil.writeHexadecimal from the attribute bytes.
         */
        private String scte35In = null;
        private String scte35Out = null;
    }

    /**
     * Bound to the Looper of the thread that called start(); every Callback call is posted here.
     */
    private Handler mCallingThreadHandler;

    /**
     * Before start both are false; while running only mStarted is true; after stop only mStopped
     * is true. start() accepts only the first state.
     */
    private boolean mStarted = false;
    private boolean mStopped = false;

    private HandlerThread mHandlerThread = null;
    private Handler mHandler = null;

    /**
     * URL reported by the downloader for the last media playlist that was parsed.
     */
    private String mMainMediaPlaylistUrl = null;

    /**
     * Copied from isOngoing() of the latest changed playlist; it decides between polling again and
     * stopping.
     */
    private boolean mIsLive = false;

    /**
     * Target duration in ms; it sets the pace of refreshes and widens the pruning window by one
     * step on each side.
     */
    private long mTargetDuration = 0 * 1000;

    /**
     * Media sequence number and segment count of the last changed playlist; a refresh with both
     * equal counts as not updated. A segment count is never -1, so the first playlist always
     * counts as changed.
     */
    private int mLastMediaSeqNum = -1;
    private int mLastNumSeg = -1;

    /**
     * Window used for reporting. It holds epoch ms when segments carry PROGRAM-DATE-TIME;
     * otherwise it runs from 0 to the summed segment durations.
     */
    private long mCurrentPlaylistStart = 0;
    private long mCurrentPlaylistEnd = 0;

    /**
     * Set by the first scheduleNextRunForLive. Until then, the first refresh waits half a target
     * duration and onInitReady is still due.
     */
    private boolean mIsFirstPlaylistHandled = false;

    /**
     * mLastStartTime is when the latest refresh began. mScheduledRunTime is the ideal time of the
     * next refresh, advanced in fixed steps so the cadence does not drift with download time.
     */
    private long mLastStartTime = 0;
    private long mScheduledRunTime = 0;

    /**
     * Refreshes in a row that failed or ran late; only an on-time success in
     * scheduleNextRunForLive resets it.
     */
    private int mConsecutiveErrors = 0;

    /**
     * Ad breaks keyed by DATERANGE ID. The merge in handleMainMediaPlaylist writes them under this
     * map's lock, and getAvailableAdBreaks reads them under the same lock.
     */
    private final Map<String, AdBreakRange> mBreaks = Collections.synchronizedMap(new HashMap<String, AdBreakRange>());

    /**
     * Started and not yet stopped instances, for stopAll.
     */
    private static final Set<LiveAdBreakLib> sRunning = new HashSet<LiveAdBreakLib>();

    public LiveAdBreakLib() {
        this(null);
    }

    /**
     * A null tag falls back to the class's simple name.
     */
    public LiveAdBreakLib(String logTag) {
        if (logTag != null)
            LOGTAG = logTag;
        else
            LOGTAG = LiveAdBreakLib.class.getSimpleName();
    }

    /**
     * Starts the first download on the background thread. It must be called from a thread with a
     * Looper, because new Handler() binds to it, and only once per instance.
     */
    public void start(final String url, Pref pref, final Callback callback) {
        Log.d(LOGTAG, "LiveAdBreakLib.start " + url);

        // A null URL returns silently, with no callback, and leaves the instance unstarted.
        if (url == null) return;

        // A second call, or a call after stop(), gets ALREADY_STARTED and changes nothing.
        if (mHandlerThread != null || mHandler != null || mStarted || mStopped) {
            if (callback != null) {
                callback.onError(ERROR.ALREADY_STARTED, null);
            }
            return;
        }

        // Registered before the thread exists so that stopAll() can already reach this instance.
        mStarted = true;
        synchronized (sRunning) {
            sRunning.add(this);
        }

        mCallingThreadHandler = new Handler();

        final Pref prefTmp = ((pref != null) ? pref : new Pref());

        // stop() takes the same lock, so it never sees mHandlerThread set while mHandler is still
        // unassigned.
        synchronized (this) {
            mHandlerThread = new HandlerThread("LiveAdBreakLib " + new Date(), Process.THREAD_PRIORITY_BACKGROUND);
            mHandlerThread.start();

            mHandler = new Handler(mHandlerThread.getLooper());

            mHandler.post(new Runnable() {
                public void run() {
                    // Runs on the background thread; a stop() issued before it runs turns it into
                    // a no-op.
                    if (mStopped) return;

                    final PlaylistDownloadAndParse mainDAP = new PlaylistDownloadAndParse(LOGTAG);

                    mainDAP.startDownloadAndParse(
                        url,
                        prefTmp.mMaxRedirect,
                        prefTmp.mInitialDownloadParseTimeout,
                        new PlaylistDownloadAndParse.Callback() {
                            public void onDone(final Playlist playlist, final Map<String, List<String>> headers, boolean isCrossHost, final String urlCallback) {
                                Log.d(LOGTAG, "LiveAdBreakLib.start mainDAP.startDownloadAndParse onDone(playlist, headers, " + isCrossHost + ", " + urlCallback + ")");
                                if (mStopped) return;

                                if (!playlist.isExtended()) {
                                    if (mCallingThreadHandler != null) {
                                        mCallingThreadHandler.post(new Runnable() {
                                            public void run() {
                                                if (callback != null && !mStopped) {
                                                    callback.onError(ERROR.INITIAL_PLAYLIST_NOT_EXTENDED_PLAYLIST, "Error URL: " + urlCallback);
                                                }
                                            }
                                        });
                                    }

                                } else if (playlist.hasMasterPlaylist()) {
                                    // A master playlist is handled by a task posted to the
                                    // background thread.
                                    if (mHandler != null) {
                                        mHandler.post(new Runnable() {
                                            public void run() {
                                                handleMasterPlayist(playlist, urlCallback, prefTmp, callback);
                                            }
                                        });
                                    }

                                } else if (playlist.hasMediaPlaylist()) {
                                    // handleMainMediaPlaylist posts its own work to the background
                                    // thread, so it can be called straight from this callback.
                                    mMainMediaPlaylistUrl = urlCallback;

                                    handleMainMediaPlaylist(playlist, urlCallback, prefTmp, callback);

                                } else if (mCallingThreadHandler != null) {
                                    mCallingThreadHandler.post(new Runnable() {
                                        public void run() {
                                            if (callback != null && !mStopped) {
                                                callback.onError(ERROR.INITIAL_PLAYLIST_NOT_EXTENDED_PLAYLIST, "Error URL: " + urlCallback);
                                            }
                                        }
                                    });
                                }
                            }

                            public void onHTTPError(final int statusCode, boolean isCrossHost, final String urlCallback) {
                                Log.d(LOGTAG, "LiveAdBreakLib.start mainDAP.startDownloadAndParse onHTTPError(" + statusCode + ", " + isCrossHost + ", " + urlCallback + ")");
                                if (mStopped) return;
                                if (mCallingThreadHandler != null) {
                                    mCallingThreadHandler.post(new Runnable() {
                                        public void run() {
                                            if (callback != null && !mStopped) {
                                                callback.onError(ERROR.INITIAL_PLAYLIST_DOWNLOAD_HTTP_ERROR, "Error URL: " + urlCallback + ", HTTP status: " + statusCode);
                                            }
                                            // Here stop() runs on the calling thread, right after
                                            // the error is delivered.
                                            stop();
                                        }
                                    });
                                }
                            }

                            public void onOtherError(final PlaylistDownloadAndParse.ERROR err, final String msg, boolean isCrossHost, final String urlCallback) {
                                if (mStopped) return;
                                if (mCallingThreadHandler != null) {
                                    mCallingThreadHandler.post(new Runnable() {
                                        public void run() {
                                            if (callback != null && !mStopped) {
                                                callback.onError(ERROR.INITIAL_PLAYLIST_DOWNLOAD_PARSE_OTHER_ERROR, "Error URL: " + urlCallback + ", Err: " + err.name() + ", Message: " + msg);
                                            }
                                            stop();
                                        }
                                    });
                                }
                            }
                        }
                    );
                }
            });
        }
    }

    /**
     * Picks the first variant in the master that has a non-empty URI, in list order rather than by
     * bandwidth, resolves it against the master URL and downloads it. A media playlist goes to
     * handleMainMediaPlaylist; an HTTP or other failure is reported and stop() is posted to the
     * background thread.
     */
    private void handleMasterPlayist(final Playlist playlist, final String urlMasterPlaylist, final Pref pref, final Callback callback) {
        Log.d(LOGTAG, "LiveAdBreakLib.start mainDAP.startDownloadAndParse onDone masterPlaylist");
        MasterPlaylist masterPlaylist = playlist.getMasterPlaylist();

        // An empty variant list and a list whose variants all lack a URI both end in
        // MASTER_PLAYLIST_WITHOUT_MEDIA_PLAYLISTS.
        if (!masterPlaylist.getPlaylists().isEmpty()) {
            String uriMediaPlaylist = null;

            for (PlaylistData pl : masterPlaylist.getPlaylists()) {
                if (pl.getUri() != null && !pl.getUri().isEmpty()) {
                    uriMediaPlaylist = pl.getUri();
                    break;
                }
            }

            if (uriMediaPlaylist != null) {
                if (!mStopped) {
                    try {
                        // Relative URIs resolve against the master's own URL; for example,
                        // v1/index.m3u8 under .../live/master.m3u8 becomes .../live/v1/index.m3u8.
                        // On URISyntaxException the unresolved URI is used as is.
                        uriMediaPlaylist = (new URI(urlMasterPlaylist)).resolve(uriMediaPlaylist).toASCIIString();

                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }

                    PlaylistDownloadAndParse mediaDAP = new PlaylistDownloadAndParse(LOGTAG);

                    mediaDAP.startDownloadAndParse(
                        uriMediaPlaylist,
                        pref.mMaxRedirect,
                        pref.mInitialDownloadParseTimeout,
                        new PlaylistDownloadAndParse.Callback() {
                            public void onDone(final Playlist playlist, final Map<String, List<String>> headers, boolean isCrossHost, final String urlCallback) {
                                Log.d(LOGTAG, "LiveAdBreakLib.start mediaDAP.startDownloadAndParse onDone(playlist, headers, " + isCrossHost + ", " + urlCallback + ")");
                                if (mStopped) return;

                                if (!playlist.isExtended()) {
                                    if (mCallingThreadHandler != null) {
                                        mCallingThreadHandler.post(new Runnable() {
                                            public void run() {
                                                if (callback != null && !mStopped) {
                                                    callback.onError(ERROR.INITIAL_PLAYLIST_NOT_EXTENDED_PLAYLIST, "Error URL: " + urlCallback);
                                                }
                                            }
                                        });
                                    }

                                } else if (playlist.hasMasterPlaylist()) {
                                    // A variant that is itself a master is rejected, so only one
                                    // level of master playlist is followed.
                                    if (mCallingThreadHandler != null) {
                                        mCallingThreadHandler.post(new Runnable() {
                                            public void run() {
                                                if (callback != null && !mStopped) {
                                                    callback.onError(ERROR.MASTER_PLAYLIST_UNEXPECTED, "Error URL: " + urlCallback);
                                                }
                                            }
                                        });
                                    }

                                } else if (playlist.hasMediaPlaylist()) {
                                    mMainMediaPlaylistUrl = urlCallback;

                                    handleMainMediaPlaylist(playlist, urlCallback, pref, callback);

                                } else {
                                    if (mCallingThreadHandler != null) {
                                        mCallingThreadHandler.post(new Runnable() {
                                            public void run() {
                                                if (callback != null && !mStopped) {
                                                    callback.onError(ERROR.INITIAL_PLAYLIST_NOT_EXTENDED_PLAYLIST, "Error URL: " + urlCallback);
                                                }
                                            }
                                        });
                                    }
                                }
                            }

                            public void onHTTPError(final int statusCode, boolean isCrossHost, final String urlCallback) {
                                Log.d(LOGTAG, "LiveAdBreakLib.start mediaDAP.startDownloadAndParse onHTTPError(" + statusCode + ", " + isCrossHost + ", " + urlCallback + ")");
                                if (mStopped) return;
                                if (mCallingThreadHandler != null) {
                                    mCallingThreadHandler.post(new Runnable() {
                                        public void run() {
                                            if (callback != null && !mStopped) {
                                                callback.onError(ERROR.INITIAL_PLAYLIST_DOWNLOAD_HTTP_ERROR, "Error URL: " + urlCallback + ", HTTP status: " + statusCode);
                                            }
                                            // On this path stop() is posted to the background
                                            // thread instead of being called on the calling
                                            // thread.
                                            if (mHandler != null) {
                                                mHandler.post(new Runnable() {
                                                    public void run() {
                                                        stop();
                                                    }
                                                });
                                            }
                                        }
                                    });
                                }
                            }

                            public void onOtherError(final PlaylistDownloadAndParse.ERROR err, final String msg, boolean isCrossHost, final String urlCallback) {
                                if (mStopped) return;
                                if (mCallingThreadHandler != null) {
                                    mCallingThreadHandler.post(new Runnable() {
                                        public void run() {
                                            if (callback != null && !mStopped) {
                                                callback.onError(ERROR.INITIAL_PLAYLIST_DOWNLOAD_PARSE_OTHER_ERROR, "Error URL: " + urlCallback + ", Err: " + err.name() + ", Message: " + msg);
                                            }
                                            if (mHandler != null) {
                                                mHandler.post(new Runnable() {
                                                    public void run() {
                                                        stop();
                                                    }
                                                });
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    );
                }
            } else if (mCallingThreadHandler != null) {
                mCallingThreadHandler.post(new Runnable() {
                    public void run() {
                        if (callback != null && !mStopped) {
                            callback.onError(ERROR.MASTER_PLAYLIST_WITHOUT_MEDIA_PLAYLISTS, "Error URL: " + urlMasterPlaylist);
                        }
                    }
                });
            }
        } else if (mCallingThreadHandler != null) {
            mCallingThreadHandler.post(new Runnable() {
                public void run() {
                    if (callback != null && !mStopped) {
                        callback.onError(ERROR.MASTER_PLAYLIST_WITHOUT_MEDIA_PLAYLISTS, "Error URL: " + urlMasterPlaylist);
                    }
                }
            });
        }
    }

    /**
     * Folds one parsed media playlist into mBreaks on the background thread. It then posts the
     * reported list to the caller and, from there, either the next refresh or stop(). An unchanged
     * playlist skips all merging and counts as an error for pacing.
     */
    private void handleMainMediaPlaylist(final Playlist playlist, final String url, final Pref pref, final Callback callback) {
        Log.d(LOGTAG, "LiveAdBreakLib.handleMainMediaPlaylist(playlist, " + url + ", pref, callback)");
        synchronized (this) {
            // Nothing is queued once stopped or once stop() has cleared mHandler.
            if (mHandler == null || mStopped)
                return;

            mHandler.post(new Runnable() {
                public void run() {
                    if (mStopped) return;

                    MediaPlaylist mediaPlaylist = playlist.getMediaPlaylist();

                    int mediaSeqNum = mediaPlaylist.getMediaSequenceNumber();
                    int numSeg = mediaPlaylist.getTracks().size();

                    if (
                        mLastMediaSeqNum == mediaSeqNum && 
                        mLastNumSeg == numSeg
                    ) {
                        if (mCallingThreadHandler != null) {
                            mCallingThreadHandler.post(new Runnable() {
                                public void run() {
                                    if (mStopped) return;
                                    
                                    if (callback != null) {
                                        callback.onWarning(WARNING.LIVE_EVENT_PLAYLIST_NOT_UPDATED, "Warning URL: " + url);
                                    }

                                    if (mHandler != null) {
                                        mHandler.post(new Runnable() {
                                            public void run() {
                                                // A live playlist that was not updated schedules the
                                                // next refresh with the error flag, so the next slot
                                                // is half a target duration later. A finished one
                                                // stops, since it will not change.
                                                if (mIsLive)
                                                    scheduleNextRunForLive(url, pref, true, callback);
                                                else
                                                    stop();
                                            }
                                        });
                                    }
                                }
                            });
                        }

                    } else {
                        // EXT-X-TARGETDURATION is in whole seconds; for example, 6 becomes 6000
                        // ms.
                        mTargetDuration = mediaPlaylist.getTargetDuration() * 1000L;

                        mLastMediaSeqNum = mediaSeqNum;
                        mLastNumSeg = numSeg;

                        long playlistStart = 0;
                        long playlistEnd = 0;
                        long playlistDuration = 0;

                        List<DateRange> dateRanges = mediaPlaylist.getDateRanges();
                        List<TrackData> tracks = mediaPlaylist.getTracks();

                        // An empty playlist leaves the window at 0..0 and the duration at 0.
                        if (!tracks.isEmpty()) {
                            TrackData firstSegment = tracks.get(0);

                            if (firstSegment.hasProgramDateTime()) {
                                TrackData lastSegment = tracks.get(tracks.size() - 1);

                                // With dates, the window runs from the first segment's date to the
                                // last segment's date plus its stored EXTINF duration. For
                                // example, a first segment at t and a last at t+20000 with stored
                                // duration d give t..t+20000+d.
                                playlistStart = firstSegment.getProgramDateTime().getTime();
                                playlistEnd = lastSegment.getProgramDateTime().getTime() + ((lastSegment.hasTrackInfo() && lastSegment.getTrackInfo().duration > 0) ? lastSegment.getTrackInfo().duration : 0);
                                playlistDuration = playlistEnd - playlistStart;

                            } else {
                                // Without dates the window starts at 0 and ends at the sum of the
                                // positive stored durations.
                                for (TrackData td : tracks) {
                                    playlistDuration += ((td.hasTrackInfo() && td.getTrackInfo().duration > 0) ? td.getTrackInfo().duration : 0);
                                }

                                playlistEnd = playlistDuration;
                            }
                        }

                        // The lock is held across both merge and prune, so getAvailableAdBreaks
                        // sees either the old map or the fully updated one.
                        synchronized (mBreaks) {
                            for (DateRange dr : dateRanges) {
                                if (mBreaks.containsKey(dr.getID())) {  // Existing ad break, might be updated
                                    AdBreakRange ab = mBreaks.get(dr.getID());

                                    // A start date, once known, is kept even if a later playlist
                                    // sends another one. Durations only overwrite when positive,
                                    // so a zero or negative value leaves the known one in place.
                                    if (dr.hasStartDate() && ab.startProgramDate == null) {
                                        ab.startProgramDate = dr.getStartDate();
                                    }

                                    if (dr.getDuration() > 0) ab.duration = dr.getDuration();

                                    if (dr.getPlannedDuration() > 0) ab.plannedDuration  = dr.getPlannedDuration();

                                    // An END-DATE wins and recomputes the duration; for example,
                                    // start 1,000,000 and end 1,030,000 give 30000. Without one,
                                    // the end is derived as start plus duration when both are
                                    // known.
                                    if (dr.hasEndDate()) {
                                        ab.endProgramDate = dr.getEndDate();
                                        if (ab.startProgramDate != null) {
                                            ab.duration = ab.endProgramDate.getTime() - ab.startProgramDate.getTime();
                                        }

                                    } else if (ab.startProgramDate != null && ab.duration >= 0) {
                                        ab.endProgramDate = new Date(ab.startProgramDate.getTime() + ab.duration);
                                    }

                                    // A break known only by its end and duration gets its start
                                    // back-computed; for example, 1,030,000 minus 30000 gives
                                    // 1,000,000.
                                    if (ab.startProgramDate == null && ab.duration >= 0 && ab.endProgramDate != null) {
                                        ab.startProgramDate = new Date(ab.endProgramDate.getTime() - ab.duration);
                                    }

                                    // SCTE-35 payloads are overwritten each time they appear, and
                                    // a missing one leaves the earlier value. Once set, either
                                    // flag stays set.
                                    if (dr.hasScte35Out()) {
                                        ab.hasScte35Out = true;
                                        ab.isScte35 = true;
                                        ab.scte35Out = WriteUtil.writeHexadecimal(dr.getScte35Out());

                                        if (dr.hasScte35In()) {
                                            ab.isScte35 = true;
                                            ab.scte35In = WriteUtil.writeHexadecimal(dr.getScte35In());
                                        }

                                    } else if (dr.hasScte35In()) {
                                        ab.isScte35 = true;
                                        ab.scte35In = WriteUtil.writeHexadecimal(dr.getScte35In());
                                    }

                                    // The stay-time clock restarts whenever the ID is still
                                    // listed.
                                    ab.abBreakLastModifiedTime = new Date().getTime();

                                    mBreaks.put(dr.getID(), ab);

                                } else if (dr.hasScte35Out()) {  // New scte35Out, must add (may or may not have duration/plannedDuration/end date)
                                    // For a new ID with SCTE35-OUT, END-DATE, DURATION and
                                    // PLANNED-DURATION are taken as given. The start comes from
                                    // START-DATE or, failing that, from end minus duration; the
                                    // end is not derived from start plus duration on this path.
                                    AdBreakRange ab = new AdBreakRange();

                                    ab.id = dr.getID();

                                    ab.endProgramDate = dr.getEndDate();
                                    ab.duration = dr.getDuration();
                                    ab.plannedDuration = dr.getPlannedDuration();

                                    if (dr.hasStartDate())  ab.startProgramDate = dr.getStartDate();
                                    else if (ab.endProgramDate != null && ab.duration >= 0)
                                        ab.startProgramDate = new Date(ab.endProgramDate.getTime() - ab.duration);

                                    ab.hasScte35Out = true;
                                    ab.isScte35 = true;
                                    ab.scte35Out = WriteUtil.writeHexadecimal(dr.getScte35Out());

                                    if (dr.hasScte35In()) {
                                        ab.isScte35 = true;
                                        ab.scte35In = WriteUtil.writeHexadecimal(dr.getScte35In());
                                    }

                                    ab.id = dr.getID();
                                    ab.abBreakLastModifiedTime = new Date().getTime();

                                    mBreaks.put(dr.getID(), ab);

                                } else {
                                    // A new ID without SCTE35-OUT is stored too. Unless it carries
                                    // SCTE35-IN, isScte35 stays false, so it is never reported and
                                    // stays only until stay-time or window pruning removes it.
                                    AdBreakRange ab = new AdBreakRange();

                                    ab.id = dr.getID();

                                    ab.endProgramDate = dr.getEndDate();
                                    ab.duration = dr.getDuration();
                                    ab.plannedDuration = dr.getPlannedDuration();

                                    if (dr.hasStartDate())
                                        ab.startProgramDate = dr.getStartDate();
                                    else if (ab.endProgramDate != null && ab.duration >= 0)
                                        ab.startProgramDate = new Date(ab.endProgramDate.getTime() - ab.duration);

                                    if (dr.hasScte35In()) {
                                        ab.isScte35 = true;
                                        ab.scte35In = WriteUtil.writeHexadecimal(dr.getScte35In());
                                    }

                                    ab.id = dr.getID();
                                    ab.abBreakLastModifiedTime = new Date().getTime();

                                    mBreaks.put(dr.getID(), ab);
                                }
                            }

                            // Iterates over a copy of the keys because entries are removed inside
                            // the loop.
                            List<String> abIdsCopy = new ArrayList<String>(mBreaks.keySet());

                            for (String key : abIdsCopy) {
                                AdBreakRange ab = mBreaks.get(key);
                                long start, end;

                                // Breaks with no dates, and breaks without SCTE-35, are dropped
                                // once they have gone unlisted for maxStayTime. The checks below
                                // still run on ab afterwards, and removing a key that is already
                                // gone does nothing.
                                if ((
                                    ab.startProgramDate == null &&
                                    ab.endProgramDate == null
                                ) || !ab.isScte35) {
                                    // With the stay time set to -1, it is the larger of the window
                                    // length and 30 target durations. For example, a 60000 ms
                                    // window with a 6 s target gives max(60000, 180000) = 180000
                                    // ms.
                                    long maxStayTime = (pref.mMaxUndeterminedAdBreakStayTime >= 0) ? pref.mMaxUndeterminedAdBreakStayTime :
                                                       Math.max(
                                                           playlistEnd - playlistStart,
                                                           (mediaPlaylist.getTargetDuration() > 0) ? mediaPlaylist.getTargetDuration() * 1000L * 30L : 0
                                                       );

                                    if (
                                        (new Date().getTime()) >= ab.abBreakLastModifiedTime + maxStayTime
                                    ) {
                                        mBreaks.remove(key);
                                    }
                                }

                                // A break with only an end is dropped once that end is at or
                                // before the window start minus one target duration. For example,
                                // start 1,000,000 and target 6000 drop ends at or before 994,000.
                                if (ab.startProgramDate == null) {
                                    if (ab.endProgramDate != null) {
                                        long startMin = playlistStart - mTargetDuration;
                                        long endOfPlaylist = ab.endProgramDate.getTime();

                                        if (endOfPlaylist <= startMin) {
                                            mBreaks.remove(key);
                                        }
                                    }
                                } else { // if (ab.startProgramDate != null)
                                    start = ab.startProgramDate.getTime();

                                    // The end falls back from END-DATE to start plus duration,
                                    // then to start plus planned duration, and is otherwise
                                    // open-ended.
                                    if (ab.endProgramDate != null) end = ab.endProgramDate.getTime();
                                    else if (ab.duration >= 0) end = start + ab.duration;
                                    else if (ab.plannedDuration >= 0) end = start + ab.plannedDuration;
                                    else end = Long.MAX_VALUE;

                                    long startMin = playlistStart - mTargetDuration;
                                    long endMax = playlistEnd + mTargetDuration;

                                    // A break is removed when it lies wholly before the window
                                    // less one target duration. For a finished playlist only, it
                                    // is also removed when it starts at or after the window end
                                    // plus one target duration; a live playlist keeps future
                                    // breaks.
                                    if ((
                                        end <= startMin ||
                                        (
                                            start >= endMax &&
                                            !mediaPlaylist.isOngoing()
                                        )
                                    )) {
                                        mBreaks.remove(key);

                                    }
                                }
                            }
                        }

                        // Published after the merge, so the runnable posted below and
                        // getAvailableAdBreaks both use the new window.
                        mCurrentPlaylistStart = playlistStart;
                        mCurrentPlaylistEnd = playlistEnd;
                        mIsLive = mediaPlaylist.isOngoing();

                        if (mCallingThreadHandler != null) {
                            final long finalPlaylistDuration = playlistDuration;

                            mCallingThreadHandler.post(new Runnable() {
                                public void run() {
                                    if (mStopped) return;

                                    if (callback != null) {
                                        callback.onLiveAdBreaks(getAvailableAdBreaksInRange(mCurrentPlaylistStart, mCurrentPlaylistEnd, mIsLive));
                                        // Sent with the first update only. The next merge cannot
                                        // happen until the scheduleNextRunForLive queued below has
                                        // set mIsFirstPlaylistHandled.
                                        if (!mIsFirstPlaylistHandled) callback.onInitReady(mIsLive, finalPlaylistDuration);
                                    }

                                    // Back on the background thread, a live playlist schedules the
                                    // next refresh and a finished one stops.
                                    if (mHandler != null) {
                                        mHandler.post(new Runnable() {
                                            public void run() {
                                                if (mIsLive)
                                                    scheduleNextRunForLive(url, pref, false, callback);
                                                else
                                                    stop();
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * Decides when the next refresh runs and keeps the consecutive-error count. Refreshes aim at a
     * grid: a success moves mScheduledRunTime on by one target duration, an error by half of one.
     * A refresh whose slot has already passed counts as an error and restarts the grid at now.
     */
    private void scheduleNextRunForLive(final String url, final Pref pref, boolean isLastPlaylistHasError, final Callback callback) {
        Log.d(LOGTAG, "LiveAdBreakLib.scheduleNextRunForLive(" + url + ", pref, " + isLastPlaylistHasError + ", callback)");

        if (mStopped) {
            return;
        }

        // Checked before the counter moves. With a limit of 0 the first error stops polling, and
        // with 1 the second error in a row does, matching Pref's rule.
        if (
            pref.mMaxConsecutiveErrors >= 0 &&
            isLastPlaylistHasError &&
            mConsecutiveErrors >= pref.mMaxConsecutiveErrors
        ) {
            if (mCallingThreadHandler != null) {
                mCallingThreadHandler.post(new Runnable() {
                    public void run() {
                        if (callback != null && !mStopped) {
                            callback.onError(ERROR.TOO_MANY_CONSECUTIVE_ERRORS, null);
                        }

                        if (mHandler != null) {
                            mHandler.post(new Runnable() {
                                public void run() {
                                    stop();
                                }
                            });
                        }
                    }
                });
            }

            return;
        }

        long currentTime = (new Date()).getTime();
        long delay;

        // For example, with target 6000 the next slot is 6000 ms after the last one following a
        // success, or 3000 ms following an error. The delay is that slot minus now, so download
        // time is absorbed into the wait.
        if (mIsFirstPlaylistHandled) {
            if (isLastPlaylistHasError)
                mScheduledRunTime += mTargetDuration / 2;
            else
                mScheduledRunTime += mTargetDuration;

            delay = mScheduledRunTime - currentTime;

            // A slot already passed means the cycle overran. If errors are already at the limit
            // this stops with TOO_MANY_CONSECUTIVE_ERRORS; otherwise it warns RESPONSE_TOO_SLOW
            // and runs at once.
            if (delay <= 0) {
                if (
                    pref.mMaxConsecutiveErrors >= 0 &&
                    mConsecutiveErrors >= pref.mMaxConsecutiveErrors
                ) {
                    if (mCallingThreadHandler != null) {
                        mCallingThreadHandler.post(new Runnable() {
                            public void run() {
                                if (callback != null && !mStopped) {
                                    callback.onError(ERROR.TOO_MANY_CONSECUTIVE_ERRORS, "Slow response: " + url);
                                }

                                if (mHandler != null) {
                                    mHandler.post(new Runnable() {
                                        public void run() {
                                            stop();
                                        }
                                    });
                                }
                            }
                        });
                    }

                    return;
                }

                if (mCallingThreadHandler != null) {
                    mCallingThreadHandler.post(new Runnable() {
                        public void run() {
                            if (callback != null && !mStopped) {
                                callback.onWarning(WARNING.RESPONSE_TOO_SLOW, "Warning URL: " + url);
                            }
                        }
                    });
                }
                // Re-anchors the grid at now so later slots are not all in the past. delay keeps
                // its negative value, so the counter below still treats this as an error.
                mScheduledRunTime = currentTime;
            }
        } else {
            // The very first schedule waits half a target duration, for example 3000 ms for a 6 s
            // target.
            delay = mTargetDuration / 2;
            mScheduledRunTime = currentTime + mTargetDuration / 2;
        }

        // A late slot (negative delay) or a failed fetch adds one, and only an on-time success
        // resets it. For example, three failed refreshes in a row leave the counter at 3.
        if (delay >= 0 && !isLastPlaylistHasError) {
            mConsecutiveErrors = 0;
        } else {
            mConsecutiveErrors++;
        }

        Log.e(LOGTAG, "LiveAdBreakLib.scheduleNextRunForLive " + delay);

        mIsFirstPlaylistHandled = true;

        if (delay > 0) {
            synchronized (this) {
                if (mHandler != null)
                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            mLastStartTime = (new Date()).getTime();
                            // Timeout handed to the download: the time left to the slot plus half
                            // a target less one second, but at least a third of a target. On time
                            // with target 6000, that is max(0 + 3000 - 1000, 2000) = 2000 ms.
                            playlistIteration(
                                url,
                                Math.max(
                                    (mScheduledRunTime - mLastStartTime) + (mTargetDuration / 2) - 1000,
                                    mTargetDuration / 3
                                ),
                                pref,
                                callback
                            );
                        }
                    }, delay);
            }
        } else {
            // With no wait, the refresh runs at once under the same timeout rule; a delay of
            // exactly 0 also lands here.
            synchronized (this) {
                if (mHandler != null)
                    mHandler.post(new Runnable() {
                        public void run() {
                            mLastStartTime = (new Date()).getTime();
                            playlistIteration(
                                url,
                                Math.max(
                                    (mScheduledRunTime - mLastStartTime) + (mTargetDuration / 2) - 1000,
                                    mTargetDuration / 3
                                ),
                                pref,
                                callback
                            );
                        }
                    });
            }
        }
    }

    // timeRangeStart, timeRangeEnd - in ms
    private List<LiveAdBreak> getAvailableAdBreaksInRange(long timeRangeStart, long timeRangeEnd, boolean isLive) {
        // Builds sorted snapshots of the SCTE-35 breaks that overlap the given window, filling
        // open ends from the planned duration where possible. The overlap test is strict on both
        // sides, so a break ending exactly at the window start is left out.
        List<LiveAdBreak> available = new ArrayList<LiveAdBreak>();

        for (AdBreakRange block : mBreaks.values()) {
            // Missing dates become the extreme long values, so an open side compares as unbounded.
            long startUnix = (block.startProgramDate != null) ? block.startProgramDate.getTime() : Long.MIN_VALUE;
            long endUnix = (block.endProgramDate != null) ? block.endProgramDate.getTime() : Long.MAX_VALUE;

            // Only breaks that carried SCTE35-OUT or SCTE35-IN are reported.
            if (block.isScte35) {
                if (block.startProgramDate != null) {
                    if (block.endProgramDate != null) {
                        if (startUnix < timeRangeEnd && endUnix > timeRangeStart)
                            available.add(new LiveAdBreak(block.startProgramDate, block.endProgramDate, block.id, block.scte35Out, block.scte35In));

                    } else if (block.plannedDuration >= 0) {
                        // Without an end, PLANNED-DURATION supplies one; for example, start
                        // 1,000,000 plus 30000 reports an end of 1,030,000. Duration is not
                        // consulted here.
                        if (startUnix < timeRangeEnd && startUnix + block.plannedDuration > timeRangeStart)
                            available.add(new LiveAdBreak(block.startProgramDate, new Date(startUnix + block.plannedDuration), block.id, block.scte35Out, block.scte35In));

                    } else {
                        // With neither an end nor a planned duration, the break is reported with a
                        // null end if it starts before the window end.
                        if (startUnix < timeRangeEnd)
                            available.add(new LiveAdBreak(block.startProgramDate, null, block.id, block.scte35Out, block.scte35In));
                    }
                } else if (block.endProgramDate != null && block.plannedDuration > 0) {
                    // When only the end is known, the planned duration back-computes a start, used
                    // for both the overlap test and the snapshot.
                    if (endUnix > timeRangeStart && endUnix - block.plannedDuration < timeRangeEnd)
                        available.add(new LiveAdBreak(new Date(endUnix - block.plannedDuration), block.endProgramDate, block.id, block.scte35Out, block.scte35In));

                } else if (block.endProgramDate != null) { // block.startProgramDate == null
                    // An end with no positive planned duration is reported with a null start and
                    // without any overlap test.
                    available.add(new LiveAdBreak(null, block.endProgramDate, block.id, block.scte35Out, block.scte35In));
                }
            }
        }

        // Breaks without a start sort first, then by start time. On equal starts, one with an
        // unknown end is placed after one with a known end, and known ends sort by time.
        Collections.sort(available, new Comparator<LiveAdBreak>() {
            public int compare(LiveAdBreak l1, LiveAdBreak l2) {
                if (l1.startProgramDate == null)
                    return (l2.startProgramDate == null) ? 0 : -1;
                if (l2.startProgramDate == null)
                    return 1;

                long startUnix1 = l1.startProgramDate.getTime();
                long startUnix2 = l2.startProgramDate.getTime();

                if (startUnix1 < startUnix2)
                    return -1;
                if (startUnix1 > startUnix2)
                    return 1;

                if (l2.endProgramDate == null)
                    return (l1.endProgramDate == null) ? 0 : -1;
                if (l1.endProgramDate == null)
                    return 1;

                long endUnix1 = l1.endProgramDate.getTime();
                long endUnix2 = l2.endProgramDate.getTime();

                return Long.compare(endUnix1, endUnix2);
            }
        });

        return available;
    }

    public boolean isStarted() { return mStarted; }

    public boolean isStopped() { return mStopped; }

    /**
     * Caller-facing query for the latest window. It waits for any merge in progress, because the
     * merge holds the same lock.
     */
    public List<LiveAdBreak> getAvailableAdBreaks() {
        synchronized (mBreaks) {
            return getAvailableAdBreaksInRange(mCurrentPlaylistStart, mCurrentPlaylistEnd, mIsLive);
        }
    }

    /**
     * Ends polling: clears queued work on the background thread, then posts a last task that quits
     * the looper and drops the thread. Calls before start() and repeated calls return at once.
     */
    public void stop() {
        Log.d(LOGTAG, "LiveAdBreakLib.stop()");
        if (!mStarted || mStopped) {
            return;
        }
        mStarted = false;
        // mStopped is what every queued runnable and callback checks, so it is set before anything
        // is torn down.
        mStopped = true;
        synchronized (sRunning) {
            sRunning.remove(this);
        }

        synchronized (this) {
            if (mHandler != null) {
                // Drops pending refreshes and result deliveries. The quit task posted next runs
                // after whatever is executing now.
                mHandler.removeCallbacksAndMessages(null);

                mHandler.post(new Runnable() {
                    public void run() {
                        synchronized (LiveAdBreakLib.this) {
                            // quitSafely, from API 18, still runs messages that are already due;
                            // older versions fall back to quit.
                            if (Build.VERSION.SDK_INT >= 18)
                                mHandlerThread.quitSafely();
                            else
                                mHandlerThread.quit();
                            mHandlerThread = null;
                        }
                    }
                });

                // Nulled at once so later posts guarded by mHandler != null are skipped; the quit
                // task was queued before this.
                mHandler = null;
            }
        }
    }

    /**
     * Stops every running instance. The set is copied first because stop() removes each instance
     * from sRunning during the loop.
     */
    public static void stopAll() {
        List<LiveAdBreakLib> running;
        synchronized (sRunning) {
            running = new ArrayList<LiveAdBreakLib>(sRunning);
        }
        for (LiveAdBreakLib lib : running) {
            lib.stop();
        }
    }

    /**
     * One live refresh: downloads the media playlist again with the given timeout and a fixed
     * limit of 5 redirects. A parsed media playlist goes to handleMainMediaPlaylist, which
     * schedules the next run itself; every other outcome warns and schedules with the error flag.
     */
    private void playlistIteration(final String url, final long timeout, final Pref pref, final Callback callback) {
        Log.d(LOGTAG, "LiveAdBreakLib.playlistIteration(" + url + ", " + timeout + ", callback)");
        if (mStopped) {
            return;
        }

        final PlaylistDownloadAndParse mainDAP = new PlaylistDownloadAndParse(LOGTAG);

        mainDAP.startDownloadAndParse(
                url,
                5,
                timeout,
                new PlaylistDownloadAndParse.Callback() {
                    public void onDone(final Playlist playlist, final Map<String, List<String>> headers, boolean isCrossHost, final String urlCallback) {
                        if (mStopped) return;

                        if (!playlist.isExtended()) {
                            if (mCallingThreadHandler != null) {
                                mCallingThreadHandler.post(new Runnable() {
                                    public void run() {
                                        if (callback != null && !mStopped) {
                                            callback.onWarning(WARNING.NOT_EXTENDED_PLAYLIST, "Warning URL: " + urlCallback);
                                        }
                                    }
                                });
                            }

                            scheduleNextRunForLive(url, pref, true, callback);

                        } else if (playlist.hasMasterPlaylist()) {
                            // A master playlist where a media playlist is expected is only a
                            // warning during refreshes, unlike at start.
                            if (mCallingThreadHandler != null) {
                                mCallingThreadHandler.post(new Runnable() {
                                    public void run() {
                                        if (callback != null && !mStopped) {
                                            callback.onWarning(WARNING.NOT_MEDIA_PLAYLIST, "Warning URL: " + urlCallback);
                                        }
                                    }
                                });
                            }

                            scheduleNextRunForLive(url, pref, true, callback);

                        } else if (playlist.hasMediaPlaylist()) {
                            // Later refreshes use urlCallback, the URL the downloader reports,
                            // because that is what handleMainMediaPlaylist passes on to
                            // scheduling.
                            mMainMediaPlaylistUrl = urlCallback;

                            handleMainMediaPlaylist(playlist, urlCallback, pref, callback);

                        } else {
                            if (mCallingThreadHandler != null) {
                                mCallingThreadHandler.post(new Runnable() {
                                    public void run() {
                                        if (callback != null && !mStopped) {
                                            callback.onWarning(WARNING.NOT_EXTENDED_PLAYLIST, "Warning URL: " + urlCallback);
                                        }
                                    }
                                });
                            }

                            scheduleNextRunForLive(url, pref, true, callback);
                        }
                    }
    
                    public void onHTTPError(final int statusCode, boolean isCrossHost, final String urlCallback) {
                        if (mStopped) return;
                        if (mCallingThreadHandler != null) {
                            mCallingThreadHandler.post(new Runnable() {
                                public void run() {
                                    if (callback != null && !mStopped) {
                                        callback.onWarning(WARNING.DOWNLOAD_HTTP_ERROR, "Warning URL: " + urlCallback + ", HTTP status: " + statusCode);
                                    }
                                }
                            });
                        }

                        scheduleNextRunForLive(url, pref, true, callback);
                    }
    
                    public void onOtherError(final PlaylistDownloadAndParse.ERROR err, final String msg, boolean isCrossHost, final String urlCallback) {
                        if (mStopped) return;
                        if (mCallingThreadHandler != null) {
                            mCallingThreadHandler.post(new Runnable() {
                                public void run() {
                                    if (callback != null && !mStopped) {
                                        callback.onWarning(WARNING.DOWNLOAD_PARSE_OTHER_ERROR, "Warning URL: " + urlCallback + ", Error: " + err.name() + ", Message: " + msg);
                                    }
                                }
                            });
                        }

                        scheduleNextRunForLive(url, pref, true, callback);
                    }
                }
        );
    }
}
