// Stand-in for the NexPlayer SDK engine: opens the URL (HTTP or local file), reads an HLS playlist or an MP4 header for
// duration, live window, streams and program date-time, keeps state and a position clock from the calls and elapsed
// time, and fires the IListener callbacks on the thread that called init. It decodes and renders nothing.
package com.lanlaza.nexplayerengine;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import com.lanlaza.httpretrievestoresample.TVBHTTPRetrieveDataManager;
import com.lanlaza.httpretrievestoresample.TVBHTTPStoreDataManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Simulates playback with a session counter and a clock: each open or close bumps mSession, and
 * each posted callback compares the session it captured, so results for a closed or reopened
 * source are dropped. Position is mBasePosition plus the uptime since mClockStart, capped at the
 * duration or the live edge; pause and stop freeze it by folding the elapsed time into the base.
 * While playing, tick reschedules itself at most a second ahead, or sooner when a cue boundary or
 * the end of VOD content is nearer. Calls must go init, open, start; each one checks the state and
 * returns an error code instead of throwing.
 */
public class NexPlayer {

    public enum NexProperty {
        START_WITH_AV, DATA_INACTIVITY_TIMEOUT, SOURCE_OPEN_TIMEOUT, CHECK_HTTP_HEADER_LENGTH,
        PREFER_LANGUAGE_AUDIO, PREFER_LANGUAGE_TEXT, TIMED_ID3_META_KEY
    }

    public enum NexErrorCode {
        NONE(0, NexErrorCategory.API, "No error"),
        UNKNOWN(0x01, NexErrorCategory.GENERAL, "Unknown error"),
        INVALID_PARAMETER(0x02, NexErrorCategory.API, "Invalid parameter"),
        INVALID_STATE(0x03, NexErrorCategory.API, "Command not allowed in this state"),
        HAS_NO_EFFECT(0x04, NexErrorCategory.API, "Command has no effect"),
        UNSUPPORTED_SDK_FEATURE(0x05, NexErrorCategory.API, "Feature not supported"),
        PLAYER_ERROR_NOT_AES_ENCRYPTION(0x06, NexErrorCategory.API, "Content is not AES encrypted"),
        PLAYER_ERROR_TIME_LOCKED(0x07, NexErrorCategory.API, "Content is time locked"),
        INVALID_MEDIA(0x10, NexErrorCategory.CONTENT_ERROR, "Neither an HLS playlist nor an MP4 file"),
        CODEC_DECODING_ERROR(0x11, NexErrorCategory.GENERAL, "Decoding failed"),
        SOURCE_OPEN_TIMEOUT(0x12, NexErrorCategory.GENERAL, "Opening the source timed out"),
        DATA_INACTIVITY_TIMEOUT(0x13, NexErrorCategory.GENERAL, "No data received in time"),
        ERROR_MEDIA_NOT_FOUND(0x14, NexErrorCategory.GENERAL, "Media not found"),
        PLAYER_ERROR_INIT(0x15, NexErrorCategory.GENERAL, "Player not initialised"),
        ERROR_NETWORK_PROTOCOL(0x20, NexErrorCategory.PROTOCOL, "Network protocol error"),
        VMDRM_LICENSE_REFUSED(0xA0000001, NexErrorCategory.VMDRM, "DRM licence refused");

        public enum NexErrorCategory {
            SYSTEM, DOWNLOADER, INTERNAL, BASE, AUTH, CONTENT_ERROR, GENERAL, NETWORK, NOT_SUPPORT, PROTOCOL, VMDRM, API
        }

        private final int mCode;
        private final NexErrorCategory mCategory;
        private final String mDesc;

        NexErrorCode(int code, NexErrorCategory category, String desc) {
            mCode = code;
            mCategory = category;
            mDesc = desc;
        }

        public int getIntegerCode() {
            return mCode;
        }

        public NexErrorCategory getCategory() {
            return mCategory;
        }

        public String getDesc() {
            return mDesc;
        }

        public static NexErrorCode fromIntegerValue(int code) {
            for (NexErrorCode value : values()) {
                if (value.mCode == code) {
                    return value;
                }
            }
            return UNKNOWN;
        }
    }

