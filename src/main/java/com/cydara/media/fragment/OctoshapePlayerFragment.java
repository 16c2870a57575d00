/*
 * Fragment that plays one video, optionally preceded by a preroll ad, on a renderer view, and
 * reports status and errors to a lifecycle listener. The launch arguments decide the path. Without
 * a preroll tag an OctoshapePlayer plays the main video directly. With a tag, an NSPlayer with
 * subtitles and an IMAManager are built; the first created surface starts the ad agent, which
 * calls back into loadAd to play the ad URL in the same player. stopAd, onFinishedVideoAd or
 * onVideoAdFetchFailure then switch back to the main video. The isPlayingInstreamAd and isFirst
 * flags, plus the static isPause, carry this state across the lifecycle, audio-focus and player
 * callbacks. Playback starts only after audio focus is granted.
 */
package com.cydara.media.fragment;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.lanlaza.nexplayerengine.NexVideoRenderer;
import com.cydara.media.enums.DisplayStatus;
import com.cydara.media.enums.VideoPlayerAction;
import com.cydara.media.enums.VideoPlayerUIComponent;
import com.cydara.media.extension.ima.IMAManager;
import com.cydara.media.extension.ima.agent.TVBMobileVideoAdAgent;
import com.cydara.media.extension.ima.listener.AdPlayerControl;
import com.cydara.media.player.AdaptivePlayer;
import com.cydara.media.player.OnMediaPlayerListener;
import com.cydara.media.player.lanlaza.NSPlayer;
import com.cydara.media.player.octoshape.OctoshapePlayer;
import com.cydara.media.view.controller.ViewController;
import com.cydara.media.view.controller.impl.NetworkConnectUIController;
import com.cydara.media.view.controller.impl.OctoshapePlayerUIController;
import com.cydara.media.view.controller.impl.SubtitleUIController;
import com.cydara.mediaplayer.R;
import com.cydara.media.player.MediaPlayerError;

import java.util.List;

/**
 * Serves as the view-event sink for the UI controller, the media-player listener for whichever
 * player is current, the touch handler for the renderer view and the ad-player control handed to
 * IMAManager.
 */
public class OctoshapePlayerFragment extends BaseVideoPlayerFragment implements ViewController.ViewEventListener, OnMediaPlayerListener, View.OnTouchListener, AdPlayerControl {

    /**
     * Stays null until initView runs; loadingProgressBar(boolean) returns early while it is null.
     */
    private ProgressBar loadingProgressBar = null;
    private boolean isLand = false;

    private String videoPath = null;
    private boolean isLive = false;
    private boolean isShareMoment = false;
    private boolean isFromPush = false;
    private String memberToken = null;
    private String memberId = null;
    private String uuid = null;
    /**
     * Static, so it is shared by every instance. onResume clears it and onPause sets it;
     * onPrepared and the duration and position getters read it.
     */
    public static boolean isPause = false;
    /**
     * Set by onPause and cleared by the next AUDIOFOCUS_GAIN. While it is set, a focus gain
     * neither restarts nor resumes the player, leaving that to onResume.
     */
    private boolean isCallinBackground = false;
    /**
     * false means the next surface creation that finds the player idle starts the ad agent instead
     * of playing. initialize sets it to false only when a preroll tag is present.
     */
    private boolean isFirst = false;
    private NexVideoRenderer mVideoRendererView;
    /**
     * Holds the main video position captured by loadAd when an ad starts while the main video is
     * playing.
     */
    private int startTime = 0;
    private AudioManager mAm;
    private AdaptivePlayer player;
    private IMAManager imaManager  = null;
    /**
     * Created when the class is initialised, so its runnables run on the looper of that thread.
     * loadingProgressBar posts visibility changes through it.
     */
    public static final Handler mHandler = new Handler();
    /**
     * initialize sets it true only with a preroll tag; it becomes false through stopAd,
     * onFinishedVideoAd or onVideoAdFetchFailure. loadAd sets it back to true.
     */
    private boolean isPlayingInstreamAd = true;
    /**
     * An empty or missing value selects the plain OctoshapePlayer path in initView and skips the
     * ad branch in onResume.
     */
    private String prerollAdTag = null;
    private OctoshapePlayerUIController playerController;
    private NetworkConnectUIController networkConnectUIController;
    private SubtitleUIController subtitleUIController;

    /**
     * Only wires the listeners. The launch values come from the fragment arguments, which
     * initialize reads.
     */
    public static OctoshapePlayerFragment newInstance(TvbPlayerLifeCycleListener lifeCycleListener, TvbPlayerTrackingController trackingController) {
        OctoshapePlayerFragment playerFragment = new OctoshapePlayerFragment();
        playerFragment.setListener(lifeCycleListener, trackingController);
        return playerFragment;
    }


