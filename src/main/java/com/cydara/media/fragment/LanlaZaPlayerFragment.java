/*
 * Runs a video player fragment that drives a main-video NSPlayer and a separate ad NSPlayer on two
 * NexVideoRenderer surfaces, with a stack of overlay UI controllers inside the player container.
 * initialize reads the arguments bundle through extractBundledMetadate, resolves a live feed URL
 * when needed, then builds the controllers (initialUIComponents), the IMAManager (initIMA) and the
 * players (initPlayer). The first onSurfaceCreated requests the pre-roll; loadAd and gotoPlayAd
 * play each ad, and onVideoAdFetchFailure or the imaVastHandler timeout switch to the main video
 * through playMainVideo. onPrepared for the main video starts the watermark, the heartbeat timer,
 * the CalMainVideoTime position poller and live-ad scheduling through TimeLogManager and
 * LiveAdSingleton. The shared flags isPlayingInstreamAd, isPreRoll and isShowLiveAd decide which
 * player, surface and callback branch each event uses.
 */
package com.cydara.media.fragment;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.google.android.gms.ads.formats.NativeCustomTemplateAd;
import com.lanlaza.nexplayerengine.NexPlayer;
import com.lanlaza.nexplayerengine.NexVideoRenderer;
import com.cydara.android.addownload.helper.AdDownloadManager;
import com.cydara.android.livead.LiveAdSingleton;
import com.cydara.liveadbreaklib.LiveAdBreakLib;
import com.cydara.media.api.MediaAPI;
import com.cydara.media.conviva.ConvivaManager;
import com.cydara.media.display.DisplayListener;
import com.cydara.media.display.HdmiListener;
import com.cydara.media.enums.DisplayStatus;
import com.cydara.media.enums.VideoPlayerAction;
import com.cydara.media.enums.VideoPlayerTrackingType;
import com.cydara.media.enums.VideoPlayerUIComponent;
import com.cydara.media.extension.ima.IMAManager;
import com.cydara.media.extension.ima.agent.TVBMobileVideoAdAgent;
import com.cydara.media.extension.ima.listener.AdPlayerControl;
import com.cydara.media.manager.NetworkConnectivityManager;
import com.cydara.media.manager.TVBAdManager;
import com.cydara.media.player.AdaptivePlayer;
import com.cydara.media.player.OnMediaPlayerListener;
import com.cydara.media.player.lanlaza.NSPlayer;
import com.cydara.media.util.Util;
import com.cydara.media.view.PlayerGesture;
import com.cydara.media.view.controller.ViewController;
import com.cydara.media.view.controller.impl.ChapterUIController;
import com.cydara.media.view.controller.impl.InteractiveLiveUIController;
import com.cydara.media.view.controller.impl.NetworkConnectUIController;
import com.cydara.media.view.controller.impl.LanlaZaPlayerUIController;
import com.cydara.media.view.controller.impl.NextEpisodeUIController;
import com.cydara.media.view.controller.impl.STBPlayerUIController;
import com.cydara.media.view.controller.impl.SettingUIController;
import com.cydara.media.view.controller.impl.SubtitleUIController;
import com.cydara.media.view.controller.impl.TimeShiftPlayerUIController;
import com.cydara.media.view.controller.impl.WatermarkUIController;
import com.cydara.media.youbora.YouboraManager;
import com.cydara.mediaplayer.R;
import com.cydara.timelogmanager.TimeLogManager;
import com.cydara.media.player.MediaPlayerError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;

public final class LanlaZaPlayerFragment extends BaseVideoPlayerFragment implements ViewController.ViewEventListener, OnMediaPlayerListener, AdPlayerControl, View.OnTouchListener,HdmiListener.UpdateHdmiStateListenner, DisplayListener.UpdateDisplayStateListener {
    /**
     * Static, so every instance of the fragment shares one Handler; the progress-bar, U-shape and
     * post-ad seek runnables are posted here, and onDestroy's removeCallbacksAndMessages(null)
     * empties the whole queue.
     */
    public static final Handler mHandler = new Handler();
    /**
     * Delay in milliseconds before imaVastHandler message 0 fires; it is re-armed on each ad
     * request and removed once an ad loads, fails or errors.
     */
    public static final int IMA_TIME_OUT = 15000;
    /**
     * 300000 ms, i.e. five minutes between heartbeat task runs; the same value is also passed to
     * MediaAPI.requestVideoHeartBeat.
     */
    public static final int HEART_BEAT_INTERVAL = 300000;
    /**
     * 900000 ms, i.e. fifteen minutes; used when the bundle has no watermark_interval, and read
     * only on live streams as the gap between watermark appearances.
     */
    public static final int WATEMARK_DEFAULT_INTERVAL = 900000;
    /**
     * Used when the bundle carries no block_mirroring_list; each entry is compared with
     * VideoPlayerFactory.getDrmTypeString(drmType), and a match sets isBlockMirroring.
     */
    public static final String[] DEFAULT_BLOCK_MIRRORING = { "mps", "vmx", "plain" };
    private ProgressBar loadingProgressBar = null;
    private String videoUrl = null;
    private String adTag = null;
    private String imaPpid = null;
    private String live_mr_adtag = null;
    private String videoPath = null;
    /**
     * Position in milliseconds at which the main video starts; captured from the player before a
     * quality or channel reload, read from start_time for VOD and forced to 0 for live.
     */
    private int startTime = 0;
    /**
     * From the bundle; for live streams a value above 0 makes initialUIComponents create the
     * time-shift controller, and many branches test duration>0 to pick that controller.
     */
    private int duration = 0;
    private String episodeName = null;
    private String quality = null;
    private String dubbing = null;
    private String subtitle = null;
    private int episodeNumber = 0;
    private String programmeName = null;
    private String nextEpisodeName = null;
    private String nextEpisodeThumbnailUrl = null;
    private String store_path = null;
    /**
     * Live programme bookkeeping: live_programe_startTime is the player position to seek back to
     * after a live ad, and -1 marks it as used; live_programe_offset is the time-shift offset
     * matching that position, with -1 meaning none pending.
     */
    private long live_event_startTime = 0;
    private long live_programe_startTime = 0;
    private long live_programe_offset = 0;
    /**
     * Defaults to 2 when absent; above 2, audio and subtitle changes switch tracks inside the
     * stream rather than reloading a URL, and for live streams below 4 the settings entries are
     * hidden.
     */
    private int hls_version;
    private String subtitles = null;
    private String vmx_env = null;
    private String audio_language = null;
    private String subtitle_language = null;
    private String conviva_assetName = null;
    private String conviva_playerName = null;
    private String conviva_viewerId = null;
    private String conviva_customer_key = null;
    private HashMap<String, String> conviva_tags = null;
    private String youbora_assetName = null;
    private String youbora_playerName = null;
    private String youbora_viewerId = null;
    private String youbora_customer_key = null;
    private HashMap<String, String> youbora_tags = null;
    private boolean isLive = false;
    private boolean isDrm = false;
    private boolean isMps = false;
    private boolean isShareMoment = false;
    private boolean shareEnable = false;
    private boolean isFromPush = false;
    private boolean isHdmi = false;
    private boolean isMutilDisplay = false;
    /**
     * Set true for every VOD and false for live in extractBundledMetadate; combined with
     * hls_version it decides between in-stream subtitle languages and a separate subtitle file.
     */
    private boolean is_ttml = false;
    private boolean isBlockMirroring = false;
    private boolean offline = false;
    private VideoPlayerFactory.DrmType drmType;
    private String[] block_mirroring_list;
    private ArrayList<Integer> breakPointList = null;
    private ArrayList<Integer> adrollSequenceList = null;
    private ArrayList<? extends Parcelable> chapterMarkList = null;
    private ArrayList<? extends Parcelable> adList = null;
    private ArrayList<Integer> ushapeVodBreakPointList = null;
    private String mLiveAdUshapeApi;
    private TimeLogManager.TimeLogMode mLiveAdUshapeMode;
    private int[] ushapeInterval = null;
    private JSONArray audioChannel = null;

    private IMAManager imaManager = null;
    /**
     * Starts true so that events reaching the main player before the main video begins (the
     * pre-roll) take the ad branches; playMainVideo and onFinishedVideoAd set it false.
     */
    private boolean isPlayingInstreamAd = true;
    private int adSectionPassed = 0;
    private int currentAdSection = 0;
    /**
     * From enable_livead (default true); gates initLiveAd in onPrepared and LiveAdBreakLib.stopAll
     * in teardown.
     */
    private boolean mEnableLiveAd = true;

    private FrameLayout playerContainer;
    private LanlaZaPlayerUIController playerController;
    private STBPlayerUIController stbPlayerUIController;
    private TimeShiftPlayerUIController timeShiftPlayerUIController;
    private SettingUIController settingUIController;
    private InteractiveLiveUIController interactiveLiveUIController;
    private ChapterUIController chapterUIController;
    private WatermarkUIController watemarkUIController;
    private NextEpisodeUIController nextEpisodeUIController;
    private NetworkConnectUIController networkConnectUIController;
    private PlayerGesture playerGesture;
    private SubtitleUIController subtitleUIController;

    /**
     * isShowUshape is true from showUshape until hideUshape; while true, setUIStatus refuses
     * USHAPE changes by returning false.
     */
    private boolean isShowUshape = false;
    /**
     * True while a live mid-roll ad break is being loaded or shown; onFinishedVideoAd and the
     * failure paths clear it.
     */
    private boolean isShowLiveAd = false;
    /**
     * Read by TimeLogManager through VideoTimeProvider.canShowLiveAd; set false when
     * onInsertMidroll or onSeek issues a seek, and back to true in onSeekComplete.
     */
    private boolean canShowLiveAd = true;
    /**
     * Last error reported by the ad agent; PLAYLIST_ERROR makes onShowLiveAd skip pausing the main
     * video and finish the ad at once.
     */
    private TVBMobileVideoAdAgent.TVBAdError tvbAdError = TVBMobileVideoAdAgent.TVBAdError.ADS_NORMRL;
    /**
     * Set in gotoPlayAd for a live ad on STB devices; while true, onFinishedVideoAd skips its seek
     * back to live_programe_startTime.
     */
    private boolean isShowLiveAdResume = false;
    /**
     * Set when showUshape is called while U-shapes are disabled, so setUIStatus can close that
     * pending cycle once they are re-enabled.
     */
    private boolean isDisableShowUshape = false;
    private NativeCustomTemplateAd mUshapeAd;
    /**
     * Read from ushape_display_time (0 when absent) and used as the postDelayed delay before
     * ushapeHideRunnable hides the U-shape.
     */
    private long mLiveAdDisplayTime = -1;
    private DisplayStatus mUshapeDisplayerStatus = DisplayStatus.USHAPE_ENABLE;
    private DisplayStatus mLiveMRDisplayerStatus = DisplayStatus.LIVE_MR_ENABLE;
    /**
     * Guards onSurfaceCreated so that the ad request and the first videoUrl assignment run once
     * per initialize.
     */
    private boolean isFrist = false;
    /**
     * True until the first ad stage ends; while true, ads play on the main player and main
     * renderer, and afterwards they play on adplayer and the ad renderer.
     */
    private boolean isPreRoll = true;
    /**
     * Set by playMainVideo(true); makes onPrepared skip restarting the position poller and live-ad
     * scheduling, then clears itself.
     */
    private boolean isResume = false;
    private boolean isFullScreen = false;
    private boolean shownNextEpisode = false;
    private boolean showClose = false;

    private String memberToken = null;
    private String boss_id = null;
    private String memberId = null;
    private String uuid = null;
    private boolean watermarkEnable = false;
    private boolean heartbeatEnable = false;
    private boolean enableConviva = false;
    private boolean testConviva = false;
    private boolean enableYoubora = false;
    private boolean testYoubora = false;
    private boolean isCallinBackground = false;

    private NexVideoRenderer mVideoRendererView;
    private NexVideoRenderer mAdRendererView;
    private AdaptivePlayer player;
    private AdaptivePlayer adplayer;

    private FrameLayout adUiContainer;
    private FrameLayout adPlaceHolder;

