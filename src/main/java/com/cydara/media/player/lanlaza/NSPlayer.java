/*
 * Wraps a LanlaZaVideoPlayerWrapper engine behind the app's AdaptivePlayer and MediaPlayerControl
 * contracts. Callers configure fields through setters, attach a renderer view with setSurface, and
 * then call playVideo, which releases any earlier engine, builds a new one with the stored
 * settings and prepares it asynchronously. Engine callbacks arrive through the listener fields
 * below; they update the shared videostate, drive the UI controllers and forward events to the
 * OnMediaPlayerListener. Caption, ad and overlay layout is recomputed by setPlayerOutputPosition
 * whenever the video or view size changes. Delayed work such as language switches, gesture seeks
 * and caption clearing goes through Handler messages, all of which release cancels.
 */
package com.cydara.media.player.lanlaza;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;

import com.lanlaza.nexplayerengine.GLRenderer;
import com.lanlaza.nexplayerengine.NexCaptionSetting;
import com.lanlaza.nexplayerengine.NexClosedCaption;
import com.lanlaza.nexplayerengine.NexPlayer;
import com.lanlaza.nexplayerengine.NexVideoRenderer;
import com.cydara.media.conviva.ConvivaManager;
import com.cydara.media.enums.StoreFront;
import com.cydara.media.fragment.VideoPlayerFactory;
import com.cydara.media.manager.TVBAdManager;
import com.cydara.media.player.AdaptivePlayer;
import com.cydara.media.player.MediaPlayerControl;
import com.cydara.media.player.OnMediaPlayerListener;
import com.cydara.media.util.Util;
import com.cydara.media.view.PlayerGesture;
import com.cydara.media.view.controller.ViewController;
import com.cydara.media.view.controller.impl.InteractiveLiveUIController;
import com.cydara.media.view.controller.impl.LanlaZaPlayerUIController;
import com.cydara.media.view.controller.impl.STBPlayerUIController;
import com.cydara.media.view.controller.impl.SubtitleUIController;
import com.cydara.media.view.controller.impl.TimeShiftPlayerUIController;
import com.cydara.media.youbora.YouboraManager;
import com.cydara.media.player.MediaPlayerError;

import java.util.List;

/**
 * Adapts the LanlaZa wrapper to the app's AdaptivePlayer and MediaPlayerControl contracts. It
 * tracks its own VideoState and forwards engine events to the UI controllers and the listener.
 */
public class NSPlayer extends AdaptivePlayer implements MediaPlayerControl, NexPlayer.IVideoRendererListener {

    private static final String LOGTAG = "NSPlayer";

    /**
     * Message codes for mSubtitleHandler. SHOW_SUBTITLE shares the value 0 with SET_AUDIO_LANGUAGE
     * and GESTURE_SEEKTO without clashing, because each code is only sent to its own handler.
     */
    private static final int CLEAR_SUBTITLE = 1;
    private static final int SHOW_SUBTITLE = 0;
    private static final int SHOW_SUBTITLE_TIME_DELAY = 1000;
    /**
     * Message codes for mLanguageHandler, which applies a language one second after the last
     * request.
     */
    private static final int SET_AUDIO_LANGUAGE = 0;
    private static final int SET_SUBTITLE_LANGUAGE = 1;
    /**
     * Layout modes for setPlayerOutputPosition. mScaleMode is assigned only at its declaration, so
     * every relayout asks for fit-to-screen unless no video size is known yet.
     */
    private static final int SCALE_FIT_TO_SCREEN = 0;
    private static final int SCALE_ORIGINAL = 1;
    private static final int SCALE_STRETCH_TO_SCREEN = 2;
    /**
     * Static, so it is shared by every NSPlayer instance and bound to the looper of the thread
     * that loads the class. release() removes all of its pending callbacks, including runnables
     * posted by other instances.
     */
    public static final Handler mHandler = new Handler();
    private static final int GESTURE_SEEKTO = 0;
    /**
     * Caller-supplied duration in milliseconds; getDuration prefers it over the engine's value
     * whenever it is positive.
     */
    private int duration;

    /**
     * Start offset passed to mediaPlayer.start once preparation finishes; playVideo itself does
     * not seek.
     */
    private int startTime;

    private NexVideoRenderer mVideoRendererView;

    private OnMediaPlayerListener mOnMediaPlayerListener;

    private SubtitleUIController subtitleUIController;

    private LanlaZaPlayerUIController playerController;

    private STBPlayerUIController stbPlayerUIController;

    private InteractiveLiveUIController interactiveLiveUIController;

    private TimeShiftPlayerUIController timeShiftPlayerUIController;

    private View mFragmentView;

    /**
     * Playback position at the start of a seek gesture, -1 when no gesture is active.
     */
    private int dragCurrentPosition = -1;

    private String storeFrontType;

    private boolean isSoftWare = false;

    private boolean isDRMOn = false;

    private boolean isMPSOn = false;

    private boolean isOffline = false;

    private boolean isLive = false;

    private String userToken;

    private String storePath;

    private String path;

    private String vmx_env;

    private String subtitlePath;

    /**
     * Created in playVideo or getUniqueID and set to null in release. isInPlaybackState treats
     * null as not playing, so most controls become no-ops without an engine.
     */
    private LanlaZaVideoPlayerWrapper mediaPlayer;

    private Context mContext;

    private PlayerGesture mPlayerGesture;

    /**
     * Built by setWakeMode; null until playVideo first runs, so stayAwake does nothing before
     * then.
     */
    private PowerManager.WakeLock mWakeLock = null;

    /**
     * These three flags start false and are set only in onPrepared, all to true at once.
     */
    private boolean mCanPause;
    private boolean mCanSeekBack;
    private boolean mCanSeekForward;

    /**
     * Filled from the renderer's onVideoSizeChanged. While both stay 0, setPlayerOutputPosition
     * switches to stretch mode so it never divides by a zero video size.
     */
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;

    /**
     * Audio and subtitle language preferences are handed to the engine only when playVideo creates
     * it; later changes go through setAudioLanguage or setSubtitleLanguage instead.
     */
    private String mAduioLanguage;

    private String mSubtitleLanguage;

    private int mScaleMode = SCALE_FIT_TO_SCREEN;

