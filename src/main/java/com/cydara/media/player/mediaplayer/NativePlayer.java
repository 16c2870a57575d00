/*
 * Runs an android.media.MediaPlayer behind the AdaptivePlayer interface, and adds wake-lock
 * handling, external and embedded subtitles, audio and subtitle track selection by language, video
 * layout inside a renderer view, and a buffering timeout. Callers set the surface, path, start
 * time, languages and subtitle path first, then call playVideo(). playVideo releases any previous
 * player, builds a new one, attaches the listeners and starts asynchronous preparation. The
 * videostate value drives isInPlaybackState(), which gates seeking, pausing, resuming and the
 * getters until the prepared callback fires. Track switches, the subtitle heartbeat and the
 * buffering timeout run as delayed messages on handlers that release() clears before it frees the
 * player.
 */
package com.cydara.media.player.mediaplayer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.cydara.media.conviva.ConvivaManager;
import com.cydara.media.player.AdaptivePlayer;
import com.cydara.media.player.MediaPlayerControl;
import com.cydara.media.player.MediaPlayerError;
import com.cydara.media.player.OnMediaPlayerListener;
import com.cydara.media.subtitles.SubtitleManager;
import com.cydara.media.util.Util;
import com.cydara.media.view.PlayerGesture;
import com.cydara.media.view.controller.ViewController;
import com.cydara.media.view.controller.impl.STBPlayerUIController;
import com.cydara.media.view.controller.impl.SubtitleUIController;
import com.cydara.media.view.controller.impl.TimeShiftPlayerUIController;
import com.cydara.media.youbora.YouboraManager;
import com.cydara.stb.nuplayerlibrary.HYSurfaceView;
import com.cydara.stb.nuplayerlibrary.NuPlayerManager;
import com.cydara.stb.nuplayerlibrary.NuPlayerSubtitleController;

import java.util.ArrayList;
import java.util.List;

/**
 * The MediaPlayerControl methods such as controlstart and controlpause let the UI controller drive
 * playback once onPrepared hands this instance to it.
 */
public class NativePlayer extends AdaptivePlayer implements MediaPlayerControl {
    private static final String LOGTAG = "NativePlayer";
    private static final String SET_SUBTITLE_ACTION = "com.cydara.settings.action.SUBTITLE_SETUP";
    private static final String SET_VERMATRIX_ACTION = "com.cydara.stb.action.SET_SYSTEM_PROPERTIES";
    /**
     * These are the scale modes accepted by setPlayerOutputPosition. mScaleMode starts at 0, so
     * the default layout is fit-to-screen, with bars where the aspect ratios differ.
     */
    private static final int SCALE_FIT_TO_SCREEN = 0;
    private static final int SCALE_STRETCH_TO_SCREEN = 2;
    private static final int SCALE_ORIGINAL = 1;
    /**
     * Set when onPrepared seeks to a start time. While it is true, the next BUFFERING_END info
     * event applies the preferred audio language and clears the flag, so the switch waits until
     * the seek has buffered.
     */
    private boolean isFirst = false;
    private VideoRenderer mVideoRendererView;
    /**
     * All three become true in onPrepared and are returned by canPause, canSeekBackward and
     * canSeekForward.
     */
    private boolean mCanPause;
    private boolean mCanSeekBack;
    private boolean mCanSeekForward;
    private STBPlayerUIController playerController;
    private SubtitleUIController subtitleUIController;
    private SubtitleManager subtitleManager;
    private NuPlayerSubtitleController controller;
    private OnMediaPlayerListener mOnMediaPlayerListener;
    private Context mContext;
    /**
     * Passed to setDataSource on every playVideo call, so a new value takes effect only at the
     * next playVideo.
     */
    private String path;
    /**
     * Null or empty means embedded subtitle tracks are used. "off" resets the external subtitle
     * manager without loading a file. Any other value is loaded by SubtitleManager.
     */
    private String subtitlePath;
    /**
     * In milliseconds. A positive value makes onPrepared seek there instead of starting playback.
     */
    private int startTime;
    /**
     * Override for getDuration. When positive, it takes precedence over the media's own duration.
     */
    private int duration;
    private String userToken;
    private SurfaceView mSurfaceView;
    /**
     * Cached language of the selected tracks. The setters write it when a switch is scheduled,
     * before the track actually changes.
     */
    private String mCurrentAudioLanguage;
    private String mCurrentSubtitleLanguage;
    /**
     * Preferred languages from setVideoAudioText, applied once the media is prepared.
     */
    private String mAudioLanguage;
    private String mSubtitleLanguage;
    /**
     * The what codes for mLanguageHandler. The two selection messages carry an index into the
     * getTrackInfo array in obj; the heartbeat carries nothing.
     */
    private static final int SET_AUDIO_LANGUAGE = 0;
    private static final int SET_SUBTITLE_LANGUAGE = 1;
    private static final int HEART_SUBTITLE = 2;
    private MediaPlayer mediaPlayer;
    private boolean isSoftWare = false;
    private boolean isDRMOn = false;
    private boolean isMPSOn = false;
    private String vmx_env;

    static {
        Log.i("LanlaZaVideoPlayerWrapper", "Befor loadLibrary, libViewRightWebClient");
        Log.i("LanlaZaVideoPlayerWrapper", "After loadLibrary, libViewRightWebClient");
    }

    private PlayerGesture mPlayerGesture;
    /**
     * Playback position captured when a drag gesture starts; -1 while no drag is in progress.
     */
    private int dragCurrentPosition = -1;
    /**
     * Wall-clock milliseconds of the last subtitle track selection made through mLanguageHandler;
     * -1 until the first one.
     */
    public long mCurrentDate4Webvtt = -1;

    public NativePlayer(Context mContext) {
        this.mContext = mContext;
        initVideo();
    }