    /**
     * Records the new orientation and forwards the change to the player. Any exception thrown by
     * the player is printed and swallowed.
     */
    @Override
    public void onConfigurationChanged(boolean isLand) {
        this.isLand = isLand;

        if (player != null) {
            try {
                player.onConfigurationChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Leaves all fields unchanged when the bundle is null. video_path becomes an empty string when
     * absent. The other strings stay null, so a null preroll_ad_tag means no ad.
     */
    @Override
    protected void extractBundledMetadate(Bundle arguments) {
        System.err.println("extractBundledMetadate");
        if (arguments != null) {
            videoPath = arguments.getString("video_path", "");
            isLive = arguments.getBoolean("is_live", false);
            isShareMoment = arguments.getBoolean("preview", false);
            isFromPush = arguments.getBoolean("is_from_push", false);
            memberToken = arguments.getString("member_token");
            memberId = arguments.getString("member_id");
            uuid = arguments.getString("uuid");
            prerollAdTag = arguments.getString("preroll_ad_tag");
        }
    }

    /**
     * Layout that holds the loading spinner and the renderer view with id surface; the controller
     * views are added to its root.
     */
    @Override
    protected int getContentView() {
        return R.layout.fragment_video_player_base;
    }

    /**
     * Order matters here. The audio manager must exist before any requestFocus call, and the
     * arguments must be read before initView, because initView branches on prerollAdTag.
     */
    @Override
    protected void initialize() {
        mAm = (AudioManager)getActivity().getSystemService(Context.AUDIO_SERVICE); // 獲取系統的音頻服務

        extractBundledMetadate(getArguments());

        if(!TextUtils.isEmpty(prerollAdTag))
            isFirst = false;
        else
            isFirst = true;
        // With a tag, for example "abc", isFirst becomes false and isPlayingInstreamAd true, so
        // the ad runs first. With no tag, isFirst is true and isPlayingInstreamAd is false.
        isPlayingInstreamAd = !isFirst;

        View contentView = getView();
        initialUIComponents(contentView);
    }

    @Override
    protected void initialUIComponents(View contentView) {
        initView(contentView);
    }

    /**
     * Builds the controllers and then one of two players. The preroll path also creates the
     * subtitle controller and IMAManager before calling initPlayer(View). The plain path attaches
     * the controller views itself and calls the no-argument initPlayer.
     */
    private void initView(View contentView) {
        System.err.println("initPlayer");

        loadingProgressBar = (ProgressBar) contentView.findViewById(R.id.loading);

        loadingProgressBar.setIndeterminate(true);
        // The spinner stays visible until onPrepared hides it.
        loadingProgressBar(true);

        playerController = new OctoshapePlayerUIController(currentlyAssociatedActivity);
        playerController.setViewEventListener(this);

        networkConnectUIController = new NetworkConnectUIController(currentlyAssociatedActivity);

        if(!TextUtils.isEmpty(prerollAdTag)){
            this.subtitleUIController = new SubtitleUIController(currentlyAssociatedActivity);
            initIMA();
            initPlayer(contentView);
        }
        else {
            mVideoRendererView = (NexVideoRenderer) contentView.findViewById(R.id.surface);
            mVideoRendererView.setVisibility(View.VISIBLE);
            mVideoRendererView.setOnTouchListener(this);

            ((ViewGroup)contentView).addView(playerController.getContainerView());
            if (networkConnectUIController != null)
                ((ViewGroup)contentView).addView(networkConnectUIController.getContainerView());

            initPlayer();
        }
    }

    /**
     * Requires getView to be non-null, because the fragment root becomes the ad UI container.
     */
    private void initIMA(){
        imaManager = new IMAManager(getActivity());
        imaManager.setAdPlayerControl(this);
        imaManager.setAdUiContainer((ViewGroup) getView());
        imaManager.setAdSite("AD_SITE_PLACEHOLDER");
    }

    /**
     * Reuses an existing player and creates an NSPlayer only when none exists. Controller views
     * are added in order: player UI, then network, then subtitles. Each later view sits above the
     * earlier ones.
     */
    private void initPlayer(View contentView){
        if(player == null) {
            player = new NSPlayer(currentlyAssociatedActivity);
        }

        player.setOnMediaPlayerListener(this);

        Log.e(TAG, "initPlayer() surfaceView");
        if (networkConnectUIController != null) {
            Log.e(TAG, "initPlayer(): networkConnectUIController.setAdaptivePlayer(player)");
            networkConnectUIController.setAdaptivePlayer(player);
        }

        if (playerController != null) {
            ((ViewGroup)contentView).addView(playerController.getContainerView());
        }

        if (networkConnectUIController != null) {
            Log.e(TAG, "initPlayer(): addView(networkConnectUIController.getContainerView())");
            ((ViewGroup)contentView).addView(networkConnectUIController.getContainerView());
        }

        // The subtitle controller exists only on the preroll path, so subtitles are wired only to
        // the NSPlayer.
        if (subtitleUIController != null) {
            subtitleUIController.setAdaptivePlayer(player);
            ((NSPlayer)player).setSubtitleController(subtitleUIController);
        }

        if (subtitleUIController != null) {
            ((ViewGroup)contentView).addView(subtitleUIController.getContainerView());
        }

        // The surface is bound after the listener is set, so a surface-created callback reaches
        // this fragment.
        mVideoRendererView  = (NexVideoRenderer)contentView.findViewById(R.id.surface);
        mVideoRendererView.setOnTouchListener(this);
        player.setSurface(mVideoRendererView);
        mVideoRendererView.setVisibility(View.VISIBLE);
        mVideoRendererView.setScreenPixelFormat(1);
    }

    /**
     * Reloads the fragment with new arguments. It releases the old player and ad manager, detaches
     * the controller views, merges the arguments, rebuilds through initialize, and starts playback
     * only if audio focus is granted.
     */
    @Override
    public void updateVideo(Bundle arguments) {

        // The player and ad manager are dropped before the views are detached. initialize adds the
        // views again, and a view that still has a parent cannot be added a second time.
        if (player != null) {
            player.release();
            player = null;
        }

        if(imaManager != null) {
            imaManager.destory();
            imaManager = null;
        }

        ((ViewGroup)getView()).removeView(playerController.getContainerView());

        if (networkConnectUIController != null)
            ((ViewGroup)getView()).removeView(networkConnectUIController.getContainerView());

        Bundle currentArguments = getArguments();
        if (currentArguments == null)
            currentArguments = new Bundle();

        // putAll overwrites matching keys and keeps the rest. For example, {video_path:a,
        // is_live:true} merged with {video_path:b} gives video_path b and is_live true.
        currentArguments.putAll(arguments);
        // initialize reads getArguments() again. When the fragment had no arguments the new bundle
        // is not attached, and the null check in extractBundledMetadate keeps the values set here.
        extractBundledMetadate(currentArguments);
        initialize();

        // If focus is refused, the listener receives MAIN_VIDEO_END followed by an error carrying
        // AUDIOFOCUS_REQUEST_FAILED, and nothing plays.
        if (!this.requestFocus()) {
            if (lifeCycleListener != null) {
                lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_END);
                lifeCycleListener.onTvbPlayerError(PlayerStatus.MAIN_VIDEO_ERROR,
                        String.valueOf(MediaPlayerError.AUDIOFOCUS_REQUEST_FAILED));
            }

        } else {

            if (lifeCycleListener != null)
                lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_START);

            loadingProgressBar(true);
            // initialize() has already created the player on both paths. With a preroll tag the ad
            // agent is started first, as the first surface would do, and the main video waits.
            if(player ==null)
                initPlayer();
            // Setting isFirst to true here means a later surface creation plays instead of
            // starting the agent a second time.
            if (isPlayingInstreamAd && imaManager != null) {
                isFirst = true;
                imaManager.initAdAgent(prerollAdTag);
            } else {
                player.setVideoPath(videoPath);
                player.playVideo();
            }
        }
    }

    /**
     * Releases the player but keeps the reference, so later null checks still see a player.
     */
    @Override
    public void forceStop() {
        if(player != null)
            player.release();
    }

    /**
     * Only the full-screen button is forwarded to the controller. Every call returns true whatever
     * the component.
     */
    @Override
    public boolean setUIStatus(VideoPlayerUIComponent uiComponent, DisplayStatus viewStatus) {
        if (uiComponent == VideoPlayerUIComponent.FULL_SCREEN_BUTTON) {
            playerController.setViewStatus(uiComponent, viewStatus);
        }

        return true;
    }

    /**
     * Events from other controllers are ignored.
     */
    @Override
    public <E extends ViewController.ViewEvent> void setViewVisibility(E viewEvent, int visibility) {
        if (viewEvent instanceof OctoshapePlayerUIController.PlayerUIControllerViewEvent) {
            if (playerController != null) {
                playerController.setViewVisibility(viewEvent, visibility);
            }
        }
    }

    /**
     * Always builds a fresh OctoshapePlayer on the current renderer view. Callers check for null
     * first, except onVideoAdFetchFailure, which releases and nulls the old player itself.
     */
    private void initPlayer() {
        player = new OctoshapePlayer(currentlyAssociatedActivity, playerController);
        player.setSurface(mVideoRendererView);
        player.setOnMediaPlayerListener(this);
        if (networkConnectUIController != null)
            networkConnectUIController.setAdaptivePlayer(player);
    }

    /**
     * Audio focus gates every restart. On the ad path it resumes or replays the ad player.
     * Otherwise it plays the main video from its path, because onPause released the player.
     */
    @Override
    public void onResume() {
        super.onResume();
        isPause = false;

        if (!this.requestFocus()) {
            if (lifeCycleListener != null) {
                lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_END);
                lifeCycleListener.onTvbPlayerError(PlayerStatus.MAIN_VIDEO_ERROR,
                        String.valueOf(MediaPlayerError.AUDIOFOCUS_REQUEST_FAILED));
            }

        } else {

            if (networkConnectUIController != null)
                networkConnectUIController.register();

            if (lifeCycleListener != null)
                lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_START);

            // The renderer is made visible again because onPause set it to GONE.
            if (mVideoRendererView != null) {
                mVideoRendererView.setVisibility(View.VISIBLE);
                mVideoRendererView.onResume();
            }

            // The ad branch needs both the flag and a tag. Without a tag the flag is false from
            // initialize, so the main video plays.
            if(isPlayingInstreamAd&& !TextUtils.isEmpty(prerollAdTag)) {
                Log.e(TAG, "this.isPlayingInstreamAd");
                if (this.player != null) {
                    if (this.mVideoRendererView != null) {
                        // Nothing is restarted here unless the renderer reports OpenGL use.
                        if (this.mVideoRendererView.isUsingOpenGL()) {
                            if (player.isInPlaybackState()) {
                                this.player.resume();
                            } else {
                                loadingProgressBar(true);
                                player.playVideo();
                            }
                        }
                    }
                }
            }
            else{
                // The path is set again on every resume because the released player no longer
                // holds it.
                loadingProgressBar(true);
                Log.e(TAG, "!this.isPlayingInstreamAd");
                if(player == null)
                    initPlayer();
                player.setVideoPath(this.videoPath);
                player.playVideo();
            }
        }
    }

    /**
     * Each step runs inside one try block. An exception is printed, and the steps after it, such
     * as hiding the renderer or disabling the orientation listener, are skipped.
     */
    @Override
    public void onPause() {
        super.onPause();
        isPause = true;
        isCallinBackground = true;
        try {

            if (networkConnectUIController != null)
                networkConnectUIController.unregister();

            if (lifeCycleListener != null) {
                lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_END);
            }
            // During an ad the player is only paused, so onResume can resume it. The main video
            // player is released and restarted from its path in onResume.
            if (this.isPlayingInstreamAd) {
                Log.e(TAG, "this.pause");

                this.player.pause();
            } else {
                Log.e(TAG, "this.release");
                if (this.player != null)
                    this.player.release();
            }
            if (mVideoRendererView != null) {
                mVideoRendererView.onPause();
                mVideoRendererView.setVisibility(View.GONE);

            }

            if (mOrientationListener != null) {
                mOrientationListener.disable();
                mOrientationListener = null;
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * After this the controller is null, so a later onResume skips register and onPause skips
     * unregister.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (networkConnectUIController != null) {
            networkConnectUIController.onDestroy();
            networkConnectUIController = null;
        }
    }

    /**
     * Teardown order: focus listener, status END, player, ad manager, controller reference. Each
     * is guarded against a null that an earlier teardown may have left.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // 釋放audiofocus的監聽對象
        if (mAm != null && afChangeListener != null) {
            mAm.abandonAudioFocus(afChangeListener);
        }

        if (lifeCycleListener != null)
            lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_END);

        if (player != null) {
            player.release();
            player = null;
        }

        if (imaManager != null) {
            imaManager.destory();
            imaManager = null;
        }

        if (playerController != null) {
            playerController = null;
        }
    }

    /**
     * Set by starOrientationtListener and cleared by onPause after it is disabled.
     */
    private OrientationEventListener mOrientationListener;

    /**
     * Requests a screen orientation from raw sensor angles. It acts only when the angle moves far
     * enough from the last one it acted on.
     */
    private final void starOrientationtListener() {
        mOrientationListener = new OrientationEventListener(currentlyAssociatedActivity,
                SensorManager.SENSOR_DELAY_NORMAL) {

            // Starts at 0, which the first reading is compared against.
            int lastPos = 0;

            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation == ORIENTATION_UNKNOWN)
                    return;

                // Small moves are ignored, and so are differences above 270, which are
                // wrap-arounds near 0. For example, lastPos 0 and a reading of 30 gives 30, which
                // is ignored. A reading of 90 acts, and a reading of 350 gives 350, which is
                // ignored.
                int diff = Math.abs(lastPos - orientation);
                if (diff < 45 || diff > 270)
                    return;

                int newRequestOrientation = 0;
                isLand = false;

                // The ranges overlap at their edges and are tested in order. A reading of 135
                // matches 90 before 180 and gives reverse landscape.
                if (isInRange(orientation, 90)) {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
                        newRequestOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    } else {
                        newRequestOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    }
                    isLand = true;
                } else if (isInRange(orientation, 180)) {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {

                        newRequestOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    } else {

                        newRequestOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    }
                    isLand = false;
                } else if (isInRange(orientation, 270)) {

                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
                        newRequestOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;

                    } else {

                        newRequestOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    }
                    isLand = true;
                } else {
                    // Reached for readings from 0 to 44 and from 316 to 359.
                    newRequestOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    isLand = false;
                }
                // lastPos changes only when a new orientation is requested, so the next movement
                // is measured from here.
                lastPos = orientation;
                currentlyAssociatedActivity.setRequestedOrientation(newRequestOrientation);
            }

        };
        mOrientationListener.enable();

    }

    /**
     * Inclusive ±45 window with no wrap at 360. A target of 270 matches 225 to 315.
     */
    private boolean isInRange(int orientation, int targetOrientation) {
        int innerRange = 45;
        return Math.abs(targetOrientation - orientation) <= innerRange;
    }

    /**
     * Each UI event becomes one listener action. LEARN_MORE also calls onLearnMore on the player
     * through an OctoshapePlayer cast.
     */
    @Override
    public void onViewEvent(ViewController.ViewEvent viewEvent, Object... o) {
        if (viewEvent == OctoshapePlayerUIController.PlayerUIControllerViewEvent.FULL_SCREEN) {
            lifeCycleListener.onTvbPlayerAction(com.cydara.media.enums.VideoPlayerAction.FULL_SCREEN_BUTTON_CLICKED);
        } else if (viewEvent == OctoshapePlayerUIController.PlayerUIControllerViewEvent.LEARN_MORE) {
            // The cast holds only when the current player is an OctoshapePlayer, which is the case
            // on the plain path or after an ad fetch failure.
            lifeCycleListener.onTvbPlayerAction(com.cydara.media.enums.VideoPlayerAction.LEARN_MORE_BUTTON_CLICKED);
            ((OctoshapePlayer)player).onLearnMore();
        } else if (viewEvent == OctoshapePlayerUIController.PlayerUIControllerViewEvent.SETTING) {
            lifeCycleListener.onTvbPlayerAction(com.cydara.media.enums.VideoPlayerAction.SETTING_BUTTON_CLICKED);
        } else if (viewEvent == OctoshapePlayerUIController.PlayerUIControllerViewEvent.CLOSE) {
            lifeCycleListener.onTvbPlayerAction(com.cydara.media.enums.VideoPlayerAction.CLOSE_BUTTON_CLICKED);
        }
    }

    // ---- listener

    AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        // Transient losses, with or without ducking, go to the final else. Permanent loss and gain
        // are handled in the first branch, and any other code there is ignored. Each case reports
        // ad pause or main end and chooses between pause and release according to
        // isPlayingInstreamAd.
        public void onAudioFocusChange(int focusChange) {

            Log.e(TAG, "onAudioFocusChange" + focusChange);
            if (focusChange != AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
                    && focusChange != AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                    // 重获audio focus
                    Log.e(TAG, "AUDIOFOCUS_GAIN");
                    // A gain after a permanent loss may find the player gone, so an
                    // OctoshapePlayer is created.
                    if (player == null)
                        initPlayer();

                    // During an ad, a gain is reported as MAIN_VIDEO_PLAY rather than START.
                    if (lifeCycleListener != null && !isPlayingInstreamAd) {
                        lifeCycleListener
                                .onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_START);
                    } else if (lifeCycleListener != null
                            && isPlayingInstreamAd) {
                        lifeCycleListener
                                .onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_PLAY);
                    }

                    // After onPause, isCallinBackground blocks both restarts, because onResume
                    // restarts playback itself. Otherwise the main video replays from its path,
                    // while an ad resumes where it paused.
                    if (player != null && !isCallinBackground
                            && !isPlayingInstreamAd) {
                        loadingProgressBar(true);
                        player.setVideoPath(videoPath);
                        player.playVideo();
                    } else if (player != null && !isCallinBackground
                            && isPlayingInstreamAd) {
                        player.resume();
                    }
                    if (isCallinBackground) {
                        isCallinBackground = false;
                    }
                } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                    // Abandoning focus here means playback resumes only after another
                    // requestFocus, from onResume, updateVideo or loadAd.
                    Log.e(TAG, "AUDIOFOCUS_LOSS");
                    if (mAm != null) {
                        mAm.abandonAudioFocus(afChangeListener);
                    }

                    if (lifeCycleListener != null && !isPlayingInstreamAd) {
                        lifeCycleListener
                                .onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_END);
                    } else if (lifeCycleListener != null
                            && isPlayingInstreamAd) {
                        lifeCycleListener
                                .onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_PAUSE);
                    }

                    // Nothing is released or paused unless the player reports a playback state.
                    if (player != null && player.isInPlaybackState()
                            && !isPlayingInstreamAd) {
                        player.release();
                    } else if (player != null && player.isInPlaybackState()
                            && isPlayingInstreamAd) {
                        player.pause();
                    }
                }
            } else {
                // The reports and actions match a permanent loss, except that focus is kept.
                Log.e(TAG, "AUDIOFOCUS_LOSS_TRANSIENT");

                if (lifeCycleListener != null && !isPlayingInstreamAd) {
                    lifeCycleListener
                            .onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_END);
                } else if (lifeCycleListener != null
                        && isPlayingInstreamAd) {
                    lifeCycleListener
                            .onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_PAUSE);
                }

                if (player != null && player.isInPlaybackState()
                        && !isPlayingInstreamAd) {
                    player.release();
                } else if (player != null && player.isInPlaybackState()
                        && isPlayingInstreamAd) {
                    player.pause();
                }
            }
        }
    };

    /**
     * Called when the renderer surface is ready. It is where the preroll path first starts the ad
     * agent and where an idle player with a path begins playing.
     */
    @Override
    public void onSurfaceCreated()
    {
        Log.e(TAG, "onSurfaceCreated()");


        if(player != null) {

            // Three cases. A player in playback state is resumed. A first surface on the ad path
            // starts the ad agent. Any later surface starts playback once a path is set.
            if (player.isInPlaybackState()) {
                System.err.println("onSurfaceCreated resume");
                loadingProgressBar(false);
                if (lifeCycleListener != null && !isPlayingInstreamAd) {
                    lifeCycleListener
                            .onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_PLAY);
                }

                player.resume();
            } else {
                // isFirst is false only on the preroll path before its first surface, so the agent
                // starts once.
                if (!isFirst) {
                    isFirst = true;
                    System.err.println("onSurfaceCreated isFrist");
                    if (this.imaManager != null)
                        this.imaManager.initAdAgent(prerollAdTag);
                } else {
                    System.err.println("onSurfaceCreated playvideo");
                    loadingProgressBar(true);
                    if (lifeCycleListener != null && !isPlayingInstreamAd) {
                        lifeCycleListener
                                .onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_PLAY);
                    }
                    // Without a video path, for example before loadAd or before the main path is
                    // set, the player is left idle.
                    if (!player.isInPlaybackState() && player.getVideoPath() != null)
                        player.playVideo();
                }
            }

        }
        else
        {
            System.err.println("onSurfaceCreated null");
        }
    }

    /**
     * Lets the network overlay relayout when the renderer size changes.
     */
    @Override
    public void onSizeChanged()
    {

        if (networkConnectUIController != null)
            networkConnectUIController.onConfigurationChanged();
    }

    /**
     * Hides with GONE rather than INVISIBLE, so the spinner takes no layout space.
     */
    private void loadingProgressBar(final boolean b) {
        if (loadingProgressBar == null)
            return;

        // Posting through the handler lets callers on any thread change visibility, since the view
        // change runs on the handler's looper.
        this.mHandler.post(new Runnable() {
            @Override
            public void run() {
                loadingProgressBar
                        .setVisibility(b ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * @return true if audio focus was granted
     */
    private boolean requestFocus() {

        // This also registers afChangeListener, which then receives every later focus change until
        // focus is abandoned.
        int result = mAm.requestAudioFocus(afChangeListener,
                // Use the AudioManager.STREAM_MUSIC stream.
                AudioManager.STREAM_MUSIC,
                // Request permanent focus.
                AudioManager.AUDIOFOCUS_GAIN);
        Log.e(TAG, "requestFocus" + result);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            return true;
        }

        return false;
    }

    /**
     * The parameter shadows the field, so this acts on the player that reported being prepared.
     * When the fragment is paused the player is reset rather than resumed. After that, either the
     * ad callback is told the ad is playing, or the main video controls are enabled.
     */
    @Override
    public void onPrepared(AdaptivePlayer player)
    {
        Log.e(TAG, "onPrepared()");
        loadingProgressBar(false);

        if (player != null) {
            if (isPause)
                player.reset();
            else
                player.resume();


            if (imaManager != null && isPlayingInstreamAd) {
                imaManager.getAdPlayerCallback().onPlay();

            }
            else if (!isPlayingInstreamAd) {
                playerController.enableUI();
            }
        }
    }

    /**
     * An ad completion is passed to IMA as ended and reported as IN_STREAM_AD_END. The flag itself
     * is cleared only through stopAd, onFinishedVideoAd or onVideoAdFetchFailure.
     */
    @Override
    public void onCompletion(AdaptivePlayer player)
    {
        Log.e(TAG, "onCompletion()");
        if(imaManager != null && isPlayingInstreamAd) {

            imaManager.getAdPlayerCallback().onEnded();
            if (lifeCycleListener != null)
                lifeCycleListener
                        .onTvbPlayerChangeStatus(PlayerStatus.IN_STREAM_AD_END);
        }
        else {
            if (lifeCycleListener != null)
                lifeCycleListener
                        .onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_END);
        }
    }

    /**
     * errorCode alone is reported to the listener, either as an ad error after telling IMA the ad
     * ended, or as a main video error.
     */
    @Override
    public void onError(AdaptivePlayer player, int what, int extra, int errorCode)
    {
        Log.e(TAG, "onError()");
        if(imaManager != null && isPlayingInstreamAd) {
            imaManager.getAdPlayerCallback().onEnded();
            if (lifeCycleListener != null) {
                lifeCycleListener
                        .onTvbPlayerChangeStatus(PlayerStatus.IN_STRRAM_AD_ERROR);
                lifeCycleListener.onTvbPlayerError(
                        PlayerStatus.IN_STRRAM_AD_ERROR,
                        String.valueOf(errorCode));
            }
        }
        else {
            if (lifeCycleListener != null) {
                lifeCycleListener
                        .onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_END);

                lifeCycleListener.onTvbPlayerError(
                        PlayerStatus.MAIN_VIDEO_ERROR,
                        String.valueOf(errorCode));
            }
        }
    }

    /**
     * Follows the same branching as onError but reports only a status change, with no error code.
     */
    @Override
    public void onCodedError(AdaptivePlayer player, int errorCode, int extra) {
        Log.e(TAG, "onCodedError()");
        if(imaManager != null && isPlayingInstreamAd) {
            imaManager.getAdPlayerCallback().onEnded();
            if (lifeCycleListener != null) {
                lifeCycleListener
                        .onTvbPlayerChangeStatus(PlayerStatus.IN_STRRAM_AD_ERROR);
            }
        }
        else {
            if (lifeCycleListener != null) {
                lifeCycleListener
                        .onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_END);
            }
        }
    }

    /**
     * Always reported as a main video error, even during an ad. The reported value is the what
     * argument.
     */
    @Override
    public void onDRMError(AdaptivePlayer player, int drmErrorCode, int what) {
        Log.e(TAG, "onDRMError()");
        if (lifeCycleListener != null) {
            lifeCycleListener
                    .onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_END);

            lifeCycleListener.onTvbPlayerError(PlayerStatus.MAIN_VIDEO_ERROR,
                    String.valueOf(what));
        }
    }

    /**
     * Nothing to do on success, because IMA then drives playback through loadAd.
     */
    @Override
    public void onVideoAdFetchSuccess() {

    }

    /**
     * IMA and onTouch reach the current player through this, so it may return null between release
     * and re-creation.
     */
    @Override
    public AdaptivePlayer getPlayer()
    {
        return this.player;
    }

    /**
     * Shows or hides the controls on finger lift, but only while the player is playing. It returns
     * true, so the view consumes every touch.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event != null) {
            if (event.getAction() == MotionEvent.ACTION_UP
                    && getPlayer() != null) {
                if (getPlayer().isInPlaybackState()) {
                    if (playerController != null) {
                        if (playerController.isShowing())
                            playerController.hide();
                        else
                            playerController.show();
                    }
                }
            }
        }
        return true;
    }

    /**
     * Disables the controls instead of hiding them; onPrepared enables them again for the main
     * video.
     */
    public void hideAllController(){
        if (playerController != null)
            playerController.disableUI();
    }


    /**
     * Plays the ad URL in the same player that holds the main video. Duration and start time are
     * reset to 0, DRM is turned off and subtitles are cleared before playVideo.
     */
    @Override
    public void loadAd(String adUrl) {

        Log.e(TAG, "loadAd()");
        loadingProgressBar(true);

        // The main video position is captured only when no ad is already running, so a second ad
        // keeps the earlier value.
        if (player != null &&  !isPlayingInstreamAd) {
            startTime = player.getPosition();
        }

        // Ad playback runs without the main video controls.
        hideAllController();

        // A focus refusal is reported as an ad error, and the ad does not play.
        if (!this.requestFocus()) {
            if (lifeCycleListener != null) {
                lifeCycleListener
                        .onTvbPlayerChangeStatus(PlayerStatus.IN_STRRAM_AD_ERROR);
                lifeCycleListener.onTvbPlayerError(
                        PlayerStatus.IN_STRRAM_AD_ERROR,
                        String.valueOf(MediaPlayerError.AUDIOFOCUS_REQUEST_FAILED));
            }
        } else {

            if (lifeCycleListener != null)
                lifeCycleListener
                        .onTvbPlayerChangeStatus(PlayerStatus.IN_STREAM_AD_START);

            // With no player nothing plays and the flag is left unchanged.
            if (player != null) {
                isPlayingInstreamAd = true;
                player.setDuration(0);
                player.setStartTime(0);
                player.toggleDRM(false);
                player.setVideoPath(adUrl);
                player.setSubtitle(null);

                player.playVideo();
            }

        }
    }

    /**
     * Ad play and pause requests are only logged; the player is driven through loadAd and the
     * lifecycle callbacks.
     */
    @Override
    public void playAd() {
        Log.e(TAG, "playAd()");

    }

    @Override
    public void pauseAd() {
        Log.e(TAG, "pauseAd()");

    }

    /**
     * Only clears the flag, so later callbacks treat the player as the main video; the player is
     * not stopped here.
     */
    @Override
    public void stopAd() {
        Log.e(TAG, "stopAd()");
        isPlayingInstreamAd = false;
    }

    /**
     * While paused during an ad it returns a fixed 60. During an ad otherwise it returns the
     * player duration, and outside an ad it returns 0.
     */
    @Override
    public int getAdDuration() {

        if (isPause && isPlayingInstreamAd) {
            return 60;
        }
        if (player != null && isPlayingInstreamAd){
            return player.getDuration();
        }
        else
            return 0;
    }

    /**
     * Mirrors getAdDuration with a fixed 10 while paused during an ad.
     */
    @Override
    public int getAdCurrentPosition() {
        if (isPause && isPlayingInstreamAd) {
            return 10;
        }
        if (player != null && isPlayingInstreamAd){
            return player.getPosition();
        }
        else
            return 0;
    }

    /**
     * Clearing the flag routes the next prepare, completion and error callbacks to the main video
     * branch.
     */
    @Override
    public void onFinishedVideoAd() {
        Log.e(TAG, "onFinishedVideoAd()");
        isPlayingInstreamAd = false;
    }

    /**
     * Drops the ad player and starts the main video with a fresh OctoshapePlayer. This replaces
     * the NSPlayer on the preroll path.
     */
    @Override
    public void onVideoAdFetchFailure(TVBMobileVideoAdAgent.TVBAdError error) {
        Log.e(TAG, "onVideoAdFetchFailure()");

        loadingProgressBar(true);
        isPlayingInstreamAd = false;

        if(player != null) {
            player.release();
            player = null;
        }

        // Always true after the release above, so a new player is always built.
        if (player == null)
            initPlayer();

        player.setVideoPath(this.videoPath);
        player.playVideo();
    }

    /**
     * Unlike getAdDuration it answers outside ads as well, returning 0 only when there is no
     * player.
     */
    @Override
    public int getPlayerDuration()
    {
        if (isPause && isPlayingInstreamAd){

            return 60;
        }
        if (player == null)
            return 0;
        return player.getDuration();
    }

    @Override
    public int getPlayerCurrentPosition()
    {

        if (isPause && isPlayingInstreamAd){

            return 10;
        }
        if (player == null)
            return 0;
        return player.getPosition();
    }

    /**
     * A skip is only forwarded to the listener as an action.
     */
    @Override
    public void onVideoAdsSkip()
    {
        if (lifeCycleListener != null)
            lifeCycleListener
                    .onTvbPlayerAction(com.cydara.media.enums.VideoPlayerAction.ADS_SHKIP);
    }

    /**
     * Callbacks not used by this player.
     */

    @Override
    public void onSeekStart(AdaptivePlayer player) {

    }

    @Override
    public void onSeekComplete(AdaptivePlayer player) {

    }

    /**
     * Always 0 and independent of the player; getPlayerCurrentPosition reports the real position.
     */
    @Override
    public int getPosition() {
        return 0;
    }

    @Override
    public void changeQuality(String sourceUrl, String title) {

    }

    @Override
    public void changeQualityTitle(String title) {

    }

    /**
     * These language getters return null rather than empty lists, so callers must handle null.
     */
    @Override
    public List<String> getAudioLanguage() {
        return null;
    }

    @Override
    public String getCurrentAudioLanguage() {
        return null;
    }

    @Override
    public List<String> getSubtitleLanguage() {
        return null;
    }

    @Override
    public String getCurrentSubtitleLanguage() {
        return null;
    }

    @Override
    public void changeSubtitle(String subtitle, String title) {

    }

    @Override
    public void changeSubtitleTitle(String title) {

    }

    @Override
    public void changeVideoChannel(String videoUrl, String videoChannel) {

    }

    @Override
    public void changeVideoChannelTitle(String videoChannel) {

    }

    @Override
    public void onPreViewStarted(AdaptivePlayer player, long arg1) {

    }

    @Override
    public void onPreViewStopped(AdaptivePlayer player, long arg1) {

    }

    @Override
    public void onSeekError(AdaptivePlayer player) {

    }

    @Override
    public void onVideoResume() {

    }

    @Override
    public void onVideoAdsError(int arg0) {

    }

    @Override
    public void onVideoAdsDataResponese(boolean arg0) {

    }

    @Override
    public void onVideoAdsDataSendingRequest() {

    }

    @Override
    public void onVideoAdsEventResponse(boolean isUDIDExist, int isInRoten,
                                        int isPreRoll, int isPostRoll, double percentage) {

    }

    /**
     * Returning false leaves key events unconsumed.
     */
    @Override
    public boolean onkeyevent(View v, int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Returns null rather than the OctoshapePlayerUIController this fragment holds.
     */
    @Override
    public ViewController getController() {
        return null;
    }

    @Override
    public void updateUI(VideoPlayerUIComponent uiComponent, Object... args) {

    }

}