    /**
     * Of these callbacks, this stub only ever calls onStateChanged, onAsyncCmdComplete,
     * onStartVideoTask, onStartAudioTask, onTime, onProgramTime, onError, onStatusReport,
     * onTextRenderRender and onEndOfContent; the buffering, recording, downloader, HTTP and render
     * callbacks never fire here.
     */
    public interface IListener {
        void onStartVideoTask(NexPlayer mp);
        void onStartAudioTask(NexPlayer mp);
        void onEndOfContent(NexPlayer mp);
        void onTime(NexPlayer mp, int ms);
        void onProgramTime(NexPlayer mp, String programTime, int ms);
        void onError(NexPlayer mp, NexErrorCode errorCode);
        void onSessionData(NexPlayer mp, NexSessionData[] data);
        void onSignalStatusChanged(NexPlayer mp, int type, int value);
        void onStateChanged(NexPlayer mp, int state, int oldState);
        void onDateRangeData(NexPlayer mp, NexDateRangeData[] data);
        void onStatusReport(NexPlayer mp, int type, int value);
        void onAsyncCmdComplete(NexPlayer mp, int cmd, int result, int value1, int value2);
        void onRecordingErr(NexPlayer mp, int err);
        void onRecordingEnd(NexPlayer mp, int success);
        void onRecording(NexPlayer mp, int time, int size);
        void onDataInactivityTimeOut(NexPlayer mp);
        void onTimeshiftErr(NexPlayer mp, int err);
        void onTimeshift(NexPlayer mp, int value, int duration);
        void onRTSPCommandTimeOut(NexPlayer mp);
        void onBufferingBegin(NexPlayer mp);
        void onBufferingEnd(NexPlayer mp);
        void onBuffering(NexPlayer mp, int progress);
        void onAudioRenderPrepared(NexPlayer mp);
        void onAudioRenderCreate(NexPlayer mp, int samplingRate, int channels);
        void onAudioRenderDelete(NexPlayer mp);
        void onVideoRenderPrepared(NexPlayer mp);
        void onVideoRenderCreate(NexPlayer mp, int width, int height, Object surface);
        void onVideoRenderDelete(NexPlayer mp);
        void onVideoRenderRender(NexPlayer mp);
        void onVideoRenderCapture(NexPlayer mp, int width, int height, int format, Object buffer);
        void onTextRenderInit(NexPlayer mp, int textType);
        void onTextRenderRender(NexPlayer mp, int textType, NexClosedCaption caption);
        void onTimedMetaRenderRender(NexPlayer mp, NexID3TagInformation info);
        String onModifyHttpRequest(NexPlayer mp, int type, Object request);
        void onPictureTimingInfo(NexPlayer mp, NexPictureTimingInfo[] info);
        void onPauseSupervisionTimeOut(NexPlayer mp);
        void onDownloaderError(NexPlayer mp, int err, int param);
        void onDownloaderAsyncCmdComplete(NexPlayer mp, int cmd, int result, int param);
        void onDownloaderEventBegin(NexPlayer mp, int err, int param);
        void onDownloaderEventProgress(NexPlayer mp, int err, int param, long downloaded, long total);
        void onDownloaderEventComplete(NexPlayer mp, int err);
        void onDownloaderEventState(NexPlayer mp, int err, int state);
        void onHTTPRequest(NexPlayer mp, String request);
        void onHTTPResponse(NexPlayer mp, String response);
    }

    public interface IVideoRendererListener {
        void onVideoRenderPrepared(NexPlayer mp);
        void onVideoRenderCreate(NexPlayer mp, int width, int height, Object surface);
        void onVideoRenderDelete(NexPlayer mp);
        void onVideoRenderCapture(NexPlayer mp, int width, int height, int format, Object buffer);
        void onVideoRenderRender(NexPlayer mp);
    }

    /** Asked for a licence when the opened content is encrypted; set by the DRM agent the player is given to. */
    public interface IDrmListener {
        boolean onLicenseRequest(NexPlayer mp, String keyUri);
    }

    private static final int STATE_NONE = 0, STATE_CLOSED = 1, STATE_STOPPED = 2, STATE_PLAYING = 3, STATE_PAUSED = 4;
    private static final int CMD_OPEN_LOCAL = 1, CMD_OPEN_STREAMING = 2, CMD_RESUME = 10, CMD_SEEK = 11,
            CMD_SET_EXT_SUBTITLE = 15, CMD_SET_MEDIA_STREAM = 49;
    private static final int STATUS_STREAM_CHANGED = 9;
    private static final int CAPTION_TYPE_EXTERNAL = 0x50000002;