    /**
     * Called by the constructor so getBasePlayer returns a player before the first playVideo.
     * playVideo releases this instance and creates its own.
     */
    public void initVideo() {
        mediaPlayer = new MediaPlayer();
        videostate = VideoState.IDLE;
    }

    @Override
    public void setPlayerController(ViewController controller) {
        // The cast requires an STBPlayerUIController; any other ViewController throws
        // ClassCastException here.
        playerController = (STBPlayerUIController) controller;
    }

    public void setSubtitleController(SubtitleUIController subtitleUIController) {
        this.subtitleUIController = subtitleUIController;
    }

    @Override
    public void playVideo() {
        try {
            // Tears down the previous session first: pending handler messages, the old
            // MediaPlayer, the embedded subtitle controller and the external subtitle manager.
            // Each call therefore starts from IDLE.
            release();
            // Rebuilds the wake lock as a bright-screen lock and acquires it. It is let go again
            // on surface loss, onPause, completion, error, timeout or release.
            this.setWakeMode(mContext, PowerManager.SCREEN_BRIGHT_WAKE_LOCK);
            stayAwake(true);
            // The system-properties broadcast is sent only when DRM is on and MPS is off. It
            // carries bootaddr and company extras and goes out before the stream is opened.
            if (isDRMOn && !isMPSOn) {
                Intent intent = new Intent(SET_VERMATRIX_ACTION);
                if (vmx_env != null && vmx_env.equals("dev")) {
                    intent.putExtra("bootaddr", "drm-boot.example:80");
                    intent.putExtra("company", "ExampleCompany");
                } else if (vmx_env != null && vmx_env.equals("prod")) {
                    intent.putExtra("bootaddr", "drm-boot.example:80");
                    intent.putExtra("company", "ExampleCompany");
                } else {
                    intent.putExtra("bootaddr", "drm-boot.example:80");
                    intent.putExtra("company", "ExampleCompany");
                }
                mContext.sendBroadcast(intent);
            }

            // release() has just set mediaPlayer to null, so a new instance is created on every
            // call.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }

            // The cast needs setSurface() to have supplied an HYSurfaceView first. Any other view
            // type throws here, and the catch below reports it through mErrorListener, so the
            // state ends as ERROR.
            controller = new NuPlayerSubtitleController(mContext, mediaPlayer, (HYSurfaceView) mSurfaceView);
            controller.setSubtitleAnchor();

            // The listeners are attached before prepareAsync so the prepared, error and info
            // callbacks of this session are not missed.
            mediaPlayer.setOnPreparedListener(mPreparedListener);
            mediaPlayer.setOnCompletionListener(mCompletionListener);
            mediaPlayer.setOnErrorListener(mErrorListener);
            mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {

                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    Log.i("NativePlayer", "onInfo" + what + ":::" + extra);
                    switch (what) {
                        case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                            // Each buffering start restarts a 30-second countdown on
                            // timeoutHandler. If BUFFERING_END does not arrive first, that handler
                            // reports a connect timeout as an error.
                            if (timeoutHandler != null) {
                                timeoutHandler.removeMessages(0);
                                timeoutHandler.sendEmptyMessageDelayed(0, CONNECT_TIME_OUT);
                            }
                            if (mOnMediaPlayerListener != null) {
                                mOnMediaPlayerListener.onSeekStart(NativePlayer.this);
                            }
                            break;
                        case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                            if (timeoutHandler != null) {
                                timeoutHandler.removeMessages(0);
                            }
                            if (mOnMediaPlayerListener != null) {
                                mOnMediaPlayerListener.onSeekComplete(NativePlayer.this);
                            }
                            // Deferred audio-language switch for a session that began with a seek
                            // to startTime; onPrepared sets isFirst.
                            if (isFirst) {
                                isFirst = false;
                                setAudioLanguage(mAudioLanguage, true);
                            }
                            break;
                        case 36867:
                            // bitrate report, extra holds the bitrate
                            ConvivaManager convivaManager = ConvivaManager.getInstance(mContext);
                            // Both managers skip zero or negative values and skip reports during
                            // an in-stream ad. The first receives extra divided by 1024 and the
                            // second the raw value: extra 2048000 gives 2000 and 2048000.0.
                            if (!convivaManager.getPlayingInstreamAdStatus() && extra > 0)
                                convivaManager.setBitrate(extra / 1024);

                            YouboraManager youboraManager = YouboraManager.getInstance(mContext);
                            if (!youboraManager.getPlayingInstreamAdStatus() && extra > 0)
                                youboraManager.setBitrate((double) extra);
                            break;
                    }
                    // Returning true marks every info event as handled, including unrecognised
                    // ones.
                    return true;
                }
            });
            mediaPlayer.setOnSeekCompleteListener(mSeekCompleteListener);
            mediaPlayer.setOnVideoSizeChangedListener(mVideoSizeChangedListener);
            mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

