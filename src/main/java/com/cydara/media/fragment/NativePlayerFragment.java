/*
 * Hosts a native video player in a fragment, plays in-stream ads through the same player before
 * the main video, and lays controller overlays over it. initialize() reads the argument Bundle
 * through extractBundledMetadate(), resolves a redirect for some live paths, then builds the
 * overlays, the IMA manager and the player. The first surface creation starts a timed ad request.
 * Ads then play through loadAd(), while a failed fetch or the timeout leads to playMainVideo().
 * The isPlayingInstreamAd flag decides whether each player callback is handled as ad or main-video
 * playback, and updateVideo(), forceStop(), onDestroy() and a heartbeat kick-out tear the session
 * down.
 */
package com.cydara.media.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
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

import com.cydara.media.api.MediaAPI;
import com.cydara.media.conviva.ConvivaManager;
import com.cydara.media.enums.DisplayStatus;
import com.cydara.media.enums.VideoPlayerAction;
import com.cydara.media.enums.VideoPlayerTrackingType;
import com.cydara.media.enums.VideoPlayerUIComponent;
import com.cydara.media.extension.ima.IMAManager;
import com.cydara.media.extension.ima.agent.TVBMobileVideoAdAgent;
import com.cydara.media.extension.ima.listener.AdPlayerControl;
import com.cydara.media.player.AdaptivePlayer;
import com.cydara.media.player.OnMediaPlayerListener;
import com.cydara.media.player.mediaplayer.NativePlayer;
import com.cydara.media.player.mediaplayer.VideoRenderer;
import com.cydara.media.view.PlayerGesture;
import com.cydara.media.view.controller.ViewController;
import com.cydara.media.view.controller.impl.ChapterUIController;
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

/**
 * Acts as listener for its own overlays, for player callbacks, for the ad manager (as
 * AdPlayerControl) and for touches on the video renderer, so nearly all control flow returns to
 * this one object and its shared fields.
 */
public final class NativePlayerFragment extends BaseVideoPlayerFragment implements ViewController.ViewEventListener, OnMediaPlayerListener, AdPlayerControl, View.OnTouchListener {

    /**
     * Static, so one queue is shared by every instance of the fragment. onDestroy clears it with
     * removeCallbacksAndMessages(null), which also drops progress-bar posts queued by any other
     * instance.
     */
    public static final Handler mHandler = new Handler();

    /**
     * Delay in milliseconds for message 0 on imaVastHandler. If no ad response cancels it within
     * 5000 ms, the ad manager is destroyed and the main video starts.
     */
    public static final int IMA_TIME_OUT = 5000;
    /**
     * Default for watemark_interval in milliseconds. For live streams, 900000 ms means the
     * watermark first appears 15 minutes after progress polling starts.
     */
    public static final int WATEMARK_DEFAULT_INTERVAL = 900000;
    /**
     * Period in milliseconds of the heartbeat timer, also sent with each heartbeat request: 300000
     * ms is one request every 5 minutes, and the first one goes out at once because the delay is
     * 0.
     */
    public static final int HEART_BEAT_INTERVAL = 300000;

    private ProgressBar loadingProgressBar = null;
    private String videoUrl = null;
    private String adTag = null;
    private String videoPath = null;

    /**
     * Main-video start position handed to player.setStartTime(). loadAd() and
     * onVideoAdFetchFailure() overwrite it with the current position so the main video resumes
     * where an ad interrupted it.
     */
    private int startTime = 0;
    /**
     * Passed to player.setDuration() by playMainVideo(), where values of 0 or less become 0. The
     * channel and quality switches pass it only for share-moment previews.
     */
    private int duration = 0;
    private String episodeName = null;
    private int episodeNumber = 0;
    private String programmeName = null;
    private String nextEpisodeName = null;
    private String nextEpisodeThumbnailUrl = null;
    /**
     * Subtitle source for VOD (default ""), null for live. Whether it reaches setSubtitle() or is
     * replaced by null depends on hls_version and is_ttml.
     */
    private String subtitles = null;
    private String vmx_env = null;
    private String audio_language = null;
    private String subtitle_language = null;


    private String conviva_assetName = null;
    private String conviva_playerName = null;
    private String conviva_viewerId = null;
    private String conviva_customer_key = null;
    private HashMap<String, String> conviva_tags = null;

    private String youbora_assetName;
    private String youbora_playerName;
    private String youbora_viewerId;
    private String youbora_customer_key;
    private HashMap<String, String> youbora_tags;


    private boolean isLive = false;
    private boolean isDrm = false;
    private boolean isMps = false;
    private boolean isShareMoment = false;
    private boolean shareEnable = false;
    private boolean isFromPush = false;
    /**
     * Forced to true for every VOD item and false for live. Together with hls_version it picks
     * between in-stream subtitle languages and an external subtitle source.
     */
    private boolean is_ttml = false;
    private ArrayList<Integer> breakPointList = null;
    private ArrayList<Integer> adrollSequenceList = null;
    /**
     * Chapter marks handed to chapterUIController for VOD only.
     */
    private ArrayList<? extends Parcelable> chapterMarkList = null;
    private JSONArray audioChannel = null;
    /**
     * Read from the "drm_type" extra. extractBundledMetadate() maps it onto isDrm and isMps.
     */
    private VideoPlayerFactory.DrmType drmType;

    private IMAManager imaManager = null;
    /**
     * Starts true, so every player callback counts as ad playback until playMainVideo() or the
     * timeout handler clears it. loadAd() sets it again for a mid-roll.
     */
    private boolean isPlayingInstreamAd = true;
    private int adSectionPassed = 0;
    private int currentAdSection = 0;
    private FrameLayout adUiContainer;
    /**
     * Set on the first onSurfaceCreated() after initialize(), so the ad request and the timeout
     * start only once per initialize() call.
     */
    private boolean isFrist = false;
    /**
     * Updated by onConfigurationChanged(boolean) and by the orientation listener.
     */
    private boolean isLand = false;
    /**
     * Remembers whether the next-episode overlay is currently shown, so onProgressUpdate calls
     * show() or hide() only on a change.
     */
    private boolean shownNextEpisode = false;
    private String memberToken = null;
    private String boss_id = null;
    private String memberId = null;
    private String uuid = null;
    private boolean watermarkEnable = false;
    private boolean heartbeatEnable = false;

    private WatermarkUIController watemarkUIController;
    private NextEpisodeUIController nextEpisodeUIController;
    private AdaptivePlayer player;
    private boolean enableConviva = false;
    private boolean testConviva = false;
    private boolean enableYoubora = false;
    private boolean testYoubora = false;
    /**
     * Set in onPause() and cleared in onPrepared() or on the first AUDIOFOCUS_GAIN afterwards.
     * While it is set, regaining focus does not resume the player.
     */
    private boolean isCallinBackground = false;


    private VideoRenderer mVideoRendererView;

    private NetworkConnectUIController networkConnectUIController;
    private SubtitleUIController subtitleUIController;

    private PlayerGesture playerGesture;