    /**
     * Runs when asynchronous preparation ends. It lays out the output, marks the player PREPARED
     * so isInPlaybackState becomes true, applies subtitle-off choices, starts playback at
     * startTime, and only then notifies the listener and hands this player to the UI controllers.
     */
    LanlaZaVideoPlayerWrapper.OnPreparedListener mPreparedListener = new LanlaZaVideoPlayerWrapper.OnPreparedListener() {
        @Override
        public void onPrepared(LanlaZaVideoPlayerWrapper mp) {
            System.err.println("onPrepared");
            setPlayerOutputPosition(mScaleMode);
            videostate = VideoState.PREPARED;
            mCanPause = mCanSeekBack = mCanSeekForward = true;
            System.err.println("onPrepared startTime" + startTime);

            // Runs only when the chosen subtitle language is "off" and no external subtitle is set
            // (empty, null or "off"); setSubtitleLanguage then posts a one-second delayed track
            // change.
            if (mSubtitleLanguage != null && mSubtitleLanguage.equals("off") && (TextUtils.isEmpty(subtitlePath) || subtitlePath != null && subtitlePath.equals("off"))) {
                setSubtitleLanguage(mSubtitleLanguage);
            }

            // An external path of "off" disables the text track through switchSubtitle, which also
            // hides the subtitle view.
            if (subtitlePath != null && subtitlePath.equals("off")) {
                switchSubtitle(subtitlePath);
            }

            if (mediaPlayer != null) {
                mediaPlayer.start(startTime);
            }

            if (mOnMediaPlayerListener != null) {
                mOnMediaPlayerListener.onPrepared(NSPlayer.this);
            }

            // Only one main controller is wired: the LanlaZa controller wins over the STB one, the
            // same order used in every hide and update branch of this class.
            if (playerController != null) {
                playerController.setMediaPlayerControl(NSPlayer.this);
            } else if (stbPlayerUIController != null) {
                stbPlayerUIController.setMediaPlayerControl(NSPlayer.this);
            }

            if (timeShiftPlayerUIController != null) {
                timeShiftPlayerUIController.setMediaPlayerControl(NSPlayer.this);
            }

        }
    };