                @Override
                public void onBufferingUpdate(MediaPlayer arg0, int percent) {
                    Log.i("NativePlayer", "onBuffering" + percent);
                }
            });

            // A non-empty subtitlePath selects external subtitles. The embedded subtitle view is
            // hidden, the manager is created or its previous file cancelled, and the new file is
            // loaded unless the path is "off". The data source is the same in both branches.
            if (subtitlePath != null && !subtitlePath.equals("")) {
                if (controller != null)
                    controller.hide();
                if (subtitleManager == null) {
                    subtitleManager = new SubtitleManager(this, subtitleUIController);
                } else {
                    subtitleManager.cancelSubtitle();
                }

                if (!subtitlePath.equals("off")) {
                    subtitleManager.changeSubtitlePath(subtitlePath);
                }

                mediaPlayer.setDataSource(path);
            } else {
                mediaPlayer.setDataSource(path);
            }
            // Monitoring is skipped while an in-stream ad plays. Otherwise the first manager
            // resumes its existing session or creates one with custom bitrate reporting. The
            // second starts monitoring from its idle state or moves its session to the new player.
            ConvivaManager convivaManager = ConvivaManager.getInstance(mContext);
            if (!convivaManager.getPlayingInstreamAdStatus()) {
                if (convivaManager.isCreated()) {
                    convivaManager.resumeMoitor(mediaPlayer);

                } else {
                    convivaManager.enableCustomBitrate(true);
                    convivaManager.createSession(mediaPlayer);
                }
            }
            YouboraManager youboraManager = YouboraManager.getInstance(mContext);
            if (!youboraManager.getPlayingInstreamAdStatus()) {
                if (youboraManager.getVideoState() == YouboraManager.VideoState.IDLE) {
                    youboraManager.startMonitor(mediaPlayer);
                } else {
                    youboraManager.updatePlayer(mediaPlayer);
                }
            }
            // Until onPrepared moves the state to PREPARED, isInPlaybackState() is false, so
            // seekTo, pause, resume and the getters are no-ops. An exception before this point is
            // reported through mErrorListener and leaves the state at ERROR.
            mediaPlayer.prepareAsync();
            Log.i("NativePlayer", "prepareAsync");
            videostate = VideoState.PREPARING;
        } catch (Exception ex) {
            ex.printStackTrace();
            // The listener is called directly on this thread, so the OnMediaPlayerListener hears
            // about the failure before playVideo returns.
            mErrorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    @Override
    public void setOnMediaPlayerListener(OnMediaPlayerListener mOnMediaPlayerListener) {
        this.mOnMediaPlayerListener = mOnMediaPlayerListener;
    }

    @Override
    public void resume() {
        // Ignored with no player and in IDLE, PREPARING or ERROR. Otherwise it starts playback and
        // records PLAYING, which is what moves a start-time session out of PREPARED.
        if (isInPlaybackState()) {
            mediaPlayer.start();
            videostate = VideoState.PLAYING;
        }
    }

    @Override
    public void pause() {
        Log.i("NativePlayer", "pause");
        if (isInPlaybackState()) {
            mediaPlayer.pause();
            videostate = VideoState.PAUSED;
        }
    }

    @Override
    public void stop() {
        // Moves to IDLE, so the playback getters return 0 and seek, pause and resume are ignored
        // until playVideo runs again. The wake lock is left as it is.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            videostate = VideoState.IDLE;
        }
    }

    @Override
    public void reset() {
        if (mediaPlayer != null) {
            Log.i("NativePlayer", "reset");
            // Also ends in IDLE; the MediaPlayer object is kept, while playVideo still replaces it
            // through release().
            mediaPlayer.reset();
            videostate = VideoState.IDLE;
        }
    }

    @Override
    public void release() {
        // Pending messages are dropped before the player is freed, so queued track selections,
        // heartbeat restores and the buffering timeout do not run for this session. mHandler is
        // static, so this also discards runnables posted by any other instance.
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
        }
        if (mLanguageHandler != null) {
            mLanguageHandler.removeCallbacksAndMessages(null);
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mediaPlayer != null) {
            Log.i("NativePlayer", "release");
            mediaPlayer.release();
            // Nulling the field makes playVideo build a fresh player and turns every mediaPlayer
            // null guard in the handlers into a no-op.
            mediaPlayer = null;
            videostate = VideoState.IDLE;
        }
        if (controller != null) {
            controller.reset();
            controller = null;
        }
        if (subtitleManager != null) {
            subtitleManager.cancelSubtitle();
            subtitleManager = null;
        }
        // Captions are cleared synchronously here, whereas the listeners post the clear to
        // mHandler.
        clearCaptionString();
        stayAwake(false);
    }

    /**
     * Seeks the media file to the given time
     * 
     * @param timemsec
     *            - the position in milliseconds; values past the duration are clamped to the duration
     */
    @Override
    public void seekTo(int timemsec) {
        // Outside a playback state, the request is dropped without notifying the listener.
        // onSeekStart fires before the call, and onSeekComplete follows from
        // mSeekCompleteListener.
        if (isInPlaybackState()) {
            if (mOnMediaPlayerListener != null) {
                mOnMediaPlayerListener.onSeekStart(NativePlayer.this);
            }
            int seekPos = timemsec;
            if (timemsec >= mediaPlayer.getDuration()) {
                seekPos = mediaPlayer.getDuration();
            }
            mediaPlayer.seekTo(seekPos);
        }
    }

    // ///////////////////////////////////////////////////////////////////////////////
    // getters and setters to return the various major pieces of the player
    // ///////////////////////////////////////////////////////////////////////////////

    @Override
    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public int getDuration() {
        // Returns 0 until prepared. After setDuration(3600000), it returns 3600000 whatever the
        // media reports; the player is asked only while the override is 0 or negative.
        if (isInPlaybackState()) {
            try {
                if (duration > 0)
                    return duration;
                else
                    return mediaPlayer.getDuration();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return 0;
    }

    @Override
    public int getPosition() {
        // Returns 0 outside a playback state or when the player throws.
        if (isInPlaybackState()) {
            try {
                return mediaPlayer.getCurrentPosition();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return 0;
    }

    @Override
    public String getUniqueID() {
        // Comes from the NuPlayerManager singleton; the media player is not involved.
        return NuPlayerManager.getInstance().getUniqueID();
    }

    /**
     * Attaches the {@link VideoRenderer} that hosts the video surface.
     * 
     * @param surface
     */
    @Override
    public void setSurface(View surface) {
        Log.i("NativePlayer", "setSurface");
        // Precondition: surface must be a VideoRenderer, and its getSurface() must be an
        // HYSurfaceView for playVideo and setPlayerOutputPosition to succeed.
        mVideoRendererView = (VideoRenderer) surface;
        mSurfaceView = mVideoRendererView.getSurface();
        // The holder callback lets surface creation and destruction drive the wake lock and
        // pausing.
        mVideoRendererView.setPostSurfaceHolderCallback(callback);
        mVideoRendererView.setScreenPixelFormat(1);
        mVideoRendererView.setListener(new VideoRenderer.IListener() {

            @Override
            public void onVideoSizeChanged() {
                Log.i("NativePlayer", "onVideoSizeChanged");
                // The renderer's measured video size overwrites the one from MediaPlayer's size
                // callback; whichever arrives last sets the layout.
                Point videoSize = new Point();
                mVideoRendererView.getVideoSize(videoSize);
                mVideoWidth = videoSize.x;
                mVideoHeight = videoSize.y;
                setPlayerOutputPosition(mScaleMode);
            }

            @Override
            public void onSizeChanged() {
                Log.i("NativePlayer", "onSizeChanged");
                // A change in the view's own size keeps the scale mode and recomputes the output
                // rectangle.
                setPlayerOutputPosition(mScaleMode);
            }

            @Override
            public void onFirstVideoRenderCreate() {
                Log.i("NativePlayer", "onFirstVideoRenderCreate");
                setPlayerOutputPosition(mScaleMode);
            }

            @Override
            public void onDisplayedRectChanged() {
                Log.i("NativePlayer", "onDisplayedRectChanged");

            }
        });

    }

    // ///////////////////////////////////////////////////////////////////////////////
    // private methods and variables
    // ///////////////////////////////////////////////////////////////////////////////
    MediaPlayer.OnVideoSizeChangedListener mVideoSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
        // Stores the decoded size and re-lays out with the current scale mode; a 0x0 size makes
        // the layout fall back to stretch.
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            mVideoWidth = width;
            mVideoHeight = height;
            setPlayerOutputPosition(mScaleMode);
        }
    };
    MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
        // With a positive start time, this only seeks and records PREPARED, so playback waits for
        // resume(). Otherwise it starts playback and records PLAYING.
        public void onPrepared(MediaPlayer mp) {
            Log.i("NativePlayer", "onPrepared");
            Log.i("NativePlayer", "onPrepared startTime" + startTime);
            mediaPlayer.setDisplay(mSurfaceView.getHolder());
            if (mediaPlayer != null) {
                if (startTime > 0) {
                    isFirst = true;
                    mediaPlayer.seekTo(startTime);
                } else {
                    mediaPlayer.start();
                }
            }
            // On API 23 and above, the audio language is scheduled here with the 1-second delay,
            // and isFirst is cleared so BUFFERING_END does not repeat it. Below 23, the switch
            // waits for BUFFERING_END. Without a start time, it is scheduled with 0 ms delay.
            if (startTime > 0) {
                if (isFirst && Build.VERSION.SDK_INT >= 23) {
                    isFirst = false;
                    setAudioLanguage(mAudioLanguage, true);
                }
            } else {
                setAudioLanguage(mAudioLanguage, false);
            }
            // The embedded subtitle language is applied only when no external subtitle path is
            // set, so the two sources are not both selected.
            if (subtitlePath == null || subtitlePath.equals("")) {
                setSubtitleLanguage(mSubtitleLanguage);
            }

            videostate = startTime > 0 ? VideoState.PREPARED : VideoState.PLAYING;
            mCanPause = mCanSeekBack = mCanSeekForward = true;
            if (mOnMediaPlayerListener != null) {
                mOnMediaPlayerListener.onPrepared(NativePlayer.this);
            }
            // The UI controller gets this instance only after preparation, so its controls always
            // act on a prepared player.
            if (playerController != null) {
                playerController.setMediaPlayerControl(NativePlayer.this);
            }

        }
    };

    MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // Marks the end, hides the controls, posts a caption clear to mHandler, notifies the
            // listener and frees the wake lock.
            videostate = VideoState.PLAYBACK_COMPLETED;
            if (playerController != null) {
                playerController.hide();
            }
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    clearCaptionString();
                }
            });
            if (mOnMediaPlayerListener != null)
                mOnMediaPlayerListener.onCompletion(NativePlayer.this);
            stayAwake(false);

        }
    };
    MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, final int error, final int extra) {
            // Also called directly by playVideo and mirrored by timeoutHandler. It moves to ERROR,
            // hides the controls, frees the wake lock and clears captions through mHandler.
            videostate = VideoState.ERROR;
            if (playerController != null) {
                playerController.hide();
            }
            stayAwake(false);
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    clearCaptionString();
                }
            });
            if (mOnMediaPlayerListener != null) {
                // The listener receives the raw what and extra values plus the code
                // MediaPlayerError derives from them.
                mOnMediaPlayerListener.onError(NativePlayer.this, error, extra,
                        MediaPlayerError.getNativeErrorCode(error, extra));
            } else {
                // For errors raised by the player itself, returning false makes MediaPlayer also
                // call the completion listener, which then overwrites ERROR with
                // PLAYBACK_COMPLETED.
                return false;
            }
            return true;
        }
    };
    MediaPlayer.OnSeekCompleteListener mSeekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            Log.i("NativePlayer", "onSeekComplete");
            if (playerController != null) {
                // While the controller holds its seek lock, its drag state is kept. Otherwise the
                // drag flag and pending seek time are reset, and then the play/pause button is
                // refreshed.
                if (!playerController.mSeekLock) {
                    playerController.mDragging = false;
                    playerController.mSeekTime = 0;
                }
                playerController.updatePausePlay();
            }
            if (mOnMediaPlayerListener != null) {
                mOnMediaPlayerListener.onSeekComplete(NativePlayer.this);
            }
        }
    };

    SurfaceHolder.Callback callback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
            Log.i("NativePlayer", "surfaceChanged");

        }

        @Override
        public void surfaceCreated(SurfaceHolder arg0) {
            Log.i("NativePlayer", "surfaceCreated");
            // A new surface takes the wake lock again before the listener is told.
            stayAwake(true);
            if (mOnMediaPlayerListener != null) {
                mOnMediaPlayerListener.onSurfaceCreated();
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder arg0) {
            Log.i("NativePlayer", "surfaceDestroyed");
            // Goes through pause(), so it is ignored before preparation; the wake lock is released
            // either way.
            pause();
            stayAwake(false);
        }

    };

    @Override
    public void setSoftWare(boolean flag) {
        isSoftWare = flag;
    }

    @Override
    public void toggleVMXEnv(String vmxEnv) {
        // This value and the DRM and MPS flags below are read by playVideo when it decides on the
        // system-properties broadcast; changes take effect on its next call.
        this.vmx_env = vmxEnv;
    }

    @Override
    public void toggleDRM(boolean isDRMOn) {
        this.isDRMOn = isDRMOn;
    }

    @Override
    public void toggleMPS(boolean isMPSOn) {
        this.isMPSOn = isMPSOn;
    }

    @Override
    public void setVideoPath(String playPath) {
        this.path = playPath;
    }

    @Override
    public String getVideoPath() {
        return path;
    }

    @Override
    public void setStartTime(int startTime) {
        // In milliseconds; read by onPrepared of the next session.
        this.startTime = startTime;
    }

    @Override
    public void setSubtitle(String path) {
        this.subtitlePath = path;
        // An empty string matches neither branch, so only the field changes. A non-empty path
        // hides the embedded subtitle view at once and becomes the current subtitle language. Null
        // cancels the external manager and shows the embedded view. The file itself is loaded by
        // the next playVideo.
        if (subtitlePath != null && !subtitlePath.equals("")) {
            if (controller != null) {
                controller.hide();
            }
            mCurrentSubtitleLanguage = subtitlePath;
        } else if (subtitlePath == null) {
            if (subtitleManager != null) {
                subtitleManager.cancelSubtitle();
                subtitleManager = null;
            }
            if (controller != null) {
                controller.show();
            }
        }
    }

    @Override
    public void onConfigurationChanged() {
        // With a player present, captions and controls are cleared. The layout is recomputed
        // either way, which needs setSurface and setSubtitleController to have run.
        if (mediaPlayer != null) {
            if (subtitleUIController != null) {
                subtitleUIController.clearCaptionString();
            }
            if (playerController != null) {
                playerController.hide();
            }
        }
        setPlayerOutputPosition(mScaleMode);
    }

    /**
     * methods and variables for controller used
     */
    private void toggleMediaControlsVisiblity() {
        if (playerController.isShowing()) {
            playerController.hide();
        } else {
            playerController.show();
        }
    }

    /**
     * When onPrepared only seeks to a start time it records PREPARED, so this returns false until
     * resume() sets PLAYING.
     */
    @Override
    public boolean isPlaying() {
        // Needs a player as well as PLAYING, so after release() it returns false whatever
        // videostate holds.
        if (mediaPlayer != null) {
            return isInPlaybackState() && videostate == VideoState.PLAYING;
        } else {
            return false;
        }
    }

    @Override
    public boolean isInPlaybackState() {
        // Any state other than ERROR, IDLE and PREPARING counts, such as PREPARED, PLAYING, PAUSED
        // and PLAYBACK_COMPLETED.
        return (mediaPlayer != null && videostate != VideoState.ERROR
                && videostate != VideoState.IDLE && videostate != VideoState.PREPARING);

    }

    @Override
    public void controlstart() {
        resume();
    }

    @Override
    public void controlpause() {
        Log.i("NativePlayer", "controlpause");
        pause();
    }

    @Override
    public int getCurrentPosition() {
        return getPosition();
    }

    @Override
    public int getBufferPercentage() {
        // Always 0; buffering percentages are only logged by the listener in playVideo.
        return 0;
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

    @Override
    public void onPause() {
        Log.i("NativePlayer", "onPause");
        // Unlike pause(), this skips the state check and leaves videostate unchanged, then drops
        // the wake lock.
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
        stayAwake(false);
    }

    /**
     * Created by setWakeMode in playVideo. It is null before the first playVideo, and stayAwake
     * then does nothing.
     */
    private PowerManager.WakeLock mWakeLock = null;

    /**
     * Recreates the wake lock with the given mode, re-acquiring it if the previous one was held.
     * 
     * @param context
     *            The context to use
     * @param mode
     *            The power manager mode to set while playing.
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
        // ON_AFTER_RELEASE is added to the requested mode. Because the lock is not reference
        // counted, one release frees it however often acquire ran.
        mWakeLock = pm.newWakeLock(mode | PowerManager.ON_AFTER_RELEASE, NativePlayer.class.getName());
        mWakeLock.setReferenceCounted(false);
        if (washeld) {
            mWakeLock.acquire();
        }
    }

    private void stayAwake(boolean awake) {
        if (mWakeLock != null) {
            // Acquires only when not held and releases only when held, so repeated calls with the
            // same value do nothing.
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
    public void switchSubtitle(String subtitlePath) {
        Log.e("NativePlayer", "switchSubtitle" + subtitlePath);
        // Ignored without a player. Otherwise the path replaces the stored one and the manager is
        // created or its previous file cancelled. Captions are cleared through mHandler, and the
        // file loads unless it is empty or "off". Unlike setSubtitle, the embedded subtitle view
        // is left as it is.
        if (mediaPlayer != null) {
            this.subtitlePath = subtitlePath;
            mCurrentSubtitleLanguage = subtitlePath;

            if (subtitleManager == null) {
                subtitleManager = new SubtitleManager(this, subtitleUIController);
            } else {
                subtitleManager.cancelSubtitle();
            }
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    clearCaptionString();
                }
            });

            if (subtitlePath != null && !subtitlePath.equals("") && !subtitlePath.equals("off")) {
                subtitleManager.changeSubtitlePath(subtitlePath);
            }
        }
    }

    /**
     * Decoded video size from the size callbacks. Both stay 0 until known, which forces the
     * stretch layout.
     */
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;
    private int mScaleMode = 0;

    public void setPlayerOutputPosition(int positionMode) {
        setPlayerOutputPosition(positionMode, null);
    }

    /**
     * Precondition: setSurface and setSubtitleController must have been called, since the renderer
     * and subtitle controller are used without null checks.
     */
    public void setPlayerOutputPosition(int positionMode, int[] viewRect) {
        int x = 0, y = 0;
        int width = 0, height = 0;
        int screenWidth = mVideoRendererView.getWidth();
        int screenHeight = mVideoRendererView.getHeight();
        if (mVideoWidth == 0 && mVideoHeight == 0) {// video size not known yet
            positionMode = SCALE_STRETCH_TO_SCREEN;
        }
        switch (positionMode) {
            // Example: a 640x480 video in a 1920x1080 view gives wr 3.0 and hr 2.25. Scale 2.25
            // yields 1440x1080 at x 240, y 0.
            case SCALE_FIT_TO_SCREEN: {// fit screen, black side maybe
                int videoWidth = mVideoWidth;
                int videoHeight = mVideoHeight;

                float wr = (float) screenWidth / (float) videoWidth;
                float hr = (float) screenHeight / (float) videoHeight;
                float ar = Math.min(wr, hr);

                width = (int) ((float) videoWidth * ar);
                height = (int) ((float) videoHeight * ar);
                x = (screenWidth - width) / 2;
                y = (screenHeight - height) / 2;

                break;
            }
            // Example: 640x480 in 1920x1080 is centred at x 640, y 300. A video larger than the
            // view gets negative offsets.
            case SCALE_ORIGINAL: {// Original size, do not scale
                width = mVideoWidth;
                height = mVideoHeight;
                x = (screenWidth - width) / 2;
                y = (screenHeight - height) / 2;
                break;
            }
            case SCALE_STRETCH_TO_SCREEN:// stretch to fill the view
            {
                // Fills the whole view whatever the video's aspect ratio.
                x = 0;
                y = 0;
                width = screenWidth;
                height = screenHeight;
                if (mVideoWidth != 0 && mVideoHeight != 0) {
                    float videoWidthRatio = (float) screenWidth / (float) mVideoWidth;
                    float videoHeightRatio = (float) screenHeight / (float) mVideoHeight;
                    float ratio = 0;
                    ratio = Math.min(videoWidthRatio, videoHeightRatio);
                }
                break;
            }
            default:
                break;
        }
        // The subtitle view gets the video size, view size and computed offset on every layout
        // pass.
        subtitleUIController
                .setVideoSizeInformation(mVideoWidth, mVideoHeight, screenWidth, screenHeight, x, y, false);
        Log.i("LanlaZaVideoPlayerWrapper", "width " + width);
        Log.i("LanlaZaVideoPlayerWrapper", "height " + height);
        Log.i("LanlaZaVideoPlayerWrapper", "screenWidth " + screenWidth);
        Log.i("LanlaZaVideoPlayerWrapper", "screenHeight " + screenHeight);
        Log.i("LanlaZaVideoPlayerWrapper", "left " + x);
        Log.i("LanlaZaVideoPlayerWrapper", "top " + y);
        // The output rectangle and a vertical padding of minus one eighteenth of the view height
        // (-60 for a 1080-pixel view) are applied only when a surface is attached.
        if (mSurfaceView != null) {
            mVideoRendererView.setOutputPos(x, y, width, height);

            ((HYSurfaceView) mSurfaceView).setPadding(0, -(screenHeight / 18));
        }
        if (mOnMediaPlayerListener != null) {
            mOnMediaPlayerListener.onSizeChanged();
        }
    }

    /**
     * Null-safe because the listeners may fire before setSubtitleController.
     */
    private void clearCaptionString() {
        if (subtitleUIController != null)
            subtitleUIController.clearCaptionString();
    }

    @Override
    public void setUserToken(String userToken) {
        // The token is stored only while no player exists. Since the constructor creates one,
        // calls are ignored until release() nulls the player.
        if (mediaPlayer == null) {
            this.userToken = userToken;
        }

    }

    @Override
    public void setVideoAudioText(String audioLanguage, String subtitleLanguage) {
        // Only stored; the next session's onPrepared and BUFFERING_END path apply them, not the
        // current playback.
        mAudioLanguage = audioLanguage;
        mSubtitleLanguage = subtitleLanguage;
    }

    @Override
    public String getCurrentAudioLanguage() {
        // Returns null outside a playback state. The cached value wins; only when it is null or
        // empty is the subtitle controller asked, and its answer kept.
        if (!isInPlaybackState()) {
            return null;
        }
        if (mCurrentAudioLanguage == null || mCurrentAudioLanguage.equals("")) {
            if (controller != null) {
                mCurrentAudioLanguage = controller.getCurrentAudioLanguage();
            }
        }
        Log.i("NativePlayer", "nuplayer getCurrentAudioLanguage " + mCurrentAudioLanguage);
        return mCurrentAudioLanguage;
    }

    @Override
    public String getCurrentSubtitleLanguage() {
        if (!isInPlaybackState()) {
            return null;
        }

        if (mCurrentSubtitleLanguage == null || mCurrentSubtitleLanguage.equals("")) {
            if (controller != null) {
                mCurrentSubtitleLanguage = controller.getCurrentSubtitleLanguage();
            }
        }
        Log.i("NativePlayer", "nuplayer getCurrentSubtitleLanguage " + mCurrentSubtitleLanguage);
        return mCurrentSubtitleLanguage;
    }

    @Override
    public List<String> getAudioLanguage() {
        // Lists the language of each audio track in track order, duplicates included. Any
        // exception, such as no player, returns what was collected so far, often an empty list.
        List<String> list = new ArrayList<String>();
        try {
            MediaPlayer.TrackInfo[] trackInfo = mediaPlayer.getTrackInfo();
            if (trackInfo != null && trackInfo.length > 0) {
                for (int i = 0; i < trackInfo.length; i++) {
                    MediaPlayer.TrackInfo track = trackInfo[i];
                    if (track.getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                        list.add(track.getLanguage());
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return list;
    }

    @Override
    public List<String> getSubtitleLanguage() {
        // Same as getAudioLanguage, but for subtitle tracks.
        List<String> list = new ArrayList<String>();
        try {
            MediaPlayer.TrackInfo[] trackInfo = mediaPlayer.getTrackInfo();
            if (trackInfo != null && trackInfo.length > 0) {
                for (int i = 0; i < trackInfo.length; i++) {
                    MediaPlayer.TrackInfo track = trackInfo[i];
                    if (track.getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE) {
                        list.add(track.getLanguage());
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return list;
    }

    /**
     * Runs on the looper of the thread that constructs the player. The setters and the heartbeat
     * post delayed messages here; release() clears them.
     */
    private Handler mLanguageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SET_AUDIO_LANGUAGE:
                    // The index was taken when the message was scheduled, so it assumes the track
                    // list has not changed since. A released player makes the message a no-op.
                    int index = (Integer) msg.obj;
                    if (mediaPlayer == null)
                        return;
                    mediaPlayer.selectTrack(index);
                    break;
                case SET_SUBTITLE_LANGUAGE:
                    int position = (Integer) msg.obj;
                    if (mediaPlayer == null)
                        return;
                    mediaPlayer.selectTrack(position);
                    mCurrentDate4Webvtt = System.currentTimeMillis();
                    break;
                case HEART_SUBTITLE:
                    // briefly switch to the next subtitle track and back to the current one
                    Log.i(LOGTAG, "HEART_SUBTITLE start");
                    try {
                        // Example: subtitle languages [eng, fra, spa] with spa current wraps to
                        // eng. With one subtitle language, next equals current, so the same track
                        // is selected and later restored.
                        List<String> list = getSubtitleLanguage();
                        String next_language = "";
                        for (int i = 0; i < list.size(); i++) {
                            String language = list.get(i);
                            if (mCurrentSubtitleLanguage.equals(language)) {
                                if (i < list.size() - 1) {
                                    next_language = list.get(i + 1);
                                } else {
                                    next_language = list.get(0);
                                }
                                break;
                            }
                        }
                        if (mediaPlayer == null)
                            return;
                        MediaPlayer.TrackInfo[] trackInfo = mediaPlayer.getTrackInfo();
                        if (trackInfo != null && trackInfo.length > 0) {
                            // Each index ends as the last subtitle track with that language,
                            // because the loop keeps overwriting it.
                            int current_index = -1;
                            int next_index = -1;
                            for (int i = 0; i < trackInfo.length; i++) {
                                MediaPlayer.TrackInfo track = trackInfo[i];
                                if (mediaPlayer == null)
                                    break;
                                if (track != null
                                        && track.getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE) {
                                    if (track.getLanguage().equals(mCurrentSubtitleLanguage)) {
                                        current_index = i;
                                    }
                                }
                                if (mediaPlayer == null)
                                    break;
                                if (track != null
                                        && track.getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE) {
                                    if (track.getLanguage().equals(next_language)) {
                                        next_index = i;
                                    }
                                }
                            }
                            // The embedded subtitle view is hidden for the switch. When either
                            // index is missing, it is shown again at once below and the timestamp
                            // updated without any selection.
                            if (controller != null) {
                                controller.hide();
                            }
                            Log.i(LOGTAG, "HEART_SUBTITLE next_index" + next_index);
                            Log.i(LOGTAG, "HEART_SUBTITLE current_index" + current_index);
                            if (mediaPlayer != null && current_index != -1 && next_index != -1) {
                                mediaPlayer.selectTrack(next_index);
                                // The current track is restored 3 s later from a runnable posted
                                // on mLanguageHandler, which also shows the controller again.
                                final int restore_index = current_index;
                                mLanguageHandler.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (mediaPlayer == null)
                                            return;
                                        mediaPlayer.selectTrack(restore_index);
                                        if (controller != null) {
                                            controller.show();
                                        }
                                        mCurrentDate4Webvtt = System.currentTimeMillis();
                                    }
                                }, 3000);
                                break;
                            }
                            if (controller != null) {
                                controller.show();
                            }
                            mCurrentDate4Webvtt = System.currentTimeMillis();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    public void setAudioLanguage(String language) {
        // The public entry always uses the 1000 ms delay.
        setAudioLanguage(language, true);
    }

    /**
     * Picks the first audio track whose language equals the argument, records it as current and
     * queues the selection. A null language, no player or no match does nothing. A pending
     * selection is replaced, so of several quick calls only the last selects a track. Example:
     * tracks [video, eng audio, fra audio] with "fra" queues index 2.
     */
    private void setAudioLanguage(String language, boolean delay) {
        if (mediaPlayer == null)
            return;
        if (language == null)
            return;
        try {
            MediaPlayer.TrackInfo[] trackInfo = mediaPlayer.getTrackInfo();
            if (trackInfo != null && trackInfo.length > 0) {
                for (int i = 0; i < trackInfo.length; i++) {
                    MediaPlayer.TrackInfo track = trackInfo[i];
                    if (mediaPlayer == null)
                        return;
                    if (track != null
                            && track.getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                        if (track.getLanguage().equals(language)) {
                            mCurrentAudioLanguage = language;
                            mLanguageHandler.removeMessages(SET_AUDIO_LANGUAGE);
                            Message msg = mLanguageHandler.obtainMessage(SET_AUDIO_LANGUAGE);
                            msg.obj = Integer.valueOf(i);
                            mLanguageHandler.sendMessageDelayed(msg, delay ? 1000 : 0);
                            break;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void setSubtitleLanguage(String language) {
        // "off" records that state and hides the embedded subtitle view. Any other value
        // broadcasts the subtitle-open intent and shows the view, even when no track matches. A
        // matching track is selected 3000 ms later, replacing any pending subtitle selection.
        Log.i(LOGTAG, "setSubtitleLanguage " + language);
        if (mediaPlayer == null)
            return;
        if (language == null)
            return;
        if (language.equals("off")) {
            mCurrentSubtitleLanguage = language;
            if (controller != null) {
                controller.hide();
            }
        } else {
            Intent intent = new Intent(SET_SUBTITLE_ACTION);
            intent.putExtra("is_subtitle_open", true);
            mContext.sendBroadcast(intent);
            if (controller != null) {
                controller.show();
            }
        }
        try {
            MediaPlayer.TrackInfo[] trackInfo = mediaPlayer.getTrackInfo();
            if (trackInfo != null && trackInfo.length > 0) {
                for (int i = 0; i < trackInfo.length; i++) {
                    MediaPlayer.TrackInfo track = trackInfo[i];
                    if (mediaPlayer == null)
                        return;
                    if (track != null
                            && track.getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE) {
                        if (track.getLanguage().equals(language)) {
                            mCurrentSubtitleLanguage = language;
                            mLanguageHandler.removeMessages(SET_SUBTITLE_LANGUAGE);
                            Message msg = mLanguageHandler.obtainMessage(SET_SUBTITLE_LANGUAGE);
                            msg.obj = Integer.valueOf(i);
                            mLanguageHandler.sendMessageDelayed(msg, 3000);
                            break;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void heartBeatSubtitle() {
        // Skipped while subtitles are "off". Otherwise any pending heartbeat is replaced by one
        // that runs as soon as the looper reaches it; a null current language still queues.
        if (mCurrentSubtitleLanguage != null && mCurrentSubtitleLanguage.equals("off")) {
            return;
        }
        mLanguageHandler.removeMessages(HEART_SUBTITLE);
        Message msg = mLanguageHandler.obtainMessage(HEART_SUBTITLE);
        mLanguageHandler.sendMessageDelayed(msg, 0);
    }

    @Override
    public View getSurface() {
        // The renderer given to setSurface; null before that call.
        return mVideoRendererView;
    }

    /**
     * Does nothing for this player.
     */
    @Override
    public void setTimeShiftPlayerController(TimeShiftPlayerUIController playerUIController) {

    }

    @Override
    public void setPlayerGesture(PlayerGesture playerGesture) {
        // Drag seeking: start captures the position, each change previews the time clamped to
        // 0..duration, and stop pauses and seeks to the captured position plus the delta.
        this.mPlayerGesture = playerGesture;
        if (mPlayerGesture != null) {
            mPlayerGesture.setOnVideoSpeedListener(new PlayerGesture.OnVideoSpeedListener() {

                @Override
                public void onVideoSpeedStop(int deltaTime) {
                    clearCaptionString();
                    pause();
                    int seekTime = dragCurrentPosition;
                    // Reset before seeking so the next drag starts from a fresh capture.
                    dragCurrentPosition = -1;
                    seekTime += deltaTime;
                    // Example: a drag from 60000 ms with delta -90000 gives -30000, which clamps
                    // to 0. An overshoot past the end is clamped by seekTo instead.
                    if (seekTime < 0) {
                        seekTime = 0;
                    }
                    seekTo(seekTime);
                }

                @Override
                public void onVideoSpeedStart() {
                    dragCurrentPosition = NativePlayer.this.getCurrentPosition();
                }

                @Override
                public void onVideoSpeedChanged(int deltaTime) {
                    int seekTime = dragCurrentPosition;
                    // Example: duration 120000, start 100000 and delta 30000 give 130000, shown as
                    // the duration.
                    int duration = getDuration();
                    seekTime += deltaTime;
                    if (seekTime < 0) {
                        seekTime = 0;
                    } else if (seekTime >= duration) {
                        seekTime = duration;
                    }
                    if (mPlayerGesture != null) {
                        mPlayerGesture.setVideoSpeedContent(Util.stringForTime(seekTime) + " / "
                                + Util.stringForTime(duration));
                    }
                }
            });
        }

    }

    @Override
    public Object getBasePlayer() {
        // The current MediaPlayer; null between release() and the next playVideo.
        return mediaPlayer;
    }

    @Override
    public long getProgramTime() {

        // This player reports no program time; getCurrentDateTime below returns the wall clock
        // instead of a stream position.
        return 0;
    }

    @Override
    public void setStoreFrontType(String storeFront) {

    }

    @Override
    public long getCurrentDateTime() {
        return System.currentTimeMillis();
    }

    @Override
    public AdaptivePlayer getPlayer() {
        return this;
    }

    /**
     * Milliseconds a buffering stall may last before timeoutHandler reports an error: 30 * 1000 =
     * 30000.
     */
    public static final int CONNECT_TIME_OUT = 30 * 1000;
    /**
     * Message 0 is queued on each BUFFERING_START and removed on BUFFERING_END or release. When it
     * fires, it repeats the error listener's steps and reports the code derived from (0, -1012).
     */
    public Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    Log.e(LOGTAG, "connect timeout");
                    videostate = VideoState.ERROR;
                    if (playerController != null) {
                        playerController.hide();
                    }
                    stayAwake(false);
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            clearCaptionString();
                        }
                    });
                    if (mOnMediaPlayerListener != null) {
                        mOnMediaPlayerListener.onError(NativePlayer.this, 0, 0,
                                MediaPlayerError.getNativeErrorCode(0, -1012));
                    }

                    break;
            }
        }
    };
    /**
     * Static, so every instance shares this handler; it is bound to the looper of the thread that
     * first loads the class.
     */
    public static final Handler mHandler = new Handler();

}