    /**
     * Any message hides the watermark. It also restarts the live timer: showWatermark() sets
     * mCurrentTimeMillis to -1 and queues this message 15000 ms later, which resets it to the
     * current time. With the 900000 ms default, the live watermark shows at 15:00, hides at 15:15
     * and shows again at 30:15.
     */
    private Handler watermarkDisplayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (watemarkUIController != null) {
                watemarkUIController.hide();
            }
            mCurrentTimeMillis = System.currentTimeMillis();
        }
    };

    /**
     * Message 0 is the ad timeout posted by onSurfaceCreated(). If it fires, the ad manager is
     * dropped and playback goes straight to the main video. loadAd(), onVideoAdFetchFailure(),
     * updateVideo() and onDestroy() remove it first.
     */
    private Handler imaVastHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                Log.e(TAG, "ima vast timeout");
                if (imaManager != null) {
                    imaManager.destory();
                    imaManager = null;
                }

                // Must be cleared before playMainVideo() so the later onPrepared() takes the
                // main-video branch. playMainVideo() clears it too, but only after the audio-focus
                // check succeeds.
                isPlayingInstreamAd = false;

                playMainVideo();

            }
        }
    };

    @Override
    public AdaptivePlayer getPlayer() {
        return player;
    }

    /**
     * Delegates to the player. Returns null while there is no player, which is the case before
     * initPlayer() and after onDestroy().
     */
    @Override
    public String getCurrentAudioLanguage() {
        if (player != null) {
            return player.getCurrentAudioLanguage();
        }
        return null;
    }

    @Override
    public String getCurrentSubtitleLanguage() {
        if (player != null) {
            return player.getCurrentSubtitleLanguage();
        }
        return null;
    }

    /**
     * Same null rule as above. The list comes straight from the player and is what the AUDIO
     * setting event iterates over.
     */
    @Override
    public List<String> getAudioLanguage() {
        if (player != null) {
            return player.getAudioLanguage();
        }
        return null;

    }

    @Override
    public List<String> getSubtitleLanguage() {
        if (player != null) {
            return player.getSubtitleLanguage();
        }
        return null;

    }

    /**
     * Millisecond offset added to half the duration to place the second VOD watermark, drawn once
     * per extraction in the range -9000 to +10000.
     */
    private int milliSecWatermark = 0;
    /**
     * Recomputed on every progress update as mDuration / 2 + milliSecWatermark. For example, a
     * 3000000 ms video with a -5000 offset gives 1495000, so the watermark shows during seconds
     * 1495 and 1496.
     */
    private int secondWatermarkDisplayTime = 0;

    /**
     * Null means no heartbeat is scheduled. onResume() and onPrepared() create it only when it is
     * null and heartbeats are enabled, which prevents two timers from running. Every cancel path
     * sets it back to null because a cancelled Timer cannot be scheduled again.
     */
    private Timer heartBeatTimer = null;

    // 0 until live playback starts, -1 once the live watermark has been shown
    private long mCurrentTimeMillis = 0;

    /**
     * Live watermark interval in milliseconds, from "watermark_interval" with
     * WATEMARK_DEFAULT_INTERVAL as the fallback.
     */
    private int watemark_interval = 0;

    /**
     * Builds the fragment and passes both listeners to the base class before any lifecycle call
     * can use them.
     */
    public static NativePlayerFragment newInstance(TvbPlayerLifeCycleListener lifeCycleListener,
                                                   TvbPlayerTrackingController trackingController) {
        NativePlayerFragment nativePlayerFragment = new NativePlayerFragment();
        nativePlayerFragment.setListener(lifeCycleListener, trackingController);
        return nativePlayerFragment;
    }

    private STBPlayerUIController playerController;
    private ChapterUIController chapterUIController;
    private SettingUIController settingUIController;
    private OrientationEventListener mOrientationListener;
    /**
     * Private preferences file named after the package. Here it only stores the one-time
     * GESTURE_ICON_SHOW flag.
     */
    private SharedPreferences sharedPreferences;
    /**
     * Labels shown in the setting overlay (dubbing, quality, subtitle). They come from the
     * default_* extras and are replaced by the change methods.
     */
    private String dubbing;
    private String quality;
    private String subtitle;

    private String title = null;
    private boolean isSoftWare = false;

    private AudioManager mAm;
    /**
     * True between onPause() and onResume(). onPrepared() then skips auto-resume, and the ad
     * position getters return fixed values.
     */
    private boolean isPause = false;
    /**
     * Marks playback as paused by the user, onPause() or audio-focus loss. onSeekComplete() uses
     * it to report MAIN_VIDEO_PLAY once and then clears it.
     */
    private boolean isPressPause = false;
    /**
     * Set by onDestroy() and reset by initialize(). While set, playMainVideo() returns early and
     * onPrepared() releases the player instead of playing.
     */
    private boolean isEnd = false;
    /**
     * Defaults to 2. Above 2, audio and subtitle changes select tracks inside the stream;
     * otherwise an audio change reloads a different URL.
     */
    private int hls_version;

    /**
     * Undoes onPause(): it shows the renderer, resumes the Youbora session unless it is idle, and
     * re-registers the network overlay. It restarts the heartbeat only during main-video playback.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onResume()");

        this.isPause = false;
        if (mVideoRendererView != null) {
            mVideoRendererView.setVisibility(View.VISIBLE);
        }

        if (getActivity() != null && YouboraManager.getInstance(getActivity()).getVideoState() != YouboraManager.VideoState.IDLE) {
            YouboraManager.getInstance(getActivity()).playHandler();
        }

        // The overlay may have been nulled by onDestroy(). It is recreated here, and register()
        // here pairs with unregister() in onPause().
        if (networkConnectUIController == null) {
            Log.e(TAG, "onResume(): controller == null, new NetworkConnectUIController");
            networkConnectUIController = new NetworkConnectUIController(currentlyAssociatedActivity);
        }

        if (networkConnectUIController != null) {
            Log.e(TAG, "onResume(): networkConnectUIController.register()");
            networkConnectUIController.register();
            networkConnectUIController.onResume();
        }

        // Heartbeats cover only the main video. The null check stops a second timer when
        // onPrepared() has already started one.
        if (!isPlayingInstreamAd && heartbeatEnable) {
            Log.e(TAG, "onResume(): !isPlayingInstreamAd, schedule timer task");
            if (heartBeatTimer == null) {
                heartBeatTimer = new Timer(true);
                heartBeatTimer.schedule(getHeartBeatTask(), 0, HEART_BEAT_INTERVAL);
            }
        }
    }

    /**
     * Pauses everything tied to the visible session. isCallinBackground makes the next audio-focus
     * gain skip the automatic resume.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.isPause = true;

        this.isCallinBackground = true;
        Log.e(TAG, "onPause()");

        if (networkConnectUIController != null) {
            Log.e(TAG, "onPause(): networkConnectUIController.unregister()");
            networkConnectUIController.unregister();
        }

        // MAIN_VIDEO_PAUSE is reported only outside ads, matching the other status reports that
        // are guarded by isPlayingInstreamAd.
        if (lifeCycleListener != null && !isPlayingInstreamAd) {
            lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_PAUSE);
        }
        // Setting this lets the first seek completion after returning report MAIN_VIDEO_PLAY
        // again.
        isPressPause = true;
        if (player != null && player.isInPlaybackState()) {
            player.onPause();
        }

        if (getActivity() != null && YouboraManager.getInstance(getActivity()).getVideoState() != YouboraManager.VideoState.IDLE) {
            YouboraManager.getInstance(getActivity()).endedHandler();
        }

        if (mVideoRendererView != null) {
            mVideoRendererView.setVisibility(View.GONE);
        }

        // Cancel and purge the timer, then drop the reference so onResume() can build a fresh one.
        // Any exception still leaves the field null.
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

        // Stops a pending live redirect lookup so its callback does not build UI for a paused
        // fragment; cancel(true) also interrupts the worker.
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

    /**
     * Teardown order matters. isEnd is set first so a late playMainVideo() or onPrepared() does
     * nothing, and the handlers are emptied before the objects their messages touch are released.
     * The whole block shares one try/catch, so an exception stops the remaining steps and is only
     * printed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            isEnd = true;
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
            }
            if (watermarkDisplayHandler != null) {
                watermarkDisplayHandler.removeCallbacksAndMessages(null);
            }
            if (imaVastHandler != null) {
                imaVastHandler.removeCallbacksAndMessages(null);
            }

            if (networkConnectUIController != null) {
                Log.e(TAG, "onDestroy(): networkConnectUIController.onDestroy()");
                networkConnectUIController.onDestroy();
                networkConnectUIController = null;
            }

            // Abandons audio focus with the same listener instance that requested it, then drops
            // both so requestFocus() cannot be reached with a stale manager.
            if (mAm != null && afChangeListener != null) {
                mAm.abandonAudioFocus(afChangeListener);
                afChangeListener = null;
                mAm = null;
            }

            if (lifeCycleListener != null) {
                lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_END);
            }

            if (player != null) {
                player.release();
                player = null;
            }
            if (mVideoRendererView != null) {
                mVideoRendererView.release();
                mVideoRendererView = null;
            }

            // Closes both analytics sessions for this playback before the ad manager and remaining
            // overlays are released.
            ConvivaManager.getInstance(getActivity()).cleanupSession();

            YouboraManager.getInstance(getActivity()).stopMonitor();

            if (imaVastHandler != null) {
                imaVastHandler.removeMessages(0);
            }

            if (imaManager != null) {
                imaManager.destory();
                imaManager = null;
            }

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
            if (subtitleUIController != null) {
                subtitleUIController.clearCaptionString();
            }

            loadingProgressBar = null;
            playerController = null;
            settingUIController = null;
            chapterUIController = null;
            watemarkUIController = null;
            nextEpisodeUIController = null;
            networkConnectUIController = null;
            subtitleUIController = null;
            playerGesture = null;
            // Cancelling with interruption ends the 800 ms sleep in the polling loop, so the
            // background thread stops instead of finishing its current wait.
            if (mCalMainVideoTime != null) {
                mCalMainVideoTime.cancel(true);
                mCalMainVideoTime = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(boolean islandScape) {
        this.isLand = islandScape;
        if (player != null) {
            try {
                player.onConfigurationChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Routes overlay events to the life-cycle listener. Requires lifeCycleListener and
     * trackingController to be set, and the setting, chapter and player controllers to exist for
     * their events. Play and pause here only report and update isPressPause, while a seek-bar
     * event resumes the player.
     */
    @Override
    public void onViewEvent(ViewController.ViewEvent viewEvent, Object... objects) {
        if (viewEvent == STBPlayerUIController.PlayerUIControllerViewEvent.PLAY_BUTTON || viewEvent == STBPlayerUIController.PlayerUIControllerViewEvent.PLAY_BUTTON) {
            trackingController.doTvbPlayerClickEventTracking("play btn clicked");
            lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_PLAY);
            lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.PLAY_BUTTON_CLICKED);
            isPressPause = false;
        } else if (viewEvent == STBPlayerUIController.PlayerUIControllerViewEvent.PAUSE_BUTTON || viewEvent == STBPlayerUIController.PlayerUIControllerViewEvent.PAUSE_BUTTON) {
            trackingController.doTvbPlayerClickEventTracking("pause btn clicked");
            lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_PAUSE);
            lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.PAUSE_BUTTON_CLICKED);
            isPressPause = true;
        } else if (viewEvent == STBPlayerUIController.PlayerUIControllerViewEvent.SEEKBAR || viewEvent == STBPlayerUIController.PlayerUIControllerViewEvent.SEEKBAR) {
            trackingController.doTvbPlayerClickEventTracking("seeked");

            if (player != null) {
                player.resume();
            }
        } else if (viewEvent == STBPlayerUIController.PlayerUIControllerViewEvent.SEEK_FORWARD || viewEvent == STBPlayerUIController.PlayerUIControllerViewEvent.SEEK_FORWARD) {
            lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.SEEKBAR_FORWARD_DETECTED);
        } else if (viewEvent == STBPlayerUIController.PlayerUIControllerViewEvent.SEEK_BACKWARD || viewEvent == STBPlayerUIController.PlayerUIControllerViewEvent.SEEK_BACKWARD) {
            lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.SEEKBAR_BACKWARD_DETECTED);
        } else if (viewEvent == STBPlayerUIController.PlayerUIControllerViewEvent.SEEK_STAY || viewEvent == STBPlayerUIController.PlayerUIControllerViewEvent.SEEK_STAY) {
            lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.SEEKBAR_STAY_DETECTED);
        } else if (viewEvent == STBPlayerUIController.PlayerUIControllerViewEvent.SEEK_FROM) {
            lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.SEEK_FROM, objects);
        } else if (viewEvent == STBPlayerUIController.PlayerUIControllerViewEvent.SEEK_TO) {
            lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.SEEK_TO, objects);
        } else if (viewEvent == SettingUIController.PlayerUIControllerViewEvent.DONE) {
            // Each setting choice closes the setting overlay and re-enables the main controls
            // before the listener shows its own selection UI.
            settingUIController.hide();
            playerController.enableUI();
            lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.SETTING_DONE_BUTTON_CLICKED);
        } else if (viewEvent == SettingUIController.PlayerUIControllerViewEvent.QUALITY) {
            settingUIController.hide();
            playerController.enableUI();
            lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.SHOW_QUALITY_SELECTION);
        } else if (viewEvent == SettingUIController.PlayerUIControllerViewEvent.AUDIO) {
            settingUIController.hide();
            playerController.enableUI();
            ArrayList<String> audioList = new ArrayList<String>();
            List<String> audioLanguageList = player.getAudioLanguage();
            String currentAudioLanguage = "";
            int audioInitPosition = 0;
            for (int i = 0; audioLanguageList != null && i < audioLanguageList.size(); i++) {
                if (TextUtils.equals(audioLanguageList.get(i), player.getCurrentAudioLanguage())) {
                    currentAudioLanguage = audioLanguageList.get(i);
                    audioInitPosition = i;
                }
                audioList.add(audioLanguageList.get(i));
            }

            // With at least one language the listener gets "v4", the start index and the list;
            // with none it gets just "v2".
            if (audioList.size() > 0 && audioLanguageList != null && audioLanguageList.size() > 0) {
                lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.SHOW_VIDEO_CHANNEL_SELECTION, "v4", audioInitPosition, audioList);
            } else {
                lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.SHOW_VIDEO_CHANNEL_SELECTION, "v2");
            }
        } else if (viewEvent == SettingUIController.PlayerUIControllerViewEvent.SUBTITLE) {
            settingUIController.hide();
            playerController.enableUI();
            ArrayList<String> subtitleList = new ArrayList<String>();
            List<String> subtitleLanguageList = player.getSubtitleLanguage();
            String currentSubtitleLanguage = "";
            int subtitleInitPosition = 0;

            for (int i = 0; subtitleLanguageList != null && i < subtitleLanguageList.size(); i++) {
                if (TextUtils.equals(subtitleLanguageList.get(i), player.getCurrentSubtitleLanguage())) {
                    currentSubtitleLanguage = subtitleLanguageList.get(i);
                    subtitleInitPosition = i;
                }
                subtitleList.add(subtitleLanguageList.get(i));
            }

            if (subtitleList.size() > 0 && subtitleLanguageList != null && subtitleLanguageList.size() > 0) {
                lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.SHOW_SUBTITLE_SELECTION, "v4", subtitleInitPosition, subtitleList);
            } else {
                lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.SHOW_SUBTITLE_SELECTION, "v2");
            }
        } else if (viewEvent == ChapterUIController.PlayerUIControllerViewEvent.DONE) {
            chapterUIController.hide();
            playerController.enableUI();
            lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.CHAPTER_MARK_DONE_BUTTON_CLICKED);
        } else if (viewEvent == ChapterUIController.PlayerUIControllerViewEvent.CHAPTER_ITEM) {
            chapterUIController.hide();
            playerController.enableUI();
            lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.CHAPTER_MARK_ITEM_CLICKED);
        } else if (viewEvent == NextEpisodeUIController.PlayerUIControllerViewEvent.NEXT_EPISODE) {
            lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.NEXT_EPISODE_BUTTON_CLICKED);
        } else if (viewEvent == LanlaZaPlayerUIController.PlayerUIControllerViewEvent.CLEAR_CAPTIONSTRING || viewEvent == STBPlayerUIController.PlayerUIControllerViewEvent.CLEAR_CAPTIONSTRING || viewEvent == TimeShiftPlayerUIController.PlayerUIControllerViewEvent.CLEAR_CAPTIONSTRING) {
            if (subtitleUIController != null) {
                subtitleUIController.clearCaptionString();
            }
        }
    }


    @Override
    protected int getContentView() {
        return R.layout.fragment_video_player_base_native;
    }

    /**
     * Switches to a new item without recreating the fragment. It stops the ad timeout, player,
     * analytics, ad manager and heartbeat, and detaches every overlay view. It then merges the new
     * extras and runs initialize() again. The player object and network overlay are kept:
     * initPlayer() reuses a non-null player, and the overlay view is added back.
     */
    @Override
    public void updateVideo(Bundle bundle) {

        if (imaVastHandler != null) {
            imaVastHandler.removeMessages(0);
        }

        if (lifeCycleListener != null) {
            lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_END);
        }
        if (player != null) {
            // Released but not nulled, so initPlayer() configures the same instance again.
            player.release();
        }

        ConvivaManager.getInstance(getActivity()).cleanupSession();

        YouboraManager.getInstance(getActivity()).stopMonitor();

        if (imaManager != null) {
            imaManager.destory();
            imaManager = null;
        }
        if (mVideoRendererView != null) {
            mVideoRendererView.setVisibility(View.GONE);
        }

        if (watemarkUIController != null) {
            watemarkUIController.destoryWaterMark();
        }
        if (subtitleUIController != null) {
            subtitleUIController.clearCaptionString();
        }
        if (subtitleUIController != null && getView() != null) {
            ((ViewGroup) getView()).removeView(subtitleUIController.getContainerView());
        }
        if (playerController != null && getView() != null) {
            ((ViewGroup) getView()).removeView(playerController.getContainerView());
        }
        if (settingUIController != null && getView() != null) {
            ((ViewGroup) getView()).removeView(settingUIController.getContainerView());
        }
        if (chapterUIController != null && getView() != null) {
            ((ViewGroup) getView()).removeView(chapterUIController.getContainerView());
        }
        if (networkConnectUIController != null && getView() != null) {
            ((ViewGroup) getView()).removeView(networkConnectUIController.getContainerView());
        }
        if (nextEpisodeUIController != null && getView() != null) {
            ((ViewGroup) getView()).removeView(nextEpisodeUIController.getContainerView());
        }
        if (watemarkUIController != null && getView() != null) {
            ((ViewGroup) getView()).removeView(watemarkUIController.getContainerView());
        }
        if (playerGesture != null) {
            ((ViewGroup) getView()).removeView(playerGesture);
        }
        if (adUiContainer != null) {
            adUiContainer.removeAllViews();
            adUiContainer = null;
        }

        watemarkUIController = null;
        nextEpisodeUIController = null;
        playerController = null;
        playerGesture = null;
        // Only a request to the runtime. Nothing below depends on it.
        System.gc();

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

        Bundle args = getArguments();

        if (args == null) {
            args = new Bundle();
        }
        // The new values are merged into the fragment's argument Bundle, which initialize() reads
        // back through getArguments(). Without an argument Bundle they are extracted here.
        args.putAll(bundle);
        if (getArguments() == null) {
            extractBundledMetadate(args);
        }

        // initialize() resets isFrist, isEnd and the ad flag, then extracts the argument Bundle
        // again. When there are no arguments, that extraction is skipped and the values read above
        // stay in place.
        initialize();
    }

    @Override
    public void changeVideoChannel(String dubbing, String audioChannel) {
        if (isPlayingInstreamAd || player == null) {
            return;
        }
        if (hls_version > 2) {
            if (settingUIController != null) {
                settingUIController.setAudio(dubbing);
            }
            this.audio_language = audioChannel;
            player.setAudioLanguage(this.audio_language);
        } else {
            int currentPosition = player.getPosition();
            this.dubbing = dubbing;
            this.videoUrl = audioChannel;
            loadingProgressBar(true);
            if (lifeCycleListener != null) {
                lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_END);
            }
            player.release();
            // The release-and-replay cycle below reaches onPrepared() again, and clearing the flag
            // makes it take the main-video branch.
            isPlayingInstreamAd = false;

            ConvivaManager.getInstance(getActivity()).setPlayingInstreamAdStatus(isPlayingInstreamAd);

            YouboraManager.getInstance(getActivity()).setPlayingInstreamAdStatus(isPlayingInstreamAd);


            // A duration is passed only for share-moment previews, where the progress task pauses
            // playback once it is reached. Otherwise 0 is passed.
            player.setDuration(isShareMoment ? duration : 0);
            player.toggleVMXEnv(vmx_env);
            player.toggleDRM(isDrm);
            player.toggleMPS(isMps);
            player.setStartTime(currentPosition);
            player.setVideoPath(videoUrl);
            if (settingUIController != null) {
                settingUIController.setAudio(this.dubbing);
            }
            if (subtitles != null) {
                player.setSubtitle(subtitles);
            }
            player.playVideo();
        }
    }


    @Override
    public void changeSubtitle(String subtitle, String subtitles) {
        if (isPlayingInstreamAd || player == null) {
            return;
        }
        this.subtitle = subtitle;
        this.subtitles = subtitles;


        if (settingUIController != null) {
            settingUIController.setSubtitle(this.subtitle);
        }
        if (hls_version > 2 && !is_ttml) {
            subtitle_language = subtitles;
            player.setSubtitleLanguage(subtitle_language);
        } else {
            player.switchSubtitle(subtitles);
        }
    }

    @Override
    public void changeQuality(String quality, String videoUrl) {
        if (isPlayingInstreamAd || player == null) {
            return;
        }

        int currentPosition = player.getPosition();
        this.quality = quality;
        this.videoUrl = videoUrl;
        loadingProgressBar(true);
        if (lifeCycleListener != null) {
            lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_END);
        }
        player.release();
        isPlayingInstreamAd = false;

        ConvivaManager.getInstance(getActivity()).setPlayingInstreamAdStatus(isPlayingInstreamAd);

        YouboraManager.getInstance(getActivity()).setPlayingInstreamAdStatus(isPlayingInstreamAd);


        player.setDuration(isShareMoment ? duration : 0);
        player.toggleVMXEnv(vmx_env);
        player.toggleDRM(isDrm);
        player.toggleMPS(isMps);
        player.setStartTime(currentPosition);
        player.setVideoPath(this.videoUrl);
        player.setVideoAudioText(this.audio_language, this.subtitle_language);
        if (settingUIController != null) {
            settingUIController.setQuality(this.quality);
        }
        if (subtitles != null) {
            // When subtitles are chosen by language through setVideoAudioText(), no external
            // source is passed. Otherwise the stored source is reattached to the new stream.
            if (hls_version > 2 && !is_ttml) {
                player.setSubtitle(null);
            } else {
                player.setSubtitle(subtitles);
            }
        }
        player.playVideo();
    }

    @Override
    public void changeVideoChannelTitle(String channel) {
        if (settingUIController != null) {
            settingUIController.setAudio(channel);
        }
    }

    @Override
    public void changeSubtitleTitle(String subtitle) {
        if (settingUIController != null) {
            settingUIController.setSubtitle(subtitle);
        }
    }

    @Override
    public void changeQualityTitle(String quality) {
        if (settingUIController != null) {
            settingUIController.setQuality(quality);
        }
    }

    /**
     * Stops playback and detaches the overlays but keeps the fragment alive. Unlike updateVideo(),
     * it leaves the ad manager, the Conviva session, the heartbeat timer and the controller fields
     * in place.
     */
    @Override
    public void forceStop() {
        if (lifeCycleListener != null) {
            lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_END);
        }
        if (player != null) {
            player.release();
        }

        YouboraManager.getInstance(getActivity()).stopMonitor();

        if (watemarkUIController != null) {
            watemarkUIController.destoryWaterMark();
        }
        if (subtitleUIController != null) {
            subtitleUIController.clearCaptionString();
        }
        if (subtitleUIController != null && getView() != null) {
            ((ViewGroup) getView()).removeView(subtitleUIController.getContainerView());
        }
        if (playerController != null && getView() != null) {
            ((ViewGroup) getView()).removeView(playerController.getContainerView());
        }
        if (settingUIController != null && getView() != null) {
            ((ViewGroup) getView()).removeView(settingUIController.getContainerView());
        }
        if (chapterUIController != null && getView() != null) {
            ((ViewGroup) getView()).removeView(chapterUIController.getContainerView());
        }
        if (networkConnectUIController != null && getView() != null) {
            ((ViewGroup) getView()).removeView(networkConnectUIController.getContainerView());
        }
        if (nextEpisodeUIController != null && getView() != null) {
            ((ViewGroup) getView()).removeView(nextEpisodeUIController.getContainerView());
        }
        if (watemarkUIController != null && getView() != null) {
            ((ViewGroup) getView()).removeView(watemarkUIController.getContainerView());
        }
        if (playerGesture != null) {
            ((ViewGroup) getView()).removeView(playerGesture);
        }
        if (adUiContainer != null) {
            adUiContainer.removeAllViews();
            adUiContainer = null;
        }
    }

    @Override
    public boolean setUIStatus(VideoPlayerUIComponent component, DisplayStatus status) {
        if (component == VideoPlayerUIComponent.FULL_SCREEN_BUTTON) {
            playerController.setViewStatus(component, status);
            if (player != null) {
                player.onConfigurationChanged();
            }
        } else if (component == VideoPlayerUIComponent.PLAYER_UICONTROLLER) {
            if (playerController != null)
                playerController.setViewStatus(component, status);
        }
        return true;
    }

    @Override
    public boolean onkeyevent(View view, int keyCode, KeyEvent event) {
        if (isPlayingInstreamAd) {
            return false;
        }

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case 23: {
                    if (imaManager != null) {
                        imaManager.adsSkip();
                    }
                }
                return false;
                case 183:
                    // Play button key event
                    if (getPlayer() != null && getPlayer().isInPlaybackState()) {
                        if (playerController != null && !isLive) {
                            playerController.playorpause();
                        }
                    }
                    return false;
                case 184:
                    // Quit button key event
                    if (getPlayer() != null && getPlayer().isInPlaybackState()) {
                        if (!isLive) {
                            // The quit key stops playback through forceStop(), which keeps the
                            // fragment and its ad manager.
                            forceStop();
                        }
                    }
                    return false;
                case 185:
                    // Rewind button key event
                    if (getPlayer() != null && getPlayer().isInPlaybackState()) {
                        if (playerController != null && !isLive) {
                            playerController.backWard();
                        }
                    }
                    return false;
                case 186:
                    // Forward button key event
                    if (getPlayer() != null && getPlayer().isInPlaybackState()) {
                        if (playerController != null && !isLive) {
                            playerController.forWard();
                        }
                    }
                    return false;
            }
        }
        return false;
    }

    @Override
    protected void initialize() {
        sharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        mAm = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

        currentlyAssociatedActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        isFrist = false;
        isEnd = false;

        isPlayingInstreamAd = true;
        /** Extract metadata from bundle */
        extractBundledMetadate(getArguments());

        // Live paths without "m3u8" are resolved first by requesting the path with "?feed"
        // appended. The UI is built only once the redirect URL arrives. All other paths build it
        // at once.
        if (isLive && !this.videoPath.contains("m3u8")) {
            handleRedirectVideoURL(new RedirectHandler() {

                @Override
                public void onRedirect(String redirectUrl) {
                    // The resolved URL replaces videoPath, which onSurfaceCreated() later copies
                    // into videoUrl for the main video. If the view is gone by then, an
                    // initialization error is reported instead.
                    videoPath = redirectUrl;
                    if (getView() == null) {
                        lifeCycleListener.onTvbPlayerError(PlayerStatus.INITIALIZE_ERROR_ROOT_VIEW_NULL_POINTER);
                        return;
                    }
                    initialUIComponents(getView());
                }
            }, videoPath + "?feed");
        } else {
            initialUIComponents(getView());
        }
    }

    @Override
    protected void extractBundledMetadate(Bundle args) {
        if (args != null) {
            this.videoPath = args.getString("video_path", "");
            this.isLive = args.getBoolean("is_live", false);
            this.isShareMoment = args.getBoolean("preview", false);
            this.isFromPush = args.getBoolean("is_from_push", false);
            this.memberToken = args.getString("member_token");
            this.boss_id = args.getString("boss_id");
            this.memberId = args.getString("member_id");
            this.uuid = args.getString("uuid");
            this.adTag = args.getString("ad_tag", "");

            this.title = args.getString("title", "");
            this.isSoftWare = args.getBoolean("software_decode");
            this.hls_version = args.getInt("hls_version", 2);
            this.duration = args.getInt("duration", 0);
            this.vmx_env = args.getString("vmx_env", "prod");
            this.isDrm = args.getBoolean("is_drm", false);
            // A value of another type throws here. The exception is printed and drmType keeps its
            // previous value.
            try {
                this.drmType = (VideoPlayerFactory.DrmType) args.getSerializable("drm_type");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // VMX keeps isDrm as given and turns MPS off, MPS turns MPS on, any other non-null
            // type turns both off, and a missing type only turns MPS off.
            if (drmType != null) {
                if (drmType != null && drmType == VideoPlayerFactory.DrmType.VMX) {
                    this.isMps = false;
                } else if (drmType == VideoPlayerFactory.DrmType.MPS) {
                    this.isMps = true;
                } else {
                    this.isDrm = false;
                    this.isMps = false;
                }
            } else {
                this.isMps = false;
            }
            this.audio_language = args.getString("audio_language");
            this.subtitle_language = args.getString("subtitle_language");

            this.quality = args.getString("default_quality");
            this.subtitle = args.getString("default_subtitle");
            this.dubbing = args.getString("default_dubbing");
            this.watermarkEnable = args.getBoolean("watermark_enable", false);
            this.heartbeatEnable = args.getBoolean("heartbeat_enable", false);
            this.shareEnable = args.getBoolean("share_enable", false);
            this.watemark_interval = args.getInt("watermark_interval", WATEMARK_DEFAULT_INTERVAL);

            // VOD-only values: start position, watermark offset, episode data, subtitle source, ad
            // and chapter lists, and the audio channel list.
            if (!this.isLive) {
                this.startTime = args.getInt("start_time", 0);
                // Random offset of -9 to +10 seconds for the second watermark
                milliSecWatermark = ((int) (Math.random() * 20.0) + 1 - 10) * 1000;

                this.episodeName = args.getString("episode_name", "");
                this.episodeNumber = args.getInt("episode_number", 0);
                this.programmeName = args.getString("programme_name", "");
                this.nextEpisodeName = args.getString("next_episode_name", null);
                this.nextEpisodeThumbnailUrl = args.getString("next_episode_thumbnail_url", null);
                this.subtitles = args.getString("subtitle", "");
                this.is_ttml = true;
                Log.e(TAG,"is_ttml"+this.is_ttml);
                breakPointList = args.getIntegerArrayList("break_point_list");
                adrollSequenceList = args.getIntegerArrayList("adroll_sequence_list");
                chapterMarkList = args.getParcelableArrayList("chapter_mark_list");
                try {
                    // The "" default is not valid JSON, so a missing list throws JSONException,
                    // which is printed and leaves audioChannel unchanged.
                    audioChannel = new JSONArray(args.getString("audio_channel_list", ""));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                this.startTime = 0;
                this.subtitles = null;
                this.is_ttml = false;
                this.nextEpisodeName = null;
                this.nextEpisodeThumbnailUrl = null;
            }

            this.enableConviva = args.getBoolean("enable_conviva", false);
            this.testConviva = args.getBoolean("test_conviva", false);
            this.conviva_assetName = args.getString("conviva_asset_name");
            this.conviva_playerName = args.getString("conviva_player_name");
            this.conviva_viewerId = args.getString("conviva_viewer_id");
            // Unchecked cast of a serializable extra. The result is null when the key is absent.
            this.conviva_tags = (HashMap<String, String>) args.getSerializable("conviva_tags");
            this.conviva_customer_key = args.getString("conviva_customer_key");

            // Initial Conviva objects right after we have got needed data from bundle(intent)
            ConvivaManager convivaInstance = ConvivaManager.getInstance(getActivity());
            convivaInstance.setEnabled(this.enableConviva);
            convivaInstance.setTest(this.testConviva);
            convivaInstance.setCustomerKey(this.conviva_customer_key);
            convivaInstance.init();
            // A CDN label for both analytics managers, taken from substrings of the video path.
            // The first of the two substrings found gives INHOUSE or AKAMAI, so a path containing
            // both gets INHOUSE, and neither gives OTHER.
            String cdn = "OTHER";
            if (videoPath != null && videoPath.contains("edgeware")) {
                cdn = "INHOUSE";
            } else if (videoPath != null && videoPath.contains("akamai")) {
                cdn = "AKAMAI";
            }
            // For redirected live streams this is the pre-redirect path, because the redirect has
            // not run yet.
            convivaInstance.setConvivaContentInfo(conviva_assetName, videoPath, isLive, conviva_playerName, conviva_viewerId, cdn, conviva_tags);

            enableYoubora = args.getBoolean("enable_youbora", false);
            testYoubora = args.getBoolean("test_youbora", false);
            youbora_assetName = args.getString("youbora_asset_name");
            youbora_playerName = args.getString("youbora_player_name");
            youbora_viewerId = args.getString("youbora_viewer_id");
            youbora_tags = (HashMap<String, String>) args.getSerializable("youbora_tags");
            youbora_customer_key = args.getString("youbora_customer_key");

            YouboraManager youboraInstance = YouboraManager.getInstance(getActivity());
            youboraInstance.setEnabled(enableYoubora);
            youboraInstance.setTest(testYoubora);
            youboraInstance.setCustomerKey(youbora_customer_key);
            youboraInstance.setPlayerType(YouboraManager.PlayerType.NATIVE);
            youboraInstance.setYouboraContentInfo(youbora_assetName,
                    videoPath,
                    isLive,
                    youbora_playerName,
                    youbora_viewerId,
                    cdn,
                    youbora_tags);

        }
    }


    @Override
    protected void initialUIComponents(View view) {

        loadingProgressBar = (ProgressBar) view.findViewById(R.id.loading);
        loadingProgressBar.setIndeterminate(true);
        // The spinner stays visible until onPrepared() for the first ad or main video hides it.
        loadingProgressBar(true);

        playerController = new STBPlayerUIController(currentlyAssociatedActivity);
        playerController.setViewEventListener(this);

        settingUIController = new SettingUIController(currentlyAssociatedActivity);
        settingUIController.setViewEventListener(this);
        settingUIController.setSettingValue(quality, dubbing, subtitle);

        chapterUIController = new ChapterUIController(currentlyAssociatedActivity);
        chapterUIController.setViewEventListener(this);
        if (!isLive) {
            chapterUIController.setData(chapterMarkList);
        }
        // Created only when a next-episode name exists, and live extraction always clears the
        // name. A null controller disables every next-episode path later.
        if (nextEpisodeName != null) {
            nextEpisodeUIController = new NextEpisodeUIController(currentlyAssociatedActivity);
            nextEpisodeUIController.setViewEventListener(this);
            if (!isLive) {
                nextEpisodeUIController.setNextEpisodeValue(nextEpisodeName, (nextEpisodeThumbnailUrl != null) ? nextEpisodeThumbnailUrl : "");
            }
        }

        // Always created so the player and progress task can call it. Text is set only when
        // watermarks are enabled, using boss_id if non-empty and the member token otherwise.
        watemarkUIController = new WatermarkUIController(currentlyAssociatedActivity);
        if (watermarkEnable) {
            if (!TextUtils.isEmpty(boss_id)) {
                watemarkUIController.setWaterMarkValue(boss_id);
            } else {
                watemarkUIController.setWaterMarkValue(memberToken);
            }
        }

        // Kept across updateVideo(), so an existing overlay is reused rather than replaced.
        if (networkConnectUIController == null) {
            Log.e(TAG, "initialUIComponents(): controller == null, new NetworkConnectUIController()");
            networkConnectUIController = new NetworkConnectUIController(currentlyAssociatedActivity);
        }

        subtitleUIController = new SubtitleUIController(currentlyAssociatedActivity);

        playerGesture = new PlayerGesture(currentlyAssociatedActivity);

        // Live streams hide the setting entries and the setting, chapter and next-episode
        // overlays.
        if (isLive) {
            if (settingUIController != null) {
                settingUIController.setViewVisibility(SettingUIController.PlayerUIControllerViewEvent.AUDIO, View.GONE);
                settingUIController.setViewVisibility(SettingUIController.PlayerUIControllerViewEvent.QUALITY, View.GONE);
                settingUIController.setViewVisibility(SettingUIController.PlayerUIControllerViewEvent.SUBTITLE, View.GONE);
                settingUIController.setViewVisibility(SettingUIController.PlayerUIControllerViewEvent.DONE, View.GONE);
                settingUIController.hide();
            }
            chapterUIController.hide();
            if (nextEpisodeUIController != null) {
                nextEpisodeUIController.hide();
            }
        }
        adUiContainer = (FrameLayout) view.findViewById(R.id.adUiContainer);

        initIMA();

        initPlayer(view);
    }

    private void initIMA() {

        imaManager = new IMAManager(getActivity());
        imaManager.setAdPlayerControl(this);
        imaManager.setAdUiContainer(adUiContainer);
        imaManager.setAdSite("YOUR_AD_SITE");
    }


    private void initPlayer(View view) {

        if (player == null) {
            player = new NativePlayer(currentlyAssociatedActivity);
        }
        player.setSoftWare(isSoftWare);
        player.toggleVMXEnv(vmx_env);
        player.toggleDRM(isDrm);
        player.toggleMPS(isMps);
        if (playerController != null) {
            player.setPlayerController(playerController);
        }
        player.setOnMediaPlayerListener(this);
        player.setUserToken(memberToken);
        Log.e(TAG, "initPlayer() surfaceView");

        if (chapterUIController != null) {
            chapterUIController.setAdaptivePlayer(player);
        }

        if (settingUIController != null) {
            settingUIController.setAdaptivePlayer(player);
        }

        if (watemarkUIController != null) {
            watemarkUIController.setAdaptivePlayer(player);
        }

        if (networkConnectUIController != null) {
            Log.e(TAG, "initPlayer(): networkConnectUIController.setAdaptivePlayer(player)");
            networkConnectUIController.setAdaptivePlayer(player);
        }
        if (subtitleUIController != null) {
            subtitleUIController.setAdaptivePlayer(player);
            ((NativePlayer) player).setSubtitleController(subtitleUIController);
        }
        // Overlays are added in this order, so later views sit above earlier ones: subtitles
        // lowest, then controls, settings, chapters, watermark, network, gestures and next episode
        // on top.
        if (subtitleUIController != null) {
            ((ViewGroup) view).addView(subtitleUIController.getContainerView());
        }
        if (playerController != null) {
            ((ViewGroup) view).addView(playerController.getContainerView());
        }
        if (settingUIController != null) {
            ((ViewGroup) view).addView(settingUIController.getContainerView());
        }
        if (chapterUIController != null) {
            ((ViewGroup) view).addView(chapterUIController.getContainerView());
        }
        if (watemarkUIController != null) {
            ((ViewGroup) view).addView(watemarkUIController.getContainerView());
        }

        if (networkConnectUIController != null) {
            Log.e(TAG, "initPlayer(): addView(networkConnectUIController.getContainerView())");
            ((ViewGroup) view).addView(networkConnectUIController.getContainerView());
        }

        if (playerGesture != null) {
            ((ViewGroup) view).addView(playerGesture);
        }

        if (nextEpisodeUIController != null) {
            nextEpisodeUIController.setAdaptivePlayer(player);
            ((ViewGroup) view).addView(nextEpisodeUIController.getContainerView());
        }

        player.setPlayerGesture(playerGesture);
        // Touches on the renderer go to onTouch(). Setting the surface is what later leads the
        // player to call onSurfaceCreated(), which starts the ad flow.
        mVideoRendererView = (VideoRenderer) view.findViewById(R.id.video_renderer);
        mVideoRendererView.setOnTouchListener(this);
        player.setSurface(mVideoRendererView);
        mVideoRendererView.setVisibility(View.VISIBLE);
    }

    /**
     * Switches from the ad phase to the main video. Does nothing after onDestroy() and requires
     * audio focus. Clears the ad flag for this class and both analytics managers, then starts
     * videoUrl at startTime with the stored languages, token and subtitle source.
     */
    private void playMainVideo() {
        isPressPause = false;
        if (isEnd) {
            return;
        }
        if (lifeCycleListener != null) {
            lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_START);
        }

        loadingProgressBar(true);

        if (adUiContainer != null) {
            // Removes whatever ad UI the ad manager placed in the container, so it does not cover
            // the main video.
            adUiContainer.removeAllViews();
        }
        // Without audio focus the main video does not start and an error with the focus failure
        // code is reported. The ad flag stays set in that case.
        if (!requestFocus()) {
            if (lifeCycleListener != null) {
                lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_ERROR);
                lifeCycleListener.onTvbPlayerError(PlayerStatus.MAIN_VIDEO_ERROR, String.valueOf(MediaPlayerError.AUDIOFOCUS_REQUEST_FAILED), videoUrl);
            }
            return;
        }

        isPlayingInstreamAd = false;

        ConvivaManager.getInstance(getActivity()).setPlayingInstreamAdStatus(isPlayingInstreamAd);

        YouboraManager.getInstance(getActivity()).setPlayingInstreamAdStatus(isPlayingInstreamAd);


        if (imaManager != null) {
            // Passes the resume position to the ad manager's checkSkipMid().
            imaManager.checkSkipMid(startTime);
        }

        if (player != null) {
            // Values of 0 or less become 0.
            player.setDuration(duration > 0 ? duration : 0);
            player.toggleVMXEnv(vmx_env);
            player.toggleDRM(isDrm);
            player.toggleMPS(isMps);
            player.setStartTime(startTime);
            player.setVideoPath(videoUrl);

            player.setVideoAudioText(this.audio_language, this.subtitle_language);

            player.setUserToken(memberToken);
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
    public void onSurfaceCreated() {
        if (player != null) {
            if (player.isInPlaybackState()) {
                System.err.println("onSurfaceCreated resume");
                if (lifeCycleListener != null && !isPlayingInstreamAd) {
                    lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_PLAY);
                }
                isPressPause = false;
                player.resume();
            } else if (!isFrist) {
                // Set before the ad request, so a later surface with an idle player does not
                // request ads twice.
                isFrist = true;
                System.err.println("onSurfaceCreated isFrist");
                this.videoUrl = this.videoPath;

                if (imaManager != null) {

                    if (imaVastHandler != null) {
                        // Any earlier timeout message is removed so only one can fire.
                        imaVastHandler.removeMessages(0); // Restart the VAST timeout
                        imaVastHandler.sendEmptyMessageDelayed(0, IMA_TIME_OUT);
                    }

                    imaManager.initAdAgent(adTag);
                }
            }
        } else {
            System.err.println("onSurfaceCreated null");
        }
    }

    @Override
    public void onSizeChanged() {
        if (chapterUIController != null) {
            chapterUIController.onConfigurationChanged();
        }
        if (settingUIController != null) {
            settingUIController.onConfigurationChanged();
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
    }

    /**
     * Posts to the static main-thread handler, so the polling task and player callbacks can call
     * it. The null check happens when posting; onDestroy() empties the handler before it sets
     * loadingProgressBar to null.
     */
    private void loadingProgressBar(final boolean isShow) {
        if (loadingProgressBar == null) {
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
    public void onPrepared(AdaptivePlayer mp) {
        trackingController.doTvbPlayerVideoTracking("video prepared");
        loadingProgressBar(false);

        this.isCallinBackground = false;

        if (mp != null) {
            // Preparation can finish after onDestroy(). In that case the player is released and
            // nothing else runs.
            if (isEnd) {
                if (mp != null) {
                    mp.release();
                }
                return;
            }
            if (!isPause) {
                mp.resume();
            }
            if (lifeCycleListener != null && !isPlayingInstreamAd) {
                lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_PLAY);
            }
            isPressPause = false;
            if (imaManager != null && isPlayingInstreamAd) {
                imaManager.getAdPlayerCallback().onPlay();
            } else if (!isPlayingInstreamAd) {
                if (watemarkUIController != null && watermarkEnable) {
                    watemarkUIController.playWaterMark();
                }

                Log.e(TAG, "onPrepared(): play main video, start heart beat");

                if (heartBeatTimer == null && heartbeatEnable) {
                    heartBeatTimer = new Timer(true);
                    heartBeatTimer.schedule(getHeartBeatTask(), 0, HEART_BEAT_INTERVAL);
                }

                if (playerController != null) {
                    playerController.enableUI();
                }
                // The hint runs once per install for VOD. The flag is committed before the
                // device-type check, so set-top boxes also mark it as shown without displaying it.
                if (!isLive && playerGesture != null && sharedPreferences != null
                        && !sharedPreferences.getBoolean("GESTURE_ICON_SHOW", false)) {
                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    edit.putBoolean("GESTURE_ICON_SHOW", true);
                    edit.commit();
                    if (VideoPlayerFactory.getDeviceType() != null
                            && VideoPlayerFactory.getDeviceType() != VideoPlayerFactory.DeviceType.STB) {
                        playerGesture.showPlayerGestureIcon();
                    }
                }
                // Only one poller runs at a time; cancel(true) interrupts the old one's sleep.
                if (mCalMainVideoTime != null) {
                    mCalMainVideoTime.cancel(true);
                    mCalMainVideoTime = null;
                }
                mCalMainVideoTime = new CalMainVideoTime();
                // From API 12 on, the task runs on this class's cached pool instead of the default
                // AsyncTask executor. Older versions use execute().
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                    mCalMainVideoTime.executeOnExecutor(FULL_TASK_EXECUTOR);
                } else {
                    mCalMainVideoTime.execute();
                }

            }
        }
    }

    @Override
    public void onCompletion(AdaptivePlayer mp) {
        System.err.println("onCompletion");
        if (player != null && !isPlayingInstreamAd) {
            player.release();
        }

        if (imaManager != null && isPlayingInstreamAd) {
            imaManager.getAdPlayerCallback().onEnded();
            lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.IN_STREAM_AD_END);
        } else {
            trackingController.doTvbPlayerVideoTracking("video end");
            lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_COMPLETION);

            ConvivaManager.getInstance(getActivity()).cleanupSession();

            YouboraManager.getInstance(getActivity()).onCompletion((MediaPlayer) mp.getBasePlayer());
        }
    }

    @Override
    public void onError(AdaptivePlayer mp, int arg1, int arg2, int errorCode) {
        System.err.println("onErrorarg1:" + arg1 + " arg2:" + arg2 + " errorCode:" + errorCode);
        isPressPause = false;
        if (player != null) {
            player.release();
        }

        if (imaManager != null && isPlayingInstreamAd) {
            imaManager.getAdPlayerCallback().onEnded();
            if (lifeCycleListener != null) {
                lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.IN_STRRAM_AD_ERROR);
                lifeCycleListener.onTvbPlayerError(PlayerStatus.IN_STRRAM_AD_ERROR, String.valueOf(errorCode), videoUrl);
            }
        } else {
            trackingController.doTvbPlayerVideoTracking("video end");

            if (lifeCycleListener != null) {
                lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_ERROR);
                lifeCycleListener.onTvbPlayerError(PlayerStatus.MAIN_VIDEO_ERROR, String.valueOf(errorCode), videoUrl);
            }
            ConvivaManager.getInstance(getActivity()).cleanupSession();

            YouboraManager.getInstance(getActivity()).onError((MediaPlayer) mp.getBasePlayer(), arg1, arg2);
            YouboraManager.getInstance(getActivity()).stopMonitor();
        }
    }

    @Override
    public void onCodedError(AdaptivePlayer mp, int arg1, int arg2) {
        if (lifeCycleListener != null) {
            lifeCycleListener.onTvbPlayerError(PlayerStatus.MAIN_VIDEO_ERROR, String.valueOf(arg1), videoUrl);
        }
    }

    @Override
    public void onDRMError(AdaptivePlayer mp, int arg1, int arg2) {
        trackingController.doTvbPlayerVideoTracking("video end");
        if (lifeCycleListener != null) {
            lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_ERROR);
            lifeCycleListener.onTvbPlayerError(PlayerStatus.MAIN_VIDEO_ERROR, String.valueOf(arg2), videoUrl);
        }
    }

    @Override
    public void onSeekStart(AdaptivePlayer mp) {
        loadingProgressBar(true);
    }

    @Override
    public void onSeekComplete(AdaptivePlayer mp) {
        loadingProgressBar(false);
        if (isPressPause && mp != null) {
            if (lifeCycleListener != null && !isPlayingInstreamAd) {
                lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_PLAY);
            }
            isPressPause = false;
        }
    }

    @Override
    public void onSeekError(AdaptivePlayer mp) {

    }

    /**
     * Clears captions and hides or disables every overlay before an ad takes the screen.
     */
    public void hideAllController() {
        if (subtitleUIController != null) {
            subtitleUIController.clearCaptionString();
        }
        if (playerController != null) {
            playerController.disableUI();
        }
        if (settingUIController != null) {
            settingUIController.hide();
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
    }

    @Override
    public void onVideoAdsError(int errorCode) {

    }

    @Override
    public void loadAd(String url) {
        Log.e(TAG, "loadAd()");

        // Remove previous timeout callback if new ads setting needs to load soon
        if (imaVastHandler != null) {
            imaVastHandler.removeMessages(0);
        }

        loadingProgressBar(true);
        // Only a position from the main video is saved. For example, a mid-roll at 754000 ms sets
        // startTime to 754000, and playMainVideo() resumes there.
        if (player != null && !isPlayingInstreamAd) {
            startTime = player.getPosition();
            Log.e(TAG, "startTime " + startTime);
        }

        if (watemarkUIController != null) {
            watemarkUIController.pauseWaterMark();
        }
        hideAllController();
        // Without audio focus the ad is reported as failed and nothing plays. The ad flag is left
        // as it was.
        if (!requestFocus()) {
            if (lifeCycleListener != null) {
                lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.IN_STRRAM_AD_ERROR);
                lifeCycleListener.onTvbPlayerError(PlayerStatus.IN_STRRAM_AD_ERROR, String.valueOf(MediaPlayerError.AUDIOFOCUS_REQUEST_FAILED), videoUrl);
            }
            return;
        }

        ConvivaManager convivaInstance = ConvivaManager.getInstance(getActivity());
        if (convivaInstance.isCreated()) {
            convivaInstance.pauseMonitor();
        }

        YouboraManager youboraInstance = YouboraManager.getInstance(getActivity());
        youboraInstance.pauseHandler();
        youboraInstance.ignoringAdHandler();

        lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.IN_STREAM_AD_START);

        if (player != null) {
            isPlayingInstreamAd = true;
            convivaInstance.setPlayingInstreamAdStatus(isPlayingInstreamAd);

            youboraInstance.setPlayingInstreamAdStatus(isPlayingInstreamAd);

            player.setDuration(0);
            player.setStartTime(0);
            player.toggleDRM(false);
            player.setVideoPath(url);
            player.setSubtitle(null);
            player.playVideo();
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


    }

    @Override
    public void onVideoAdFetchSuccess() {
        Log.e(TAG, "onVideoAdFetchSuccess()");
    }

    @Override
    public void onVideoAdFetchFailure(TVBMobileVideoAdAgent.TVBAdError error) {
        Log.e(TAG, "onVideoAdFetchFailure()");

        if (player != null && !isPlayingInstreamAd) {
            startTime = player.getPosition();
        }

        // Remove VAST timeout logic, and play main streaming immediately
        if (imaVastHandler != null) {
            imaVastHandler.removeMessages(0);
        }

        if (lifeCycleListener != null) {
            lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.IN_STRRAM_AD_SET_COMPLETED);
        }

        if (isPlayingInstreamAd && getActivity() != null) {
            YouboraManager.getInstance(getActivity()).ignoredAdHandler();
            YouboraManager.getInstance(getActivity()).resumeHandler();
        }

        isPlayingInstreamAd = false;
        playMainVideo();
    }

    @Override
    public int getPlayerDuration() {
        if (isPause && isPlayingInstreamAd) {
            return 60;
        }
        return player == null ? 0 : player.getDuration();
    }

    @Override
    public int getPlayerCurrentPosition() {
        if (isPause && isPlayingInstreamAd) {
            return 10;
        }
        return player == null ? 0 : player.getPosition();
    }

    @Override
    public int getAdDuration() {
        if (isPause && isPlayingInstreamAd) {
            return 60;
        }
        return (player != null && isPlayingInstreamAd) ? player.getDuration() : 0;
    }

    @Override
    public int getAdCurrentPosition() {
        if (isPause && isPlayingInstreamAd) {
            return 10;
        }
        return (player != null && isPlayingInstreamAd) ? player.getPosition() : 0;
    }

    @Override
    public int getPosition() {
        return player == null ? 0 : player.getPosition();
    }

    /**
     * Shows the watermark unless it is already visible, and queues its hide 15000 ms later. The
     * hide handler also restarts the live interval timer.
     */
    private void showWatermark() {
        if (watemarkUIController == null) {
            return;
        }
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

    /**
     * Sets the activity orientation from the device sensor. A reading is ignored when it is
     * unknown or within 45 degrees of the last accepted angle, and also when it differs by more
     * than 270. For example, with lastPos 0 a reading of 90 is accepted, matches the 90 range and
     * requests reverse landscape, while 350 is ignored.
     */
    private final void starOrientationtListener() {
        mOrientationListener = new OrientationEventListener(currentlyAssociatedActivity,
                SensorManager.SENSOR_DELAY_NORMAL) {
            int lastPos = 0;

            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation == ORIENTATION_UNKNOWN) {
                    return;
                }

                if (Math.abs((lastPos - orientation)) < 45 || Math.abs((lastPos - orientation)) > 270) {
                    return;
                }
                // Readings matching none of the three ranges fall back to portrait with isLand
                // false.
                int type = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                isLand = false;
                if (isInRange(orientation, 90)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
                        type = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    else
                        type = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    isLand = true;
                } else if (isInRange(orientation, 180)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
                        type = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    else
                        type = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    isLand = false;
                } else if (isInRange(orientation, 270)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
                        type = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    else
                        type = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    isLand = true;
                }

                // Stored only for accepted readings, so small drifts never move the reference
                // angle.
                lastPos = orientation;

                currentlyAssociatedActivity.setRequestedOrientation(type);
            }
        };
        mOrientationListener.enable();
    }

    /**
     * True when the angle is within 45 degrees either side, inclusive. Ranges are tried from 90
     * upward, so 135 matches 90 rather than 180.
     */
    private boolean isInRange(int orientation, int tagent) {
        if (Math.abs(tagent - orientation) > 45)
            return false;
        else
            return true;
    }

    /**
     * Each run of the timer task sends one heartbeat with the member token, uuid and interval.
     * KICK_OUT and USAGE_EXCEED_LIMIT notify the listener, then release the player and ad manager,
     * remove the overlays and cancel the timer. Any other status keeps playback going.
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
                        boolean shouldRelease = false;
                        if (status == MediaAPI.HeartBeatStatus.KICK_OUT) {
                            shouldRelease = true;
                            if (lifeCycleListener != null) {
                                lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.HEART_BEAT_KICK_OUT);
                            }
                        } else if (status == MediaAPI.HeartBeatStatus.USAGE_EXCEED_LIMIT) {
                            shouldRelease = true;
                            if (lifeCycleListener != null) {
                                lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.HEART_BEAT_USAGE_EXCEED_LIMIT);
                            }
                        } else if (status == MediaAPI.HeartBeatStatus.UNKNOWN) {
                            shouldRelease = false;
                        }
                        if (shouldRelease) {
                            if (player != null) {
                                player.release();
                            }

                            if (imaManager != null) {
                                imaManager.destory();
                                imaManager = null;
                            }
                            if (mVideoRendererView != null) {
                                mVideoRendererView.setVisibility(View.GONE);
                            }

                            if (watemarkUIController != null) {
                                watemarkUIController.destoryWaterMark();
                            }
                            if (subtitleUIController != null && getView() != null) {
                                ((ViewGroup) getView()).removeView(subtitleUIController.getContainerView());
                            }
                            if (playerController != null && getView() != null) {
                                ((ViewGroup) getView()).removeView(playerController.getContainerView());
                            }
                            if (settingUIController != null && getView() != null) {
                                ((ViewGroup) getView()).removeView(settingUIController.getContainerView());
                            }
                            if (chapterUIController != null && getView() != null) {
                                ((ViewGroup) getView()).removeView(chapterUIController.getContainerView());
                            }
                            if (nextEpisodeUIController != null && getView() != null) {
                                ((ViewGroup) getView()).removeView(nextEpisodeUIController.getContainerView());
                            }
                            if (watemarkUIController != null && getView() != null) {
                                ((ViewGroup) getView()).removeView(watemarkUIController.getContainerView());
                            }
                            if (playerGesture != null) {
                                ((ViewGroup) getView()).removeView(playerGesture);
                            }

                            watemarkUIController = null;
                            nextEpisodeUIController = null;
                            playerGesture = null;
                            // Cancelling the timer stops later heartbeats. onResume() or
                            // onPrepared() can schedule a new one only after the field is null.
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
     * Pauses on transient and permanent focus loss and resumes on gain. A gain right after
     * onPause() only clears the background flag, without resuming. Permanent loss also gives the
     * focus up. Other focus changes are ignored.
     */
    AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            Log.e(TAG, "onAudioFocusChange" + focusChange);
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                Log.e(TAG, "AUDIOFOCUS_LOSS_TRANSIENT");
                if (lifeCycleListener != null && !isPlayingInstreamAd) {
                    lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_PAUSE);
                }
                isPressPause = true;
                if (player != null && player.isInPlaybackState()) {
                    player.pause();
                }
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                Log.e(TAG, "AUDIOFOCUS_GAIN");
                if (lifeCycleListener != null && !isPlayingInstreamAd) {
                    lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_PLAY);
                }
                isPressPause = false;
                if (player != null && player.isInPlaybackState() && !isCallinBackground) {
                    player.resume();
                }
                if (isCallinBackground) {
                    isCallinBackground = false;
                }
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                Log.e(TAG, "AUDIOFOCUS_LOSS");
                // Abandons focus with this same listener instance, so a later requestFocus() can
                // ask again.
                if (mAm != null) {
                    mAm.abandonAudioFocus(afChangeListener);
                }
                if (lifeCycleListener != null && !isPlayingInstreamAd) {
                    lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_PAUSE);
                }
                isPressPause = true;
                if (player != null && player.isInPlaybackState()) {
                    player.pause();
                }
            }

        }
    };

    /**
     * Requires mAm, which initialize() sets. Asks for lasting focus on the music stream and
     * returns true only when it is granted. The main video and every ad call it before playing.
     */
    private boolean requestFocus() {
        int result = mAm.requestAudioFocus(afChangeListener,
                // Use the music stream.
                AudioManager.STREAM_MUSIC,
                // Request permanent focus.
                AudioManager.AUDIOFOCUS_GAIN);
        Log.e(TAG, "requestFocus" + result);
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }


    /**
     * Polls the main video's position off the UI thread and, on the UI thread, drives position
     * reports, the share-moment stop, the next-episode overlay and watermark timing. onPrepared()
     * starts it only for the main video, and it ends once an ad is flagged.
     */
    protected class CalMainVideoTime extends AsyncTask<String, Integer, Object> {

        int playbacktime = 0;
        int mDuration = 0;

        @Override
        protected void onPreExecute() {
            if (player != null) {
                // Read once, on the UI thread, before polling starts. In the main phase this is
                // the player's real duration.
                mDuration = getPlayerDuration();
            }
        }

        @Override
        protected Object doInBackground(String... params) {
            try {
                // Polls every 800 ms while the player holds media, the position is below the
                // duration (or the stream is live) and no ad is flagged. A VOD item whose duration
                // reads 0 stops at once and publishes nothing. The non-short-circuit & evaluates
                // all three terms each time.
                while ((player != null && player.isInPlaybackState())
                        & (playbacktime < mDuration || NativePlayerFragment.this.isLive)
                        & !isPlayingInstreamAd) {

                    try {
                        if (player.isPlaying()) {
                            if (playbacktime > player.getPosition()) {
                                Log.e(TAG, "live error = playbacktime " + playbacktime + " getPosition" + player.getPosition());
                            }
                            // Positions are published only while the player is actually playing; a
                            // paused player keeps the loop alive without updates.
                            playbacktime = player.getPosition();
                            publishProgress(playbacktime);
                        }
                        if (isCancelled()) {
                            return null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // cancel(true) interrupts this sleep. The outer catch ends the task.
                    Thread.sleep(800L);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... p) {
            if (player != null && p != null) {
                int currentPosition = p[0];
                if (lifeCycleListener != null) {
                    lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.SEEKBAR_MOVMENT_DETECTED, (NativePlayerFragment.this.isLive) ? player.getCurrentDateTime() : (long) currentPosition);
                }
                Log.e(TAG, "onProgressUpdate(): currentPosition = " + currentPosition);
                // A share-moment preview pauses at the requested duration and reports that sharing
                // has ended.
                if (isShareMoment && currentPosition >= mDuration && player != null) {
                    player.pause();
                    lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.SHARING_END);
                }
                // The next-episode overlay appears once within the last 10000 ms and hides again
                // if playback moves back. For example, at 1491000 of 1500000 the remaining 9000 ms
                // is inside the window.
                if (mDuration - currentPosition <= 10 * 1000) {
                    if (nextEpisodeUIController == null || shownNextEpisode || isShareMoment) {
                    } else {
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

                // Live: the timer starts on the first update, and the watermark shows once the
                // interval has passed since then. The -1 blocks repeats until the hide handler
                // restarts the timer.
                if (isLive) {
                    if (mCurrentTimeMillis == 0) {
                        mCurrentTimeMillis = System.currentTimeMillis();
                    }
                    if (mCurrentTimeMillis != -1 && (System.currentTimeMillis() - mCurrentTimeMillis >= watemark_interval)) {
                        mCurrentTimeMillis = -1;
                        showWatermark();
                    }
                } else {
                    secondWatermarkDisplayTime = (mDuration / 2 + milliSecWatermark);
                    int second = p[0] / 1000;
                    // VOD: the watermark shows during seconds 60 to 61 and again around the
                    // half-way point. Each window spans about two seconds, wider than the 800 ms
                    // poll, and showWatermark() ignores calls while it is already visible.
                    if ((second >= 60) && (second <= 61)) {
                        Log.e(TAG, "onProgressUpdate(): currentPosition == 60 * 1000");
                        showWatermark();
                    } else if ((second >= secondWatermarkDisplayTime / 1000)
                            && (second <= (secondWatermarkDisplayTime + 1000) / 1000)) {
                        Log.e(TAG, "onProgressUpdate(): currentPosition == secondWatermarkDisplayTime");
                        showWatermark();
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            System.err.println("CalMainVideoTime:::onPostExecute");

        }
    }

    /**
     * The only running poller. onPrepared() and onDestroy() cancel it before replacing or dropping
     * it.
     */
    private CalMainVideoTime mCalMainVideoTime;

    /**
     * Static cached pool shared by every instance for the polling tasks.
     */
    private static ExecutorService FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();


    @Override
    public void onVideoAdsDataSendingRequest() {
        if (trackingController != null) {
            trackingController.doTvbInStreamAdTracking(VideoPlayerTrackingType.IN_STREAM_ADS_DATA_REQUEST);
        }
    }

    @Override
    public void onVideoAdsDataResponese(boolean success) {
        if (trackingController != null) {
            this.trackingController.doTvbInStreamAdTracking(VideoPlayerTrackingType.IN_STREAM_ADS_DATA_RESPONSE, success);
        }
    }

    @Override
    public void onVideoAdsEventResponse(boolean success, int sessionId, int trackingKey, int adsKey, double duration) {
        if (trackingController != null) {
            this.trackingController.doTvbInStreamAdTracking(VideoPlayerTrackingType.IN_STREAM_ADS_EVENT_RESPONSE, success, sessionId, trackingKey, adsKey, duration);
        }
    }

    @Override
    public void updateUI(VideoPlayerUIComponent component, Object... args) {

    }

    @Override
    public <E extends ViewController.ViewEvent> void setViewVisibility(E viewEvent, int visibility) {

    }

    @Override
    public void onVideoAdsSkip() {
        if (lifeCycleListener != null) {
            lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.ADS_SHKIP);
        }
    }

    @Override
    public void onPreViewStarted(AdaptivePlayer mp, long previewEndTime) {

    }

    @Override
    public void onPreViewStopped(AdaptivePlayer mp, long previewEndTime) {

    }

    @Override
    public void onVideoResume() {

    }

    @Override
    public ViewController getController() {
        if (playerController != null) {
            return playerController;
        }
        return null;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event == null) {
            return true;
        }

        if (playerGesture != null && playerGesture.isGestureIcon()) {
            return true;
        }
        if (getPlayer() != null && getPlayer().isInPlaybackState()) {
            if (!isLive && !isPlayingInstreamAd) {
                if (playerController == null || (playerController != null && !(playerController.isShowing()))) {
                    if (playerGesture != null && playerGesture.touch(v, event)) {
                        return true;
                    }
                }
            }
        }
        if (settingUIController != null && settingUIController.isShowing()) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (getPlayer() != null && getPlayer().isInPlaybackState()) {
                if (playerController != null) {
                    if (playerController.isShowing()) {
                        playerController.hide();
                    } else {
                        playerController.show();
                    }
                }
            }
        }
        return true;
    }
}