    private NexALFactory mFactory;
    private IListener mListener;
    private IDrmListener mDrmListener;
    private Handler mHandler;
    private NexVideoRenderer mRenderer;
    private final EnumMap<NexProperty, Object> mProperties = new EnumMap<NexProperty, Object>(NexProperty.class);
    private int mState = STATE_NONE;
    private int mSession;
    private NexContentInformation mContentInfo = new NexContentInformation();
    private Content mContent = new Content();
    private long mOpenedAt;
    private int mBasePosition;
    private long mClockStart = -1;
    private boolean mVmDrm;
    private boolean mExternalText;
    private List<Cue> mCues = Collections.emptyList();
    private String mShownCue = "";
    private float mVolume = 1.0f;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            tick();
        }
    };

    /** What open learnt about the content. */
    private static class Content {
        NexContentInformation info = new NexContentInformation();
        boolean live;
        int width, height;
        List<long[]> segments = new ArrayList<long[]>(); // {start position ms, program date-time ms or -1}
        List<Integer> defaults = new ArrayList<Integer>(); // ids of DEFAULT=YES renditions
        String keyUri;
    }

    private static class Cue {
        int start, end;
        String text;
    }

    private static class OpenException extends Exception {
        final int code;

        OpenException(NexErrorCode error) {
            super(error.getDesc());
            code = error.getIntegerCode();
        }
    }

    public void setNexALFactory(NexALFactory factory) {
        mFactory = factory;
    }

    /**
     * Only checks that the factory was initialised; the context and log level are ignored, and the
     * handler binds to the calling thread's looper, or to the main looper when that thread has
     * none.
     */
    public boolean init(Context context, int logLevel) {
        if (mFactory == null || !mFactory.isInitialized()) {
            return false;
        }
        mHandler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
        setState(STATE_CLOSED);
        return true;
    }

    public boolean isInitialized() {
        return mState != STATE_NONE;
    }

    public void setListener(IListener listener) {
        mListener = listener;
    }

    public void setDrmListener(IDrmListener listener) {
        mDrmListener = listener;
    }

    void setRenderer(NexVideoRenderer renderer) {
        mRenderer = renderer;
    }

    /**
     * Any property and value are accepted and 0 is returned; only the two timeouts and the two
     * preferred languages are ever read back, so the other properties have no effect in this stub.
     */
    public int setProperty(NexProperty property, int value) {
        mProperties.put(property, value);
        return 0;
    }

    public int setProperty(NexProperty property, String value) {
        mProperties.put(property, value);
        return 0;
    }

    /** Derived from the device's Android id, so it stays the same across runs on one device. */
    public String getUniqueID(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return UUID.nameUUIDFromBytes((androidId + Build.MANUFACTURER + Build.MODEL).getBytes(StandardCharsets.UTF_8)).toString();
    }

    public int getVersion(int part) {
        // Fixed numbers that are not read from any installed engine: 6 for part 0, 60 for part 1,
        // and 0 for anything else.
        return part == 0 ? 6 : part == 1 ? 60 : 0;
    }

    public int getState() {
        return mState;
    }

    public NexContentInformation getContentInfo() {
        return mContentInfo;
    }

    /**
     * Only stored; nothing in this stub produces sound, so the value has no audible effect.
     */
    public void setVolume(float volume) {
        mVolume = volume;
    }

    /**
     * Ignores its argument and returns 0, as do storeVMOfflineKey and setVMLogging; no offline
     * state or logging is kept.
     */
    public int setVMOfflineMode(int mode) {
        return 0;
    }

    public int storeVMOfflineKey(int store) {
        return 0;
    }

    public int setVMLogging(Context context, int level) {
        return 0;
    }

    /** Verimatrix is set up; encrypted content opened afterwards has its licence refused. */
    public int initVMDRM(Context context, String bootAddress, String company, String storePath) {
        // The boot address, company and store path are ignored and nothing is contacted; only the
        // flag is set.
        mVmDrm = true;
        return 0;
    }

    /**
     * Reads the source on a worker thread; the result arrives as onAsyncCmdComplete(1 local / 2 streaming), with
     * state 2 already set on success.
     */
    public int open(final String path, String smiPath, String externalPDPath, final int transportType, int bufferingTime) {
        // smiPath, externalPDPath and bufferingTime are ignored, and no buffering callbacks fire
        // while the source loads.
        if (mState != STATE_CLOSED) {
            return NexErrorCode.INVALID_STATE.getIntegerCode();
        }
        if (path == null || path.length() == 0) {
            return NexErrorCode.INVALID_PARAMETER.getIntegerCode();
        }
        final int cmd = transportType == 0 ? CMD_OPEN_LOCAL : CMD_OPEN_STREAMING;
        final int session = ++mSession;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Content content = null;
                int error = 0;
                try {
                    content = load(path, transportType == 0);
                } catch (OpenException e) {
                    error = e.code;
                } catch (RuntimeException e) {
                    error = NexErrorCode.INVALID_MEDIA.getIntegerCode();
                }
                final Content result = content;
                final int code = error;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (session == mSession && mListener != null) {
                            opened(session, cmd, result, code);
                        }
                    }
                });
            }
        }, "NexPlayer-open").start();
        return 0;
    }

    private void opened(int session, int cmd, Content content, int error) {
        if (error == 0 && content.keyUri != null) {
            if (mDrmListener != null ? !mDrmListener.onLicenseRequest(this, content.keyUri) : mVmDrm) {
                if (session == mSession) {
                    mListener.onError(this, NexErrorCode.VMDRM_LICENSE_REFUSED);
                }
                return;
            }
        }
        if (error != 0) {
            mListener.onAsyncCmdComplete(this, cmd, error, 0, 0);
            return;
        }
        mContent = content;
        mContentInfo = content.info;
        mOpenedAt = SystemClock.uptimeMillis();
        mBasePosition = 0;
        setState(STATE_STOPPED);
        mListener.onAsyncCmdComplete(this, cmd, 0, 0, 0);
    }

    public int start(int ms) {
        if (mState != STATE_STOPPED) {
            return NexErrorCode.INVALID_STATE.getIntegerCode();
        }
        // Playback begins at once with no buffering phase and no decoding, so the clock starts
        // running in the same call.
        mBasePosition = mContent.live && ms <= 0 ? (int) liveEdge() : clamp(ms);
        setState(STATE_PLAYING);
        final int width = mContent.width;
        final int height = mContent.height;
        post(new Runnable() {
            @Override
            public void run() {
                mListener.onStartVideoTask(NexPlayer.this);
                mListener.onStartAudioTask(NexPlayer.this);
                if (mRenderer != null) {
                    mRenderer.onVideoStarted(NexPlayer.this, width, height);
                }
            }
        });
        runClock();
        return 0;
    }

    public int pause() {
        if (mState != STATE_PLAYING) {
            return NexErrorCode.HAS_NO_EFFECT.getIntegerCode();
        }
        haltClock();
        setState(STATE_PAUSED);
        return 0;
    }

    public int resume() {
        if (mState != STATE_PAUSED) {
            return NexErrorCode.HAS_NO_EFFECT.getIntegerCode();
        }
        setState(STATE_PLAYING);
        runClock();
        postCmd(CMD_RESUME, 0, 0, 0);
        return 0;
    }

    public int seek(int ms) {
        if (mState != STATE_PLAYING && mState != STATE_PAUSED) {
            return NexErrorCode.INVALID_STATE.getIntegerCode();
        }
        mBasePosition = clamp(ms);
        if (mState == STATE_PLAYING) {
            runClock();
        }
        postCmd(CMD_SEEK, 0, mBasePosition, 0);
        return 0;
    }

    public int gotoCurrentLivePosition() {
        if (!mContent.live) {
            return NexErrorCode.HAS_NO_EFFECT.getIntegerCode();
        }
        return seek((int) liveEdge());
    }

    /** Returns state 2 before it comes back, since callers wait for it on their own thread. */
    public int stop() {
        if (mState != STATE_PLAYING && mState != STATE_PAUSED) {
            return NexErrorCode.HAS_NO_EFFECT.getIntegerCode();
        }
        haltClock();
        mBasePosition = 0;
        setState(STATE_STOPPED);
        return 0;
    }

    public int close() {
        if (mState == STATE_NONE) {
            return NexErrorCode.INVALID_STATE.getIntegerCode();
        }
        haltClock();
        mSession++;
        mContent = new Content();
        mContentInfo = mContent.info;
        mCues = Collections.emptyList();
        mShownCue = "";
        mExternalText = false;
        setState(STATE_CLOSED);
        return 0;
    }

    public void release() {
        if (mState != STATE_NONE) {
            close();
            mHandler.removeCallbacksAndMessages(null);
            setState(STATE_NONE);
        }
        mRenderer = null;
    }

    /**
     * Derived from elapsed uptime, not from decoded frames, so it keeps advancing whether or not
     * any media would actually play.
     */
    public int getCurrentPosition() {
        if (mClockStart < 0) {
            return mBasePosition;
        }
        long position = mBasePosition + SystemClock.uptimeMillis() - mClockStart;
        return (int) Math.min(position, mContent.live ? liveEdge() : mContentInfo.mMediaDuration);
    }

    /** {start, end} of the range a seek may reach, in player position ms; null before open. */
    public long[] getSeekableRangeInfo() {
        if (mState < STATE_STOPPED) {
            return null;
        }
        long end = mContent.live ? liveEdge() : mContentInfo.mMediaDuration;
        return new long[]{mContent.live ? end - mContentInfo.mMediaDuration : 0, end};
    }

    /**
     * Selects streams: -1 keeps the current one, -2 turns it off. Completes as onAsyncCmdComplete(49) with value1 the
     * type of the stream that changed (0 audio, 1 video, 2 text), then reports the stream change.
     */
    public int setMediaStream(int audioId, int textId, int videoId, int trackNo) {
        if (mState < STATE_STOPPED) {
            return NexErrorCode.INVALID_STATE.getIntegerCode();
        }
        if (!isStream(audioId, 0) || !isStream(textId, 2) || !isStream(videoId, 1)) {
            return NexErrorCode.INVALID_PARAMETER.getIntegerCode();
        }
        int changed = -1;
        if (audioId != -1 && audioId != mContentInfo.mCurrAudioStreamID) {
            mContentInfo.mCurrAudioStreamID = audioId;
            changed = 0;
        }
        if (videoId != -1 && videoId != mContentInfo.mCurrVideoStreamID) {
            mContentInfo.mCurrVideoStreamID = videoId;
            changed = 1;
        }
        if (textId != -1 && textId != mContentInfo.mCurrTextStreamID) {
            mContentInfo.mCurrTextStreamID = textId;
            mExternalText = false;
            changed = 2;
        }
        postCmd(CMD_SET_MEDIA_STREAM, 0, changed, 0);
        post(new Runnable() {
            @Override
            public void run() {
                mListener.onStatusReport(NexPlayer.this, STATUS_STREAM_CHANGED, 0);
            }
        });
        return 0;
    }

    /** Fetches an SRT or WebVTT file; its cues then go out through onTextRenderRender as the position passes them. */
    public int changeSubtitlePath(final String path) {
        if (mState < STATE_STOPPED) {
            return NexErrorCode.INVALID_STATE.getIntegerCode();
        }
        if (path == null) {
            return NexErrorCode.INVALID_PARAMETER.getIntegerCode();
        }
        final int session = mSession;
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Cue> cues = null;
                int error = 0;
                try {
                    cues = parseCues(new String(fetch(path, !isNetwork(path)), StandardCharsets.UTF_8));
                } catch (OpenException e) {
                    error = e.code;
                }
                final List<Cue> result = cues;
                final int code = error;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (session != mSession || mListener == null) {
                            return;
                        }
                        if (code == 0) {
                            mCues = result;
                            mExternalText = true;
                            mShownCue = "";
                            mContentInfo.mCaptionType = CAPTION_TYPE_EXTERNAL;
                        }
                        mListener.onAsyncCmdComplete(NexPlayer.this, CMD_SET_EXT_SUBTITLE, code, 0, 0);
                    }
                });
            }
        }, "NexPlayer-subtitle").start();
        return 0;
    }

    private boolean isStream(int id, int type) {
        if (id == -1 || id == -2) {
            return true;
        }
        for (NexStreamInformation stream : mContentInfo.mArrStreamInformation) {
            if (stream.mID == id && stream.mType == type) {
                return true;
            }
        }
        return false;
    }

    private void setState(int state) {
        int old = mState;
        mState = state;
        if (mListener != null && old != state) {
            mListener.onStateChanged(this, state, old);
        }
    }

    /** Where live content's newest segment ends: the window length plus the time since open. */
    private long liveEdge() {
        return mContentInfo.mMediaDuration + SystemClock.uptimeMillis() - mOpenedAt;
    }

    private int clamp(int ms) {
        long[] range = getSeekableRangeInfo();
        return (int) Math.max(range[0], Math.min(ms, range[1]));
    }

    private void runClock() {
        mClockStart = SystemClock.uptimeMillis();
        mHandler.removeCallbacks(mTick);
        mHandler.post(mTick);
    }

    private void haltClock() {
        mBasePosition = getCurrentPosition();
        mClockStart = -1;
        if (mHandler != null) {
            mHandler.removeCallbacks(mTick);
        }
    }

    private void post(final Runnable runnable) {
        final int session = mSession;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (session == mSession && mListener != null) {
                    runnable.run();
                }
            }
        });
    }

    private void postCmd(final int cmd, final int result, final int value1, final int value2) {
        post(new Runnable() {
            @Override
            public void run() {
                mListener.onAsyncCmdComplete(NexPlayer.this, cmd, result, value1, value2);
            }
        });
    }

    /**
     * Once a second while playing: time, program time (the date-time at the seekable range's start and the position
     * past it), captions, and the end of VOD content.
     */
    private void tick() {
        if (mState != STATE_PLAYING || mListener == null) {
            return;
        }
        int position = getCurrentPosition();
        mListener.onTime(this, position);
        long[] segment = null;
        for (long[] s : mContent.segments) {
            if (s[0] <= position && s[1] >= 0) {
                segment = s;
            }
        }
        if (segment != null) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            long start = getSeekableRangeInfo()[0];
            mListener.onProgramTime(this, format.format(new Date(segment[1] + start - segment[0])), (int) (position - start));
        }
        long next = 1000;
        String text = "";
        for (Cue cue : mCues) {
            if (cue.start <= position && position < cue.end) {
                text = cue.text;
            }
            if (cue.start > position) {
                next = Math.min(next, cue.start - position);
            } else if (cue.end > position) {
                next = Math.min(next, cue.end - position);
            }
        }
        if (!mExternalText) {
            text = "";
        }
        if (!text.equals(mShownCue)) {
            mShownCue = text;
            mListener.onTextRenderRender(this, mContentInfo.mCaptionType, new NexClosedCaption(text));
        }
        if (!mContent.live) {
            if (position >= mContentInfo.mMediaDuration) {
                haltClock();
                mListener.onEndOfContent(this);
                return;
            }
            next = Math.min(next, mContentInfo.mMediaDuration - position);
        }
        mHandler.postDelayed(mTick, Math.max(1, next));
    }

    private Content load(String path, boolean local) throws OpenException {
        byte[] data = fetch(path, local);
        Content content = new Content();
        String text = new String(data, StandardCharsets.UTF_8);
        List<NexStreamInformation> streams = new ArrayList<NexStreamInformation>();
        NexStreamInformation video = new NexStreamInformation();
        video.mType = 1;
        streams.add(video);
        if (text.startsWith("#EXTM3U")) {
            if (text.contains("#EXT-X-STREAM-INF")) {
                String variant = readMaster(text, content, streams);
                try {
                    path = resolve(path, variant, local);
                } catch (MalformedURLException e) {
                    throw new OpenException(NexErrorCode.INVALID_MEDIA);
                }
                text = new String(fetch(path, local), StandardCharsets.UTF_8);
            }
            readMedia(text, content);
        } else if (data.length < 8 || !"ftyp".equals(new String(data, 4, 4, StandardCharsets.ISO_8859_1))) {
            throw new OpenException(NexErrorCode.INVALID_MEDIA);
        } else {
            readBoxes(ByteBuffer.wrap(data), 0, data.length, content);
            if (content.info.mMediaDuration <= 0) {
                throw new OpenException(NexErrorCode.INVALID_MEDIA);
            }
        }
        if (video.mArrTrackInformation.length == 0) {
            video.mArrTrackInformation = new NexTrackInformation[]{new NexTrackInformation()};
            video.mTrackCount = 1;
        }
        NexContentInformation info = content.info;
        info.mArrStreamInformation = streams.toArray(new NexStreamInformation[0]);
        info.mStreamNum = streams.size();
        info.mCurrVideoStreamID = 0;
        info.mCurrAudioStreamID = pick(streams, 0, mProperties.get(NexProperty.PREFER_LANGUAGE_AUDIO), content.defaults);
        info.mCurrTextStreamID = pick(streams, 2, mProperties.get(NexProperty.PREFER_LANGUAGE_TEXT), content.defaults);
        return content;
    }

    /** The stream of the preferred language, else the playlist's default, else the first audio / no text. */
    private static int pick(List<NexStreamInformation> streams, int type, Object language, List<Integer> defaults) {
        int picked = -2;
        for (NexStreamInformation stream : streams) {
            if (stream.mType != type) {
                continue;
            }
            String lang = stream.mLanguage == null ? null : new String(stream.mLanguage.getTextData(), StandardCharsets.UTF_8);
            if (lang != null && lang.equals(language)) {
                return stream.mID;
            }
            if (defaults.contains(stream.mID) || (picked == -2 && type == 0)) {
                picked = stream.mID;
            }
        }
        return picked;
    }

    /** Reads variants and alternate audio/subtitle renditions; returns the URI of the first variant. */
    private static String readMaster(String text, Content content, List<NexStreamInformation> streams) throws OpenException {
        String variant = null;
        List<NexTrackInformation> tracks = new ArrayList<NexTrackInformation>();
        String[] lines = text.split("\r?\n");
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].trim();
            if (line.startsWith("#EXT-X-MEDIA:")) {
                String type = attribute(line, "TYPE");
                if (!"AUDIO".equals(type) && !"SUBTITLES".equals(type)) {
                    continue;
                }
                NexStreamInformation stream = new NexStreamInformation();
                stream.mID = streams.size();
                stream.mType = "AUDIO".equals(type) ? 0 : 2;
                stream.mName = text(attribute(line, "NAME"));
                stream.mLanguage = text(attribute(line, "LANGUAGE"));
                if ("YES".equals(attribute(line, "DEFAULT"))) {
                    content.defaults.add(stream.mID);
                }
                streams.add(stream);
            } else if (line.startsWith("#EXT-X-STREAM-INF:")) {
                NexTrackInformation track = new NexTrackInformation();
                track.mTrackID = tracks.size();
                String bandwidth = attribute(line, "BANDWIDTH");
                track.mBandWidth = bandwidth == null ? 0 : Integer.parseInt(bandwidth);
                tracks.add(track);
                String resolution = attribute(line, "RESOLUTION");
                while (++i < lines.length && (lines[i].trim().isEmpty() || lines[i].startsWith("#"))) {
                    // the variant's URI is the next line that is not a tag
                }
                if (variant == null && i < lines.length) {
                    variant = lines[i].trim();
                    if (resolution != null && resolution.contains("x")) {
                        content.width = Integer.parseInt(resolution.substring(0, resolution.indexOf('x')));
                        content.height = Integer.parseInt(resolution.substring(resolution.indexOf('x') + 1));
                    }
                }
            }
        }
        if (variant == null) {
            throw new OpenException(NexErrorCode.INVALID_MEDIA);
        }
        NexStreamInformation video = streams.get(0);
        video.mArrTrackInformation = tracks.toArray(new NexTrackInformation[0]);
        video.mTrackCount = tracks.size();
        for (NexStreamInformation stream : streams) {
            if (stream.mType != 1) {
                stream.mArrTrackInformation = new NexTrackInformation[]{new NexTrackInformation()};
                stream.mTrackCount = 1;
            }
        }
        return variant;
    }

    /** Sums #EXTINF into the duration and keeps each segment's start and program date-time. */
    private static void readMedia(String text, Content content) throws OpenException {
        long position = 0;
        long programTime = -1;
        long previousTime = -1;
        long previousDuration = 0;
        boolean vod = false;
        for (String raw : text.split("\r?\n")) {
            String line = raw.trim();
            if (line.startsWith("#EXT-X-PROGRAM-DATE-TIME:")) {
                programTime = parseDate(line.substring(line.indexOf(':') + 1));
            } else if (line.startsWith("#EXTINF:")) {
                String value = line.substring(8);
                long duration = Math.round(Double.parseDouble(value.contains(",") ? value.substring(0, value.indexOf(',')) : value) * 1000);
                if (programTime < 0 && previousTime >= 0) {
                    programTime = previousTime + previousDuration;
                }
                content.segments.add(new long[]{position, programTime});
                previousTime = programTime;
                previousDuration = duration;
                programTime = -1;
                position += duration;
            } else if (line.equals("#EXT-X-ENDLIST") || line.equals("#EXT-X-PLAYLIST-TYPE:VOD")) {
                vod = true;
            } else if (line.startsWith("#EXT-X-KEY:")) {
                String method = attribute(line, "METHOD");
                content.keyUri = method == null || method.equals("NONE") ? null : String.valueOf(attribute(line, "URI"));
            }
        }
        if (content.segments.isEmpty()) {
            throw new OpenException(NexErrorCode.INVALID_MEDIA);
        }
        content.live = !vod;
        content.info.mMediaDuration = (int) position;
    }

    /** MP4: duration from mvhd, picture size from the first track header that has one. */
    private static void readBoxes(ByteBuffer buffer, int start, int end, Content content) {
        int position = start;
        while (position + 8 <= end) {
            long size = buffer.getInt(position) & 0xFFFFFFFFL;
            String type = new String(buffer.array(), position + 4, 4, StandardCharsets.ISO_8859_1);
            int header = 8;
            if (size == 1) {
                size = buffer.getLong(position + 8);
                header = 16;
            } else if (size == 0) {
                size = end - position;
            }
            if (size < header || position + size > end) {
                return;
            }
            int body = position + header;
            int boxEnd = (int) (position + size);
            if (type.equals("moov") || type.equals("trak")) {
                readBoxes(buffer, body, boxEnd, content);
            } else if (type.equals("mvhd")) {
                boolean v1 = buffer.get(body) == 1;
                long scale = buffer.getInt(body + (v1 ? 20 : 12)) & 0xFFFFFFFFL;
                long duration = v1 ? buffer.getLong(body + 24) : buffer.getInt(body + 16) & 0xFFFFFFFFL;
                if (scale > 0) {
                    content.info.mMediaDuration = (int) (duration * 1000 / scale);
                }
            } else if (type.equals("tkhd") && content.width == 0) {
                content.width = buffer.getInt(boxEnd - 8) >>> 16;
                content.height = buffer.getInt(boxEnd - 4) >>> 16;
            }
            position = boxEnd;
        }
    }

    private static List<Cue> parseCues(String text) throws OpenException {
        List<Cue> cues = new ArrayList<Cue>();
        String[] lines = text.split("\r?\n");
        try {
            for (int i = 0; i < lines.length; i++) {
                int arrow = lines[i].indexOf("-->");
                if (arrow < 0) {
                    continue;
                }
                Cue cue = new Cue();
                cue.start = parseTime(lines[i].substring(0, arrow));
                cue.end = parseTime(lines[i].substring(arrow + 3).trim().split("\\s+")[0]);
                StringBuilder builder = new StringBuilder();
                while (++i < lines.length && !lines[i].trim().isEmpty()) {
                    builder.append(builder.length() > 0 ? "\n" : "").append(lines[i].replaceAll("<[^>]*>", "").trim());
                }
                cue.text = builder.toString();
                cues.add(cue);
            }
        } catch (NumberFormatException e) {
            throw new OpenException(NexErrorCode.INVALID_MEDIA);
        }
        if (cues.isEmpty()) {
            throw new OpenException(NexErrorCode.INVALID_MEDIA);
        }
        return cues;
    }

    private static int parseTime(String value) {
        double seconds = 0;
        for (String part : value.trim().replace(',', '.').split(":")) {
            seconds = seconds * 60 + Double.parseDouble(part);
        }
        return (int) Math.round(seconds * 1000);
    }

    private static long parseDate(String value) {
        try {
            return OffsetDateTime.parse(value.trim().replaceAll("([+-]\\d\\d)(\\d\\d)$", "$1:$2")).toInstant().toEpochMilli();
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static String attribute(String line, String name) {
        Matcher matcher = Pattern.compile("[:,]" + name + "=(\"[^\"]*\"|[^,]*)").matcher(line);
        return matcher.find() ? matcher.group(1).replace("\"", "") : null;
    }

    private static NexID3TagText text(String value) {
        return value == null ? null : new NexID3TagText(new byte[0], value.getBytes(StandardCharsets.UTF_8));
    }

    private static boolean isNetwork(String path) {
        return path.startsWith("http://") || path.startsWith("https://");
    }

    private static String resolve(String base, String reference, boolean local) throws MalformedURLException {
        if (local && !base.startsWith("file:")) {
            return new File(new File(base).getParentFile(), reference).getPath();
        }
        return new URL(new URL(base), reference).toString();
    }

    /**
     * Reads a local file or an HTTP resource. With the offline managers set up, a stored copy is read first and
     * whatever is downloaded is stored.
     */
    private byte[] fetch(String path, boolean local) throws OpenException {
        // Uses a plain HttpURLConnection without calling onModifyHttpRequest, onHTTPRequest or
        // onHTTPResponse, so listeners never see or change these requests.
        File retrieved = storeFile(TVBHTTPRetrieveDataManager.getStorePath(this), path, local);
        File stored = storeFile(TVBHTTPStoreDataManager.getStorePath(this), path, local);
        try {
            if (retrieved != null && retrieved.isFile()) {
                return readAll(new FileInputStream(retrieved));
            }
            if (local) {
                File file = new File(path.startsWith("file:") ? Uri.parse(path).getPath() : path);
                if (!file.isFile()) {
                    throw new OpenException(NexErrorCode.ERROR_MEDIA_NOT_FOUND);
                }
                return readAll(new FileInputStream(file));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(path).openConnection();
            connection.setConnectTimeout(intProperty(NexProperty.SOURCE_OPEN_TIMEOUT));
            connection.setReadTimeout(intProperty(NexProperty.DATA_INACTIVITY_TIMEOUT));
            try {
                int code = connection.getResponseCode();
                if (code == 404 || code == 410) {
                    throw new OpenException(NexErrorCode.ERROR_MEDIA_NOT_FOUND);
                } else if (code >= 400) {
                    throw new OpenException(NexErrorCode.ERROR_NETWORK_PROTOCOL);
                }
                byte[] data = readAll(connection.getInputStream());
                if (stored != null && (stored.getParentFile().isDirectory() || stored.getParentFile().mkdirs())) {
                    OutputStream out = new FileOutputStream(stored);
                    out.write(data);
                    out.close();
                }
                return data;
            } finally {
                connection.disconnect();
            }
        } catch (SocketTimeoutException e) {
            throw new OpenException(NexErrorCode.SOURCE_OPEN_TIMEOUT);
        } catch (MalformedURLException e) {
            throw new OpenException(NexErrorCode.INVALID_PARAMETER);
        } catch (IOException e) {
            throw new OpenException(NexErrorCode.ERROR_NETWORK_PROTOCOL);
        }
    }

    private static File storeFile(String storePath, String path, boolean local) {
        if (storePath == null || local) {
            return null;
        }
        Uri uri = Uri.parse(path);
        return new File(storePath, uri.getHost() + uri.getPath());
    }

    private int intProperty(NexProperty property) {
        Object value = mProperties.get(property);
        // Falls back to 30000 ms when the property was not set, or was set as a string.
        return value instanceof Integer ? (Integer) value : 30000;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (in) {
            return in.readAllBytes();
        }
    }
}