    /**
     * Marks the end of playback: hides controls, clears captions on mHandler's thread, notifies
     * the listener, and lets the screen sleep by dropping the wake lock.
     */
    LanlaZaVideoPlayerWrapper.OnCompletionListener mCompletionListener = new LanlaZaVideoPlayerWrapper.OnCompletionListener() {

        @Override
        public void onCompletion(LanlaZaVideoPlayerWrapper mp) {
            videostate = VideoState.PLAYBACK_COMPLETED;
            if (playerController != null) {
                playerController.hide();
            } else if (stbPlayerUIController != null) {
                stbPlayerUIController.hide();
            }
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    clearCaptionString();
                }

            });
            if (mOnMediaPlayerListener != null) {
                mOnMediaPlayerListener.onCompletion(NSPlayer.this);
            }
            stayAwake(false);

        }
    };

    /**
     * Engine failure handlers. onError and onDRMError move the state to ERROR, which makes
     * isInPlaybackState false so pause, resume and seek stop reaching the engine.
     */
    LanlaZaVideoPlayerWrapper.OnErrorListener mErrorListener = new LanlaZaVideoPlayerWrapper.OnErrorListener() {

        @Override
        public boolean onError(LanlaZaVideoPlayerWrapper mp, int arg1, int arg2, int errorCode) {
            Log.i(LOGTAG, "onErrorarg1:" + arg1 + " arg2:" + arg2 + " errorCode:" + errorCode);

            videostate = VideoState.ERROR;

            if (playerController != null) {
                playerController.hide();
            } else if (stbPlayerUIController != null) {
                stbPlayerUIController.hide();
            }
            stayAwake(false);
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    clearCaptionString();
                }

            });

            // Returning true tells the wrapper the error was consumed by a listener; with no
            // listener the player still enters ERROR and hides its controls, but reports false.
            if (mOnMediaPlayerListener != null) {
                mOnMediaPlayerListener.onError(NSPlayer.this, arg1, arg2, errorCode);
                return true;
            }
            return false;
        }

        // Coded errors are only forwarded; neither the state nor the UI is changed here.
        @Override
        public boolean onCodedError(LanlaZaVideoPlayerWrapper mp, int arg1, int arg2) {
            if (mOnMediaPlayerListener != null) {
                mOnMediaPlayerListener.onCodedError(NSPlayer.this, arg1, arg2);
                return true;
            }

            return false;
        }

        @Override
        public boolean onDRMError(LanlaZaVideoPlayerWrapper mp, int arg1, int arg2) {

            // Unlike onError, a DRM error leaves the current caption text in place.
            videostate = VideoState.ERROR;

            if (playerController != null) {
                playerController.hide();
            } else if (stbPlayerUIController != null) {
                stbPlayerUIController.hide();
            }

            stayAwake(false);
            if (mOnMediaPlayerListener != null) {
                mOnMediaPlayerListener.onDRMError(NSPlayer.this, arg1, arg2);
                return true;
            }

            return false;
        }

    };

    /**
     * Finishes a seek started by seekTo or a gesture. resume() works here because SEEKING counts
     * as a playback state, so the state returns to PLAYING even when playback was paused before
     * the seek.
     */
    LanlaZaVideoPlayerWrapper.OnSeekCompleteListener mSeekCompleteListener = new LanlaZaVideoPlayerWrapper.OnSeekCompleteListener() {

        @Override
        public void onSeekError(LanlaZaVideoPlayerWrapper mp) {
            if (mOnMediaPlayerListener != null) {
                mOnMediaPlayerListener.onSeekError(NSPlayer.this);
            }
        }

        @Override
        public void onSeekComplete(LanlaZaVideoPlayerWrapper mp) {
            resume();
            // Reset to -1 so the next onVideoSpeedStart captures a fresh position instead of
            // reusing the old drag base.
            dragCurrentPosition = -1;
            // While the STB controller holds its seek lock, its drag flags are left alone for it
            // to clear.
            if (stbPlayerUIController != null && !stbPlayerUIController.mSeekLock) {
                stbPlayerUIController.mDragging = false;
                stbPlayerUIController.mSeekTime = 0;
            }
            if (playerController != null) {
                playerController.updatePausePlay();
            } else if (stbPlayerUIController != null) {
                stbPlayerUIController.updatePausePlay();
            }

            if (mSubtitleHandler != null) {
                // The new message is obtained before the pending CLEAR_SUBTITLE messages are
                // removed, but it is not queued yet, so removeMessages drops only older ones and
                // exactly one clear runs.
                Message message = mSubtitleHandler.obtainMessage(CLEAR_SUBTITLE);
                mSubtitleHandler.removeMessages(CLEAR_SUBTITLE);
                mSubtitleHandler.sendMessage(message);
            }

            if (mOnMediaPlayerListener != null) {
                mOnMediaPlayerListener.onSeekComplete(NSPlayer.this);
            }

            // Only live streams with a time-shift controller get the extra seek-complete
            // notification.
            if (isLive && timeShiftPlayerUIController != null) {
                timeShiftPlayerUIController.seekComplete();
            }

        }
    };

    LanlaZaVideoPlayerWrapper.OnSubtitleUpdateListener mSubtitleUpdateListener = new LanlaZaVideoPlayerWrapper.OnSubtitleUpdateListener() {

        @Override
        public void onSubtitleUpdated(LanlaZaVideoPlayerWrapper mp, int language, NexClosedCaption subtitles) {
            if (subtitleUIController != null) {
                subtitleUIController.setData(subtitles);

            }
        }

        @Override
        public void onSubtitleClear(LanlaZaVideoPlayerWrapper mp) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    clearCaptionString();
                }

            });
        }

        // Caption layout depends on the caption type, so a change of type triggers a relayout; the
        // old type is read before setTextType so the comparison sees both values.
        @Override
        public void onSubtitleType(int type) {
            if (subtitleUIController != null) {
                int orignalType = subtitleUIController.getCaptionRenderer().getCaptionType();
                subtitleUIController.setTextType(type);
                if (orignalType != type) {
                    setPlayerOutputPosition(mScaleMode);
                }
            }
        }

    };

    /**
     * Buffering is reported through the listener's seek callbacks; the stop callback passes null
     * rather than this player.
     */
    LanlaZaVideoPlayerWrapper.OnVideoBufferingListener mVideoBufferingListener = new LanlaZaVideoPlayerWrapper.OnVideoBufferingListener() {

        @Override
        public void onVideoBufferingStarted(LanlaZaVideoPlayerWrapper mp) {
            if (mOnMediaPlayerListener != null) {
                mOnMediaPlayerListener.onSeekStart(NSPlayer.this);
            }
        }

        @Override
        public void onVideoBufferingStopped(LanlaZaVideoPlayerWrapper mp) {
            if (mOnMediaPlayerListener != null) {
                mOnMediaPlayerListener.onSeekComplete(null);
            }

        }
    };

    LanlaZaVideoPlayerWrapper.OnPreViewListener mPreViewListener = new LanlaZaVideoPlayerWrapper.OnPreViewListener() {

        @Override
        public void onPreViewStarted(LanlaZaVideoPlayerWrapper mp, long remaindTime) {
            if (mOnMediaPlayerListener != null) {
                mOnMediaPlayerListener.onPreViewStarted(NSPlayer.this, remaindTime);
            }
        }

        // The end of a preview is handled like completion: state PLAYBACK_COMPLETED, controls
        // hidden, captions cleared and the wake lock released.
        @Override
        public void onPreViewStopped(LanlaZaVideoPlayerWrapper mp, long elapsedTime) {

            videostate = VideoState.PLAYBACK_COMPLETED;
            if (playerController != null) {
                playerController.hide();
            } else if (stbPlayerUIController != null) {
                stbPlayerUIController.hide();
            }
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    clearCaptionString();
                }

            });
            if (mOnMediaPlayerListener != null) {
                mOnMediaPlayerListener.onPreViewStopped(NSPlayer.this, elapsedTime);
            }
            stayAwake(false);

        }

    };

    LanlaZaVideoPlayerWrapper.OnPlayPauseListener mPlayPauseListener = new LanlaZaVideoPlayerWrapper.OnPlayPauseListener() {

        // Every play/pause event from the engine sets PLAYING and refreshes the pause/play buttons
        // of the main and time-shift controllers.
        @Override
        public void onPlayPause(LanlaZaVideoPlayerWrapper mp) {
            videostate = VideoState.PLAYING;
            if (playerController != null) {
                playerController.updatePausePlay();
            } else if (stbPlayerUIController != null) {
                stbPlayerUIController.updatePausePlay();
            }

            if (timeShiftPlayerUIController != null) {
                timeShiftPlayerUIController.updatePausePlay();
            }
        }

        @Override
        public void onResume() {
            if (mOnMediaPlayerListener != null) {
                mOnMediaPlayerListener.onVideoResume();
            }
        }

    };

    /**
     * Ties the wake lock to the renderer surface: it is acquired when the surface appears and
     * released when it is destroyed.
     */
    SurfaceHolder.Callback callback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.i(LOGTAG, "surfaceCreated");
            stayAwake(true);
            if (mOnMediaPlayerListener != null) {
                mOnMediaPlayerListener.onSurfaceCreated();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Log.i(LOGTAG, "surfaceChanged");
            if (mediaPlayer != null) {
                mediaPlayer.onSurfaceChanged();
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.i(LOGTAG, "surfaceDestroyed");
            // Playback is paused before the engine is told its surface is gone, so it does not
            // keep decoding without a target.
            pause();
            if (mediaPlayer != null) {
                mediaPlayer.onSurfaceDestroyed();
            }
            stayAwake(false);
        }
    };

    /**
     * SHOW_SUBTITLE clears and reshows the subtitle view only when an external subtitle path is
     * active; CLEAR_SUBTITLE clears text whatever the path is.
     */
    private Handler mSubtitleHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_SUBTITLE:
                    if (subtitleUIController == null || subtitlePath == null || subtitlePath.equals("off")) {
                        break;
                    }
                    subtitleUIController.clearCaptionString();
                    subtitleUIController.show();

                    break;

                case CLEAR_SUBTITLE:
                    if (subtitleUIController != null) {
                        subtitleUIController.clearCaptionString();
                    }
                    break;
            }
        }
    };

    /**
     * Applies a language requested by setAudioLanguage or setSubtitleLanguage to whatever engine
     * exists when the delayed message arrives; with no engine the request is dropped.
     */
    private Handler mLanguageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SET_AUDIO_LANGUAGE:
                    String audio_lang = (String) msg.obj;
                    if (mediaPlayer != null) {
                        mediaPlayer.setAudioStream(audio_lang);
                    }

                    break;

                case SET_SUBTITLE_LANGUAGE:
                    String subtitle_lang = (String) msg.obj;
                    if (mediaPlayer != null) {
                        mediaPlayer.setTextStream(subtitle_lang);
                    }

                    break;
            }
        }
    };

    /**
     * Performs the debounced seek queued by onVideoSpeedStop; msg.obj carries the target position
     * in milliseconds as an Integer.
     */
    private Handler mGestureHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GESTURE_SEEKTO:
                    int seekto = (Integer) msg.obj;
                    seekTo(seekto);
                    break;
            }
        }
    };


    /**
     * Only records the context and sets the state to IDLE; no engine exists until playVideo or
     * getUniqueID creates one.
     */
    public NSPlayer(Context mContext) {
        super();
        this.mContext = mContext;
        initVideo();
    }

    @Override
    public AdaptivePlayer getPlayer() {
        return this;
    }

    public void initVideo() {
        videostate = VideoState.IDLE;
    }

    /**
     * Controllers of any other type, and null, are ignored. Calling this once with each supported
     * type sets both fields, and the LanlaZa controller then takes precedence everywhere.
     */
    @Override
    public void setPlayerController(ViewController controller) {
        if (controller != null && controller instanceof LanlaZaPlayerUIController) {
            playerController = (LanlaZaPlayerUIController) controller;
        } else if (controller != null && controller instanceof STBPlayerUIController) {
            stbPlayerUIController = (STBPlayerUIController) controller;
        }
    }

    public void setSubtitleController(SubtitleUIController controller) {
        subtitleUIController = controller;
    }

    public void setInteractiveLiveController(InteractiveLiveUIController controller) {
        interactiveLiveUIController = controller;
    }

    /**
     * Builds a fresh engine from the stored settings and starts preparing it. Setters such as
     * setVideoPath, toggleDRM or setSubtitle must be called before this, because their values are
     * read only here.
     */
    @Override
    public void playVideo() {
        try {
            // release() always sets mediaPlayer to null, so the null check below always creates a
            // new engine; it also drops queued language, gesture and subtitle messages from the
            // previous session.
            release();

            setWakeMode(mContext, PowerManager.SCREEN_BRIGHT_WAKE_LOCK);
            stayAwake(true);
            if (mediaPlayer == null) {
                mediaPlayer = new LanlaZaVideoPlayerWrapper(mContext);
                // Language preferences must reach the wrapper before init.
                mediaPlayer.setVideoAudioText(mAduioLanguage, mSubtitleLanguage);

                mediaPlayer.init();
            }

            mediaPlayer.setOnPreparedListener(mPreparedListener);
            mediaPlayer.setOnCompletionListener(mCompletionListener);
            mediaPlayer.setOnErrorListener(mErrorListener);
            mediaPlayer.setOnSeekCompleteListener(mSeekCompleteListener);
            mediaPlayer.setOnSubtitleUpdateListener(mSubtitleUpdateListener);
            mediaPlayer.setOnVideoBufferingListener(mVideoBufferingListener);
            mediaPlayer.setOnPreViewListener(mPreViewListener);
            mediaPlayer.setOnPlayPauseListener(mPlayPauseListener);
            mediaPlayer.setStoreFrontType(StoreFront.getStoreFront(storeFrontType));
            mediaPlayer.setUserToken(userToken);
            mediaPlayer.setView(mVideoRendererView);
            mediaPlayer.toggleVMXEnv(vmx_env);
            mediaPlayer.toggleDRM(isDRMOn);
            mediaPlayer.toggleMps(isMPSOn);
            mediaPlayer.setOffline(isOffline);
            mediaPlayer.setStorePath(storePath);
            Log.i(LOGTAG, "subtitlePath" + subtitlePath);
            // The subtitle path goes to the engine only when it is non-null, non-empty and not
            // "off"; otherwise the source opens without an external subtitle.
            if (subtitlePath != null && !subtitlePath.equals("") && !subtitlePath.equals("off")) {

                mediaPlayer.setDataSource(path, subtitlePath);
            } else {

                mediaPlayer.setDataSource(path, null);

            }

            // for conviva
            ConvivaManager convivaManager = ConvivaManager.getInstance(mContext);
            // Both monitoring managers are skipped while their in-stream ad flag is set. Otherwise
            // an existing session is pointed at the new engine, and a new session is created only
            // when none exists.
            if (!convivaManager.getPlayingInstreamAdStatus()) {
                if (convivaManager.isCreated()) {
                    convivaManager.resumeMoitor(mediaPlayer.getPlayer());
                } else {
                    convivaManager.enableVideoBitrateOnly(true);
                    convivaManager.createSession(mediaPlayer.getPlayer());
                }
            }

            // for youbora
            YouboraManager youboraManager = YouboraManager.getInstance(mContext);
            if (!youboraManager.getPlayingInstreamAdStatus()) {
                if (youboraManager.getVideoState() == YouboraManager.VideoState.IDLE) {
                    youboraManager.startMonitor(mediaPlayer.getPlayer());
                } else {
                    youboraManager.updatePlayer(mediaPlayer.getPlayer());
                }
            }

            // PREPARING keeps isInPlaybackState false until onPrepared sets PREPARED, so controls
            // called during preparation do nothing.
            mediaPlayer.prepareAsync();
            System.err.println("prepareAsync");
            videostate = VideoState.PREPARING;

        } catch (Exception e) {
            e.printStackTrace();
            mErrorListener.onError(mediaPlayer, MediaPlayerError.ERROR_OPEN_SRC_FAIL, 0, MediaPlayerError.ERROR_OPEN_SRC_FAIL);
        }

    }

    @Override
    public void setOnMediaPlayerListener(OnMediaPlayerListener l) {
        mOnMediaPlayerListener = l;
    }

    /**
     * Works from any playback state, including PAUSED, PREPARED, SEEKING and PLAYBACK_COMPLETED,
     * and always records PLAYING afterwards.
     */
    @Override
    public void resume() {
        Log.i(LOGTAG, "resume");
        if (isInPlaybackState()) {
            mediaPlayer.resume();
            videostate = VideoState.PLAYING;
        }
    }

    @Override
    public void pause() {
        Log.i(LOGTAG, "pause");
        // When the renderer draws with OpenGL but is not yet initialized, the pause is skipped and
        // the state stays unchanged.
        if (isInPlaybackState()) {
            if (mVideoRendererView != null) {
                if (mVideoRendererView.isUsingOpenGL() && !mVideoRendererView.isInitialized()) {
                    return;
                }
            }
            mediaPlayer.pause();
            videostate = VideoState.PAUSED;
        }
    }

    /**
     * stop and reset keep the engine object but set IDLE, so isInPlaybackState stays false until
     * playVideo builds a new one.
     */
    @Override
    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            videostate = VideoState.IDLE;
        }
    }

    @Override
    public void reset() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            videostate = VideoState.IDLE;
        }
    }

    /**
     * Safe to call repeatedly. It clears every handler first so no delayed seek or language change
     * reaches an engine being released, then releases the engine, captions and wake lock; captions
     * and the wake lock are cleared even when no engine exists.
     */
    @Override
    public void release() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);

        }
        if (mLanguageHandler != null) {
            mLanguageHandler.removeCallbacksAndMessages(null);
        }
        if (mSubtitleHandler != null) {
            mSubtitleHandler.removeCallbacksAndMessages(null);
        }

        if (mGestureHandler != null) {
            mGestureHandler.removeCallbacksAndMessages(null);
        }
        if (mediaPlayer != null) {

            System.err.println("release");
            mediaPlayer.release();
            mediaPlayer = null;

            videostate = VideoState.IDLE;
        }
        clearCaptionString();
        stayAwake(false);

    }

    /**
     * Ignored outside playback and after completion. The listener hears onSeekStart before the
     * state becomes SEEKING, and onSeekComplete later resumes playback.
     */
    @Override
    public void seekTo(int pos) {
        if (isInPlaybackState() && videostate != VideoState.PLAYBACK_COMPLETED) {
            if (mOnMediaPlayerListener != null) {
                mOnMediaPlayerListener.onSeekStart(NSPlayer.this);
            }
            videostate = VideoState.SEEKING;
            mediaPlayer.seekTo(pos);
        }
    }

    @Override
    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Returns 0 outside playback. Example: after setDuration(3600000) it returns 3600000; with
     * duration left at 0 it returns the engine's duration cast to int.
     */
    @Override
    public int getDuration() {

        if (isInPlaybackState()) {
            if (duration > 0) {
                return duration;
            } else {
                return (int) mediaPlayer.getDuration();
            }
        }
        return 0;
    }

    /**
     * The engine's long position is cast to int, and 0 is returned outside playback, including
     * while preparing.
     */
    @Override
    public int getPosition() {
        if (isInPlaybackState()) {
            return (int) mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    /**
     * Creates and initializes an engine without listeners when none exists, so the ID can be read
     * before playback; a later playVideo releases that engine and builds a new one.
     */
    @Override
    public String getUniqueID() {
        if (mediaPlayer != null) {
            return mediaPlayer.getUniqueID();
        } else {
            if (mContext != null) {
                mediaPlayer = new LanlaZaVideoPlayerWrapper(mContext);

                mediaPlayer.init();
                return mediaPlayer.getUniqueID();
            }
        }
        return null;
    }

    /**
     * Only the first view is adopted and wired with callbacks; later calls keep that renderer, but
     * still rebind it to the current engine and notify the listener.
     */
    @Override
    public void setSurface(View view) {
        Log.i(LOGTAG, "setSurface");
        if (mVideoRendererView == null) {
            mVideoRendererView = (NexVideoRenderer) view;
            mVideoRendererView.setPostSurfaceHolderCallback(callback);
            mVideoRendererView.setPostNexPlayerVideoRendererListener(this);
            mVideoRendererView.setPostGLRendererListener(new GLRenderer.IListener() {

                @Override
                public void onGLChangeSurfaceSize(int width, int height) {
                    Log.i(LOGTAG, "onGLChangeSurfaceSize");
                }
            });
            mVideoRendererView.setScreenPixelFormat(1);
            mVideoRendererView.setListener(new NexVideoRenderer.IListener() {


                // Stores the decoded video size and relayout, which also lets
                // setPlayerOutputPosition leave the forced stretch mode.
                @Override
                public void onVideoSizeChanged() {
                    Log.i(LOGTAG, "onVideoSizeChanged");
                    Point ptVideoSize = new Point();
                    mVideoRendererView.getVideoSize(ptVideoSize);
                    mVideoWidth = ptVideoSize.x;
                    mVideoHeight = ptVideoSize.y;
                    setPlayerOutputPosition(mScaleMode);
                }

                @Override
                public void onSizeChanged() {
                    Log.i(LOGTAG, "onSizeChanged");
                    setPlayerOutputPosition(mScaleMode);
                }

                @Override
                public void onFirstVideoRenderCreate() {
                    Log.i(LOGTAG, "onFirstVideoRenderCreate");
                    setPlayerOutputPosition(mScaleMode);
                }

                @Override
                public void onDisplayedRectChanged() {
                    Log.i(LOGTAG, "onDisplayedRectChanged");
                }

            });
        }
        if (mediaPlayer != null) {
            Log.i(LOGTAG, "setView 1111");
            mediaPlayer.setView(mVideoRendererView);
        }
        if (mOnMediaPlayerListener != null) {
            mOnMediaPlayerListener.onSurfaceCreated();
        }
    }

    /**
     * Seek gestures work in one of two modes. With a time-shift controller the gesture shows a
     * wall-clock time and the controller does the seek; otherwise the drag is measured from
     * dragCurrentPosition and a seek is sent through mGestureHandler.
     */
    @Override
    public void setPlayerGesture(PlayerGesture Gesture) {
        mPlayerGesture = Gesture;

        if (mPlayerGesture != null) {
            mPlayerGesture.setOnVideoSpeedListener(new PlayerGesture.OnVideoSpeedListener() {

                @Override
                public void onVideoSpeedStop(int videoSpeed) {
                    if (timeShiftPlayerUIController != null) {
                        timeShiftPlayerUIController.setSeekProgress(videoSpeed, true);
                    } else {
                        // A stop without a captured start position, such as a gesture begun during
                        // a seek, does nothing.
                        if (dragCurrentPosition < 0) {
                            return;
                        }

                        clearCaptionString();
                        int current = dragCurrentPosition;
                        if (current >= 0) {
                            // The target is the start position plus the gesture offset; only
                            // values below zero are clamped, and only for the queued seek.
                            // Example: start 60000 and offset -90000 give -30000, so the seek goes
                            // to 0.
                            current = current + videoSpeed;
                            mGestureHandler.removeMessages(GESTURE_SEEKTO);
                            Message msg = mGestureHandler.obtainMessage(GESTURE_SEEKTO);
                            msg.obj = current >= 0 ? current : 0;
                            // Each stop replaces any pending seek, so only the last gesture within
                            // one second is performed.
                            mGestureHandler.sendMessageDelayed(msg, 1000);
                            if (mPlayerGesture != null) {
                                mPlayerGesture.seekTo(current);
                            }
                        }
                    }

                }

                @Override
                public void onVideoSpeedStart() {
                    if (timeShiftPlayerUIController != null) {
                        if (mPlayerGesture != null) {
                            mPlayerGesture.seekFrom(timeShiftPlayerUIController.getOffset());
                            mPlayerGesture.gestureChanged();
                        }
                    } else {
                        // The start position is captured only once per gesture and not while a
                        // seek is in flight; onSeekComplete resets it to -1.
                        if (dragCurrentPosition == -1) {
                            if (isInPlaybackState() && videostate != VideoState.SEEKING) {
                                dragCurrentPosition = getCurrentPosition();
                                if (mPlayerGesture != null) {
                                    mPlayerGesture.seekFrom(dragCurrentPosition);
                                }
                            }
                        }
                    }

                }

                @Override
                public void onVideoSpeedChanged(int videoSpeed) {
                    if (timeShiftPlayerUIController != null) {
                        long currentdateTime = timeShiftPlayerUIController.getCurrentDateTime(videoSpeed);

                        long vodLiveStartTime = timeShiftPlayerUIController.getVodLiveStartTime();
                        // convert to Time Format: HH:MM:SS
                        String current;
                        // The previewed time is clamped so it never shows earlier than the
                        // programme's start time when that start is known (positive).
                        if (vodLiveStartTime > 0 && currentdateTime < vodLiveStartTime) {
                            current = Util.stringForHHMMSSProgramTime(vodLiveStartTime);
                        } else {
                            current = Util.stringForHHMMSSProgramTime(currentdateTime);
                        }
                        if (mPlayerGesture != null) {
                            mPlayerGesture.setVideoSpeedContent(current);
                            mPlayerGesture.gestureChanged();
                        }
                    } else {
                        if (dragCurrentPosition < 0) {
                            return;
                        }
                        // Preview text clamps the target into 0..duration. Example: start 60000,
                        // offset 50000 and duration 100000 give 110000, shown as the duration.
                        int current = dragCurrentPosition;
                        int duration = getDuration();
                        current = current + videoSpeed;
                        if (current < 0) {
                            current = 0;
                        } else if (current >= duration) {
                            current = duration;
                        }
                        String position = Util.stringForTime(current);
                        String total = Util.stringForTime(duration);
                        if (mPlayerGesture != null) {
                            mPlayerGesture.setVideoSpeedContent(position + " / " + total);
                        }
                    }

                }

            });
        }

    }

    @Override
    public View getSurface() {
        return mVideoRendererView;
    }

    @Override
    public void setVideoPath(String videoPath) {
        path = videoPath;
    }

    @Override
    public String getVideoPath() {
        return path;
    }

    @Override
    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    /**
     * Hides all overlays on rotation or resize, but only when an engine exists.
     */
    @Override
    public void onConfigurationChanged() {
        if (mediaPlayer != null) {
            if (subtitleUIController != null) {
                subtitleUIController.clearCaptionString();
            }
            if (timeShiftPlayerUIController != null) {
                timeShiftPlayerUIController.hide();
            }
            if (playerController != null) {
                playerController.hide();
            }
            if (stbPlayerUIController != null) {
                stbPlayerUIController.hide();
            }

        }

    }

    /**
     * The setters from here down to setStorePath only store values that playVideo passes to the
     * next engine; they do not affect one already running.
     */
    @Override
    public void setSoftWare(boolean value) {
        isSoftWare = value;

    }

    @Override
    public void toggleVMXEnv(String string) {
        vmx_env = string;
    }

    @Override
    public void toggleDRM(boolean value) {
        isDRMOn = value;
    }

    @Override
    public void toggleMPS(boolean value) {
        isMPSOn = value;
    }

    @Override
    public void setOffline(boolean value) {
        super.setOffline(value);
        isOffline = value;

    }

    @Override
    public void setLive(boolean value) {
        super.setLive(value);
        isLive = value;

    }

    @Override
    public void setStorePath(String storePath) {
        super.setStorePath(storePath);
        this.storePath = storePath;
    }

    /**
     * Applied to the running engine immediately, and also passed to the superclass.
     */
    @Override
    public void setVolume(float volume) {
        super.setVolume(volume);
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume);
        }

    }

    @Override
    public boolean isPlaying() {
        if (mediaPlayer != null) {
            return isInPlaybackState() && videostate == VideoState.PLAYING;
        }
        return false;
    }

    /**
     * True for any state other than ERROR, IDLE and PREPARING while an engine exists; PAUSED,
     * SEEKING and PLAYBACK_COMPLETED all count.
     */
    @Override
    public boolean isInPlaybackState() {
        return (mediaPlayer != null && videostate != VideoState.ERROR && videostate != VideoState.IDLE && videostate != VideoState.PREPARING);

    }

    @Override
    public void controlstart() {
        resume();
    }

    @Override
    public void controlpause() {
        pause();
    }


    @Override
    public int getCurrentPosition() {
        return getPosition();
    }

    @Override
    public boolean canPause() {
        return mCanPause;
    }

    @Override
    public boolean canSeekBackward() {
        return mCanSeekBack;
    }

    @Override
    public boolean canSeekForward() {
        return mCanSeekForward;
    }

    /**
     * -1 signals that no engine exists.
     */
    @Override
    public long getProgramTime() {
        if (mediaPlayer != null) {
            return mediaPlayer.getProgramTime();
        }
        return -1;
    }


    /**
     * Renderer lifecycle callbacks only log; layout is driven by the NexVideoRenderer listener set
     * in setSurface.
     */
    @Override
    public void onVideoRenderPrepared(NexPlayer nexPlayer) {
        Log.i(LOGTAG, "onVideoRenderPrepared");
    }

    @Override
    public void onVideoRenderCreate(NexPlayer nexPlayer, int arg1, int arg2, Object arg3) {
        Log.i(LOGTAG, "onVideoRenderCreate");

    }

    @Override
    public void onVideoRenderDelete(NexPlayer nexPlayer) {
        Log.i(LOGTAG, "onVideoRenderDelete");
    }

    @Override
    public void onVideoRenderCapture(NexPlayer nexPlayer, int arg1, int arg2, int arg3, Object arg4) {
        Log.i(LOGTAG, "onVideoRenderCapture");
    }

    @Override
    public void onVideoRenderRender(NexPlayer nexPlayer) {

    }

    /**
     * Forwards the host's pause to the engine and lets the screen sleep.
     */
    @Override
    public void onPause() {
        if (mediaPlayer != null) {
            mediaPlayer.onPause();
        }
        stayAwake(false);
    }

    /**
     * Replaces the wake lock with one of the given mode, keeping it held if the old one was held.
     * ON_AFTER_RELEASE keeps the screen on briefly after release, and the lock is not reference
     * counted, so one release undoes any number of acquires.
     */
    public void setWakeMode(Context context, int mode) {
        boolean washeld = false;
        if (mWakeLock != null) {
            if (mWakeLock.isHeld()) {
                washeld = true;
                mWakeLock.release();
            }
            mWakeLock = null;
        }

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(mode | PowerManager.ON_AFTER_RELEASE, NSPlayer.class.getName());
        mWakeLock.setReferenceCounted(false);
        if (washeld) {
            mWakeLock.acquire();
        }
    }

    /**
     * Acquires or releases only on a real change of held state, so repeated calls are harmless.
     */
    private void stayAwake(boolean awake) {
        if (mWakeLock != null) {
            if (awake && !mWakeLock.isHeld()) {
                Log.e(LOGTAG, "wake lock acquire media player");
                mWakeLock.acquire();
            } else if (!awake && mWakeLock.isHeld()) {
                Log.e(LOGTAG, "wake lock release media player");
                mWakeLock.release();
            }
        }
    }

    @Override
    public void setSubtitle(String path) {
        subtitlePath = path;
    }

    /**
     * Toggles the main controls, preferring the LanlaZa controller over the STB one.
     */
    private void toggleMediaControlsVisiblity() {
        if (playerController != null) {
            if (playerController.isShowing()) {
                playerController.hide();
            } else {
                playerController.show();
            }
        } else if (stbPlayerUIController != null) {
            if (stbPlayerUIController.isShowing()) {
                stbPlayerUIController.hide();
            } else {
                stbPlayerUIController.show();
            }
        }
    }

    /**
     * Without an engine nothing happens and subtitlePath is not updated either. A null or "off"
     * path disables the text track, cancels pending SHOW_SUBTITLE messages and hides the view; any
     * other path shows the view and loads that file.
     */
    @Override
    public void switchSubtitle(String path) {
        if (mediaPlayer != null) {
            Log.i(LOGTAG, "switchSubtitle" + path);
            subtitlePath = path;

            if (path == null || path.equals("off")) {
                // disable the text track
                mediaPlayer.setTextStream(-2);
                mSubtitleHandler.removeMessages(SHOW_SUBTITLE);
                if (subtitleUIController != null) {
                    subtitleUIController.hide();
                }

                return;
            }

            if (subtitleUIController != null) {
                subtitleUIController.show();
            }

            // select the externally added text track
            mediaPlayer.setTextStream(-1);
            mediaPlayer.switchSubtitle(subtitlePath);

        }

    }

    public void setPlayerOutputPosition(int scaleMode) {
        setPlayerOutputPosition(scaleMode, null);
    }

    /**
     * Computes the video's on-screen rectangle for the current view and video sizes, then pushes
     * it to the caption renderer, overlays, ad manager and renderer. The renderer view must
     * already be set through setSurface, because its size is read without a null check.
     */
    public void setPlayerOutputPosition(int scaleMode, int[] outSize) {

        int left = 0;
        int top = 0;
        int width = 0;
        int height = 0;
        float scale = 1.0f;
        // left edge of the caption rendering area
        int renderLeft = 0;
        int outputWidth = 0;

        final int windowWidth = mVideoRendererView.getWidth();
        final int windowHeight = mVideoRendererView.getHeight();

        // Fragment width, when positive, is used to center the caption area and pivot the
        // overlays; the video itself is centered in the renderer view.
        if (mFragmentView != null) {
            outputWidth = mFragmentView.getWidth();
        } else {
            outputWidth = 0;
        }

        // With no known video size the mode becomes stretch, and scale stays 1.0 because the
        // division is guarded.
        if (mVideoWidth == 0 && mVideoHeight == 0) {
            scaleMode = SCALE_STRETCH_TO_SCREEN;
        }
        switch (scaleMode) {
            case SCALE_STRETCH_TO_SCREEN:
                if (mVideoWidth != 0 && mVideoHeight != 0) {
                    scale = Math.min((float) windowWidth / (float) mVideoWidth, (float) windowHeight / (float) mVideoHeight);
                }
                width = windowWidth;
                height = windowHeight;

                left = 0;
                top = 0;
                break;
            // Keeps the aspect ratio. Example: window 1920x1200 and video 1920x1080 give scale
            // min(1.0, 1.11) = 1.0, size 1920x1080, left 0, top 60; with a 2000-wide fragment,
            // renderLeft is (2000 - 1920) / 2 = 40.
            case SCALE_FIT_TO_SCREEN:
                scale = Math.min((float) windowWidth / (float) mVideoWidth, (float) windowHeight / (float) mVideoHeight);
                width = (int) (mVideoWidth * scale);
                height = (int) (mVideoHeight * scale);
                left = (windowWidth - width) / 2;

                top = (windowHeight - height) / 2;
                renderLeft = ((outputWidth > 0 ? outputWidth : windowWidth) - width) / 2;
                break;
            // Original size is centered in the window; this case continues into default, which
            // only breaks, so renderLeft stays 0.
            case SCALE_ORIGINAL:
                width = mVideoWidth;
                height = mVideoHeight;
                left = (windowWidth - mVideoWidth) / 2;
                top = (windowHeight - mVideoHeight) / 2;
            default:
                break;
        }

        // UI updates are posted to mHandler with copies of the computed values, since this method
        // runs from engine and renderer callbacks.
        if (subtitleUIController != null && subtitleUIController.getContainerView() != null) {
            final float finalWindowWidth = outputWidth;
            final int finalTop = top;
            final int finalLeft = left;
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    subtitleUIController.getContainerView().setPivotX(finalWindowWidth / 2.0f);
                    subtitleUIController.getContainerView().setPivotY(0.0f);
                    subtitleUIController.setVideoSizeInformation(mVideoWidth, mVideoHeight, windowWidth, windowHeight, finalLeft, finalTop, isLive);
                }
            });

        }

        if (timeShiftPlayerUIController != null && timeShiftPlayerUIController.getContainerView() != null && mVideoRendererView != null) {
            final float finalWindowWidth = outputWidth;
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    timeShiftPlayerUIController.getContainerView().setPivotX(finalWindowWidth / 2.0f);
                    timeShiftPlayerUIController.getContainerView().setPivotY(0.0f);
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(mVideoRendererView.getWidth(), mVideoRendererView.getHeight(), Gravity.CENTER_HORIZONTAL | Gravity.TOP);

                    timeShiftPlayerUIController.getContainerView().setLayoutParams(lp);
                    timeShiftPlayerUIController.getContainerView().requestLayout();
                }
            });

        }

        Log.i(LOGTAG, "width " + width);
        Log.i(LOGTAG, "height " + height);
        Log.i(LOGTAG, "screenWidth " + windowWidth);
        Log.i(LOGTAG, "screenHeight " + windowHeight);
        Log.i(LOGTAG, "left " + left);
        Log.i(LOGTAG, "top " + top);

        // Caption bottom padding is 5% of the video height; for a 1080-high output it is 54
        // pixels.
        int bottomPadding = height / 20;

        // Ratio of the view height to the shorter display side, e.g. 1080 / 1080 = 1.0 in full
        // screen.
        float metricsResult = 1;
        if (mContext != null) {
            int minResolution = Math.min(mContext.getResources().getDisplayMetrics().heightPixels, mContext.getResources().getDisplayMetrics().widthPixels);
            metricsResult = windowHeight / (float) minResolution;
        }

        // The pixel text size uses integer division first. Example with height 1080: tablets get
        // 1080/18 = 60 and phones 1080/15 = 72; when the engine version check passes, tablets get
        // 1080/66 = 16 and phones 1080/44 = 24, each divided by metricsResult, while STB devices
        // get 1080/55 = 19.
        float mTextSize = 0.0f;
        if (mContext != null && Util.isTabletDevice(mContext)) {
            mTextSize = height / 18;

            if (getBasePlayer() != null) {
                NexPlayer player = (NexPlayer) getBasePlayer();
                if (player != null) {
                    int mMajorVersion = player.getVersion(0);
                    int mMinorVersion = player.getVersion(1);
                    // Both the major part must be at least 6 and the minor part at least 55 for
                    // the newer sizing to apply.
                    if (mMajorVersion >= 6 && mMinorVersion >= 55) {
                        mTextSize = height / 66 / metricsResult;
                        if (VideoPlayerFactory.getDeviceType() == VideoPlayerFactory.DeviceType.STB) {
                            mTextSize = height / 55 / metricsResult;
                        }
                    }

                }
            }

        } else {
            mTextSize = height / 15;
            if (getBasePlayer() != null) {
                NexPlayer player = (NexPlayer) getBasePlayer();
                if (player != null) {
                    int mMajorVersion = player.getVersion(0);
                    int mMinorVersion = player.getVersion(1);
                    if (mMajorVersion >= 6 && mMinorVersion >= 55) {
                        mTextSize = height / 44 / metricsResult;

                        if (VideoPlayerFactory.getDeviceType() == VideoPlayerFactory.DeviceType.STB) {
                            mTextSize = height / 55 / metricsResult;
                        }
                    }

                }
            }

        }

        if (subtitleUIController != null && subtitleUIController.getCaptionRenderer() != null) {
            NexCaptionSetting mSetting = subtitleUIController.getCaptionRenderer().getUserCaptionSettings();

            mSetting.mEdgeStyle = NexCaptionSetting.EdgeStyle.UNIFORM;
            mSetting.mEdgeWidth = 3.0f;

            mSetting.mEdgeColor = Color.BLACK;
            boolean isTeletext = false;
            if (subtitleUIController.getCaptionRenderer().getCaptionType() == 1342177281) {
                isTeletext = true;

            }
            if (isTeletext) {
                mSetting.mPaddingBottom = bottomPadding;
            } else {
                mSetting.mPaddingBottom = bottomPadding;
            }
            mSetting.mRelativeWindowRect.widthPercent = 100;
            mSetting.mRelativeWindowRect.heightPercent = 100;

            // When the version check passes, only the font scale is set and mFontSize is left as
            // it was; in every other case the computed pixel size is used.
            if (getBasePlayer() != null) {
                NexPlayer player = (NexPlayer) getBasePlayer();
                if (player != null) {
                    int mMajorVersion = player.getVersion(0);
                    int mMinorVersion = player.getVersion(1);
                    if (mMajorVersion >= 6 && mMinorVersion >= 55) {
                        mSetting.mFontScale = 1.2f;
                        if (VideoPlayerFactory.getDeviceType() == VideoPlayerFactory.DeviceType.STB) {
                            mSetting.mFontScale = 1.0f;
                        }
                    } else {
                        mSetting.mFontSize = mTextSize;
                    }

                } else {
                    mSetting.mFontSize = mTextSize;
                }
            } else {
                mSetting.mFontSize = mTextSize;
            }

            // The edited settings are written back before the rendering area is set, and the
            // redraw is posted so it runs on mHandler's thread.
            subtitleUIController.getCaptionRenderer().setUserCaptionSettings(mSetting);

            // The caption area uses renderLeft, centered against the fragment width, rather than
            // the video's left offset.
            subtitleUIController.getCaptionRenderer().setRenderingArea(new Rect(renderLeft, top, renderLeft + width, top + height), scale);
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    subtitleUIController.getCaptionRenderer().invalidate();
                }
            });

        }
        if (interactiveLiveUIController != null) {
            interactiveLiveUIController.setOutputPos(left, top, width, height);
        }

        // The ad manager is always updated, even before an engine exists; the renderer is
        // repositioned only when one does.
        TVBAdManager.getInstance(mContext).setOutputPos(left, top, width, height);
        if (mVideoRendererView != null && mediaPlayer != null) {
            mVideoRendererView.setOutputPos(left, top, width, height);
        }

        if (mOnMediaPlayerListener != null) {
            mOnMediaPlayerListener.onSizeChanged();
        }
    }

    private void clearCaptionString() {
        if (subtitleUIController != null) {
            subtitleUIController.clearCaptionString();
        }
    }

    /**
     * The token is always stored for the next playVideo, and also pushed to the running engine
     * when there is one.
     */
    @Override
    public void setUserToken(String usertoken) {
        if (mediaPlayer != null) {
            userToken = usertoken;
            mediaPlayer.setUserToken(userToken);
        } else {
            userToken = usertoken;
        }
    }

    /**
     * Stored only; the engine receives these when playVideo creates it.
     */
    @Override
    public void setVideoAudioText(String aduioLanguage, String subtitleLanguage) {
        mAduioLanguage = aduioLanguage;
        mSubtitleLanguage = subtitleLanguage;
    }

    /**
     * The language getters return null when no engine exists.
     */
    @Override
    public String getCurrentAudioLanguage() {
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentAudioLanguage();
        }
        return null;
    }

    @Override
    public String getCurrentSubtitleLanguage() {
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentSubtitleLanguage();
        }
        return null;
    }

    @Override
    public List<String> getAudioLanguage() {
        if (mediaPlayer != null) {
            return mediaPlayer.getAudioLanguage();
        }
        return null;
    }

    @Override
    public List<String> getSubtitleLanguage() {
        if (mediaPlayer != null) {
            return mediaPlayer.getSubtitleLanguage();
        }
        return null;
    }

    /**
     * Records the choice on the engine at once (skipped for null or empty), then applies the
     * stream one second later. A new call within that second replaces the pending one, so only the
     * last choice is applied.
     */
    @Override
    public void setAudioLanguage(String string) {
        if (mediaPlayer != null) {
            if (!TextUtils.isEmpty(string)) {
                mediaPlayer.setCurrentAudioLanguage(string);
            }
        }
        if (mLanguageHandler == null) {
            return;
        }
        mLanguageHandler.removeMessages(SET_AUDIO_LANGUAGE);
        Message message = mLanguageHandler.obtainMessage(SET_AUDIO_LANGUAGE);
        message.obj = string;
        mLanguageHandler.sendMessageDelayed(message, 1000);

    }

    /**
     * Same two-step, debounced flow as setAudioLanguage, but for the text track.
     */
    @Override
    public void setSubtitleLanguage(String string) {
        if (mediaPlayer != null) {
            if (!TextUtils.isEmpty(string)) {
                mediaPlayer.setCurrentSubtitleLanguage(string);
            }
        }
        if (mLanguageHandler == null) {
            return;
        }
        mLanguageHandler.removeMessages(SET_SUBTITLE_LANGUAGE);
        Message message = mLanguageHandler.obtainMessage(SET_SUBTITLE_LANGUAGE);
        message.obj = string;
        mLanguageHandler.sendMessageDelayed(message, 1000);

    }

    @Override
    public void setStoreFrontType(String storeFrontType) {
        this.storeFrontType = storeFrontType;

    }

    /**
     * Engine's first programme time plus the playback position. Example: 1000000 and 30000 give
     * 1030000; 0 outside playback.
     */
    @Override
    public long getCurrentDateTime() {
        long currentdatetime = 0;
        if (isInPlaybackState()) {
            if (mediaPlayer != null) {
                currentdatetime = mediaPlayer.getFirstProgramTime();
            }
            currentdatetime += getCurrentPosition();
            return currentdatetime;
        }
        return 0;
    }

    @Override
    public void setTimeShiftPlayerController(TimeShiftPlayerUIController controller) {
        timeShiftPlayerUIController = controller;
    }

    /**
     * Exposes the engine's underlying player; setPlayerOutputPosition casts it to NexPlayer to
     * read its version.
     */
    @Override
    public Object getBasePlayer() {
        if (mediaPlayer != null) {
            return mediaPlayer.getPlayer();
        }
        return null;

    }

    /**
     * Its width centers the caption area and sets the overlay pivots in setPlayerOutputPosition;
     * without it the renderer width is used.
     */
    public void setFragmentView(View view) {
        mFragmentView = view;
    }


    /**
     * Always 0; no buffer level is read from the engine.
     */
    @Override
    public int getBufferPercentage() {
        return 0;
    }

}