    private SharedPreferences sharedPreferences;
    /**
     * Message 0 is sent 15000 ms after showWatermark; it hides the watermark and restarts the live
     * watermark clock from the hide time, so CalMainVideoTime counts the next interval from there.
     */
    private Handler watermarkDisplayHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (watemarkUIController != null) {
                watemarkUIController.hide();
            }
            mCurrentTimeMillis = System.currentTimeMillis();
        };
    };

    // Falls back to the main video when the VAST request does not answer in time
    public Handler imaVastHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 0 is the only one handled; it is sent with IMA_TIME_OUT delay just before
            // each initAdAgent call.
            if (msg.what == 0) {
                Log.e(TAG, "ima vast timeout");
                if (imaManager != null) {
                    imaManager.destory();
                    imaManager = null;
                }
                isPlayingInstreamAd = false;
                // For live, the timeout is treated as a playlist error and onFinishedVideoAd runs,
                // so any pending live-ad seek back to the programme position is applied.
                if (isLive) {
                    tvbAdError = TVBMobileVideoAdAgent.TVBAdError.PLAYLIST_ERROR;
                    onFinishedVideoAd();
                }
                isShowLiveAd = false;
                // A pre-roll timeout starts the main video from its path with
                // playMainVideo(false); a later timeout uses playMainVideo(true), which resumes
                // the already prepared main player.
                if (isPreRoll) {
                    playMainVideo(false);
                    isPreRoll = false;
                } else {
                    playMainVideo(true);
                }
            }
        }
    };

    /**
     * Random shift for the second VOD watermark: (int)(Math.random()*20) is 0..19, plus 1 minus 10
     * gives -9..10, times 1000 gives -9000..10000 ms.
     */
    private int milliSecWatermark = 0;
    /**
     * mDuration/2 + milliSecWatermark, recomputed on each progress tick; for 1,800,000 ms and
     * -3000 it is 897,000 ms.
     */
    private int secondWatermarkDisplayTime = 0;

    private Timer heartBeatTimer = null;

    private OrientationEventListener mOrientationListener;

    private float mFlingMinVelocity;

    /**
     * Live watermark clock: 0 means not started, so the next tick stores the current time; -1
     * means the watermark is showing and the clock is stopped until watermarkDisplayHandler
     * restarts it.
     */
    private long mCurrentTimeMillis = 0;
    /**
     * Milliseconds between live watermarks; with the default 900000, a watermark appears 15
     * minutes after the clock starts.
     */
    private int watemark_interval = 0;
    private String title = null;
    private boolean isSoftWare = false;
    private boolean isPause = false;

    /**
     * Only one poller is kept: onPrepared cancels any previous task before starting a new one, and
     * onDestroy cancels it.
     */
    private CalMainVideoTime mCalMainVideoTime;

    /**
     * Set by pause clicks, focus loss and onPause; onSeekComplete uses it to report
     * MAIN_VIDEO_PLAY once and then clears it.
     */
    private boolean isPressPause = false;

    private AudioManager mAm;

    private HdmiListener mHdmiListener;

    private DisplayListener mDisplayListener;

    private boolean isEnd = false;

    private String storeFrontType = null;

    private boolean isDiscardAdBreak = false;

    /**
     * Toggled by setUIStatus with the TOUCH component; when false, onTouch consumes every event
     * without acting.
     */
    private boolean mTouchEnable = true;

    /**
     * CalMainVideoTime loops and sleeps for the whole playback, so it runs on this cached pool
     * instead of the default serial AsyncTask executor, where it would hold up other AsyncTasks
     * for the whole session.
     */
    private static ExecutorService FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();

    /**
     * Only the listener and tracking controller are set here; the arguments bundle must be
     * attached before initialize reads it.
     */
    public static LanlaZaPlayerFragment newInstance(TvbPlayerLifeCycleListener listener, TvbPlayerTrackingController controller) {
        LanlaZaPlayerFragment lanlaZaPlayerFragment = new LanlaZaPlayerFragment();
        lanlaZaPlayerFragment.setListener(listener, controller);
        return lanlaZaPlayerFragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onResume()");
        // The main renderer is resumed while the pre-roll stage is pending or the main video is
        // playing; during a mid-roll ad, the ad renderer is resumed instead.
        if (isPreRoll || !isPlayingInstreamAd) {
            if(mVideoRendererView != null) {
                mVideoRendererView.setVisibility(View.VISIBLE);
                mVideoRendererView.onResume();
            }
        } else {
            if(mAdRendererView != null) {
                mAdRendererView.setVisibility(View.VISIBLE);
                mAdRendererView.onResume();
            }
        }
        if (player != null && mVideoRendererView != null && !mVideoRendererView.isUsingOpenGL() && isPause) {
            player.isInPlaybackState();
        }
        // Cleared after the renderers resume, so onPrepared will again call resume() on a player
        // that finishes preparing.
        isPause = false;

        if (getActivity() != null) {
            YouboraManager.getInstance(getActivity()).playHandler();
        }

        // onDestroy and updateVideo can leave this controller null, so it is rebuilt here with the
        // current offline flag before registering.
        if (networkConnectUIController == null) {
            Log.e(TAG, "onResume(): controller == null, new NetworkConnectUIController");
            networkConnectUIController = new NetworkConnectUIController(currentlyAssociatedActivity);
            networkConnectUIController.setOffline(offline);
        }

        if (networkConnectUIController != null) {
            Log.e(TAG, "onResume(): networkConnectUIController.register()");
            networkConnectUIController.register();
            networkConnectUIController.onResume();
        }

        // The heartbeat restarts only for the main video, because onPause cancelled it; delay 0
        // sends one heartbeat at once, then every HEART_BEAT_INTERVAL on a daemon Timer.
        if (!isPlayingInstreamAd && heartbeatEnable) {
            Log.e(TAG, "onResume(): !isPlayingInstreamAd, schedule timer task");
            if (heartBeatTimer == null) {
                heartBeatTimer = new Timer(true);
                heartBeatTimer.schedule(getHeartBeatTask(), 0, HEART_BEAT_INTERVAL);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // isPause makes the ad getters return fixed values and stops onPrepared from resuming;
        // isCallinBackground stops the next AUDIOFOCUS_GAIN from resuming playback.
        isPause = true;
        isCallinBackground = true;
        Log.e(TAG, "onPause()");

        if (networkConnectUIController != null) {
            Log.e(TAG, "onPause(): networkConnectUIController.unregister()");
            networkConnectUIController.unregister();
        }

        if (lifeCycleListener != null && !isPlayingInstreamAd) {
            lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_PAUSE);
        }
        isPressPause = true;
        // A playing player is only paused so onSurfaceCreated can resume it; a player that is not
        // in playback state is released so it reloads on return.
        if (player != null) {
            player.onPause();
            if (!player.isInPlaybackState()) {
                player.release();
            }
            if(timeShiftPlayerUIController!=null&&!isPlayingInstreamAd){
                timeShiftPlayerUIController.pause();
            }
        }
        if (adplayer != null) {
            adplayer.onPause();
            if (!adplayer.isInPlaybackState()) {
                adplayer.release();
            }
        }
        if (getActivity() != null) {
            YouboraManager.getInstance(getActivity()).endedHandler();
        }
        // Removes the pending timed hide and hides the U-shape at once, so the player size is
        // restored before the fragment goes to the background.
        if (mHandler != null && ushapeHideRunnable != null) {
            mHandler.removeCallbacks(ushapeHideRunnable);
        }
        hideUshape();

        if (subtitleUIController != null) {
            subtitleUIController.clearCaptionString();
        }

        if(mVideoRendererView != null) {
            mVideoRendererView.onPause();
            mVideoRendererView.setVisibility(View.GONE);
        }
        if(mAdRendererView != null) {
            mAdRendererView.onPause();
            mAdRendererView.setVisibility(View.GONE);
        }

        // Cancelled and purged so no heartbeat runs in the background; onResume or onPrepared
        // schedule a new Timer. Any exception still leaves the field null so a new Timer can be
        // made.
        if (heartBeatTimer != null) {
            Log.e(TAG, "onPause(): cancel heart beat task");
            try {
                heartBeatTimer.cancel();
                heartBeatTimer.purge();
                heartBeatTimer = null;
            } catch (Exception e) {
                heartBeatTimer = null;
            }
        }

        if (watemarkUIController != null) {
            watemarkUIController.pauseWaterMark();
        }

        // redirectVideoURLTask comes from the base class; cancelling it with interruption stops a
        // pending live URL redirect from calling back into a paused fragment.
        if (redirectVideoURLTask != null) {
            Log.e(TAG, "onPause(): cancel redirect video url task");
            try {
                redirectVideoURLTask.cancel(true);
                redirectVideoURLTask = null;
            } catch (Exception e) {
                redirectVideoURLTask = null;
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each teardown step runs inside one try block; an exception is printed and the steps
        // after it do not run.
        try {
            LiveAdSingleton.getInstance().stop();
            TimeLogManager.getInstance().stop();
            if(mEnableLiveAd){
                LiveAdBreakLib.stopAll();
            }
            // isEnd makes a late onPrepared release the player and makes playMainVideo return
            // early, so nothing restarts after destruction.
            isEnd = true;
            isFullScreen = false;

            // Clears every posted runnable on the static handler, including pending U-shape hides
            // and post-ad seeks.
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
            }

            if (watermarkDisplayHandler != null) {
                watermarkDisplayHandler.removeCallbacksAndMessages(null);
                watermarkDisplayHandler = null;
            }

            if (imaVastHandler != null) {
                imaVastHandler.removeCallbacksAndMessages(null);
                imaVastHandler = null;
            }

            if (networkConnectUIController != null) {
                Log.e(TAG, "onDestroy(): networkConnectUIController.onDestroy()");
                networkConnectUIController.onDestroy();
                networkConnectUIController = null;
            }

            if(mHdmiListener!=null&&getActivity()!=null){
                getActivity().unregisterReceiver(mHdmiListener);
                mHdmiListener = null;
            }

            if (mDisplayListener != null) {
                mDisplayListener.stopListener();
                mDisplayListener = null;
            }
            
            // Gives up the audio focus requested by requestFocus, and drops the listener so later
            // focus changes cannot reach released players.
            if (mAm != null && afChangeListener != null) {
                mAm.abandonAudioFocus(afChangeListener);
                afChangeListener = null;
                mAm = null;
            }

            // MAIN_VIDEO_END is reported before the players are released, so listeners can still
            // query the player.
            if (lifeCycleListener != null) {
                lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_END);
            }

            if (player != null) {
                player.release();
                player = null;
            }
            if (adplayer != null) {
                adplayer.release();
                adplayer = null;
            }
            if(mVideoRendererView != null) {
                mVideoRendererView.release();
                mVideoRendererView = null;
            }
            if(mAdRendererView != null) {
                mAdRendererView.release();
                mAdRendererView = null;
            }

            // Analytics sessions are closed only after the players are released.
            ConvivaManager.getInstance(getActivity()).cleanupSession();
            YouboraManager.getInstance(getActivity()).stopMonitor();

            if (imaVastHandler != null)
                imaVastHandler.removeMessages(0);

            if (mOrientationListener != null) {
                mOrientationListener.disable();
                mOrientationListener = null;
            }

            if (heartBeatTimer != null) {
                Log.e(TAG, "onPause(): cancel heart beat task");
                try {
                    heartBeatTimer.cancel();
                    heartBeatTimer.purge();
                    heartBeatTimer = null;
                } catch (Exception e) {
                    heartBeatTimer = null;
                }
            }

            if (watemarkUIController != null) {
                watemarkUIController.destoryWaterMark();
            }

            if(subtitleUIController != null){
                subtitleUIController.clearCaptionString();
            }

            playerGesture = null;
            mUshapeAd = null;
            loadingProgressBar = null;
            playerController = null;
            stbPlayerUIController = null;

            if (timeShiftPlayerUIController != null) {
                timeShiftPlayerUIController.release();
                timeShiftPlayerUIController = null;
            }

            settingUIController = null;
            interactiveLiveUIController = null;
            chapterUIController = null;
            watemarkUIController = null;
            nextEpisodeUIController = null;
            networkConnectUIController = null;
            subtitleUIController = null;

            if (adUiContainer != null) {
                adUiContainer.removeAllViews();
                adUiContainer = null;

            }
            if (mCalMainVideoTime != null) {
                mCalMainVideoTime.cancel(true);
                mCalMainVideoTime = null;
            }

            // The order matters: onEnd first, then the ad callback's onEnded only if an ad is in
            // progress, then destory, so IMA sees the ad finish before teardown.
            if (imaManager != null) {
                imaManager.onEnd();
                if (isPlayingInstreamAd)
                    imaManager.getAdPlayerCallback().onEnded();
                imaManager.destory();
                imaManager = null;
            }

            System.gc();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(boolean isTablet) {
        if (player != null) {
            try {
                player.onConfigurationChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onViewEvent(ViewController.ViewEvent event, Object... args) {
        if (event == LanlaZaPlayerUIController.PlayerUIControllerViewEvent.PLAY_BUTTON || event == STBPlayerUIController.PlayerUIControllerViewEvent.PLAY_BUTTON) {
            trackingController.doTvbPlayerClickEventTracking("play btn clicked");
            lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_PLAY);
            lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.PLAY_BUTTON_CLICKED);
            isPressPause = false;
        } else if (event == LanlaZaPlayerUIController.PlayerUIControllerViewEvent.PAUSE_BUTTON || event == STBPlayerUIController.PlayerUIControllerViewEvent.PAUSE_BUTTON || event == TimeShiftPlayerUIController.PlayerUIControllerViewEvent.PAUSE_BUTTON) {
            trackingController.doTvbPlayerClickEventTracking("pause btn clicked");
            lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_PAUSE);
            lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.PAUSE_BUTTON_CLICKED);
            isPressPause = true;
        } else if (event == LanlaZaPlayerUIController.PlayerUIControllerViewEvent.SEEKBAR || event == STBPlayerUIController.PlayerUIControllerViewEvent.SEEKBAR) {
            trackingController.doTvbPlayerClickEventTracking("seeked");
            if (player != null) {
                player.resume();
            }
        } else if (event == LanlaZaPlayerUIController.PlayerUIControllerViewEvent.SEEK_FORWARD || event == STBPlayerUIController.PlayerUIControllerViewEvent.SEEK_FORWARD) {
            lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.SEEKBAR_FORWARD_DETECTED);
        } else if (event == LanlaZaPlayerUIController.PlayerUIControllerViewEvent.SEEK_BACKWARD || event == STBPlayerUIController.PlayerUIControllerViewEvent.SEEK_BACKWARD) {
            lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.SEEKBAR_BACKWARD_DETECTED);
        } else if (event == LanlaZaPlayerUIController.PlayerUIControllerViewEvent.SEEK_STAY || event == STBPlayerUIController.PlayerUIControllerViewEvent.SEEK_STAY) {
            lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.SEEKBAR_STAY_DETECTED);
        } else if (event == PlayerGesture.PlayerUIControllerViewEvent.DRAG_SEEK_FORWARD) {
            lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.DRAG_SEEK_FORWARD_DETECTED);
        } else if (event == PlayerGesture.PlayerUIControllerViewEvent.DRAG_SEEK_BACKWARD) {
            lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.DRAG_SEEK_BACKWARD_DETECTED);
        } else if (event == PlayerGesture.PlayerUIControllerViewEvent.DRAG_SEEK_STAY) {
            lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.DRAG_SEEK_STAY_DETECTED);
        } else if (event == LanlaZaPlayerUIController.PlayerUIControllerViewEvent.FULL_SCREEN || event == TimeShiftPlayerUIController.PlayerUIControllerViewEvent.FULL_SCREEN) {

            lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.FULL_SCREEN_BUTTON_CLICKED);

        } else if (event == LanlaZaPlayerUIController.PlayerUIControllerViewEvent.SEEK_TO || event == STBPlayerUIController.PlayerUIControllerViewEvent.SEEK_TO || event == TimeShiftPlayerUIController.PlayerUIControllerViewEvent.SEEK_TO || event == PlayerGesture.PlayerUIControllerViewEvent.SEEK_TO) {
            Log.i("SEEK_TO", "onTvbPlayerAction");
            lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.SEEK_TO, args);
        } else if (event == LanlaZaPlayerUIController.PlayerUIControllerViewEvent.SEEK_FROM || event == STBPlayerUIController.PlayerUIControllerViewEvent.SEEK_FROM || event == TimeShiftPlayerUIController.PlayerUIControllerViewEvent.SEEK_FROM || event == PlayerGesture.PlayerUIControllerViewEvent.SEEK_FROM) {
            Log.i("SEEK_FROM", "onTvbPlayerAction");
            lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.SEEK_FROM, args);
        } else if (event == LanlaZaPlayerUIController.PlayerUIControllerViewEvent.CLOSE || event == TimeShiftPlayerUIController.PlayerUIControllerViewEvent.CLOSE) {
            lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.CLOSE_BUTTON_CLICKED);
        } else if (event == LanlaZaPlayerUIController.PlayerUIControllerViewEvent.CHAPTER) {
            playerController.onViewEventComplete(event);
            playerController.disableUI();
            chapterUIController.show();
            lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.CHAPTER_MARK_BUTTON_CLICKED);
        } else if (event == LanlaZaPlayerUIController.PlayerUIControllerViewEvent.SETTING) {
            playerController.onViewEventComplete(event);
            playerController.disableUI();
            settingUIController.show();
            lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.SETTING_BUTTON_CLICKED);
        } else if (event == LanlaZaPlayerUIController.PlayerUIControllerViewEvent.INTERACTIVE_LIVE) {
            playerController.onViewEventComplete(event);
            playerController.disableUI();
            if (interactiveLiveUIController != null) {
                interactiveLiveUIController.show();
            }
            lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.INTERACTIVE_LIVE_BUTTON_CLICKED);
        } else if (event == SettingUIController.PlayerUIControllerViewEvent.DONE) {
            settingUIController.hide();
            if (playerController != null) {
                playerController.enableUI();
            }
            if(timeShiftPlayerUIController!=null){
                timeShiftPlayerUIController.enableUI();
            }
            lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.SETTING_DONE_BUTTON_CLICKED);
        } else if (event == SettingUIController.PlayerUIControllerViewEvent.QUALITY) {
            lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.SHOW_QUALITY_SELECTION);
        } else if (event == SettingUIController.PlayerUIControllerViewEvent.AUDIO) {
            lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.SHOW_VIDEO_CHANNEL_SELECTION);
        } else if (event == SettingUIController.PlayerUIControllerViewEvent.SUBTITLE) {
            lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.SHOW_SUBTITLE_SELECTION);
        } else if (event == InteractiveLiveUIController.PlayerUIControllerViewEvent.DONE) {
            interactiveLiveUIController.hide();
            playerController.enableUI();
            if(timeShiftPlayerUIController!=null){
                timeShiftPlayerUIController.enableUI();
            }
            lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.INTERACTIVE_LIVE_DONE_BUTTON_CLICKED);
        } else if (event==InteractiveLiveUIController.PlayerUIControllerViewEvent.CHANNEL){
            // Selecting a channel closes the panel the same way as DONE, then forwards the chosen
            // item in args.
            interactiveLiveUIController.hide();
            playerController.enableUI();
            if(timeShiftPlayerUIController!=null){
                timeShiftPlayerUIController.enableUI();
            }
            lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.INTERACTIVE_LIVE_ITEM_CLICKED , args);
        }else if (event == ChapterUIController.PlayerUIControllerViewEvent.DONE) {
            chapterUIController.hide();
            playerController.enableUI();
            lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.CHAPTER_MARK_DONE_BUTTON_CLICKED);
        } else if (event == ChapterUIController.PlayerUIControllerViewEvent.CHAPTER_ITEM) {
            chapterUIController.hide();
            playerController.enableUI();
            lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.CHAPTER_MARK_ITEM_CLICKED);
        } else if (event == NextEpisodeUIController.PlayerUIControllerViewEvent.NEXT_EPISODE) {
            lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.NEXT_EPISODE_BUTTON_CLICKED);
        } else if (event == LanlaZaPlayerUIController.PlayerUIControllerViewEvent.SHARE) {
            lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.SHARE_BUTTON_CLICKED);
        } else if(event == TimeShiftPlayerUIController.PlayerUIControllerViewEvent.PLAY_BUTTON){
            trackingController.doTvbPlayerClickEventTracking("play btn clicked");
            lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_PLAY);
            lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.PLAY_BUTTON_CLICKED);
            isPressPause = false;
        } else if (event == TimeShiftPlayerUIController.PlayerUIControllerViewEvent.SEEK_BACKWARD) {
            lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.TIME_SHIFT_SEEKBAR_BACKWARD_DETECTED, args);
        } else if (event == TimeShiftPlayerUIController.PlayerUIControllerViewEvent.SEEK_FORWARD) {
            lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.TIME_SHIFT_SEEKBAR_FORWARD_DETECTED, args);
        } else if (event == TimeShiftPlayerUIController.PlayerUIControllerViewEvent.SEEK_STAY) {
            lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.TIME_SHIFT_SEEKBAR_STAY_DETECTED, args);
        }  else if (event == LanlaZaPlayerUIController.PlayerUIControllerViewEvent.CLEAR_CAPTIONSTRING
                || event == STBPlayerUIController.PlayerUIControllerViewEvent.CLEAR_CAPTIONSTRING
                || event == TimeShiftPlayerUIController.PlayerUIControllerViewEvent.CLEAR_CAPTIONSTRING) {
            if(subtitleUIController != null){
                subtitleUIController.clearCaptionString();
            }
        } else if(event == TimeShiftPlayerUIController.PlayerUIControllerViewEvent.SETTING){
            timeShiftPlayerUIController.onViewEventComplete(event);
            timeShiftPlayerUIController.disableUI();
            settingUIController.show();
            lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.SETTING_BUTTON_CLICKED);
        } else if(event == TimeShiftPlayerUIController.PlayerUIControllerViewEvent.LIVEAD_TIMESHIFT){
            if(args!=null&&args.length>0){
                long offset = (Long) args[0];
                if(player!=null&&player.getBasePlayer()!=null){
                    NexPlayer basePlayer = (NexPlayer) player.getBasePlayer();
                    long currentDateTime = player.getCurrentDateTime();
                    long position = player.getPosition();
                    // currentDateTime - position gives the date at position 0; adding the seekable
                    // end gives the live-edge date. Example: date 1,000,000 at position 400,000
                    // gives 600,000; seekable end 500,000 gives an edge of 1,100,000; offset
                    // 60,000 gives 1,040,000.
                    long startDataTime = currentDateTime - position;
                    long[] seekableRangeInfo = basePlayer.getSeekableRangeInfo();
                    // With no seekable range, endTime stays -1 and the result lands about one
                    // millisecond before the date of position 0.
                    long endTime = -1;
                    if(seekableRangeInfo!=null){
                        endTime = seekableRangeInfo[1];
                    }
                    long timeshiftProgramTime = startDataTime + endTime - offset;
                    Log.i("TimeLogManager", "offset"+offset);
                    Log.i("TimeLogManager", "seekToDateTime"+timeshiftProgramTime);
                    LiveAdSingleton.getInstance().timeShift(timeshiftProgramTime);
                }
            }
        } else if (event == TimeShiftPlayerUIController.PlayerUIControllerViewEvent.MOBILE_SEEK_START||event==PlayerGesture.PlayerUIControllerViewEvent.GESTURE_CHANGED) {
            removeLiveAdMidRoll();
        } else if (event == TimeShiftPlayerUIController.PlayerUIControllerViewEvent.SEEKBAR_OFFSET) {
            // The offset is forwarded only for live streams; args[0] must be a Long or the cast
            // fails.
            if(args!=null&&args.length>0){
                long offset  = (Long) args[0];
                if(isLive&&lifeCycleListener!=null){
                    lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.TIME_SHIFT_SEEKBAR_MOVMENT_DETECTED, offset);
                }
            }
            
        }
    }

    @Override
    protected int getContentView() {
        // Layout holding the surface, adsurface, playerContainer, adUiContainer, fl_adplaceholder
        // and loading views that initialUIComponents looks up.
        return R.layout.fragment_video_player_base;
    }

    @Override
    public void updateVideo(Bundle args) {

        // Cancels a pending VAST timeout so it cannot fire against the next session.
        if (imaVastHandler != null)
            imaVastHandler.removeMessages(0);

        if (lifeCycleListener != null) {
            lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_END);
        }

        // Players are released but not nulled; initPlayer reuses the same instances and
        // reconfigures them.
        if (player != null) {
            player.release();
        }
        if (adplayer != null) {
            adplayer.release();
        }
        LiveAdSingleton.getInstance().stop();
        TimeLogManager.getInstance().stop();
        if(mEnableLiveAd){
            LiveAdBreakLib.stopAll();
        }
        ConvivaManager.getInstance(getActivity()).cleanupSession();
        YouboraManager.getInstance(getActivity()).stopMonitor();

        if (imaManager != null) {
            imaManager.onEnd();
            if (isPlayingInstreamAd)
                imaManager.getAdPlayerCallback().onEnded();
            imaManager.destory();
            imaManager = null;
        }
        // Renderers are hidden, not released; initialUIComponents finds the same views and makes
        // them visible again.
        if(mVideoRendererView != null) {
            mVideoRendererView.setVisibility(View.GONE);
        }
        if(mAdRendererView != null) {
            mAdRendererView.setVisibility(View.GONE);
        }

        if (watemarkUIController != null) {
            watemarkUIController.destoryWaterMark();
        }

        if(subtitleUIController != null){
            subtitleUIController.clearCaptionString();
        }

        // Every overlay view is detached from playerContainer because initPlayer will add a fresh
        // set, which would otherwise stack on top of the old ones.
        if(subtitleUIController != null&&playerContainer!=null){
            playerContainer.removeView(subtitleUIController.getContainerView());
        }

        if (playerController != null && playerContainer != null) {
            playerContainer.removeView(playerController.getContainerView());
        }
        if (stbPlayerUIController != null && playerContainer != null) {
            playerContainer.removeView(stbPlayerUIController.getContainerView());
        }

        if (settingUIController != null && playerContainer != null) {
            playerContainer.removeView(settingUIController.getContainerView());
        }
        if (interactiveLiveUIController != null && playerContainer != null) {
            playerContainer.removeView(interactiveLiveUIController.getContainerView());
        }

        if (chapterUIController != null && playerContainer != null) {
            playerContainer.removeView(chapterUIController.getContainerView());
        }

        if (networkConnectUIController != null && playerContainer != null) {
            playerContainer.removeView(networkConnectUIController.getContainerView());
        }

        if (nextEpisodeUIController != null && playerContainer != null) {
            playerContainer.removeView(nextEpisodeUIController.getContainerView());
        }
        if (watemarkUIController != null && playerContainer != null) {
            playerContainer.removeView(watemarkUIController.getContainerView());
        }
        if (timeShiftPlayerUIController != null && playerContainer != null) {
            playerContainer.removeView(timeShiftPlayerUIController.getContainerView());
        }

        if (playerGesture != null) {
            playerContainer.removeView(playerGesture);
        }

        if (adUiContainer != null) {
            adUiContainer.removeAllViews();
            adUiContainer = null;
        }

        // Only these controllers are nulled; initialUIComponents replaces the others with new
        // instances, and a non-null playerController is reused.
        watemarkUIController = null;
        nextEpisodeUIController = null;
        if (timeShiftPlayerUIController != null) {
            timeShiftPlayerUIController.release();
            timeShiftPlayerUIController = null;
        }
        playerController = null;
        playerGesture = null;

        // Reset so extractBundledMetadate and setViewVisibility decide these again for the new
        // video.
        showClose=false;
        isBlockMirroring=false;

        System.gc();

        // The heartbeat for the old video stops here; onPrepared of the new main video starts a
        // new timer.
        if (heartBeatTimer != null) {
            Log.e(TAG, "updateVideo(): cancel heart beat task");
            try {
                heartBeatTimer.cancel();
                heartBeatTimer.purge();
                heartBeatTimer = null;
            } catch (Exception e) {
                heartBeatTimer = null;
            }
        }

        // The new values are merged into the existing arguments bundle, so keys absent from args
        // keep the previous video's values.
        Bundle arg = getArguments();
        if (arg == null) {
            arg = new Bundle();
        }
        // Removed first, so an args bundle without ad_tag or subtitle does not keep the previous
        // video's tag or subtitle.
        arg.remove("ad_tag");
        arg.remove("subtitle");
        arg.putAll(args);
        // With no attached arguments the merged bundle is parsed here, since initialize then calls
        // extractBundledMetadate(null), which does nothing; with attached arguments, arg is that
        // same bundle and initialize reads it.
        if (getArguments() == null) {
            extractBundledMetadate(arg);
        }
        initialize();
    }

    @Override
    public void changeVideoChannel(String text, String filePath) {
        if (!isPlayingInstreamAd && player != null) {
            if(hls_version>2){
                if (settingUIController != null) {
                    settingUIController.setAudio(text);
                }
                // filePath holds a language code on this path, not a URL.
                audio_language = filePath;
                player.setAudioLanguage(audio_language);
            }else{
                // The position is taken only from a player in playback state; otherwise the
                // earlier startTime is kept.
                if(player.isInPlaybackState()){
                    startTime = player.getPosition();
                    Log.e(TAG, "changeVideoChannel() startTime"+startTime);
                }
                dubbing = text;
                videoUrl = filePath;
                loadingProgressBar(true);
                if (lifeCycleListener != null) {
                    lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_END);

                }

                // The same player instance is released and reconfigured with the DRM, MPS, start
                // time and path, then started again with playVideo.
                player.release();
                isPlayingInstreamAd = false;
                ConvivaManager.getInstance(getActivity()).setPlayingInstreamAdStatus(isPlayingInstreamAd);
                YouboraManager.getInstance(getActivity()).setPlayingInstreamAdStatus(isPlayingInstreamAd);
                player.setDuration(duration > 0 ? duration : 0);
                player.toggleVMXEnv(vmx_env);
                player.toggleDRM(isDrm);
                player.toggleMPS(isMps);
                player.setStartTime(startTime);
                player.setVideoPath(videoUrl);

                if (settingUIController != null) {
                    settingUIController.setAudio(dubbing);
                }
                if (subtitles != null) {
                    player.setSubtitle(subtitles);
                }


                player.playVideo();
            }

        }
    }

    @Override
    public void changeSubtitle(String text, String filePath) {
        if (!isPlayingInstreamAd && player != null) {
            subtitle = text;
            subtitles = filePath;
            if (settingUIController != null) {
                settingUIController.setSubtitle(subtitle);
            }
            System.err.println("subtitle hls_version" + hls_version + "  is_ttml" + is_ttml + "  newUrl" + filePath);
            if (hls_version > 2 && !is_ttml) {
                subtitle_language = filePath;
                player.setSubtitleLanguage(subtitle_language);
            } else {
                player.switchSubtitle(filePath);
            }

        }
    }

    @Override
    public void changeQuality(String text, String filePath) {
        if (!isPlayingInstreamAd && player != null) {
            if(player.isInPlaybackState()){
                startTime = player.getPosition();
                Log.e(TAG, "changeQuality() startTime"+startTime);
            }
            quality = text;
            videoUrl = filePath;
            loadingProgressBar(true);

            if (lifeCycleListener != null) {
                lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_END);

            }

            player.release();
            isPlayingInstreamAd = false;
            ConvivaManager.getInstance(getActivity()).setPlayingInstreamAdStatus(isPlayingInstreamAd);
            YouboraManager.getInstance(getActivity()).setPlayingInstreamAdStatus(isPlayingInstreamAd);
            player.setDuration(duration > 0 ? duration : 0);
            player.toggleVMXEnv(vmx_env);
            player.toggleDRM(isDrm);
            player.toggleMPS(isMps);
            player.setStartTime(startTime);
            player.setVideoPath(videoUrl);
            player.setVideoAudioText(audio_language, subtitle_language);
            if (settingUIController != null) {
                settingUIController.setQuality(quality);
            }
            // Mirrors playMainVideo: in-stream subtitles for HLS above version 2 without TTML,
            // otherwise the subtitle file.
            if (subtitles != null) {
                if (hls_version > 2 && !is_ttml) {
                    player.setSubtitle(null);
                } else {
                    player.setSubtitle(subtitles);
                }
            }

            player.playVideo();
        }
    }

    @Override
    public void changeVideoChannelTitle(String text) {
        if (settingUIController != null) {
            settingUIController.setAudio(text);
        }
    }

    @Override
    public void changeSubtitleTitle(String text) {
        if (settingUIController != null) {
            settingUIController.setSubtitle(text);
        }
    }

    @Override
    public void changeQualityTitle(String text) {
        if (settingUIController != null) {
            settingUIController.setQuality(text);
        }
    }

    @Override
    public void updateUI(VideoPlayerUIComponent id, Object... args) {
        if (id != null && args != null) {
            if (id == VideoPlayerUIComponent.TITLE) {
                // Without a String in args[0], the title is cleared to an empty string.
                String title1 = "";
                if (args.length > 0) {
                    if (args[0] instanceof String) {
                        title1 = (String) args[0];
                    }
                }

                // Live time-shift sessions take the title on the time-shift controller; otherwise
                // it goes to the main controller.
                if(timeShiftPlayerUIController!=null&&duration>0){
                    timeShiftPlayerUIController.setTitle(title1, true);
                }else if(playerController!=null){
                    playerController.setTitle(title1, true);
                }
            }else if (id == VideoPlayerUIComponent.INTERACTIVE_LIVE_UICONTROLLER){
                if(args!=null){
                    Log.i("INTERACTIVE_LIVE_UICONTROLLER", "length"+args.length);
                }
                // args[0] is the data list for the interactive panel and args[1] an optional
                // message; either may be missing or null.
                if(args!=null&&args.length>0){
                    ArrayList datalist = null;
                    String msg = null;
                    if(args.length>1){
                        msg = (String) args[1];
                    }
                    if(args!=null){
                        Log.i("INTERACTIVE_LIVE_UICONTROLLER", "msg"+msg);
                    }
                    if(args[0]!=null){
                        datalist = (ArrayList) args[0];
                    }
                    if(interactiveLiveUIController!=null){
                        interactiveLiveUIController.setUIData(datalist,msg);
                    }
                    
                }
            }
        }
    }

    @Override
    public void forceStop() {
        isEnd = true;
        isPlayingInstreamAd = true;
        if (lifeCycleListener != null) {
            lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_END);
        }

        // Unlike updateVideo, IMA, live-ad scheduling, analytics sessions and the controller
        // fields are left in place; only the players are released and the views detached.
        if (player != null) {
            player.release();
        }
        if (adplayer != null) {
            adplayer.release();
        }
        YouboraManager.getInstance(getActivity()).stopMonitor();

        if (watemarkUIController != null) {
            watemarkUIController.destoryWaterMark();
        }
        if(subtitleUIController != null){
            subtitleUIController.clearCaptionString();
        }
        if(subtitleUIController != null&&playerContainer!=null){
            playerContainer.removeView(subtitleUIController.getContainerView());
        }
        if (playerController != null && playerContainer != null) {
            playerContainer.removeView(playerController.getContainerView());
        }
        if (stbPlayerUIController != null && playerContainer != null) {
            playerContainer.removeView(stbPlayerUIController.getContainerView());
        }

        if (settingUIController != null && playerContainer != null) {
            playerContainer.removeView(settingUIController.getContainerView());
        }

        if (interactiveLiveUIController != null && playerContainer != null) {
            playerContainer.removeView(interactiveLiveUIController.getContainerView());
        }

        if (chapterUIController != null && playerContainer != null) {
            playerContainer.removeView(chapterUIController.getContainerView());
        }

        if (networkConnectUIController != null && playerContainer != null) {
            playerContainer.removeView(networkConnectUIController.getContainerView());
        }

        if (nextEpisodeUIController != null && playerContainer != null) {
            playerContainer.removeView(nextEpisodeUIController.getContainerView());
        }
        if (watemarkUIController != null && playerContainer != null) {
            playerContainer.removeView(watemarkUIController.getContainerView());
        }
        if (timeShiftPlayerUIController != null && playerContainer != null) {
            playerContainer.removeView(timeShiftPlayerUIController.getContainerView());
        }

        if (playerGesture != null) {
            playerContainer.removeView(playerGesture);
        }

        if (adUiContainer != null) {
            adUiContainer.removeAllViews();
            adUiContainer = null;
        }

    }

    @Override
    public boolean setUIStatus(VideoPlayerUIComponent component, DisplayStatus status) {
        Log.i(TAG, "setUIStatus VideoPlayerUIComponent "+component+" DisplayStatus"+status);
        boolean canDis = true;
        if (component == VideoPlayerUIComponent.FULL_SCREEN_BUTTON) {
            // Both full-screen orientations count as full screen; initPlayer reapplies this flag
            // to new controllers.
            if (status == DisplayStatus.FULL_SCREEN_LANDSCAPE||status ==DisplayStatus.FULL_SCREEN_PORTRAIT) {
                isFullScreen = true;
            } else {
                isFullScreen = false;
            }
            // The time-shift controller receives full-screen state only for live time-shift
            // sessions (duration>0).
            if (timeShiftPlayerUIController != null&&duration>0) {
                timeShiftPlayerUIController.setViewStatus(component, status);
            }
            if (playerController != null) {
                playerController.setViewStatus(component, status);
            }
            if (interactiveLiveUIController != null) {
                interactiveLiveUIController.setViewStatus(component, status);
            }
        } else if (component == VideoPlayerUIComponent.TIME_SHIFT_PLAYER_UICONTROLLER) {
            if (timeShiftPlayerUIController != null) {
                timeShiftPlayerUIController.setViewStatus(component, status);
            }
        } else if (component == VideoPlayerUIComponent.PLAYER_UICONTROLLER) {
            if (stbPlayerUIController != null) {
                stbPlayerUIController.setViewStatus(component, status);
            }
            if (playerController != null) {
                playerController.setViewStatus(component, status);
            }
        } else if (component == VideoPlayerUIComponent.SETTING_UICONTROLLER) {
            if (settingUIController != null) {
                settingUIController.setViewStatus(component, status);
            }
        } else if (component == VideoPlayerUIComponent.USHAPE) {
            // While a U-shape shows, the new status is ignored, not queued.
            if (isShowUshape) {
                canDis = false;
            } else {
                mUshapeDisplayerStatus = status;
                // If a show was suppressed while U-shapes were disabled, re-enabling reports
                // showAded so TimeLogManager closes that cycle.
                if (mUshapeDisplayerStatus == DisplayStatus.USHAPE_ENABLE && isDisableShowUshape) {
                    TimeLogManager.getInstance().showAded();
                    isShowUshape = false;
                    isDisableShowUshape = false;
                }
            }
        } else if (component == VideoPlayerUIComponent.LIVE_MR) {
            // Stored status checked by onShowLiveAd and onLoadLiveAd, which return early when it
            // is LIVE_MR_DISABLE.
            mLiveMRDisplayerStatus = status;
        }else if (component == VideoPlayerUIComponent.TOUCH) {
            if(status==DisplayStatus.DISABLE_TOUCH){
                mTouchEnable = false;
            }else{
                mTouchEnable = true;
            }
        }
        return canDis;
    }

    @Override
    public <E extends ViewController.ViewEvent> void setViewVisibility(E event, int visibility) {
        if (event instanceof LanlaZaPlayerUIController.PlayerUIControllerViewEvent) {
            if (playerController != null) {
                playerController.setViewVisibility(event, visibility);
            }

            if (event == LanlaZaPlayerUIController.PlayerUIControllerViewEvent.CLOSE) {
                if (visibility == View.VISIBLE)
                    showClose = true;
                else
                    showClose = false;
            }

        } else if (event instanceof TimeShiftPlayerUIController.PlayerUIControllerViewEvent) {
            if (timeShiftPlayerUIController != null) {
                timeShiftPlayerUIController.setViewVisibility(event, visibility);
            }

            if (event == TimeShiftPlayerUIController.PlayerUIControllerViewEvent.CLOSE) {
                if (visibility == View.VISIBLE)
                    showClose = true;
                else
                    showClose = false;
            }
        }
    }

    @Override
    protected void initialize() {
        sharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        mAm = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // Keeps the screen on for the whole session; the flag is added on each initialize.
        currentlyAssociatedActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Per-session flags are reset so that the first surface creation requests a pre-roll
        // again.
        startTime = 0;
        isFrist = false;
        isPreRoll = true;
        isResume = false;
        isEnd = false;
        isPlayingInstreamAd = true;
        isHdmi = false;
        isMutilDisplay = false;
        isShowLiveAd = false;
        isShowLiveAdResume = false;
        canShowLiveAd = true;

        // Existing listeners are unregistered first, so a repeated initialize through updateVideo
        // leaves one HDMI receiver and one display listener.
        if(mHdmiListener!=null&&getActivity()!=null){
            getActivity().unregisterReceiver(mHdmiListener);
            mHdmiListener = null;
        }
        if (mDisplayListener != null) {
            mDisplayListener.stopListener();
            mDisplayListener = null;
        }

        mHdmiListener = new HdmiListener();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(HdmiListener.ACTION_HDMI_PLUGGED);
        intentFilter.addAction(HdmiListener.ACTION_HDMI_HW_PLUGGED);
        mHdmiListener.setUpdateHdmiStateListenner(this);
        getActivity().registerReceiver(mHdmiListener, intentFilter);

        mDisplayListener = new DisplayListener(getActivity());
        mDisplayListener.setUpdateDisplayStateListener(this);
        mDisplayListener.startListener();

        extractBundledMetadate(getArguments());
        // A live path without "m3u8" is first resolved by fetching it with "?feed" appended; the
        // UI is built once the redirect arrives.
        if (isLive && !videoPath.contains("m3u8")) {
            handleRedirectVideoURL(new RedirectHandler() {

                @Override
                public void onRedirect(String redirectedURL) {
                    videoPath = redirectedURL;
                    // The view can be gone by the time the redirect returns, in which case an
                    // initialize error is reported instead of building the UI.
                    if (getView() != null) {
                        initialUIComponents(getView());
                    } else {
                        if (lifeCycleListener != null) {
                            lifeCycleListener.onTvbPlayerError(PlayerStatus.INITIALIZE_ERROR_ROOT_VIEW_NULL_POINTER);
                        }
                    }
                }
            }, videoPath + "?feed");
        } else {
            initialUIComponents(getView());
        }
    }

    @Override
    protected void extractBundledMetadate(Bundle arg) {
        if (arg != null) {
            // Defaults to an empty string, so the contains checks in initialize and the CDN
            // labelling do not see a null path.
            videoPath = arg.getString("video_path", "");
            isLive = arg.getBoolean("is_live", false);
            isShareMoment = arg.getBoolean("preview", false);
            isFromPush = arg.getBoolean("is_from_push", false);
            memberToken = arg.getString("member_token");
            boss_id = arg.getString("boss_id");
            memberId = arg.getString("member_id");
            uuid = arg.getString("uuid");
            adTag = arg.getString("ad_tag", "");
            imaPpid = arg.getString("imaPpid", "");
            live_mr_adtag = arg.getString("live_mr_adtag", "");
            title = arg.getString("title", "");
            isSoftWare = arg.getBoolean("software_decode");
            hls_version = arg.getInt("hls_version", 2);

            duration = arg.getInt("duration", 0);
            vmx_env = arg.getString("vmx_env", "prod");
            isDrm = arg.getBoolean("is_drm", false);
            // A drm_type of another serializable type fails the cast; the exception is printed and
            // drmType keeps its earlier value.
            try{
                drmType = (VideoPlayerFactory.DrmType) arg.getSerializable("drm_type");
            }catch(Exception e){
                e.printStackTrace();
            }
            if (drmType != null) {
            // MPS mode follows the DRM type: VMX gives false, MPS gives true, any other type gives
            // isDrm, and no type gives false.
            if (drmType != null && drmType == VideoPlayerFactory.DrmType.VMX)
                isMps = false;
            else if (drmType == VideoPlayerFactory.DrmType.MPS)
                isMps = true;
            else if(isDrm)
                isMps = true;
            else 
                isMps = false;
            }
            else
                isMps = false;
            
            audio_language = arg.getString("audio_language");
            subtitle_language = arg.getString("subtitle_language");
            quality = arg.getString("default_quality");
            subtitle = arg.getString("default_subtitle");
            dubbing = arg.getString("default_dubbing");
            watermarkEnable = arg.getBoolean("watermark_enable", false);
            heartbeatEnable = arg.getBoolean("heartbeat_enable", false);
            shareEnable = arg.getBoolean("share_enable", false);
            watemark_interval = arg.getInt("watermark_interval", WATEMARK_DEFAULT_INTERVAL);
            storeFrontType = arg.getString("STORE_FONT");
            live_event_startTime = arg.getLong("live_event_start_time", 0);

            // block_mirroring_list
            block_mirroring_list = arg.getStringArray("block_mirroring_list");
            // A bundle without a list falls back to DEFAULT_BLOCK_MIRRORING.
            if (block_mirroring_list == null)
                block_mirroring_list = DEFAULT_BLOCK_MIRRORING;

            if (block_mirroring_list != null) {
                String currentDrmType = VideoPlayerFactory.getDrmTypeString(drmType);

                // A matching entry sets isBlockMirroring; it stays true until updateVideo resets
                // it, since no branch here sets it false.
                for (String drmType : block_mirroring_list) {
                    if (drmType.equals(currentDrmType)) {
                        isBlockMirroring = true;
                        break;
                    }
                }
            }
            offline = arg.getBoolean("offline", false);
            store_path = arg.getString("store_path");
            adList = arg.getParcelableArrayList("ad_list");

            // Passed on to PlayerGesture.setFlingMinVelocity; 0.1 when the key is absent.
            mFlingMinVelocity = arg.getFloat("gesture_fling_min_velocity", 0.1f);

            // VOD reads the start position, episode details, subtitle file, ad and chapter lists;
            // live forces startTime 0, no subtitle file, TTML off and no next episode.
            if (!isLive) {
                startTime = arg.getInt("start_time", 0);
                Log.i(TAG, "START_TIME:" + startTime);
                milliSecWatermark = ((int) (Math.random() * 20) + 1 - 10) * 1000;
                episodeName = arg.getString("episode_name", "");
                episodeNumber = arg.getInt("episode_number", 0);
                programmeName = arg.getString("programme_name", "");
                nextEpisodeName = arg.getString("next_episode_name", null);
                nextEpisodeThumbnailUrl = arg.getString("next_episode_thumbnail_url", null);
                subtitles = arg.getString("subtitle", "");
                is_ttml = true;
                breakPointList = arg.getIntegerArrayList("break_point_list");
                adrollSequenceList = arg.getIntegerArrayList("adroll_sequence_list");
                ushapeVodBreakPointList = arg.getIntegerArrayList("ushape_vod_break_point_list");
                chapterMarkList = arg.getParcelableArrayList("chapter_mark_list");
                try {
                    // A missing key yields "", which makes the JSONArray constructor throw
                    // JSONException; it is printed and audioChannel keeps its previous value.
                    audioChannel = new JSONArray(arg.getString("audio_channel_list", ""));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                startTime = 0;
                subtitles = null;
                is_ttml = false;
                nextEpisodeName = null;
                nextEpisodeThumbnailUrl = null;
            }

            ushapeInterval = arg.getIntArray("ushape_interval");
            
            System.err.println("subtitle 22 live" + isLive + " subtitles:" + subtitles + "  subtitle_language:" + subtitle_language);
            enableConviva = arg.getBoolean("enable_conviva", false);
            testConviva = arg.getBoolean("test_conviva", false);
            conviva_assetName = arg.getString("conviva_asset_name");
            conviva_playerName = arg.getString("conviva_player_name");
            conviva_viewerId = arg.getString("conviva_viewer_id");
            conviva_tags = (HashMap<String, String>) arg.getSerializable("conviva_tags");
            conviva_customer_key = arg.getString("conviva_customer_key");

            // The Conviva manager is configured and initialised on every parse, so a new video
            // replaces the previous content info.
            ConvivaManager convivaManager = ConvivaManager.getInstance(getActivity());
            convivaManager.setEnabled(enableConviva);
            convivaManager.setTest(testConviva);
            convivaManager.setCustomerKey(conviva_customer_key);
            convivaManager.init();
            // The CDN label is chosen from substrings of the video path, in the order shown; a
            // path matching neither is labelled OTHER.
            String CDN = "OTHER";
            if (videoPath != null && videoPath.contains("edgeware")) {
                CDN = "INHOUSE";
            } else if (videoPath != null && videoPath.contains("akamai")) {
                CDN = "AKAMAI";
            }
            convivaManager.setConvivaContentInfo(conviva_assetName, videoPath, isLive, conviva_playerName, conviva_viewerId, CDN, conviva_tags);
            
            enableYoubora = arg.getBoolean("enable_youbora", false);
            testYoubora = arg.getBoolean("test_youbora", false);
            youbora_assetName = arg.getString("youbora_asset_name");
            youbora_playerName = arg.getString("youbora_player_name");
            youbora_viewerId = arg.getString("youbora_viewer_id");
            youbora_tags = (HashMap<String, String>) arg.getSerializable("youbora_tags");
            youbora_customer_key = arg.getString("youbora_customer_key");

            YouboraManager youboraManager = YouboraManager.getInstance(getActivity());
            youboraManager.setEnabled(enableYoubora);
            youboraManager.setTest(testYoubora);
            youboraManager.setCustomerKey(youbora_customer_key);
            youboraManager.setPlayerType(YouboraManager.PlayerType.LANLAZA);
            youboraManager.setYouboraContentInfo(youbora_assetName, videoPath, isLive, youbora_playerName, youbora_viewerId, CDN, youbora_tags);

            // getLong returns 0 when the key is absent, which would hide a U-shape right after it
            // is shown.
            mLiveAdDisplayTime = arg.getLong("ushape_display_time");
            mLiveAdUshapeApi = arg.getString("ushape_ad_api");
            // ushape_mode 1 selects NON_SCTE, 2 selects VOD (break-point list), and 0 or any other
            // value selects SCTE (interval list).
            int mode = arg.getInt("ushape_mode",0);
            if(mode==1){
                mLiveAdUshapeMode = TimeLogManager.TimeLogMode.NON_SCTE;
            }else if(mode==2){
                mLiveAdUshapeMode = TimeLogManager.TimeLogMode.VOD;
            }else{
                mLiveAdUshapeMode = TimeLogManager.TimeLogMode.SCTE;
            }
            TVBAdManager.getInstance(getActivity()).initAd(arg.getString("ushape_adunit"), arg.getString("ushape_template"), arg.getBundle("ushape_bundle"));
            TVBAdManager.getInstance(getActivity()).setPpid(imaPpid);
            
            // play_mode 1 on STB devices makes playMainVideo look for a downloaded copy through
            // AdDownloadManager before playing.
            mPlayMode = arg.getInt("play_mode",0);
            mEnableLiveAd = arg.getBoolean("enable_livead",true);
        }
    }

    @Override
    protected void initialUIComponents(View view) {

        loadingProgressBar = (ProgressBar) view.findViewById(R.id.loading);
        loadingProgressBar.setIndeterminate(true);
        // The loading indicator shows from now until the first onPrepared.
        loadingProgressBar(true);

        // STB devices get STBPlayerUIController; other devices reuse an existing
        // LanlaZaPlayerUIController or make one.
        if (VideoPlayerFactory.getDeviceType() == VideoPlayerFactory.DeviceType.STB) {
            stbPlayerUIController = new STBPlayerUIController(currentlyAssociatedActivity);
            stbPlayerUIController.setViewEventListener(this);
        } else {
            if (playerController == null) {
                playerController = new LanlaZaPlayerUIController(currentlyAssociatedActivity);
            }
            playerController.setViewEventListener(this);
        }

        settingUIController = new SettingUIController(currentlyAssociatedActivity);
        settingUIController.setViewEventListener(this);
        settingUIController.setSettingValue(quality, dubbing, subtitle);

        interactiveLiveUIController = new InteractiveLiveUIController(currentlyAssociatedActivity);
        interactiveLiveUIController.setViewEventListener(this);
        chapterUIController = new ChapterUIController(currentlyAssociatedActivity);
        chapterUIController.setViewEventListener(this);
        if (!isLive) {
            chapterUIController.setData(chapterMarkList);
        }

        // Without chapter marks, the chapter button is hidden on the mobile controller.
        if (chapterMarkList == null || chapterMarkList.isEmpty()) {
            if (playerController != null) {
                playerController.setViewVisibility(LanlaZaPlayerUIController.PlayerUIControllerViewEvent.CHAPTER, View.GONE);
            }
        }

        // The next-episode controller exists only when a next episode name was given, which
        // extractBundledMetadate allows only for VOD.
        if (nextEpisodeName != null) {
            nextEpisodeUIController = new NextEpisodeUIController(currentlyAssociatedActivity);
            nextEpisodeUIController.setViewEventListener(this);

            if (!isLive) {
                nextEpisodeUIController.setNextEpisodeValue(nextEpisodeName, nextEpisodeThumbnailUrl != null ? nextEpisodeThumbnailUrl : "");
            }
        }

        watemarkUIController = new WatermarkUIController(currentlyAssociatedActivity);

        // Watermark text is boss_id when non-empty, else the member token.
        if (watermarkEnable) {
            if (!TextUtils.isEmpty(boss_id)) {
                watemarkUIController.setWaterMarkValue(boss_id);
            } else {
                watemarkUIController.setWaterMarkValue(memberToken);
            }
        }

        if (networkConnectUIController == null) {
            Log.e(TAG, "initialUIComponents(): controller == null, new NetworkConnectUIController()");
            networkConnectUIController = new NetworkConnectUIController(currentlyAssociatedActivity);
            networkConnectUIController.setOffline(offline);
        }

        subtitleUIController = new SubtitleUIController(currentlyAssociatedActivity);

        playerGesture = new PlayerGesture(currentlyAssociatedActivity);
        playerGesture.setViewEventListener(this);
        playerGesture.setFlingMinVelocity(mFlingMinVelocity);
        // Gesture seeking is off for shared moments and for live streams without a time-shift
        // window (duration<=0).
        if (isShareMoment) {
            playerGesture.setEnableGestureSeek(false);
        } else {
            if (isLive && duration <= 0) {
                playerGesture.setEnableGestureSeek(false);
            } else {
                playerGesture.setEnableGestureSeek(true);
            }
        }

        if (isLive) {
            if (settingUIController != null) {
                // Live streams with HLS below version 4 have no selectable tracks, so the audio,
                // quality, subtitle and done entries are hidden.
                if (hls_version < 4) {
                    settingUIController.setViewVisibility(SettingUIController.PlayerUIControllerViewEvent.AUDIO, View.GONE);
                    settingUIController.setViewVisibility(SettingUIController.PlayerUIControllerViewEvent.QUALITY, View.GONE);
                    settingUIController.setViewVisibility(SettingUIController.PlayerUIControllerViewEvent.SUBTITLE, View.GONE);
                    settingUIController.setViewVisibility(SettingUIController.PlayerUIControllerViewEvent.DONE, View.GONE);
                    settingUIController.hide();
                }
            }
            chapterUIController.hide();
            if (nextEpisodeUIController != null)
                nextEpisodeUIController.hide();
            if (playerController != null) {
                playerController.setViewVisibility(LanlaZaPlayerUIController.PlayerUIControllerViewEvent.CHAPTER, View.GONE);
                if (showClose)
                    playerController.setViewVisibility(LanlaZaPlayerUIController.PlayerUIControllerViewEvent.CLOSE, View.VISIBLE);
                else
                    playerController.setViewVisibility(LanlaZaPlayerUIController.PlayerUIControllerViewEvent.CLOSE, View.GONE);

                // Live playback cannot be paused or seeked from the main controller, so those
                // buttons and the share button are hidden; settings appear only for HLS 4 and
                // above.
                playerController.setViewVisibility(LanlaZaPlayerUIController.PlayerUIControllerViewEvent.PAUSE_BUTTON, View.GONE);
                playerController.setViewVisibility(LanlaZaPlayerUIController.PlayerUIControllerViewEvent.PLAY_BUTTON, View.GONE);
                playerController.setViewVisibility(LanlaZaPlayerUIController.PlayerUIControllerViewEvent.SETTING, hls_version < 4 ? View.GONE : View.VISIBLE);
                playerController.setViewVisibility(LanlaZaPlayerUIController.PlayerUIControllerViewEvent.SHARE, View.GONE);
                playerController.setViewVisibility(LanlaZaPlayerUIController.PlayerUIControllerViewEvent.SEEKBAR, View.GONE);
            }

            // A live stream with a time-shift window gets the time-shift controller; the main or
            // STB controller is disabled and hidden, and all settings entries become visible.
            if(duration>0){
                timeShiftPlayerUIController = new TimeShiftPlayerUIController(currentlyAssociatedActivity);
                timeShiftPlayerUIController.setViewEventListener(this);
                if(timeShiftPlayerUIController!=null){
                    if (showClose)
                        timeShiftPlayerUIController.setViewVisibility(TimeShiftPlayerUIController.PlayerUIControllerViewEvent.CLOSE, View.VISIBLE);
                    else
                        timeShiftPlayerUIController.setViewVisibility(TimeShiftPlayerUIController.PlayerUIControllerViewEvent.CLOSE, View.GONE);
                }
                if(playerController!=null){
                    playerController.disableUI();
                    playerController.hide();
                }
                if(stbPlayerUIController!=null){
                    stbPlayerUIController.disableUI();
                    stbPlayerUIController.hide();
                }
                if (settingUIController != null) {
                    settingUIController.setViewVisibility(SettingUIController.PlayerUIControllerViewEvent.AUDIO, View.VISIBLE);
                    settingUIController.setViewVisibility(SettingUIController.PlayerUIControllerViewEvent.QUALITY, View.VISIBLE);
                    settingUIController.setViewVisibility(SettingUIController.PlayerUIControllerViewEvent.SUBTITLE, View.VISIBLE);
                    settingUIController.setViewVisibility(SettingUIController.PlayerUIControllerViewEvent.DONE, View.VISIBLE);
                }
            }
        }
        // The share button follows share_enable on the mobile controller, overriding the live
        // hiding above.
        if (shareEnable) {
            if(playerController!=null){
                playerController.setViewVisibility(LanlaZaPlayerUIController.PlayerUIControllerViewEvent.SHARE, View.VISIBLE);
            }
        } else {
            if(playerController!=null){
                playerController.setViewVisibility(LanlaZaPlayerUIController.PlayerUIControllerViewEvent.SHARE, View.GONE);
            }
        }

        // The main renderer receives touches for onTouch; both renderers start visible and the
        // lifecycle methods swap them later.
        mVideoRendererView = (NexVideoRenderer) view.findViewById(R.id.surface);
        mVideoRendererView.setOnTouchListener(this);
        mVideoRendererView.setVisibility(View.VISIBLE);
        mVideoRendererView.setScreenPixelFormat(1);
        
        mAdRendererView = (NexVideoRenderer) view.findViewById(R.id.adsurface);
        mAdRendererView.setVisibility(View.VISIBLE);
        mAdRendererView.setScreenPixelFormat(1);
        playerContainer = (FrameLayout) view.findViewById(R.id.playerContainer);
        adUiContainer = (FrameLayout) view.findViewById(R.id.adUiContainer);

        // U-shape ads resize the video into this placeholder through
        // TVBAdManager.changePlayerSize.
        adPlaceHolder = (FrameLayout) view.findViewById(R.id.fl_adplaceholder);

        // adUiContainer must already be set, because initIMA passes it to IMAManager.
        initIMA();
        initPlayer(playerContainer);
    }

    private void initLiveAd(){
        // Wires TimeLogManager and LiveAdSingleton for the current main video; called from
        // onPrepared at each fresh main-video start when live ads are enabled.
        TimeLogManager.getInstance().setTimeLogListener(new TimeLogManager.TimeLogListener() {

            @Override
            public void onShowLiveAd(long liveDate,long programDate, boolean isAdPending) {
                // A live ad for a programme date other than the live date cancels TimeLogManager's
                // pending ad before going on.
                if(liveDate!=programDate){
                    TimeLogManager.getInstance().cancelAd();
                }
                if (mLiveMRDisplayerStatus == DisplayStatus.LIVE_MR_DISABLE) {
                    return;
                }
                isShowLiveAd = true;
                // Unless the last ad request ended in a playlist error, the main video is paused
                // and the loading indicator shown while the ad is still pending.
                if (tvbAdError != TVBMobileVideoAdAgent.TVBAdError.PLAYLIST_ERROR) {
                    if (!isAdPending) {
                        if (player != null)
                            player.pause();
                        loadingProgressBar(true);
                    }
                }

                // Works out where to seek after the ad: seekTime equals programDate minus the date
                // of position 0. Example: date-of-zero 600,000, seekable end 500,000, programDate
                // 1,050,000 gives offset 50,000 and seekTime 450,000.
                if (programDate > 0 && player != null && player.getBasePlayer() != null) {
                    NexPlayer basePlayer = (NexPlayer) player.getBasePlayer();
                    long currentDateTime = player.getCurrentDateTime();
                    long position = player.getPosition();
                    long startDataTime = currentDateTime - position;
                    long[] seekableRangeInfo = basePlayer.getSeekableRangeInfo();
                    long startTime = -1;
                    long endTime = -1;
                    if(seekableRangeInfo!=null){
                        endTime = seekableRangeInfo[1];
                        startTime = seekableRangeInfo[0];
                    }
                    long timeshiftProgramTime = startDataTime + endTime - programDate;
                    long seekTime = endTime-timeshiftProgramTime;
                    // A target before the seekable start is moved up to that start, but only when
                    // the start is above 0.
                    if(startTime>0&&seekTime-startTime<0){
                        seekTime = startTime;
                    }
                    live_programe_startTime = seekTime;
                    live_programe_offset = timeshiftProgramTime;
                }
                // Releases the content-progress lock that onLoadLiveAd set, so IMA can start the
                // live ad.
                if (imaManager != null) {
                    imaManager.contentProgressUnLock();
                }
                // After a playlist error the ad is finished at once, and the error is reset so the
                // next break pauses normally.
                if (tvbAdError == TVBMobileVideoAdAgent.TVBAdError.PLAYLIST_ERROR) {
                    tvbAdError = TVBMobileVideoAdAgent.TVBAdError.ADS_NORMRL;
                    onFinishedVideoAd();
                }
            }

            @Override
            public void onRefreshError(TimeLogManager.Error errorType) {
            }

            @Override
            public void onRefreshComplete() {
            }

            @Override
            public void onLoadLiveAd() {
                TimeLogManager.getInstance().cancelAd();
                if (mLiveMRDisplayerStatus == DisplayStatus.LIVE_MR_DISABLE) {
                    return;
                }
                if (imaManager != null) {
                    imaManager.onEnd();
                    if (isPlayingInstreamAd) {
                        imaManager.getAdPlayerCallback().onEnded();
                    }
                    imaManager.destory();
                    imaManager = null;
                }

                initIMA();
                if (imaManager != null) {
                    imaManager.contentProgressLock();
                }
                tvbAdError = TVBMobileVideoAdAgent.TVBAdError.ADS_NORMRL;
                if (imaManager != null) {
                    if (imaVastHandler != null) {
                        imaVastHandler.removeMessages(0);
                        // The VAST timeout is re-armed for the live request; if it fires,
                        // imaVastHandler finishes the live ad as a playlist error.
                        imaVastHandler.sendEmptyMessageDelayed(0, IMA_TIME_OUT);
                    }
                    String adTag = live_mr_adtag;
                    if (!TextUtils.isEmpty(adTag)) {
                        // The cust_params query value of the live tag is replaced by a fixed
                        // string before the request; an empty tag is passed through unchanged.
                        Uri replaceUri = Util.replaceUriParameter(Uri.parse(adTag), "cust_params", "dfn=x&part=x");
                        adTag = replaceUri.toString();
                    }
                    imaManager.initAdAgent(adTag);
                }
            }

            @Override
            public void onLoadAd(String adunit, String tmplate, String params) {
                // U-shape creatives are loaded through TVBAdManager; once one is ready it is kept
                // in mUshapeAd and TimeLogManager is told with loadAded.
                TVBAdManager.getInstance(getActivity()).loadAd(false, adunit, tmplate, params, new TVBAdManager.Callback() {
                    
                    @Override
                    public void onAdStartLoad() {
                        if(lifeCycleListener!=null){
                            lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.USHAPE_START_LOAD);
                        }
                    }

                    @Override
                    public void onAdReady(NativeCustomTemplateAd adData) {
                        mUshapeAd = adData;
                        TimeLogManager.getInstance().loadAded();
                    }
                });
            }

            @Override
            public void onShowAd() {
                showUshape();
            }

            @Override
            public void onFinishedAd() {
                LiveAdSingleton.getInstance().onLiveAdEnd();
            }

            @Override
            public void onFinishedLiveAd(long oldTimeshiftProgramTime,long timeshiftProgramTime) {
                Log.i("TimeLogManager", "onFinishedLiveAd : "+live_programe_offset+"  l1:"+timeshiftProgramTime);
                if (live_programe_offset == -1) {
                    return;
                }
                long offset = live_programe_offset+ timeshiftProgramTime;
                if(offset<0){
                    offset = 0;
                }
                
                if (timeShiftPlayerUIController != null&&offset>=0) {
                    timeShiftPlayerUIController.setTimeShiftProgress((int)offset, true);
                    live_programe_offset = -1;
                }
            }
        });
        TimeLogManager.getInstance().setVideoTimeProvider(new TimeLogManager.VideoTimeProvider() {
            
            @Override
            public long getVideoTime() {
                if(player!=null){
                    if(isLive){
                        long currentDateTime = player.getCurrentDateTime();
                        return currentDateTime;
                    }else{
                        return player.getPosition();
                    }
                }
                return -1;
            }

            @Override
            public boolean canShowLiveAd() {
                return canShowLiveAd;
            }
        });
        // The mode must be set before start; VOD mode uses the break-point list from the bundle,
        // the others the interval array.
        TimeLogManager.getInstance().setMode(mLiveAdUshapeMode);
        TimeLogManager.getInstance().start(getActivity(), mLiveAdUshapeApi);
        if(mLiveAdUshapeMode==TimeLogManager.TimeLogMode.VOD){
            TimeLogManager.getInstance().setBreakPointList(ushapeVodBreakPointList);
        }else{
            TimeLogManager.getInstance().setInterval(ushapeInterval);
        }
        
        LiveAdSingleton.getInstance().init(this);
        // LiveAdSingleton watches videoUrl and calls back with mid-roll, U-shape and seek events.
        LiveAdSingleton.getInstance().setUrlAndStart(videoUrl,new LiveAdSingleton.LiveAdCallback() {
            
            @Override
            public void onNewMidroll(long l, long startProgramDate, long endProgramDate) {
                Log.i("TimeLogManager", "onNewMidroll startProgramDate:"+startProgramDate+"  endProgramDate:"+endProgramDate);
                // New mid-rolls are ignored while the time-shift controller's offset is below
                // 60,000.
                if(timeShiftPlayerUIController!=null&&(timeShiftPlayerUIController.getOffset()<60*1000)){
                    return;
                }
                // The break window is widened by 500 ms before and 4500 ms after the signalled
                // programme dates.
                long startTime = startProgramDate - 500;
                long endTime = endProgramDate + 4500;
                // While a live ad is already playing, the new break only moves the post-ad seek
                // target to the window end, with the same arithmetic as onShowLiveAd, so playback
                // resumes after the break.
                if(isShowLiveAd&&isPlayingInstreamAd){
                    if (endTime > 0 && player != null && player.getBasePlayer() != null) {
                        NexPlayer basePlayer = (NexPlayer) player.getBasePlayer();
                        long currentDateTime = player.getCurrentDateTime();
                        long position = player.getPosition();
                        long startDataTime = currentDateTime - position;
                        long[] seekableRangeInfo = basePlayer.getSeekableRangeInfo();
                        long startTimeT = -1;
                        long endTimeT = -1;
                        if(seekableRangeInfo!=null){
                            endTimeT = seekableRangeInfo[1];
                            startTimeT = seekableRangeInfo[0];
                        }
                        long timeshiftProgramTime = startDataTime + endTimeT - endTime;
                        long seekTime = endTimeT-timeshiftProgramTime;
                        if(startTimeT>0&&seekTime-startTimeT<0){
                            seekTime = startTimeT;
                        }
                        live_programe_startTime = seekTime;
                        live_programe_offset = timeshiftProgramTime;
                    }
                    return;
                }else{
                    boolean insertMode = false;
                    TimeLogManager.getInstance().updateLiveAd(startTime, endTime, 0, insertMode);
                }
            }
            @Override
            public void onNewUShape(int seq,long startTime, long endTime) {
                Log.i("TimeLogManager", "onNewUShape:"+endTime);
                // U-shape windows are extended by 4500 ms at the end only.
                TimeLogManager.getInstance().updateUshapeContent(seq,startTime, endTime+4500);
            }

            @Override
            public void onInsertMidroll(long l, long startProgramDate, long endProgramDate) {
                Log.i("TimeLogManager", "onInsertMidroll startProgramDate:"+startProgramDate+"  endProgramDate:"+endProgramDate);
                long startTime = startProgramDate - 500;
                long endTime = endProgramDate + 4500;
                // insertMode is true only when both dates are positive and equal.
                boolean insertMode = false;
                if (startProgramDate > 0 && endProgramDate > 0) {
                    insertMode = startProgramDate == endProgramDate;
                }
                // Seeks 5 s before the padded break start. Example: date-of-zero 600,000, seekable
                // 0..500,000, startTime 1,000,000 gives seekTime 400,000, less 5,000 is 395,000; a
                // target within 5 s of a positive seekable start goes to that start.
                if (startTime > 0 && player != null && player.getBasePlayer() != null) {
                    // Live ads are held off and LiveAdSingleton locked until onSeekComplete, so no
                    // break fires against the position being left.
                    canShowLiveAd = false;
                    LiveAdSingleton.getInstance().lock();
                    NexPlayer basePlayer = (NexPlayer) player.getBasePlayer();
                    long currentDateTime = player.getCurrentDateTime();
                    long position = player.getPosition();
                    long startDataTime = currentDateTime - position;
                    long[] seekableRangeInfo = basePlayer.getSeekableRangeInfo();
                    long startTimeT = -1;
                    long endTimeT = -1;
                    if(seekableRangeInfo!=null){
                        endTimeT = seekableRangeInfo[1];
                        startTimeT = seekableRangeInfo[0];
                    }
                    long timeshiftProgramTime = startDataTime + endTimeT - startTime;
                    long seekTime = endTimeT-timeshiftProgramTime;
                    if(startTimeT>0&&(seekTime-startTimeT<5*1000)){
                        seekTime = startTimeT;
                    }else{
                        seekTime = seekTime - 5*1000;
                    }
                    player.seekTo((int) (seekTime));
                    if(timeShiftPlayerUIController!=null){
                        if(timeshiftProgramTime>0){
                            timeShiftPlayerUIController.setTimeShiftProgress((int)timeshiftProgramTime, true);
                        }
                    }
                }
                TimeLogManager.getInstance().updateLiveAd(startTime, endTime, 0, insertMode);
            }

            @Override
            public void onSeek(long seekDateTime) {
                Log.i("TimeLogManager", "onSeek seekDateTime:"+seekDateTime);
                if (seekDateTime > 0 && player != null && player.getBasePlayer() != null) {
                    canShowLiveAd = false;
                    LiveAdSingleton.getInstance().lock();
                    NexPlayer basePlayer = (NexPlayer) player.getBasePlayer();
                    long currentDateTime = player.getCurrentDateTime();
                    long position = player.getPosition();
                    long startDataTime = currentDateTime - position;
                    long[] seekableRangeInfo = basePlayer.getSeekableRangeInfo();
                    long startTimeT = -1;
                    long endTimeT = -1;
                    if(seekableRangeInfo!=null){
                        endTimeT = seekableRangeInfo[1];
                        startTimeT = seekableRangeInfo[0];
                    }
                    long timeshiftProgramTime = startDataTime + endTimeT - seekDateTime;
                    Log.i("TimeLogManager", "offset"+timeshiftProgramTime);
                    long seekTime = endTimeT-timeshiftProgramTime;
                    Log.i("TimeLogManager", "position"+seekTime);
                    if(startTimeT>0&&seekTime-startTimeT<0){
                        seekTime = startTimeT;
                    }
                    player.seekTo((int) seekTime);
                    if(timeShiftPlayerUIController!=null){
                        if(timeshiftProgramTime>0){
                            timeShiftPlayerUIController.setTimeShiftProgress((int)timeshiftProgramTime, true);
                        }
                    }
                }

            }

            @Override
            public void onCancelLiveAd() {
                TimeLogManager.getInstance().cancelAd();
                
            }
        });
        // Set last, after TimeLogManager and LiveAdSingleton are both started.
        if(timeShiftPlayerUIController!=null){
            timeShiftPlayerUIController.setEnableLiveAd(true);
        }
    }

    private void initIMA() {
        // Creates a new manager each call without touching the previous one; callers that replace
        // an existing manager, such as onLoadLiveAd, end and destroy it first.
        imaManager = new IMAManager(getActivity());
        imaManager.setAdPlayerControl(this);
        imaManager.setAdUiContainer(adUiContainer);
        imaManager.setAdSite("app.player.example");
        imaManager.setPpid(imaPpid);
    }

    private void initPlayer(View view) {
        // Both players are created once and kept across updateVideo, which only releases them;
        // every setting below is reapplied on each call.
        if (player == null) {
            player = new NSPlayer(currentlyAssociatedActivity);
        }
        if(adplayer == null){
            adplayer = new NSPlayer(currentlyAssociatedActivity);
        }
        
        if(player!=null&&player instanceof NSPlayer){
            ((NSPlayer) player).setFragmentView(getView());
        }
        if(adplayer!=null&&adplayer instanceof NSPlayer){
            ((NSPlayer) adplayer).setFragmentView(getView());
        }
        player.setSoftWare(isSoftWare);
        player.toggleVMXEnv(vmx_env);
        player.toggleDRM(isDrm);
        player.toggleMPS(isMps);

        // The mobile controller wins when both exist; the time-shift controller is set separately,
        // and null is allowed.
        if (playerController != null) {
            player.setPlayerController(playerController);
        } else if (stbPlayerUIController != null) {
            player.setPlayerController(stbPlayerUIController);
        }
        player.setTimeShiftPlayerController(timeShiftPlayerUIController);
        player.setOnMediaPlayerListener(this);
        // The ad player has its own listener, so its callbacks never run the main-video branches
        // of this fragment's onPrepared or onCompletion.
        adplayer.setOnMediaPlayerListener(adMediaPlayerListener);

        player.setUserToken(this.memberToken);
        player.setStoreFrontType(this.storeFrontType);

        Log.e(TAG, "initPlayer() surfaceView");

        // Full-screen state set before the controllers existed is reapplied here, except on STB
        // devices.
        if (playerController != null) {
            playerController.setTitle(title);
            playerController.setShare(isShareMoment);
            if (VideoPlayerFactory.getDeviceType() != VideoPlayerFactory.DeviceType.STB) {
                if (isFullScreen)
                    playerController.setViewStatus(VideoPlayerUIComponent.FULL_SCREEN_BUTTON, DisplayStatus.FULL_SCREEN_LANDSCAPE);
            }
        }

        if (timeShiftPlayerUIController != null) {
            timeShiftPlayerUIController.setTitle(title);
            timeShiftPlayerUIController.setVodLiveStartTime(live_event_startTime);
            if (VideoPlayerFactory.getDeviceType() != VideoPlayerFactory.DeviceType.STB) {
                if (isFullScreen)
                    timeShiftPlayerUIController.setViewStatus(VideoPlayerUIComponent.FULL_SCREEN_BUTTON, DisplayStatus.FULL_SCREEN_LANDSCAPE);
            }
        }

        if (interactiveLiveUIController != null) {
            if (VideoPlayerFactory.getDeviceType() != VideoPlayerFactory.DeviceType.STB) {
                if (isFullScreen)
                    interactiveLiveUIController.setViewStatus(VideoPlayerUIComponent.FULL_SCREEN_BUTTON, DisplayStatus.FULL_SCREEN_LANDSCAPE);
            }
        }

        if (chapterUIController != null)
            chapterUIController.setAdaptivePlayer(player);

        if (settingUIController != null)
            settingUIController.setAdaptivePlayer(player);

        // Cast to NSPlayer: these links are set only on that implementation, which initPlayer
        // creates.
        if(interactiveLiveUIController!=null){
            interactiveLiveUIController.setAdaptivePlayer(player);
            ((NSPlayer) player).setInteractiveLiveController(interactiveLiveUIController);
        }
        if (watemarkUIController != null)
            watemarkUIController.setAdaptivePlayer(player);

        if (networkConnectUIController != null) {
            Log.e(TAG, "initPlayer(): networkConnectUIController.setAdaptivePlayer(player)");
            networkConnectUIController.setAdaptivePlayer(player);
        }

        if(subtitleUIController != null){
            subtitleUIController.setAdaptivePlayer(player);
            ((NSPlayer) player).setSubtitleController(subtitleUIController);
        }

        // Views are added bottom to top: subtitles, main or STB controls, settings, interactive,
        // chapters, watermark, network, gesture, next episode, then time-shift uppermost.
        if(subtitleUIController != null)
            ((ViewGroup) view).addView(subtitleUIController.getContainerView());

        if (playerController != null)
            ((ViewGroup) view).addView(playerController.getContainerView());

        if (stbPlayerUIController != null)
            ((ViewGroup) view).addView(stbPlayerUIController.getContainerView());

        if (settingUIController != null)
            ((ViewGroup) view).addView(settingUIController.getContainerView());

        if (interactiveLiveUIController != null)
            ((ViewGroup) view).addView(interactiveLiveUIController.getContainerView());

        if (chapterUIController != null)
            ((ViewGroup) view).addView(chapterUIController.getContainerView());

        if (watemarkUIController != null)
            ((ViewGroup) view).addView(watemarkUIController.getContainerView());

        if (networkConnectUIController != null) {
            Log.e(TAG, "initPlayer(): addView(networkConnectUIController.getContainerView())");
            ((ViewGroup) view).addView(networkConnectUIController.getContainerView());
        }

        if (playerGesture != null) {
            ((ViewGroup) view).addView(playerGesture);
            playerGesture.setOnVideoFlingListener(new PlayerGesture.OnVideoFlingListener() {

                @Override
                public void onVideoFlingUp() {
                    if (lifeCycleListener != null)
                        lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.FLING_UP);
                }

                @Override
                public void onVideoFlingDown() {
                    if (lifeCycleListener != null)
                        lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.FLING_DOWN);
                }
            });
        }

        if (nextEpisodeUIController != null) {
            nextEpisodeUIController.setAdaptivePlayer(player);
            ((ViewGroup) view).addView(nextEpisodeUIController.getContainerView());
        }
        if (timeShiftPlayerUIController != null) {
            ((ViewGroup) view).addView(timeShiftPlayerUIController.getContainerView());
        }

        // Surfaces are bound last, after the listeners are set, so the surface callbacks find the
        // fragment fully wired.
        player.setPlayerGesture(playerGesture);
        player.setSurface(mVideoRendererView);
        adplayer.setSurface(mAdRendererView);
    }

    /**
     * Callbacks for adplayer, which plays mid-roll ads on the ad renderer; in each method the
     * parameter named player shadows the main player field.
     */
    OnMediaPlayerListener adMediaPlayerListener = new OnMediaPlayerListener() {

            @Override
            public void onVideoResume() {
            }

            @Override
            public void onSurfaceCreated() {
                Log.e(TAG, "ad onSurfaceCreated()");
                // Only for mid-roll ads: a playing ad is resumed, and an ad not yet started is
                // started with playVideo.
                if(adplayer!=null&&!isPreRoll&&isPlayingInstreamAd) {
                    if (adplayer.isInPlaybackState()) {
                        System.err.println("ad onSurfaceCreated resume");
                        isPressPause = false;
                        adplayer.resume();
                    } else {
                        System.err.println("ad onSurfaceCreated playad");
                        loadingProgressBar(true);
                        isPressPause = false;
                        if (!adplayer.isInPlaybackState()) {
                            adplayer.playVideo();
                        }
                    }
                } else {
                    System.err.println("onSurfaceCreated null");
                }

            }

            @Override
            public void onSizeChanged() {
            }

            @Override
            public void onPrepared(AdaptivePlayer player) {
                Log.e(TAG, "ad onPrepared()");
            if (trackingController != null) {
                trackingController.doTvbPlayerVideoTracking("video prepared");
            }
            loadingProgressBar(false);
            isCallinBackground = false;
            if (player != null) {
                if (isEnd) {
                    if (player != null) {
                        player.release();
                    }
                    return;
                }

                if(!isPause){
                    player.resume();
                }

                // IMA learns the ad has started so it can track progress.
                if (imaManager != null && isPlayingInstreamAd) {
                    imaManager.getAdPlayerCallback().onPlay();
                }
            }
        }

        @Override
        public void onCompletion(AdaptivePlayer player) {
            System.err.println("onCompletion");
            isPressPause = false;
            if (imaManager != null && isPlayingInstreamAd) {
                imaManager.getAdPlayerCallback().onEnded();
                if (lifeCycleListener != null) {
                    lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.IN_STREAM_AD_END);
                }
            }
        }

        @Override
        public void onError(AdaptivePlayer player, int what, int extra, int code) {
            System.err.println("onError" + code);
            isPressPause = false;
            loadingProgressBar(false);
            if (imaManager != null && isPlayingInstreamAd) {
                imaManager.getAdPlayerCallback().onEnded();
                if (lifeCycleListener != null) {
                    lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.IN_STRRAM_AD_ERROR);
                    lifeCycleListener.onTvbPlayerError(PlayerStatus.IN_STRRAM_AD_ERROR, String.valueOf(code), videoUrl);
                }
            }
        }

        @Override
        public void onSeekStart(AdaptivePlayer player) {
            Log.e(TAG, "ad onSeekStart()");
            if (imaManager != null) {
                imaManager.getAdPlayerCallback().onPause();
            }
            loadingProgressBar(true);
        }

        @Override
        public void onSeekComplete(AdaptivePlayer player) {
            Log.e(TAG, "ad onSeekComplete");
            loadingProgressBar(false);
            if (isPressPause && player != null) {
                if (lifeCycleListener != null&&!isPlayingInstreamAd) {
                    lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_PLAY);
                }
                isPressPause = false;
            }
            if (imaManager != null) {
                imaManager.getAdPlayerCallback().onResume();
            }
        }

        @Override
        public void onSeekError(AdaptivePlayer player) {
            if (lifeCycleListener != null) {
                lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_ERROR);
                lifeCycleListener.onTvbPlayerError(PlayerStatus.MAIN_VIDEO_ERROR, String.valueOf(MediaPlayerError.TIME_SHIFT_FAILED), videoUrl);
            }
        }

        @Override
        public void onDRMError(AdaptivePlayer player, int errorCode, int extra) {
        }

        @Override
        public void onCodedError(AdaptivePlayer player, int errorCode, int extra) {

        }

        @Override
        public void onPreViewStarted(AdaptivePlayer player, long previewStart) {

        }

        @Override
        public void onPreViewStopped(AdaptivePlayer player, long previewStart) {

        }

    };

    /**
     * With resume=true, the prepared main player continues through onPrepared; with false, it is
     * fully reconfigured from the fields and loaded again.
     */
    private void playMainVideo(boolean resume) {
        isPressPause = false;
        if (isEnd)
            return;
        // The ad player is released and the surfaces swapped so that only the main renderer shows.
        if (adplayer != null) {
            adplayer.release();
        }
        if(mVideoRendererView != null) {
            mVideoRendererView.setVisibility(View.VISIBLE);
        }
        if(mAdRendererView != null) {
            mAdRendererView.setVisibility(View.GONE);
        }

        if (lifeCycleListener != null) {
            lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_START);

        }
        if(timeShiftPlayerUIController!=null){
            timeShiftPlayerUIController.setTimeShiftIconVisibility(true);
        }
        loadingProgressBar(true);
        if (adUiContainer != null) {
            adUiContainer.removeAllViews();
        }

        // Without audio focus, playback does not start and AUDIOFOCUS_REQUEST_FAILED is reported.
        if (!requestFocus()) {
            if (lifeCycleListener != null) {
                lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_ERROR);
                lifeCycleListener.onTvbPlayerError(PlayerStatus.MAIN_VIDEO_ERROR, String.valueOf(MediaPlayerError.AUDIOFOCUS_REQUEST_FAILED), videoUrl);
            }
            return;
        }

        // Playback is refused only when an HDMI or second display is active, the DRM type blocks
        // mirroring, and the device is not an STB. Example: HDMI plugged, VMX listed, mobile: the
        // condition is false and EXTERNAL_SCREEN_NOT_SUPPORT is reported.
        if (!(isHdmi  || isMutilDisplay) || !isBlockMirroring||VideoPlayerFactory.getDeviceType()==VideoPlayerFactory.DeviceType.STB) {
            isPlayingInstreamAd = false;
            ConvivaManager.getInstance(getActivity()).setPlayingInstreamAdStatus(isPlayingInstreamAd);
            YouboraManager.getInstance(getActivity()).setPlayingInstreamAdStatus(isPlayingInstreamAd);
            if(imaManager!=null){
                // The start position is given to IMA before playback, so it can skip the mid-rolls
                // placed before it.
                imaManager.checkSkipMid(startTime);
            }
            isResume = resume;
            if (player != null) {
                // Resume skips reloading: onPrepared runs directly, sees isResume, and skips
                // restarting the position poller and live ads.
                if (isResume) {
                    loadingProgressBar(false);
                    onPrepared(player);
                } else {
                    // Everything is reapplied because a pre-roll played on this same player with
                    // DRM off, duration 0 and the ad URL.
                    player.setDuration(duration > 0 ? duration : 0);
                    player.toggleVMXEnv(vmx_env);
                    player.toggleDRM(isDrm);
                    player.toggleMPS(isMps);
                    player.setOffline(offline);
                    player.setLive(isLive);
                    player.setStorePath(store_path);
                    player.setStartTime(startTime);
                    player.setVideoPath(videoUrl);
                    player.setVideoAudioText(audio_language, subtitle_language);
                    player.setUserToken(memberToken);
                    player.setStoreFrontType(storeFrontType);
                    if (subtitles != null) {
                        if (hls_version > 2 && !is_ttml) {
                            player.setSubtitle(null);
                        } else {
                            player.setSubtitle(subtitles);
                        }
                    }
                    // On STB in play mode 1, a downloaded copy of videoUrl is preferred; on error
                    // or an empty path the stream URL already set is played.
                    if(mPlayMode == 1 && VideoPlayerFactory.getDeviceType() == VideoPlayerFactory.DeviceType.STB){
                        AdDownloadManager.GetAdCallback getAdCallback = new AdDownloadManager.GetAdCallback() {

                            @Override
                            public void onAdDownloadError(AdDownloadManager.AdError error) {
                                if (player != null) {
                                    player.playVideo();
                                }
                            }

                            @Override
                            public void onAdDownloadComplete(String path) {
                                Log.d(TAG, "onAdDownloadComplete"+path);
                                if(!TextUtils.isEmpty(path)){
                                    if(player!=null){
                                        player.setVideoPath(path);
                                        player.playVideo();
                                    }
                                }else if(player!=null){                                    
                                    player.playVideo();
                                }
                            }
                        };
                        AdDownloadManager.getInstance().getAd(currentlyAssociatedActivity, videoUrl, getAdCallback);
                    }else{
                        player.playVideo();
                    }
                }
            }
        }else{
            if (lifeCycleListener != null) {
                lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_ERROR);
                lifeCycleListener.onTvbPlayerError(PlayerStatus.MAIN_VIDEO_ERROR, String.valueOf(MediaPlayerError.EXTERNAL_SCREEN_NOT_SUPPORT), videoUrl);
            }
        }
    }

    @Override
    public void onSurfaceCreated() {
        Log.e(TAG, "onSurfaceCreated()");
        if (player != null&&(isPreRoll||!isPlayingInstreamAd)) {
            // A loaded player only needs resuming after the surface is recreated, for example on
            // return from the background.
            if (player.isInPlaybackState()) {
                System.err.println("onSurfaceCreated resume");
                if (lifeCycleListener != null&&!isPlayingInstreamAd) {
                    lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_PLAY);
                }
                isPressPause = false;
                player.resume();
                if(timeShiftPlayerUIController!=null&&!isPlayingInstreamAd){
                    timeShiftPlayerUIController.play();
                }
            } else {

                // The first surface after initialize starts the ad flow: videoUrl is taken from
                // videoPath, then a pre-roll is requested.
                if(!isFrist){
                    isFrist = true;
                    System.err.println("onSurfaceCreated isFrist");
                    videoUrl = videoPath;
                    boolean isOffline = false;
                    NetworkConnectivityManager.State state = NetworkConnectivityManager.getInstance().getState();
                    if (state == NetworkConnectivityManager.State.NOT_CONNECTED || state == NetworkConnectivityManager.State.UNKNOWN) {
                        isOffline = true;
                    }
                    if (imaManager != null) {
                        imaManager.setOffline(offline);
                        imaManager.setWithOutNetwork(isOffline);
                    }
                    
                    // Offline content with no network plays a random downloaded ad instead of
                    // asking IMA; with no usable ad it goes to onVideoAdFetchFailure, which starts
                    // the main video.
                    if(offline&&isOffline){
                        AdDownloadManager.getInstance().getRandomAd(currentlyAssociatedActivity, new AdDownloadManager.GetAdCallback() {
                    
                            @Override
                            public void onAdDownloadError(AdDownloadManager.AdError error) {
                               onVideoAdFetchFailure(TVBMobileVideoAdAgent.TVBAdError.ADS_NORMRL);
                            }
                    
                            @Override
                            public void onAdDownloadComplete(String path) {
                               if(player!=null&&!TextUtils.isEmpty(path)){
                                   gotoPlayAd(path);
                               }else{
                                   onVideoAdFetchFailure(TVBMobileVideoAdAgent.TVBAdError.ADS_NORMRL);
                               }
                            }
                        });
                        return;
                    }
                    
                    // Arms the 15-second VAST timeout before the request, so a silent ad server
                    // still leads to the main video.
                    if (imaManager != null) {
                        if (imaVastHandler != null) {
                            imaVastHandler.removeMessages(0);
                            imaVastHandler.sendEmptyMessageDelayed(0, IMA_TIME_OUT);
                        }
                        imaManager.initAdAgent(adTag);
                    }
                }else{
                    System.err.println("onSurfaceCreated playvideo");
                    loadingProgressBar(true);
                    if (lifeCycleListener != null&&!isPlayingInstreamAd) {
                        lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_PLAY);
                    }
                    isPressPause = false;
                    // The renderer's surface follows setSurface's own call while the ad request is
                    // pending; until the ad or the main video sets a path there is nothing to replay.
                    if (!player.isInPlaybackState() && player.getVideoPath() != null) {
                        player.playVideo();
                    }
                }
            }
        } else {
            System.err.println("onSurfaceCreated null");
        }
    }

    /**
     * MPS preview events are forwarded with the preview start value.
     */
    @Override
    public void onPreViewStarted(AdaptivePlayer player, long previewStart) {
        if (lifeCycleListener != null) {
            lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.MPS_PREVIEW_STARTED, previewStart);
        }
    }

    @Override
    public void onPreViewStopped(AdaptivePlayer player, long previewStart) {
        if (lifeCycleListener != null) {
            lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.MPS_PREVIEW_STOPPED, previewStart);
        }
        // The end of a preview also ends the analytics sessions.
        ConvivaManager.getInstance(getActivity()).cleanupSession();
        YouboraManager.getInstance(getActivity()).stopMonitor();
    }

    @Override
    public void onVideoResume() {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                Log.i("TimeLogManager", "onVideoResume isLive:" + isLive + " live_programe_startTime:" + live_programe_startTime + " isShowLiveAd:" + isShowLiveAd);
                if (isLive && live_programe_startTime > 0 && (!isShowLiveAd || VideoPlayerFactory.getDeviceType() != VideoPlayerFactory.DeviceType.STB)) {
                    Log.i("TimeLogManager", "onsizechange");
                    if (player != null) {
                        player.seekTo((int) live_programe_startTime);
                        live_programe_startTime = -1;
                    }
                }
            }
        });
    }

    @Override
    public void onSizeChanged() {
        if (chapterUIController != null) {
            chapterUIController.onConfigurationChanged();
        }
        if (settingUIController != null) {
            settingUIController.onConfigurationChanged();
        }

        if (interactiveLiveUIController != null) {
            interactiveLiveUIController.onConfigurationChanged();
        }

        if (nextEpisodeUIController != null) {
            nextEpisodeUIController.onConfigurationChanged();
        }

        if (watemarkUIController != null) {
            watemarkUIController.onConfigurationChanged();
        }

        if (networkConnectUIController != null) {
            Log.e(TAG, "onConfigurationChanged(): networkConnectUIController.onConfigurationChanged()");
            networkConnectUIController.onConfigurationChanged();
        }
        if(timeShiftPlayerUIController!=null){
            timeShiftPlayerUIController.onConfigurationChanged();
        }
    }

    /**
     * Visibility changes are posted to the main handler, so player and TimeLogManager callbacks on
     * other threads can call this.
     */
    private void loadingProgressBar(final boolean isShow) {
        if(loadingProgressBar==null){
            return;
        }
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                loadingProgressBar.setVisibility(isShow ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onPrepared(AdaptivePlayer player) {
        if (trackingController != null) {
            trackingController.doTvbPlayerVideoTracking("video prepared");
        }
        loadingProgressBar(false);
        isCallinBackground = false;
        if (player != null) {
            // After forceStop or destruction, a player that finishes preparing is released at
            // once.
            if (isEnd) {
                if (player != null) {
                    player.release();
                }
                return;
            }

            // Not resumed while the fragment is paused; onSurfaceCreated resumes it on return.
            if(!isPause){
                player.resume();
            }

            if (imaManager != null && isPlayingInstreamAd) {
                imaManager.getAdPlayerCallback().onPlay();
            } else if (!isPlayingInstreamAd) {
                if (watemarkUIController != null&&watermarkEnable) {
                    watemarkUIController.playWaterMark();
                }
                Log.e(TAG, "onPrepared(): play main video, start heart beat");
                if (heartBeatTimer == null&&heartbeatEnable) {
                    heartBeatTimer = new Timer(true);
                    heartBeatTimer.schedule(getHeartBeatTask(), 0, HEART_BEAT_INTERVAL);
                }

                if (playerController != null) {
                    playerController.enableUI();
                }
                if (stbPlayerUIController != null) {
                    stbPlayerUIController.enableUI();
                }
                if (timeShiftPlayerUIController != null) {
                    timeShiftPlayerUIController.enableUI();
                }

                // The hint shows once per app data: GESTURE_ICON_SHOW is saved before display, and
                // VOD only on non-STB devices.
                if (!isLive && playerGesture != null && sharedPreferences != null && !sharedPreferences.getBoolean("GESTURE_ICON_SHOW", false)) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("GESTURE_ICON_SHOW", true);
                    editor.commit();
                    if (VideoPlayerFactory.getDeviceType() != null && VideoPlayerFactory.getDeviceType() != VideoPlayerFactory.DeviceType.STB) {
                        playerGesture.showPlayerGestureIcon();
                    }
                }

                // A resume, after a mid-roll, keeps the running poller and live-ad scheduling; a
                // fresh start replaces the poller and starts live ads again.
                if (isResume)
                    isResume = false;
                else {
                    if (mCalMainVideoTime != null) {
                        mCalMainVideoTime.cancel(true);
                        mCalMainVideoTime = null;
                    }
                    mCalMainVideoTime = new CalMainVideoTime();
                    // executeOnExecutor exists from API 11, so older versions fall back to
                    // execute.
                    if (Build.VERSION.SDK_INT > 10) {
                        mCalMainVideoTime.executeOnExecutor(FULL_TASK_EXECUTOR);
                    } else {
                        mCalMainVideoTime.execute();
                    }
                    if(mEnableLiveAd){
                        initLiveAd();
                    }
                }
            }
        }
    }

    @Override
    public void onCompletion(AdaptivePlayer player) {
        System.err.println("onCompletion");
        isPressPause = false;
        if (imaManager != null && isPlayingInstreamAd) {
            imaManager.getAdPlayerCallback().onEnded();
            if (lifeCycleListener != null) {
                lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.IN_STREAM_AD_END);
            }
        } else {
            if (trackingController != null) {
                trackingController.doTvbPlayerVideoTracking("video end");
            }
            if (lifeCycleListener != null) {
                lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_COMPLETION);
            }
            ConvivaManager.getInstance(getActivity()).cleanupSession();
            YouboraManager.getInstance(getActivity()).stopMonitor();
        }
    }

    @Override
    public void onError(AdaptivePlayer player, int what, int extra, int code) {
        System.err.println("onError" + code);
        isPressPause = false;
        loadingProgressBar(false);
        if (imaManager != null && isPlayingInstreamAd) {
            imaManager.getAdPlayerCallback().onEnded();
            if (lifeCycleListener != null) {
                lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.IN_STRRAM_AD_ERROR);
                lifeCycleListener.onTvbPlayerError(PlayerStatus.IN_STRRAM_AD_ERROR, String.valueOf(code), videoUrl);
            }
        } else {
            if (trackingController != null) {
                trackingController.doTvbPlayerVideoTracking("video end");
            }
            if (lifeCycleListener != null) {
                lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_ERROR);
                lifeCycleListener.onTvbPlayerError(PlayerStatus.MAIN_VIDEO_ERROR, String.valueOf(code), videoUrl);
            }
            ConvivaManager.getInstance(getActivity()).cleanupSession();
            YouboraManager.getInstance(getActivity()).stopMonitor();


        }
    }

    @Override
    public void onCodedError(AdaptivePlayer player, int errorCode, int extra) {
        if (lifeCycleListener != null) {
            lifeCycleListener.onTvbPlayerError(PlayerStatus.MAIN_VIDEO_ERROR, String.valueOf(errorCode), videoUrl);
        }
    }

    @Override
    public void onDRMError(AdaptivePlayer player, int errorCode, int extra) {
        if (trackingController != null) {
            trackingController.doTvbPlayerVideoTracking("video end");
        }
        if (lifeCycleListener != null) {
            lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_ERROR);
            lifeCycleListener.onTvbPlayerError(PlayerStatus.MAIN_VIDEO_ERROR, String.valueOf(extra), videoUrl);
        }
    }

    @Override
    public void onSeekStart(AdaptivePlayer player) {
        Log.e(TAG, "onSeekStart()");
        if (imaManager != null && isPlayingInstreamAd) {
            imaManager.getAdPlayerCallback().onPause();
        }
        loadingProgressBar(true);
    }

    @Override
    public void onSeekComplete(AdaptivePlayer player) {
        Log.e(TAG, "onSeekComplete");
        loadingProgressBar(false);
        if (isPressPause) {
            if (lifeCycleListener != null&&!isPlayingInstreamAd) {
                lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_PLAY);
            }
            isPressPause = false;
        }
        if (player != null) {
            canShowLiveAd = true;
            LiveAdSingleton.getInstance().unlock();
        }
        if (imaManager != null && isPlayingInstreamAd) {
            imaManager.getAdPlayerCallback().onResume();
        }
    }

    @Override
    public void onSeekError(AdaptivePlayer player) {
        if (lifeCycleListener != null) {
            lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_ERROR);
            lifeCycleListener.onTvbPlayerError(PlayerStatus.MAIN_VIDEO_ERROR, String.valueOf(MediaPlayerError.TIME_SHIFT_FAILED), videoUrl);
        }
        if(timeShiftPlayerUIController!=null){
            timeShiftPlayerUIController.seekToRealTime();
        }
    }

    /**
     * Main, STB and time-shift controls are disabled or hidden and every overlay hidden, so
     * nothing can be used during an ad or a U-shape.
     */
    public void hideAllController() {
        if(subtitleUIController != null){
            subtitleUIController.clearCaptionString();
        }

        if (playerController != null) {
            playerController.disableUI();
        }

        if (stbPlayerUIController != null) {
            stbPlayerUIController.disableUI();
        }

        if (settingUIController != null) {
            settingUIController.hide();
        }

        if (interactiveLiveUIController != null) {
            interactiveLiveUIController.hide();
        }

        if (chapterUIController != null) {
            chapterUIController.hide();
        }

        if (nextEpisodeUIController != null) {
            nextEpisodeUIController.hide();
        }

        if (watemarkUIController != null) {
            watemarkUIController.hide();
        }
        if (timeShiftPlayerUIController != null) {
            timeShiftPlayerUIController.hide();
        }
    }

    @Override
    public void loadAd(String url) {
        if (offline || VideoPlayerFactory.getDeviceType() == VideoPlayerFactory.DeviceType.STB) {
            AdDownloadManager.GetAdCallback getAdCallback = new AdDownloadManager.GetAdCallback() {

                @Override
                public void onAdDownloadError(AdDownloadManager.AdError error) {
                    // The error code is the digit for the failure appended to 12303: NETWORK_ERROR
                    // gives 123031, NO_AD_AVAILABLE 123032, GENERAL_ERROR 123033, others 123030; a
                    // null error keeps AD_NOT_EXIST.
                    if(imaManager!=null&&isPlayingInstreamAd){
                        int errorCode = MediaPlayerError.AD_NOT_EXIST;
                        if (error != null) {
                            int e = 0;
                            if (error == AdDownloadManager.AdError.NETWORK_ERROR) {
                                e = 1;
                            } else if (error == AdDownloadManager.AdError.NO_AD_AVAILABLE) {
                                e = 2;
                            } else if(error == AdDownloadManager.AdError.AD_FILE_DELETED){
                                e = 0;
                            }else if(error == AdDownloadManager.AdError.GENERAL_ERROR){
                                e = 3;
                            }
                            errorCode = Integer.parseInt("12303" + e);
                        }
                        if (lifeCycleListener != null) {
                            lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.IN_STRRAM_AD_ERROR);
                            lifeCycleListener.onTvbPlayerError(PlayerStatus.IN_STRRAM_AD_ERROR, String.valueOf(errorCode), videoUrl);
                        }
                    }
                    // After a download failure the ad is still played from its URL.
                    gotoPlayAd(url);
                }

                @Override
                public void onAdDownloadComplete(String path) {
                    Log.d(TAG, "onAdDownloadComplete"+path);
                    if(!TextUtils.isEmpty(path)){
                        gotoPlayAd(path);
                    }else{
                        gotoPlayAd(url);
                    }
                }
            };
            AdDownloadManager.getInstance().getAd(currentlyAssociatedActivity, url, getAdCallback);
        }else{
            gotoPlayAd(url);
        }
    }
    /**
     * Plays one ad: the pre-roll goes to the main player on the main renderer, and later ads go to
     * adplayer on the ad renderer, leaving the main player paused in place.
     */
    private void gotoPlayAd(String url) {
        Log.e(TAG, "loadAd()");
        isPlayingInstreamAd = true;
        if (imaVastHandler != null)
            imaVastHandler.removeMessages(0);
        // On STB devices a live ad is marked so that onFinishedVideoAd does not seek back
        // afterwards.
        if (isLive && isShowLiveAd) {
            if (VideoPlayerFactory.getDeviceType() == VideoPlayerFactory.DeviceType.STB) {
                isShowLiveAdResume = true;
            }
        }
        
        if(mVideoRendererView != null) {
            mVideoRendererView.setVisibility(isPreRoll ? View.VISIBLE : View.GONE);
        }
        if(mAdRendererView != null) {
            mAdRendererView.setVisibility(!isPreRoll ? View.VISIBLE : View.GONE);
        }

        if (watemarkUIController != null) {
            watemarkUIController.pauseWaterMark();
        }

        // Controls are disabled and the time-shift icon and pending seek cleared so the ad cannot
        // be skipped by seeking.
        hideAllController();
        if(timeShiftPlayerUIController!=null){
            timeShiftPlayerUIController.setTimeShiftIconVisibility(false);
            timeShiftPlayerUIController.removeSeekTo();
        }
        loadingProgressBar(true);
        if (player != null) {
            if (!isPlayingInstreamAd) {
                startTime = player.getPosition();
                Log.e(TAG, "loadAd() startTime"+startTime);
            }
        }
        // Without audio focus the ad is reported as failed and nothing plays.
        if (!requestFocus()) {
            if (lifeCycleListener != null) {
                lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.IN_STRRAM_AD_ERROR);
                lifeCycleListener.onTvbPlayerError(PlayerStatus.IN_STRRAM_AD_ERROR, String.valueOf(MediaPlayerError.AUDIOFOCUS_REQUEST_FAILED), videoUrl);
            }
            return;
        }

        if (lifeCycleListener != null) {
            lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.IN_STREAM_AD_START);

        }

        ConvivaManager convivaManager = ConvivaManager.getInstance(getActivity());
        // Analytics are paused for the ad; Conviva only if its session exists.
        if(convivaManager.isCreated()){
            convivaManager.pauseMonitor();
        }
        YouboraManager youboraManager = YouboraManager.getInstance(getActivity());
        youboraManager.pauseHandler();
        youboraManager.ignoringAdHandler();
        convivaManager.setPlayingInstreamAdStatus(isPlayingInstreamAd);
        youboraManager.setPlayingInstreamAdStatus(isPlayingInstreamAd);
        if (player != null) {
            // The pre-roll reuses the main player with neutral settings (no DRM, no subtitles,
            // start 0), which playMainVideo(false) later overwrites.
            if (isPreRoll) {
                if (player != null) {
                    player.setDuration(0);
                    player.setStartTime(0);
                    player.toggleDRM(false);
                    player.setVideoPath(url);
                    player.setSubtitle(null);
                    player.setOffline(offline);
                    player.setStorePath(null);
                    player.playVideo();
                }
            } else {
                if (adplayer != null) {
                    adplayer.setDuration(0);
                    adplayer.setStartTime(0);
                    adplayer.toggleDRM(false);
                    adplayer.setVideoPath(url);
                    adplayer.setSubtitle(null);
                    adplayer.setOffline(offline);
                    adplayer.setStorePath(null);
                    adplayer.playVideo();
                }
            }
        }

    }
    @Override
    public void playAd() {
        Log.e(TAG, "playAd()");
    }

    @Override
    public void pauseAd() {
        Log.e(TAG, "pauseAd()");
    }

    @Override
    public void stopAd() {
        Log.e(TAG, "stopAd()");
    }

    @Override
    public void onFinishedVideoAd() {
        Log.e(TAG, "onFinishedVideoAd()");
        isPlayingInstreamAd = false;
        if (isLive && isShowLiveAd) {
            isShowLiveAd = false;
            TimeLogManager.getInstance().showLiveAded();
            if (player != null && !isShowLiveAdResume && live_programe_startTime > 0) {
                if (player != null) {
                    player.seekTo((int) live_programe_startTime);
                }
                Log.e(TAG, "onFinishedVideoAd()" + live_programe_offset);
                live_programe_startTime = -1;
            }
        }
        isShowLiveAdResume = false;
    }

    @Override
    public void onVideoAdFetchSuccess() {
        Log.e(TAG, "onVideoAdFetchSuccess()");
    }

    @Override
    public void onVideoAdFetchFailure(TVBMobileVideoAdAgent.TVBAdError error) {
        Log.e(TAG, "onVideoAdFetchFailure()"+error);
        tvbAdError = error;
        if(isLive){
            // An empty live playlist drops the break: saved positions are set to -1 and
            // TimeLogManager is told the live ad is over.
            if(tvbAdError==TVBMobileVideoAdAgent.TVBAdError.PLAYLIST_EMPTY){
                isShowLiveAd = false;
                live_programe_offset = -1;
                live_programe_startTime = -1;
                TimeLogManager.getInstance().showLiveAded();
            }else if(tvbAdError == TVBMobileVideoAdAgent.TVBAdError.PLAYLIST_ERROR){
                onFinishedVideoAd();
            }
        }
        // The main position is kept only when no ad is flagged, for example after the
        // PLAYLIST_ERROR branch cleared the flag.
        if (player != null) {
            if (!isPlayingInstreamAd) {
                startTime = player.getPosition();
            }
        }

        if (imaVastHandler != null)
            imaVastHandler.removeMessages(0);

        if (lifeCycleListener != null) {
            lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.IN_STRRAM_AD_SET_COMPLETED);
        }

        // A live break still showing with ADS_NO_PREROLL returns here without resuming the main
        // video.
        if(isLive&&isShowLiveAd&&tvbAdError==TVBMobileVideoAdAgent.TVBAdError.ADS_NO_PREROLL){
            return;
        }
        
        if(isPlayingInstreamAd&&getActivity()!=null){
            YouboraManager.getInstance(getActivity()).ignoredAdHandler();
            YouboraManager.getInstance(getActivity()).resumeHandler();
        }

        isPlayingInstreamAd = false;
        // The first end switches to the main video with a full load and closes the pre-roll stage;
        // later ends resume the prepared main player.
        if (isPreRoll) {
            playMainVideo(false);
            isPreRoll = false;
        } else {
            playMainVideo(true);
        }
    }

    @Override
    public int getPlayerDuration() {
        if (isPause && isPlayingInstreamAd)
            return 60;
        if (player == null)
            return 0;
        else
            return player.getDuration();
    }

    @Override
    public int getPlayerCurrentPosition() {
        if (isPause && isPlayingInstreamAd)
            return 10;
        if (player == null)
            return 0;
        else
            return player.getPosition();
    }

    @Override
    public int getAdDuration() {
        if (isPause && isPlayingInstreamAd)
            return 60;
        if (player == null || !isPlayingInstreamAd)
            return 0;
        else
            return isPreRoll ? (player == null ? 0 : player.getDuration()) : (adplayer == null ? 0 : adplayer.getDuration());
    }

    @Override
    public int getAdCurrentPosition() {
        if (isPause && isPlayingInstreamAd)
            return 10;
        if (player == null || !isPlayingInstreamAd)
            return 0;
        else
            return isPreRoll ? (player == null ? 0 : player.getPosition() == 0 ? 100 : player.getPosition())
                    : (adplayer == null ? 0 : adplayer.getPosition() == 0 ? 100 : adplayer.getPosition());
    }

    @Override
    public int getPosition() {
        if (player == null)
            return 0;
        else
            return player.getPosition();
    }

    /**
     * Suppressed while U-shapes are disabled (remembered for setUIStatus) or while an in-stream ad
     * plays; otherwise shows it and schedules its hide.
     */
    private void showUshape() {
        if (mUshapeDisplayerStatus == DisplayStatus.USHAPE_DISABLE) {
            isDisableShowUshape = true;
            return;
        }
        if(isPlayingInstreamAd){
            return;
        }
        TimeLogManager.getInstance().showAding();
        isShowUshape = true;
        // Resizing happens on the main handler; with no creative loaded, nothing is resized but
        // the hide is still scheduled.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (mUshapeAd != null) {
                    if (lifeCycleListener != null)
                        lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.USHAPE_SHOW);

                    if (VideoPlayerFactory.getDeviceType() == VideoPlayerFactory.DeviceType.MOBILE) {
                        hideAllController();
                    }
                    TVBAdManager.getInstance(getActivity()).changePlayerSize(mVideoRendererView, adPlaceHolder, mUshapeAd, true);
                }
            }
        });
        // Any earlier hide is removed so each U-shape stays up for the full mLiveAdDisplayTime.
        mHandler.removeCallbacks(ushapeHideRunnable);
        mHandler.postDelayed(ushapeHideRunnable, mLiveAdDisplayTime);
    }

    Runnable ushapeHideRunnable = new Runnable() {

        @Override
        public void run() {
            hideUshape();
        }
    };

    /**
     * TimeLogManager and isShowUshape are updated at once, while the player resize and control
     * re-enable are posted to the main handler.
     */
    private void hideUshape() {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (mUshapeAd != null) {
                    TVBAdManager.getInstance(getActivity()).changePlayerSize(mVideoRendererView, adPlaceHolder, mUshapeAd, false);
                    if (lifeCycleListener != null) {
                        lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.USHAPE_HIDE);
                    }
                    if (VideoPlayerFactory.getDeviceType() == VideoPlayerFactory.DeviceType.MOBILE) {
                        if (playerController != null) {
                            playerController.enableUI();
                        }
                        if (timeShiftPlayerUIController != null) {
                            timeShiftPlayerUIController.enableUI();
                        }
                    }
                }
            }
        });
        TimeLogManager.getInstance().showAded();
        isShowUshape = false;
    }

    /**
     * Pauses or resumes whichever player is in playback, checking the ad player first.
     */
    AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            Log.e(TAG, "onAudioFocusChange" + focusChange);
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                Log.e(TAG, "AUDIOFOCUS_LOSS_TRANSIENT");
                if (lifeCycleListener != null&&!isPlayingInstreamAd) {
                    lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_PAUSE);
                }
                isPressPause = true;
                if (adplayer != null && adplayer.isInPlaybackState()) {
                    adplayer.pause();
                } else if (player != null && player.isInPlaybackState()) {
                    player.pause();
                }
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                Log.e(TAG, "AUDIOFOCUS_GAIN");
                if (lifeCycleListener != null&&!isPlayingInstreamAd) {
                    lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_PLAY);
                }
                isPressPause = false;
                // A gain right after the fragment was backgrounded does not resume; the flag is
                // cleared so the next gain does.
                if (adplayer != null && adplayer.isInPlaybackState()&&!isCallinBackground) {
                    adplayer.resume();
                } else if (player != null && player.isInPlaybackState()&&!isCallinBackground) {
                    player.resume();
                }
                if(isCallinBackground){
                    isCallinBackground = false;
                }
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                // Permanent loss gives up focus; playMainVideo and gotoPlayAd request it again.
                Log.e(TAG, "AUDIOFOCUS_LOSS");
                if(mAm!=null)
                    mAm.abandonAudioFocus(afChangeListener);
                if (lifeCycleListener != null&&!isPlayingInstreamAd) {
                    lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_PAUSE);
                }
                isPressPause = true;
                if (adplayer != null && adplayer.isInPlaybackState()) {
                    adplayer.pause();
                } else if (player != null && player.isInPlaybackState()) {
                    player.pause();
                }
            }
        }
    };

    /**
     * Each run asks MediaAPI for a heartbeat; KICK_OUT and USAGE_EXCEED_LIMIT end the session
     * here, while UNKNOWN or any other status leaves playback running.
     */
    private TimerTask getHeartBeatTask() {
        return new TimerTask() {
            @Override
            public void run() {
                Log.e(TAG, "VideoHeartBeatHelper.run(): Send heart beat");
                MediaAPI.requestVideoHeartBeat(new MediaAPI.VideoHeartBeatListener() {
                    @Override
                    public void onReceiveHeartBeat(MediaAPI.HeartBeatStatus status) {
                        Log.e(TAG, "VideoHeartBeatHelper.onReceiveHeartBeat(): status = " + status.name());

                        boolean release = false;

                        if (status == MediaAPI.HeartBeatStatus.KICK_OUT) {
                            release = true;
                            if (lifeCycleListener != null) {
                                lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.HEART_BEAT_KICK_OUT);
                            }
                        } else if (status == MediaAPI.HeartBeatStatus.USAGE_EXCEED_LIMIT) {
                            release = true;
                            if (lifeCycleListener != null) {
                                lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.HEART_BEAT_USAGE_EXCEED_LIMIT);
                            }
                        } else if (status == MediaAPI.HeartBeatStatus.UNKNOWN) {
                            release = false;
                        }

                        // Ending releases and nulls both players and IMA, detaches every overlay
                        // and stops the timer; a later initialize creates new players in
                        // initPlayer.
                        if (release) {
                            if (player != null) {
                                player.release();
                                player = null;
                            }
                            if(adplayer !=null){
                                adplayer.release();
                                adplayer = null;
                            }
                            if (imaManager != null) {
                                imaManager.destory();
                                imaManager = null;
                            }

                            if(mVideoRendererView != null) {
                                mVideoRendererView.setVisibility(View.GONE);
                            }
                            if(mAdRendererView != null) {
                                mAdRendererView.setVisibility(View.GONE);
                            }

                            if (watemarkUIController != null) {
                                watemarkUIController.destoryWaterMark();
                            }
                            if(subtitleUIController != null&&playerContainer!=null){
                                playerContainer.removeView(subtitleUIController.getContainerView());
                            }
                            if (playerController != null && playerContainer != null) {
                                playerContainer.removeView(playerController.getContainerView());
                            }
                            if (stbPlayerUIController != null && playerContainer != null) {
                                playerContainer.removeView(stbPlayerUIController.getContainerView());
                            }

                            if (settingUIController != null && playerContainer != null) {
                                playerContainer.removeView(settingUIController.getContainerView());
                            }

                            if (interactiveLiveUIController != null && playerContainer != null) {
                                playerContainer.removeView(interactiveLiveUIController.getContainerView());
                            }

                            if (chapterUIController != null && playerContainer != null) {
                                playerContainer.removeView(chapterUIController.getContainerView());
                            }

                            if (nextEpisodeUIController != null && playerContainer != null) {
                                playerContainer.removeView(nextEpisodeUIController.getContainerView());
                            }

                            if (timeShiftPlayerUIController != null && playerContainer != null) {
                                playerContainer.removeView(timeShiftPlayerUIController.getContainerView());
                            }

                            if (watemarkUIController != null && playerContainer != null) {
                                playerContainer.removeView(watemarkUIController.getContainerView());
                            }

                            if (playerGesture != null) {
                                playerContainer.removeView(playerGesture);
                            }
                            watemarkUIController = null;
                            nextEpisodeUIController = null;
                            timeShiftPlayerUIController = null;
                            playerGesture = null;

                            if (heartBeatTimer != null) {
                                Log.e(TAG, "updateVideo(): cancel heart beat task");
                                try {
                                    heartBeatTimer.cancel();
                                    heartBeatTimer.purge();
                                    heartBeatTimer = null;
                                } catch (Exception e) {
                                    heartBeatTimer = null;
                                }
                            }

                        }
                    }
                }, memberToken, uuid, HEART_BEAT_INTERVAL);

            }
        };
    }

    /**
     * Relies on mAm from initialize; focus is requested for the music stream with full gain.
     */
    private boolean requestFocus() {

        int ret = mAm.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        Log.e(TAG, "requestFocus" + ret);
        return ret == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    @Override
    public void onVideoAdsDataSendingRequest() {
        if (trackingController != null) {
            trackingController.doTvbInStreamAdTracking(VideoPlayerTrackingType.IN_STREAM_ADS_DATA_REQUEST);
        }
    }

    @Override
    public void onVideoAdsDataResponese(boolean sussess) {
        if (trackingController != null) {
            trackingController.doTvbInStreamAdTracking(VideoPlayerTrackingType.IN_STREAM_ADS_DATA_RESPONSE, sussess);
        }
    }

    @Override
    public void onVideoAdsEventResponse(boolean sussess, int eventType, int ad_index, int total_ad, double ad_time) {
        if (trackingController != null) {
            trackingController.doTvbInStreamAdTracking(VideoPlayerTrackingType.IN_STREAM_ADS_EVENT_RESPONSE, sussess, eventType, ad_index, total_ad, ad_time);
        }
    }

    @Override
    public void onVideoAdsError(int errorCode) {
        loadingProgressBar(false);
        if (imaVastHandler != null)
            imaVastHandler.removeMessages(0);
        if(imaManager!=null){
            imaManager.onEnd();
            imaManager.getAdPlayerCallback().onEnded();
            if (lifeCycleListener != null) {
                lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.IN_STRRAM_AD_ERROR);
                lifeCycleListener.onTvbPlayerError(PlayerStatus.IN_STRRAM_AD_ERROR, String.valueOf(errorCode), videoUrl);
            }
        }
    }

    @Override
    public void onVideoAdsSkip() {
        if (lifeCycleListener != null) {
            lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.ADS_SHKIP);
        }
    }

    /**
     * Polls the main player's position every 800 ms and hands it to onProgressUpdate, which drives
     * next-episode, watermark, share-moment and mirroring checks.
     */
    protected class CalMainVideoTime extends AsyncTask<String, Integer, Object> {

        int playbacktime = 0;
        int mDuration = 0;

        @Override
        protected Object doInBackground(String... params) {
            try {
                // For VOD the loop stops once the position reaches mDuration; for live it runs
                // until the player leaves playback, is nulled or the task is cancelled.
                while (player != null && player.isInPlaybackState() & (playbacktime < mDuration || isLive)) {
                    try {

                        if (player.isPlaying()) {
                            playbacktime = player.getPosition();

                            publishProgress(playbacktime);
                        }

                        Thread.sleep(800);
                        if (isCancelled()) {
                            return null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            if (player != null) {
                mDuration = getPlayerDuration();
            }
            if (!isLive) {
                YouboraManager.getInstance(getActivity()).setMediaDuration((double) mDuration);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // An external display with mirroring blocked, on a non-STB device, releases and nulls
            // the player on the next tick, which also ends the polling loop.
            if((isHdmi || isMutilDisplay) && isBlockMirroring && VideoPlayerFactory.getDeviceType() != VideoPlayerFactory.DeviceType.STB){
                if (player != null) {
                    player.release();
                    player = null;
                }
                if (lifeCycleListener != null) {
                    lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_ERROR);
                    lifeCycleListener.onTvbPlayerError(PlayerStatus.MAIN_VIDEO_ERROR, String.valueOf(MediaPlayerError.EXTERNAL_SCREEN_NOT_SUPPORT), videoUrl);
                }
            }
            if (player != null && values != null) {
                int currentPosition = values[0];
                if (lifeCycleListener != null) {
                    // Live streams report the current date, VOD the position.
                    lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.SEEKBAR_MOVMENT_DETECTED, isLive ? player.getCurrentDateTime() : (long) currentPosition);
                }
                if(isLive&&lifeCycleListener!=null&&timeShiftPlayerUIController!=null){
                    lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.TIME_SHIFT_SEEKBAR_MOVMENT_DETECTED, timeShiftPlayerUIController.getOffset());
                }
                Log.e(TAG, "onProgressUpdate(): currentPosition = " + currentPosition);
                // A shared moment pauses at mDuration and reports SHARING_END.
                if (isShareMoment && currentPosition >= mDuration) {
                    if (player != null) {
                        player.pause();
                        if (lifeCycleListener != null) {
                            lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.SHARING_END);
                        }
                    }
                }

                // The next-episode prompt shows in the last 10 s and hides again if the user seeks
                // back. Example: mDuration 1,800,000 and position 1,791,000 leave 9,000, which
                // shows it.
                if (mDuration - currentPosition <= 10 * 1000) {
                    if (nextEpisodeUIController != null && !shownNextEpisode && !isShareMoment) {
                        Log.e(TAG, "show next episode button");
                        shownNextEpisode = true;
                        nextEpisodeUIController.show();
                    }
                } else {
                    if (nextEpisodeUIController != null && shownNextEpisode) {
                        Log.e(TAG, "hide next episode button");
                        shownNextEpisode = false;
                        nextEpisodeUIController.hide();
                    }
                }

                // Live watermarks repeat every watemark_interval: the clock starts on the first
                // tick, stops at -1 while the watermark shows, and restarts when it hides.
                if (isLive) {
                    if (mCurrentTimeMillis == 0) {
                        mCurrentTimeMillis = System.currentTimeMillis();
                    }
                    if (mCurrentTimeMillis != -1) {
                        long dur = System.currentTimeMillis() - mCurrentTimeMillis;
                        if (dur >= watemark_interval) {
                            mCurrentTimeMillis = -1;
                            showWatermark();
                        }
                    }
                } else {
                    secondWatermarkDisplayTime = mDuration / 2 + milliSecWatermark;

                    // VOD shows the watermark twice: between 60 and 61 whole seconds (61000/1000
                    // is 61), then in the one-second window at secondWatermarkDisplayTime;
                    // showWatermark ignores repeats while it is up.
                    if (currentPosition / 1000 >= 60 && currentPosition / 1000 <= (60 * 1000 + 1000) / 1000) {
                        Log.e(TAG, "onProgressUpdate(): currentPosition == 60 * 1000");
                        showWatermark();
                    } else if (currentPosition / 1000 >= secondWatermarkDisplayTime / 1000 && currentPosition / 1000 <= (secondWatermarkDisplayTime + 1000) / 1000) {
                        Log.e(TAG, "onProgressUpdate(): currentPosition == secondWatermarkDisplayTime");
                        showWatermark();
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(Object res) {
            System.err.println("CalMainVideoTime:::onPostExecute");
        }
    }

    /**
     * Only for live streams with no ad playing and no live break showing: the pending IMA request
     * is destroyed, its timeout cancelled, and TimeLogManager told the live ad is done.
     */
    private void removeLiveAdMidRoll() {
        if (isLive && imaManager != null) {
            if(!isPlayingInstreamAd&&!isShowLiveAd){
                Log.i("TimeLogManager", "onkeyevent destory");
                imaManager.onEnd();
                if (isPlayingInstreamAd)
                    imaManager.getAdPlayerCallback().onEnded();
                imaManager.destory();
                imaManager = null;
                if (imaVastHandler != null) {
                    imaVastHandler.removeMessages(0);
                }
                isShowLiveAd = false;
                TimeLogManager.getInstance().showLiveAded();
            }
        }

    }
    /**
     * Shows the watermark if hidden and hides it after 15000 ms through watermarkDisplayHandler
     * message 0.
     */
    private void showWatermark() {
        if (watemarkUIController == null)
            return;
        if (watemarkUIController != null && watemarkUIController.isShow()) {
            return;
        }

        if (watemarkUIController != null) {
            watemarkUIController.show();
        }

        if (watermarkDisplayHandler != null) {
            watermarkDisplayHandler.removeMessages(0);
            watermarkDisplayHandler.sendEmptyMessageDelayed(0, 15000);
        }
    }

    @Override
    public AdaptivePlayer getPlayer() {
        return player;
    }

    @Override
    public ViewController getController() {
        if(timeShiftPlayerUIController!=null&&duration>0){
            return timeShiftPlayerUIController;
        }else if (stbPlayerUIController != null) {
            return stbPlayerUIController;
        }
        return null;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!mTouchEnable){
            return true;
        }
        if (event != null) {
            if (playerGesture != null && playerGesture.isGestureIcon()) {
                return true;
            }
            if (getPlayer() != null && getPlayer().isInPlaybackState() && !isPlayingInstreamAd && (playerController == null || (playerController != null && !playerController.isShowing())) && (timeShiftPlayerUIController == null || (timeShiftPlayerUIController != null && !timeShiftPlayerUIController.isShowing()))
                    && (settingUIController == null || (settingUIController != null && !settingUIController.isShowing()))
                    && (interactiveLiveUIController == null || (interactiveLiveUIController != null && !interactiveLiveUIController.isShowing()))
                    && (chapterUIController == null || (chapterUIController != null && !chapterUIController.isShowing()))
                    && (playerGesture != null && playerGesture.touch(v, event))) {
                return true;
            }
            if (settingUIController != null && settingUIController.isShowing()) {
                return true;
            }
            if (interactiveLiveUIController != null && interactiveLiveUIController.isShowing()) {
                return true;
            }

            if (event.getAction() == MotionEvent.ACTION_UP) {
                // The toggle checks the time-shift controller (live with duration) first, then the
                // mobile controller, then the STB controller.
                if (getPlayer() != null && getPlayer().isInPlaybackState() && timeShiftPlayerUIController!=null&&duration>0) {
                    if (timeShiftPlayerUIController.isShowing()) {
                        timeShiftPlayerUIController.hide();
                    }else {
                        timeShiftPlayerUIController.show();
                    }
                }else if (getPlayer() != null && getPlayer().isInPlaybackState() && playerController != null) {
                    if (playerController.isShowing()) {
                        playerController.hide();
                    } else {
                        playerController.show();
                    }
                } else if (getPlayer() != null && getPlayer().isInPlaybackState() && stbPlayerUIController != null) {
                    if (stbPlayerUIController.isShowing()) {
                        stbPlayerUIController.hide();
                    } else {
                        stbPlayerUIController.show();
                    }
                }
            }
        }
        return true;
    }

    @Override
    public boolean onkeyevent(View v, int keyCode, KeyEvent event) {

        if(isPlayingInstreamAd){
            if(keyCode!= KeyEvent.KEYCODE_DPAD_CENTER){
                return false;
            }
        }
        
        if(event!=null&&event.getAction()==KeyEvent.ACTION_DOWN){
            // Colour keys that move through a live stream first drop a pending live mid-roll.
            if(keyCode==KeyEvent.KEYCODE_PROG_GREEN||keyCode==KeyEvent.KEYCODE_PROG_YELLOW||keyCode==KeyEvent.KEYCODE_PROG_BLUE){
                removeLiveAdMidRoll();
            }
        }

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    // DPAD_CENTER asks IMA to skip the current ad.
                    if(imaManager!=null){
                        imaManager.adsSkip();
                    }                    
                    break;
                case KeyEvent.KEYCODE_PROG_RED:
                    // Each colour key acts on the time-shift controller for live streams with a
                    // time-shift window, or on the STB controller for VOD; green on VOD stops
                    // playback through forceStop.
                    if (getPlayer() != null && getPlayer().isInPlaybackState() && timeShiftPlayerUIController!=null && isLive&&duration>0) {
                        timeShiftPlayerUIController.playorpause();
                    }else if (getPlayer() != null && getPlayer().isInPlaybackState() && stbPlayerUIController!=null &&!isLive) {
                        stbPlayerUIController.playorpause();
                    }
                    break;
                case KeyEvent.KEYCODE_PROG_GREEN:
                    if (getPlayer() != null && getPlayer().isInPlaybackState() && timeShiftPlayerUIController!=null && isLive&&duration>0) {
                        timeShiftPlayerUIController.seekToRealTime();
                    } else if (getPlayer() != null && getPlayer().isInPlaybackState() && stbPlayerUIController!=null &&!isLive) {
                        forceStop();
                    }
                    break;
                case KeyEvent.KEYCODE_PROG_YELLOW:
                    if (getPlayer() != null && getPlayer().isInPlaybackState() && timeShiftPlayerUIController!=null && isLive&&duration>0) {
                        timeShiftPlayerUIController.backWard();
                    } else if (getPlayer() != null && getPlayer().isInPlaybackState() && stbPlayerUIController!=null &&!isLive) {
                        stbPlayerUIController.backWard();
                    }
                    break;
                case KeyEvent.KEYCODE_PROG_BLUE:
                    if (getPlayer() != null && getPlayer().isInPlaybackState() && timeShiftPlayerUIController!=null && isLive&&duration>0) {
                        timeShiftPlayerUIController.forWard();
                    } else if (getPlayer() != null && getPlayer().isInPlaybackState() && stbPlayerUIController!=null &&!isLive) {
                        stbPlayerUIController.forWard();
                    }
                    break;
                default:
                    break;
            }
        }
        return false;
    }
    
    @Override
    public void onUpdateHdmiState(boolean isHdmiPlugged) {
        isHdmi = isHdmiPlugged;
    }

    @Override
    public void onUpdateDisplayState(boolean isMutilDisplay) {
        this.isMutilDisplay = isMutilDisplay;
    }
    @Override
    public String getCurrentAudioLanguage() {
        if(player!=null){
            return player.getCurrentAudioLanguage();
        }
        return null;
    }

    @Override
    public String getCurrentSubtitleLanguage() {
        if(player!=null){
            return player.getCurrentSubtitleLanguage();
        }
        return null;
    }

    @Override
    public List<String> getAudioLanguage() {
        if(player!=null){
            return player.getAudioLanguage();
        }
        return null;
    }

    @Override
    public List<String> getSubtitleLanguage() {
        if(player!=null){
            return player.getSubtitleLanguage();
        }
        return null;
    }
}
