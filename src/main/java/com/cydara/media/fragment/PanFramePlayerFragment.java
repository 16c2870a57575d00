/*
 * Runs a video playback screen as a fragment: it reads playback options from the argument Bundle,
 * stacks overlay controllers over a PFPlayer surface, can play an in-stream ad on the same player
 * through IMAManager before the main video, and reports status and user actions to the lifecycle
 * listener and tracking controller. Startup goes initialize, then an optional redirect lookup for
 * live paths, then initialUIComponents, initIMA and initPlayer. The first onSurfaceCreated starts
 * the ad request with a five-second timeout that falls back to playMainVideo. Shared flags such as
 * isPlayingInstreamAd, isPause and isEnd steer the player callbacks, and once the main video is
 * prepared a background poller drives watermark, next-episode and external-display checks.
 * Heartbeat requests, audio focus, HDMI and multi-display listeners run alongside and can pause or
 * tear down playback.
 */
package com.cydara.media.fragment;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.hardware.SensorManager;
import android.media.AudioManager;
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
import com.cydara.media.display.DisplayListener;
import com.cydara.media.display.HdmiListener;
import com.cydara.media.enums.DisplayStatus;
import com.cydara.media.enums.VideoPlayerAction;
import com.cydara.media.enums.VideoPlayerTrackingType;
import com.cydara.media.enums.VideoPlayerUIComponent;
import com.cydara.media.extension.ima.IMAManager;
import com.cydara.media.extension.ima.agent.TVBMobileVideoAdAgent;
import com.cydara.media.extension.ima.listener.AdPlayerControl;
import com.cydara.media.player.AdaptivePlayer;
import com.cydara.media.player.OnMediaPlayerListener;
import com.cydara.media.player.panframe.PFPlayer;
import com.cydara.media.player.panframe.VRGesture;
import com.cydara.media.view.PlayerGesture;
import com.cydara.media.view.controller.ViewController;
import com.cydara.media.view.controller.impl.ChapterUIController;
import com.cydara.media.view.controller.impl.NetworkConnectUIController;
import com.cydara.media.view.controller.impl.LanlaZaPlayerUIController;
import com.cydara.media.view.controller.impl.LanlaZaPlayerUIController.PlayerUIControllerViewEvent;
import com.cydara.media.view.controller.impl.NextEpisodeUIController;
import com.cydara.media.view.controller.impl.STBPlayerUIController;
import com.cydara.media.view.controller.impl.SettingUIController;
import com.cydara.media.view.controller.impl.SubtitleUIController;
import com.cydara.media.view.controller.impl.TimeShiftPlayerUIController;
import com.cydara.media.view.controller.impl.WatermarkUIController;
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
 * Acts as the view-event sink for every overlay controller it creates, the media listener for the
 * PFPlayer, the ad player for IMAManager, the touch handler for the video surface and the receiver
 * of HDMI and display-state changes, so one instance holds all playback state.
 */
public final class PanFramePlayerFragment extends BaseVideoPlayerFragment implements ViewController.ViewEventListener,
        OnMediaPlayerListener, AdPlayerControl, View.OnTouchListener, HdmiListener.UpdateHdmiStateListenner, DisplayListener.UpdateDisplayStateListener {
	
	/**
	 * Listeners are attached before the fragment is returned, so lifecycle and tracking callbacks
	 * are in place before any lifecycle method can run.
	 */
	public static PanFramePlayerFragment newInstance(TvbPlayerLifeCycleListener lifeCycleListener, TvbPlayerTrackingController trackingController) {
        PanFramePlayerFragment fragment = new PanFramePlayerFragment();
        fragment.setListener(lifeCycleListener, trackingController);
        return fragment;
    }
	
	/**
	 * DRM type strings that block playback on an external screen when no block_mirroring_list is
	 * passed; extractBundledMetadate compares the current DRM type string against each entry.
	 */
	public static final String[] DEFAULT_BLOCK_MIRRORING = {"mps", "vmx", "plain"};
	/**
	 * Shared cached pool for CalMainVideoTime, so a long polling loop gets its own thread instead
	 * of waiting in the default serial AsyncTask queue.
	 */
	private static ExecutorService FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();
	
	private ProgressBar loadingProgressBar = null;
	/**
	 * Chooses how audio and subtitle switches work: above 2 the player switches tracks in place,
	 * otherwise the stream URL is reloaded; defaults to 2 when the bundle has no value.
	 */
	private int hls_version;
	
	private PFPlayer player;

    private String videoUrl = null;
    private String adTag = null;
    private String videoPath = null;
    /**
     * Start position in milliseconds for the main video; set from the bundle for VOD, forced to 0
     * for live, and overwritten by loadAd with the main video's position so playback resumes there
     * after an ad.
     */
    private int startTime = 0;
    /**
     * For live content a value above 0 also turns on the time-shift controller and routes touches,
     * keys and titles to it.
     */
    private int duration = 0;    // video duration
    private String episodeName = null;
    private int episodeNumber = 0;
    private String programmeName = null;
    private String nextEpisodeName = null;
    private String nextEpisodeThumbnailUrl = null;
    private long live_event_startTime = 0 ;
    private String subtitles = null;
    private VideoPlayerFactory.DrmType drmType;
    private String vmx_env = null;
    private String quality;
    private String audio_language = null;
    private String subtitle_language = null;
    private String subtitle;
    private String dubbing;

    private String conviva_assetName = null;
    private String conviva_playerName = null;
    private String conviva_viewerId = null;
    private String conviva_customer_key = null;
    private HashMap<String,String> conviva_tags = null;

    private boolean isLive = false;
    private boolean isDrm = false;        
    private boolean isMps = false;
    private boolean isShareMoment = false;
    private boolean shareEnable = false;
    private boolean isFromPush = false;
    /**
     * Set from HdmiListener callbacks; together with isMutilDisplay and isBlockMirroring it
     * decides whether playback is refused on an external screen.
     */
    private boolean isHdmi = false;
    private boolean isMutilDisplay = false;
    private boolean is_ttml = false;
    /**
     * True when the DRM type string matches an entry of block_mirroring_list; reset by updateVideo
     * before the new bundle is read.
     */
    private boolean isBlockMirroring = false;


    private ArrayList<Integer> breakPointList = null;
    private ArrayList<Integer> adrollSequenceList = null;
    private ArrayList<? extends Parcelable> chapterMarkList = null;
    private JSONArray audioChannel = null;
    private int vr_mode = 0;
    private String[] block_mirroring_list;
    private View mVideoSurfaceView;


    private LanlaZaPlayerUIController playerController;
    private ChapterUIController chapterUIController;
    private SubtitleUIController subtitleUIController;
    private WatermarkUIController watemarkUIController;
    private NextEpisodeUIController nextEpisodeUIController;
    private TimeShiftPlayerUIController timeShiftPlayerUIController;
	private NetworkConnectUIController networkConnectUIController;
	private SettingUIController settingUIController;
	private VRGesture vrGesture;
    private IMAManager imaManager = null;
    /**
     * Starts as true, so play and pause status reports to the lifecycle listener stay silent until
     * playMainVideo or a player switch clears it; loadAd sets it again while an ad runs on the
     * shared player.
     */
    private boolean isPlayingInstreamAd = true;
    private FrameLayout adUiContainer;
    private SharedPreferences sharedPreferences;

    private int adSectionPassed = 0;
    private int currentAdSection = 0;

    /**
     * Marks that the first onSurfaceCreated has already started the ad request; initialize clears
     * it so each new video goes through the ad step once.
     */
    private boolean isFrist = false;
    private boolean isLand = false;
    private boolean shownNextEpisode = false;
    /**
     * Remembers whether the host made the close button visible, so initialUIComponents can reapply
     * it when it rebuilds the live and time-shift controllers.
     */
    private boolean showClose = false;
    private String memberToken = null;
    private String boss_id = null;
    private String memberId = null;
    private String uuid = null;

 // heart beat
    public static final int HEART_BEAT_INTERVAL = 1000 * 60 * 5;      
	/**
	 * Daemon timer that sends a heartbeat at once and then every HEART_BEAT_INTERVAL, 300000 ms or
	 * five minutes; it is null whenever no heartbeat is scheduled, which the start paths check to
	 * avoid a second timer.
	 */
	private Timer heartBeatTimer = null;    
	/**
	 * Used by loadingProgressBar to post visibility changes, so the spinner can be toggled from
	 * callbacks that do not run on the view's thread.
	 */
	public static final Handler mHandler = new Handler();	
	private AudioManager mAm;
	
	 // watermark
	 public static final int WATEMARK_DEFAULT_INTERVAL = 1000 * 60 * 15;   
	 private boolean watermarkEnable = false; 
	 private boolean heartbeatEnable = false;  
     private boolean enableConviva = false;
	 private boolean testConviva = false; 
	 /**
	  * Set in onPause and cleared in onPrepared or on the next focus gain, so regaining audio
	  * focus right after returning from the background does not resume the player by itself.
	  */
	 private boolean isCallinBackground = false;	 
	 /**
	  * Hides the watermark when its delayed message fires and restarts the live watermark clock by
	  * storing the current time, so the next live display comes one full interval later.
	  */
	 private Handler watermarkDisplayHandler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) { 
	        	if (watemarkUIController != null)
					watemarkUIController.hide();
	        	
				mCurrentTimeMillis = System.currentTimeMillis();
	        }
	    };   
	    
	private int watemark_interval = 0;
    /**
     * Random offset for the second VOD watermark: the random int 0..19 plus 1 minus 10 gives
     * -9..10, times 1000 gives -9000..10000 ms.
     */
    private int milliSecWatermark = 0;
    
    private int secondWatermarkDisplayTime = 0;
	/**
	 * Live watermark clock: 0 means not started, -1 means a watermark is showing and the interval
	 * is frozen, any other value is the wall-clock time the current interval began.
	 */
	private long mCurrentTimeMillis = 0;

    // imaVastHandler
    public static final int IMA_TIME_OUT = 5000;
    /**
     * Message 0 is the ad timeout posted by onSurfaceCreated; loadAd, onVideoAdFetchFailure,
     * updateVideo and onDestroy remove it, so it fires only when no ad has been loaded or rejected
     * within IMA_TIME_OUT, 5000 ms.
     */
    public Handler imaVastHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	if (msg.what == 0) {  // imaVastTimeOutMsg
        		Log.e(TAG, "ima vast timeout");        		
        	    if (imaManager != null) {
        	        imaManager.destory();
        	        imaManager = null;
        	    }        	    
        		isPlayingInstreamAd = false;
	            playMainVideo();  // fallback to load video only
        	}            
        }
    };
    
    private String title = null;
    private boolean isSoftWare = false;
   private boolean isPause = false;
   /**
    * Set when a pause button is pressed; onSeekComplete uses it to report one MAIN_VIDEO_PLAY and
    * then clears it.
    */
   private boolean isPressPause = false;
	/**
	 * Once true, onPrepared releases the player instead of starting playback, so a stream that
	 * finishes preparing after forceStop or onDestroy does not start.
	 */
	private boolean isEnd = false;

    private String storeFrontType = null;
    private boolean isDiscardAdBreak = false;
    
    private OrientationEventListener mOrientationListener;

	private HdmiListener mHdmiListener;

	private DisplayListener mDisplayListener;

	/**
	 * True while a live redirect lookup is outstanding; onPause cancels the task but leaves this
	 * set, so onResume can run initialize again.
	 */
	private boolean isRedirectPending = false;
    
    /**
     * Undoes what onPause and onStop tear down: it resumes the player if it was playing, rebuilds
     * and registers the network controller, registers the HDMI and display listeners again,
     * restarts a cancelled redirect and restarts the heartbeat for main-video playback.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onResume()");
        isPause = false;
        
        // MAIN_VIDEO_PLAY is reported only for the main video; during an ad the player is resumed
        // without a status change.
        if (player != null && player.isInPlaybackState()) {  
        	if (lifeCycleListener != null && !isPlayingInstreamAd) { 
        		lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_PLAY);
        	}
        	player.resume(); 
        }   
        
        // register the network connection controller
        if (networkConnectUIController == null) {
        	// onStop destroys and nulls the network controller, so it is rebuilt here; its view is
        	// added only when a player and main controller already exist, since initPlayer adds it
        	// otherwise.
        	Log.e(TAG, "onResume(): controller == null, new NetworkConnectUIController");
        	networkConnectUIController = new NetworkConnectUIController(currentlyAssociatedActivity);
        	if (player != null && playerController != null && getView() != null) {
        		networkConnectUIController.setAdaptivePlayer(player);
        		((ViewGroup) getView()).addView(networkConnectUIController.getContainerView());
        	}
        }
        
        if (networkConnectUIController != null){
        	Log.e(TAG, "onResume(): networkConnectUIController.register()");
        	networkConnectUIController.register();
        }
        
        // register the HDMI and display listeners again after onStop()
        if (mHdmiListener == null && getActivity() != null) {
        	mHdmiListener = new HdmiListener();
        	IntentFilter intentFilter = new IntentFilter();
        	intentFilter.addAction(HdmiListener.ACTION_HDMI_PLUGGED);
        	intentFilter.addAction(HdmiListener.ACTION_HDMI_HW_PLUGGED);
        	mHdmiListener.setUpdateHdmiStateListenner(this);
        	getActivity().registerReceiver(mHdmiListener, intentFilter);
        }
        if (mDisplayListener == null && getActivity() != null) {
        	mDisplayListener = new DisplayListener(getActivity());
        	mDisplayListener.setUpdateDisplayStateListener(this);
        	mDisplayListener.startListener();
        }
        
        // start again a redirect that onPause() cancelled
        if (isRedirectPending && redirectVideoURLTask == null) {
        	// Rerunning initialize starts the whole setup again, including a fresh redirect
        	// lookup, because the cancelled task's result is gone.
        	initialize();
        }
        
        // start heart beat
        if (!isPlayingInstreamAd && heartbeatEnable) {
	    	      Log.e(TAG, "onResume(): !isPlayingInstreamAd, schedule timer task");
        	// The null check keeps a resume that follows onPrepared from scheduling a second
        	// heartbeat timer.
        	if (heartBeatTimer == null) {
        	    heartBeatTimer = new Timer(true);
        	    heartBeatTimer.schedule(getHeartBeatTask(), 0, HEART_BEAT_INTERVAL);
        	}
        }


    }

    /**
     * Pauses playback and stops the side work that should not run in the background: network
     * monitoring, the heartbeat, the watermark clock and any pending redirect lookup;
     * isCallinBackground is set so a later focus gain does not resume by itself.
     */
    @Override
    public void onPause() {
        super.onPause();
        isPause = true;
        isCallinBackground = true;
        Log.e(TAG, "onPause()");
        
        if (networkConnectUIController != null){
        	Log.e(TAG, "onPause(): networkConnectUIController.unregister()");
        	networkConnectUIController.unregister();
        }
        
        if (lifeCycleListener != null && !isPlayingInstreamAd) {     
            lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_PAUSE);
        }

        if (player != null) {
            // The time-shift controller is paused only together with a player, since it tracks the
            // player's position.
            player.onPause();

            if (timeShiftPlayerUIController != null)
            	timeShiftPlayerUIController.pause();
        }
        
        // cancel heart beat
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
        
        // pause watermark
        if (watemarkUIController != null){
        	watemarkUIController.pauseWaterMark();
        }
        
        // cancel redirecting task
        if (redirectVideoURLTask != null) {
        	Log.e(TAG, "onPause(): cancel redirect video url task");
		    try {
		    	// Only the task reference is dropped; isRedirectPending stays true so onResume
		    	// starts the lookup again.
		    	redirectVideoURLTask.cancel(true);
		    	redirectVideoURLTask = null;
	        } catch (Exception e) {        
	        	redirectVideoURLTask = null;
	        }
    	}
    }

    /**
     * Releases the listeners that onResume registers again: the network controller's view and
     * object, the HDMI broadcast receiver and the display listener; each is nulled so the matching
     * onResume check rebuilds it.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (networkConnectUIController != null) {
            if (getView() != null)
                ((ViewGroup) getView()).removeView(networkConnectUIController.getContainerView());
            networkConnectUIController.onDestroy();
            networkConnectUIController = null;
        }
        
    if (mHdmiListener != null && getActivity() != null) { // remove Hdmilistener
			getActivity().unregisterReceiver(mHdmiListener);
			mHdmiListener = null;			
		}
    
    if (mDisplayListener != null) {
			mDisplayListener.stopListener();
			mDisplayListener = null;
		}
    }

    /**
     * Final teardown in a fixed order: give up audio focus, report MAIN_VIDEO_END, release the
     * player, close the ConvivaManager session, drop the ad timeout and ad manager, stop the
     * orientation listener, the heartbeat and the watermark. The whole sequence runs inside one
     * try, so an exception is printed and ends the remaining steps.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try{
        	// Setting isEnd first makes any onPrepared that arrives during teardown release the
        	// player instead of playing.
        	isEnd = true; 
            if (mAm != null && afChangeListener != null) {
    			mAm.abandonAudioFocus(afChangeListener);
    		}
        	if (lifeCycleListener != null) {        		
                lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_END);
            }
            if (player != null) {
                player.release();
                player = null;
            }

            ConvivaManager.getInstance(getActivity()).cleanupSession();
	    	
            if (imaVastHandler != null)
            	imaVastHandler.removeMessages(0);
            if (imaManager != null) {
            	// An ad still running is reported as ended to IMAManager before it is destroyed,
            	// so its ad state closes cleanly.
            	if (isPlayingInstreamAd) {
            		imaManager.getAdPlayerCallback().onEnded();            		
            	}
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
            
            // stop water mark
            if (watemarkUIController != null){
            	watemarkUIController.destoryWaterMark();
            }
        }catch (Exception e){
        	e.printStackTrace();
        }
        
    }

    /**
     * Records the orientation so other code reading isLand sees it, and lets the player adapt its
     * surface; a failure there is printed and does not reach the host.
     */
    @Override
	public void onConfigurationChanged(boolean isLand){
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
     * Translates events from the main, time-shift, setting, chapter, next-episode and gesture
     * controllers into lifecycle actions and tracking calls; a few events also swap which overlay
     * is active, and time-shift seek events forward their arguments unchanged.
     */
    @Override
	public void onViewEvent(ViewController.ViewEvent ev, Object... argv) {
        if (ev == PlayerUIControllerViewEvent.PLAY_BUTTON || ev == STBPlayerUIController.PlayerUIControllerViewEvent.PLAY_BUTTON) {
            trackingController.doTvbPlayerClickEventTracking("play btn clicked");            
            lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_PLAY);
            lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.PLAY_BUTTON_CLICKED);
        } else if (ev == PlayerUIControllerViewEvent.PAUSE_BUTTON || ev == STBPlayerUIController.PlayerUIControllerViewEvent.PAUSE_BUTTON || ev == TimeShiftPlayerUIController.PlayerUIControllerViewEvent.PAUSE_BUTTON) {     	
      	 trackingController.doTvbPlayerClickEventTracking("pause btn clicked");
           lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_PAUSE);
           lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.PAUSE_BUTTON_CLICKED);  
           // Remembered so the next onSeekComplete reports the video as playing again.
           isPressPause = true;

        } else if (ev == PlayerUIControllerViewEvent.SEEKBAR || ev == STBPlayerUIController.PlayerUIControllerViewEvent.SEEKBAR) {    
            trackingController.doTvbPlayerClickEventTracking("seeked");
            // A seekbar release resumes the player directly, so playback continues after a drag
            // even when it had been paused.
            if (player != null)
            	player.resume(); 
        } else if (ev == PlayerUIControllerViewEvent.SEEK_FORWARD || ev == STBPlayerUIController.PlayerUIControllerViewEvent.SEEK_FORWARD) {            
            lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.SEEKBAR_FORWARD_DETECTED);
        } else if (ev == PlayerUIControllerViewEvent.SEEK_BACKWARD || ev == STBPlayerUIController.PlayerUIControllerViewEvent.SEEK_BACKWARD) {
            lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.SEEKBAR_BACKWARD_DETECTED);
        } else if (ev == PlayerUIControllerViewEvent.SEEK_STAY || ev == STBPlayerUIController.PlayerUIControllerViewEvent.SEEK_STAY) {
            lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.SEEKBAR_STAY_DETECTED);  
        } else if (ev == PlayerGesture.PlayerUIControllerViewEvent.DRAG_SEEK_FORWARD) {
            lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.DRAG_SEEK_FORWARD_DETECTED);
        } else if (ev == PlayerGesture.PlayerUIControllerViewEvent.DRAG_SEEK_BACKWARD) {
            lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.DRAG_SEEK_BACKWARD_DETECTED);
        } else if (ev == PlayerGesture.PlayerUIControllerViewEvent.DRAG_SEEK_STAY) {
            lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.DRAG_SEEK_STAY_DETECTED);
        } 
        else if (ev == PlayerUIControllerViewEvent.FULL_SCREEN || ev == TimeShiftPlayerUIController.PlayerUIControllerViewEvent.FULL_SCREEN) {

            lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.FULL_SCREEN_BUTTON_CLICKED);
        } else if (ev == PlayerUIControllerViewEvent.CLOSE || ev == TimeShiftPlayerUIController.PlayerUIControllerViewEvent.CLOSE) {
            lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.CLOSE_BUTTON_CLICKED);
        } else if (ev == PlayerUIControllerViewEvent.CHAPTER) {    
       
            // The main controller is told the event is handled and disabled before the chapter
            // list appears, so its buttons cannot be used under the list; the chapter DONE and
            // item events enable it again.
            playerController.onViewEventComplete(ev); // complete event
            playerController.disableUI();
            chapterUIController.show();
            lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.CHAPTER_MARK_BUTTON_CLICKED);
        } else if (ev == PlayerUIControllerViewEvent.SETTING) {    	    
            playerController.onViewEventComplete(ev);
            playerController.disableUI();
            settingUIController.show();
            lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.SETTING_BUTTON_CLICKED);
        } else if (ev == SettingUIController.PlayerUIControllerViewEvent.DONE) {
            settingUIController.hide();
            playerController.enableUI();         
            if (timeShiftPlayerUIController != null)
            	timeShiftPlayerUIController.enableUI();
            lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.SETTING_DONE_BUTTON_CLICKED);
        } else if (ev == SettingUIController.PlayerUIControllerViewEvent.QUALITY) {    
            lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.SHOW_QUALITY_SELECTION);
        } else if (ev == SettingUIController.PlayerUIControllerViewEvent.AUDIO) {
            lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.SHOW_VIDEO_CHANNEL_SELECTION);
        } else if (ev == SettingUIController.PlayerUIControllerViewEvent.SUBTITLE) {
            lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.SHOW_SUBTITLE_SELECTION);
        } else if (ev == ChapterUIController.PlayerUIControllerViewEvent.DONE) {    
            chapterUIController.hide();
            playerController.enableUI();
            lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.CHAPTER_MARK_DONE_BUTTON_CLICKED);
        } else if (ev == ChapterUIController.PlayerUIControllerViewEvent.CHAPTER_ITEM) {    
            chapterUIController.hide();
            playerController.enableUI();
            lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.CHAPTER_MARK_ITEM_CLICKED);
        } else if (ev == NextEpisodeUIController.PlayerUIControllerViewEvent.NEXT_EPISODE) {
            lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.NEXT_EPISODE_BUTTON_CLICKED);
      	} else if (ev == PlayerUIControllerViewEvent.SHARE) {
            lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.SHARE_BUTTON_CLICKED);
        } else if (ev == TimeShiftPlayerUIController.PlayerUIControllerViewEvent.PLAY_BUTTON) {
            trackingController.doTvbPlayerClickEventTracking("play btn clicked");
            lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_PLAY);
            lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.PLAY_BUTTON_CLICKED);            
        } else if (ev == TimeShiftPlayerUIController.PlayerUIControllerViewEvent.SEEK_BACKWARD) {  
            lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.TIME_SHIFT_SEEKBAR_BACKWARD_DETECTED,argv);
        } else if (ev == TimeShiftPlayerUIController.PlayerUIControllerViewEvent.SEEK_FORWARD) {            
            lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.TIME_SHIFT_SEEKBAR_FORWARD_DETECTED,argv);
        } else if (ev == TimeShiftPlayerUIController.PlayerUIControllerViewEvent.SEEK_STAY) {       
            lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.TIME_SHIFT_SEEKBAR_STAY_DETECTED,argv);  
        } else if (ev == PlayerUIControllerViewEvent.CLEAR_CAPTIONSTRING || ev == STBPlayerUIController.PlayerUIControllerViewEvent.CLEAR_CAPTIONSTRING ||ev == TimeShiftPlayerUIController.PlayerUIControllerViewEvent.CLEAR_CAPTIONSTRING 
        		) {                   	
	            if (subtitleUIController != null) {
	            	subtitleUIController.clearCaptionString();
	        }
        } else if (ev == TimeShiftPlayerUIController.PlayerUIControllerViewEvent.SETTING) {    
            timeShiftPlayerUIController.onViewEventComplete(ev);  
            timeShiftPlayerUIController.disableUI();
            settingUIController.show();
            lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.SETTING_BUTTON_CLICKED);
        }        
        else if (ev == PlayerUIControllerViewEvent.VR_MODE) {            
            lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.VR_MODE);
        }
    }

	@Override
	protected int getContentView() {
		return R.layout.fragment_video_player_base_pf;
	}
	
	/**
	 * Replaces the current video with the values in bundle: it releases the player but keeps the
	 * instance, removes every overlay view and the surface, closes the ad and ConvivaManager
	 * sessions, cancels the heartbeat, merges the new values into the arguments and runs
	 * initialize to build everything again.
	 */
	@Override
	public void updateVideo(Bundle bundle) {
    // The surface view is removed first because initPlayer adds a new surface from the same player
    // on the rebuild.
    if (player != null && mVideoSurfaceView != null) {
			((ViewGroup) getView()).removeView(mVideoSurfaceView);
			mVideoSurfaceView = null;
		}

		if (imaVastHandler != null)
        	imaVastHandler.removeMessages(0);
		if (lifeCycleListener != null) {
			lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_END);
		}
		// The player is released but not nulled, so initPlayer reuses this PFPlayer instance for
		// the next video.
		if (player != null) { // clean the media player
			player.release();
		}
		ConvivaManager.getInstance(getActivity()).cleanupSession();
    	
        if (imaManager != null) { // clean the imavideoplayer
        	if (isPlayingInstreamAd) {
        		imaManager.getAdPlayerCallback().onEnded();            		
        	}
        	imaManager.destory();
        	imaManager = null;
        } 
        
      // stop water mark
        if (watemarkUIController != null){
        	watemarkUIController.destoryWaterMark();
        }
		if (subtitleUIController != null)
			((ViewGroup) getView()).removeView(subtitleUIController.getContainerView());
		if (playerController != null)
			((ViewGroup) getView()).removeView(playerController.getContainerView());
		if (settingUIController != null)
	            ((ViewGroup) getView()).removeView(settingUIController.getContainerView());
		if (chapterUIController != null)
			 ((ViewGroup) getView()).removeView(chapterUIController.getContainerView());
		// The network controller's view is removed but the object is kept; initialUIComponents
		// reuses it and initPlayer adds its view back.
		if (networkConnectUIController != null)
			((ViewGroup) getView()).removeView(networkConnectUIController.getContainerView());
		if (nextEpisodeUIController != null)
			((ViewGroup) getView()).removeView(nextEpisodeUIController.getContainerView());
		if (watemarkUIController != null)
		    ((ViewGroup) getView()).removeView(watemarkUIController.getContainerView());
		if (timeShiftPlayerUIController != null)
			((ViewGroup) getView()).removeView(timeShiftPlayerUIController.getContainerView());
		if (vrGesture != null)
			((ViewGroup) getView()).removeView(vrGesture);
		if (adUiContainer != null){
			adUiContainer.removeAllViews();
			adUiContainer = null;
		}
		watemarkUIController = null;
		nextEpisodeUIController = null;
		timeShiftPlayerUIController = null;
		playerController = null;
		vrGesture = null;
    
    showClose = false;
    isBlockMirroring = false;
    
    // cancel heart beat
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
    
		// When arguments exist they are updated in place by putAll, so initialize reads the merged
		// values through getArguments; when there are none, the merged bundle is read here
		// directly, since extractBundledMetadate does nothing for a null bundle.
		Bundle oldBundle = getArguments();
		if (oldBundle == null) {
			oldBundle = new Bundle();
		}
		oldBundle.putAll(bundle);
		if (getArguments() == null) {
			extractBundledMetadate(oldBundle);
		}
		initialize();		
	}

	/**
	 * Switches the audio track of the main video only, never during an ad. With hls_version above
	 * 2 the player changes language in place; otherwise the stream is released and restarted from
	 * the new URL at the current position with the same DRM and subtitle settings.
	 */
	@Override
	public void changeVideoChannel(String title, String videoUrl) {
		if (!isPlayingInstreamAd && player != null) {
            // Here videoUrl holds a language value that is stored in audio_language and handed to
            // the player, rather than a stream address.
            if (hls_version > 2) {
            	if (settingUIController != null)
            		settingUIController.setAudio(title);
            	this.audio_language = videoUrl;
                player.setAudioLanguage(audio_language);
			} else {
				// Position is read before release, since release ends the session the position
				// comes from; for example 125000 ms becomes the start time of the new stream.
				int startTime = player.getPosition();
				this.dubbing = title;
				this.videoUrl = videoUrl;
				loadingProgressBar(true);
				if (lifeCycleListener != null) {
					lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_END);
				}
				player.release();
				// The flag and the ConvivaManager status are set again because the reload goes
				// through the same player an ad would use.
				isPlayingInstreamAd = false;
				ConvivaManager.getInstance(getActivity()).setPlayingInstreamAdStatus(isPlayingInstreamAd);
				player.setDuration(duration > 0 ? duration : 0);
				player.toggleVMXEnv(vmx_env);
				player.toggleDRM(isDrm);
				player.toggleMPS(isMps);
				player.setStartTime(startTime);        
				player.setVideoPath(this.videoUrl);
	            if (settingUIController != null)
	            	settingUIController.setAudio(this.dubbing);
                if (subtitles != null) {
					player.setSubtitle(subtitles);
				}
				player.playVideo();
			}

		}
	}

	/**
	 * Switches subtitles for the main video only. With hls_version above 2 and non-TTML subtitles
	 * the player selects a subtitle language in the stream; otherwise it loads the given subtitle
	 * source. The title and URL are kept so reloads by quality or channel reuse them.
	 */
	@Override
	public void changeSubtitle(String title, String videoUrl) {
		if (!isPlayingInstreamAd && player != null) {
			this.subtitle = title;
			this.subtitles = videoUrl;
            if (settingUIController != null)
            	settingUIController.setSubtitle(this.subtitle);         
            System.err.println("subtitle hls_version"+hls_version+"  is_ttml"+is_ttml+"  newUrl"+videoUrl);
			if (hls_version > 2 && !is_ttml) {
				player.setSubtitleLanguage(videoUrl);
			}else {
				player.switchSubtitle(videoUrl);				
			}
		}
	}

	/**
	 * Reloads the main video at another quality: the current position is captured, the player
	 * released and reconfigured with the new URL and the same DRM options, and playback restarts
	 * at that position. Ignored while an ad plays or with no player.
	 */
	@Override
	public void changeQuality(String title, String videoUrl) {
		if (!isPlayingInstreamAd && player != null) {
			int startTime = player.getPosition();
			this.quality = title;
			this.videoUrl = videoUrl;
			loadingProgressBar(true);
			if (lifeCycleListener != null) {
				lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_END);
			}
			player.release();
			isPlayingInstreamAd = false;
			ConvivaManager.getInstance(getActivity()).setPlayingInstreamAdStatus(isPlayingInstreamAd);
			player.setDuration(duration > 0 ? duration : 0);
			player.toggleVMXEnv(vmx_env);
			player.toggleDRM(isDrm);
			player.toggleMPS(isMps);
			player.setStartTime(startTime);
			player.setVideoPath(this.videoUrl);
            if (settingUIController != null)
            	settingUIController.setQuality(this.quality);
			// For in-stream subtitles (hls_version above 2, not TTML) the player gets null,
			// because the tracks come with the stream; otherwise the stored subtitle source is
			// attached again.
			if (subtitles != null) {
				if (hls_version > 2 && !is_ttml) {
					player.setSubtitle(null);
				}else {
					player.setSubtitle(subtitles);				
				}
			}
			player.playVideo();
		}
	}

	@Override
	public void changeVideoChannelTitle(String title) {
		if (settingUIController != null)
    		settingUIController.setAudio(title);
	}

	@Override
	public void changeSubtitleTitle(String title) {
		if (settingUIController != null)
    		settingUIController.setSubtitle(title);
	}

	@Override
	public void changeQualityTitle(String title) {
		if (settingUIController != null)
    		settingUIController.setQuality(title);
	}

	/**
	 * Only TITLE is handled; the title goes to the time-shift controller when it exists and
	 * duration is above 0, otherwise to the main controller. A missing or non-String first
	 * argument gives an empty title.
	 */
	@Override
	public void updateUI(VideoPlayerUIComponent id, Object... argv) {
		if (id == null || argv == null) {
			return;
		}
		switch (id) {
		case TITLE:
			String title = "";
			if (argv.length > 0 && argv[0] instanceof String) {
				title = (String) argv[0];
			}
			if (timeShiftPlayerUIController != null && duration > 0) {
				timeShiftPlayerUIController.setTitle(title,true);
			} else if (playerController != null) {
				playerController.setTitle(title,true);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Stops playback without destroying the fragment: it releases the player, removes all overlay
	 * views and nulls the controllers tied to one video. Setting isPlayingInstreamAd keeps later
	 * focus and resume callbacks from reporting play or pause, and isEnd makes a late onPrepared
	 * release the player.
	 */
	@Override
	public void forceStop() {
		isEnd = true; 
		isPlayingInstreamAd = true;
        if (lifeCycleListener != null) {        		
                lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_END);
            }
            if (player != null) {
                player.release();
            }                
           // stop water mark
            if (watemarkUIController != null){
            	watemarkUIController.destoryWaterMark();
            }
            if (subtitleUIController != null)
    			((ViewGroup) getView()).removeView(subtitleUIController.getContainerView());
    		if (playerController != null)
    			((ViewGroup) getView()).removeView(playerController.getContainerView());
    		if (settingUIController != null)
    	            ((ViewGroup) getView()).removeView(settingUIController.getContainerView());
    		if (chapterUIController != null)
    			 ((ViewGroup) getView()).removeView(chapterUIController.getContainerView());
    		if (networkConnectUIController != null)
    			((ViewGroup) getView()).removeView(networkConnectUIController.getContainerView());
    		if (nextEpisodeUIController != null)
    			((ViewGroup) getView()).removeView(nextEpisodeUIController.getContainerView());
    		if (watemarkUIController != null)
    		    ((ViewGroup) getView()).removeView(watemarkUIController.getContainerView());
    		if (timeShiftPlayerUIController != null)
    			((ViewGroup) getView()).removeView(timeShiftPlayerUIController.getContainerView());
    		if (vrGesture != null)
    			((ViewGroup) getView()).removeView(vrGesture);
    		if (adUiContainer != null){
    			adUiContainer.removeAllViews();
    			adUiContainer = null;
    		}   
    		watemarkUIController = null;
    		nextEpisodeUIController = null;
    		timeShiftPlayerUIController = null;
    		playerController = null;
    		vrGesture = null;
	}

	/**
	 * Applies a display status to one controller and always returns true; PLAYER_UICONTROLLER is
	 * accepted but changes nothing.
	 */
	@Override
	public boolean setUIStatus(VideoPlayerUIComponent id, DisplayStatus status) {
		if (id == VideoPlayerUIComponent.FULL_SCREEN_BUTTON) {
			if (playerController != null) {
				playerController.setViewStatus(id,status);
			}
		} else if (id == VideoPlayerUIComponent.TIME_SHIFT_PLAYER_UICONTROLLER) {
			if (timeShiftPlayerUIController != null) {
				timeShiftPlayerUIController.setViewStatus(id,status);
			}
		} else if (id == VideoPlayerUIComponent.PLAYER_UICONTROLLER) {

		} else if (id == VideoPlayerUIComponent.SETTING_UICONTROLLER) {
			if (settingUIController != null) {
				settingUIController.setViewStatus(id,status);
			}
			// Showing settings disables both playback controllers so their controls cannot be used
			// under the panel; any other status enables them again.
			if(status == DisplayStatus.SHOW_SETTING){
	            if (playerController != null)
	            	playerController.disableUI();
	            if (timeShiftPlayerUIController != null)
					timeShiftPlayerUIController.disableUI();
			} else {
	            if (playerController != null)
	            	playerController.enableUI();
				if (timeShiftPlayerUIController != null)
					timeShiftPlayerUIController.enableUI();
			}
		}
		return true;
	}

	/**
	 * Routes a visibility change to the controller that owns the event type; for the CLOSE event
	 * it also records the value in showClose so a rebuilt controller gets the same state.
	 */
	@Override
	public <E extends ViewController.ViewEvent> void setViewVisibility(E id,
			int visibility) {

		if(id instanceof LanlaZaPlayerUIController.PlayerUIControllerViewEvent){
			if (playerController != null){
				playerController.setViewVisibility(id, visibility);
				}
	           if (id == PlayerUIControllerViewEvent.CLOSE)
	            {
	            	if(visibility == View.VISIBLE)
	            		showClose = true;
	            	else 
	            		showClose = false;
	            }
			} else 
			 if (id instanceof TimeShiftPlayerUIController.PlayerUIControllerViewEvent){
				 if (timeShiftPlayerUIController != null){
					 timeShiftPlayerUIController.setViewVisibility(id, visibility);
					}
					
					 if (id == TimeShiftPlayerUIController.PlayerUIControllerViewEvent.CLOSE)
			            {
			            	if(visibility == View.VISIBLE)
			            		showClose = true;
			            	else 
			            		showClose = false;
			            }
				 
			 }
	}
	
	/**
	 * Prepares one playback: it keeps the screen on, clears isFrist and isEnd, registers the HDMI
	 * and display listeners again, reads the arguments, and then builds the UI, either at once or
	 * after a redirect lookup for live paths that are not already HLS playlists.
	 */
	@Override
	protected void initialize() {
		
		sharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
		mAm = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE); 

         currentlyAssociatedActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//防止锁屏
		isFrist = false;		
		isEnd = false;		
		// Any existing receiver is unregistered before a new one is registered, so repeated
		// initialize calls do not leave two HDMI receivers or two display listeners.
		if (mHdmiListener != null && getActivity() != null) { // remove Hdmilistener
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
		// Live paths without "m3u8" are resolved first: the lookup is made on videoPath plus
		// "?feed", and its result replaces videoPath before the UI and player are built.
		if (isLive && !videoPath.contains("m3u8")) {
			isRedirectPending = true;
			handleRedirectVideoURL(new RedirectHandler() {

				@Override
				public void onRedirect(String result) {
					isRedirectPending = false;
					videoPath = result;
					// The lookup finishes asynchronously; if the fragment has no view by then, the
					// lifecycle listener gets INITIALIZE_ERROR_ROOT_VIEW_NULL_POINTER and nothing
					// is built.
					if (getView() == null) {
						if (lifeCycleListener != null) {
							lifeCycleListener.onTvbPlayerError(PlayerStatus.INITIALIZE_ERROR_ROOT_VIEW_NULL_POINTER);
						}
						return;
					}
					initialUIComponents(getView());
				}
			}, videoPath + "?feed");

		} else {
			isRedirectPending = false;
			initialUIComponents(getView());
		}
	}

	/**
	 * Copies playback options from the Bundle into fields, derives isMps and isBlockMirroring from
	 * the DRM type, and sets up the ConvivaManager session for the video path. VOD-only fields are
	 * read only when is_live is false. A null Bundle leaves every field as it was.
	 */
	@Override
	protected void extractBundledMetadate(Bundle extras) {
		if (extras != null) {
			videoPath = extras.getString("video_path", ""); 
			isLive = extras.getBoolean("is_live", false);
			isShareMoment = extras.getBoolean("preview", false);
            isFromPush = extras.getBoolean("is_from_push", false);
            memberToken = extras.getString("member_token");
            boss_id = extras.getString("boss_id");
            memberId = extras.getString("member_id");
            uuid = extras.getString("uuid");
            
			adTag = extras.getString("ad_tag", "");
			title = extras.getString("title", "");   
			isSoftWare =  extras.getBoolean("software_decode");
			// Missing values fall back to defaults: hls_version 2, duration 0, vmx_env "prod",
			// watermark interval 15 minutes.
			hls_version = extras.getInt("hls_version", 2);    
			duration = extras.getInt("duration", 0);
		    vmx_env = extras.getString("vmx_env", "prod");
		    isDrm = extras.getBoolean("is_drm", false);
		    
		    try {
				drmType = (VideoPlayerFactory.DrmType) extras.getSerializable("drm_type");
			} catch (Exception e) {
				e.printStackTrace();
			}	
			// isMps by DRM type: VMX gives false, MPS gives true, any other type gives the value
			// of isDrm, and a missing type gives false.
			if (drmType != null) {
				if (drmType != null && drmType == VideoPlayerFactory.DrmType.VMX) {
					isMps = false;
					
				}else
				if (drmType == VideoPlayerFactory.DrmType.MPS) {
					isMps = true;
					
				} else if (isDrm) {
					isMps = true;
					
				} else	{
					isMps = false;
					
				}
				
			} else {
				isMps = false;
			}
			
            audio_language =  extras.getString("audio_language");
            subtitle_language = extras.getString("subtitle_language");
            quality = extras.getString("default_quality");
            subtitle = extras.getString("default_subtitle");
            dubbing = extras.getString("default_dubbing");
            watermarkEnable = extras.getBoolean("watermark_enable", false);
            heartbeatEnable = extras.getBoolean("heartbeat_enable", false);
            shareEnable = extras.getBoolean("share_enable", false);
            watemark_interval = extras.getInt("watermark_interval", WATEMARK_DEFAULT_INTERVAL);     
            storeFrontType = extras.getString("STORE_FONT");
            live_event_startTime = extras.getLong("live_event_start_time",0);
            this.block_mirroring_list = extras.getStringArray("block_mirroring_list");
 		   if(this.block_mirroring_list == null)
				this.block_mirroring_list = DEFAULT_BLOCK_MIRRORING;
            
            vr_mode = extras.getInt("vr_mode", 0);	
            // The list is never null here because of the default above; an equal DRM type string
            // sets isBlockMirroring, but a missing match does not clear it, which is why
            // updateVideo resets it first.
            if (this.block_mirroring_list != null) {
   				String type = VideoPlayerFactory.getDrmTypeString(drmType);
   				for (String vs : block_mirroring_list) {
   					if (vs.equals(type)) {
   						isBlockMirroring =  true;
   						break;
   					}
   				}
       	  }
		    // Fields in this block are read only for VOD. For live the start time, subtitles and
		    // next episode are cleared.
		    if (!isLive) {
				startTime = extras.getInt("start_time", 0);     
				// New random offset per video, so the second VOD watermark lands near the middle
				// at a slightly different time each run.
				milliSecWatermark = ((int) (Math.random() * 20) + 1 -10) * 1000;
				episodeName = extras.getString("episode_name", "");
				episodeNumber = extras.getInt("episode_number", 0);
				programmeName = extras.getString("programme_name", "");
				nextEpisodeName = extras.getString("next_episode_name", null);
				nextEpisodeThumbnailUrl = extras.getString("next_episode_thumbnail_url", null);
				subtitles = extras.getString("subtitle", "");
                is_ttml = extras.getBoolean("is_ttml", false);
				breakPointList = extras.getIntegerArrayList("break_point_list");
				adrollSequenceList = extras.getIntegerArrayList("adroll_sequence_list");
				chapterMarkList = extras.getParcelableArrayList("chapter_mark_list");     
				try { 
					// With no audio_channel_list the empty string fails to parse, the exception is
					// printed and audioChannel keeps its earlier value.
					audioChannel = new JSONArray(extras.getString("audio_channel_list", ""));		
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
			System.err.println("subtitle 22 live"+isLive+" subtitles:"+ subtitles + "  subtitle_language:"+subtitle_language);

            // conviva
    		enableConviva = extras.getBoolean("enable_conviva", false);
			testConviva = extras.getBoolean("test_conviva", false); 
            conviva_assetName = extras.getString("conviva_asset_name");
            conviva_playerName = extras.getString("conviva_player_name");
            conviva_viewerId = extras.getString("conviva_viewer_id");
            conviva_tags = (HashMap<String,String>) extras.getSerializable("conviva_tags"); 
            conviva_customer_key = extras.getString("conviva_customer_key");
            
            ConvivaManager convivaManager = ConvivaManager.getInstance(getActivity());
            convivaManager.setEnabled(enableConviva);
            convivaManager.setTest(testConviva);
            convivaManager.setCustomerKey(conviva_customer_key);
            convivaManager.init();	
           	
            
            // Checks videoPath for two substrings in order, so a path containing both gets
            // INHOUSE; anything else is OTHER.
            String deliveryType = (videoPath != null && videoPath.contains("edgeware")) ? "INHOUSE" : (videoPath != null && videoPath.contains("akamai")) ? "AKAMAI":"OTHER";
            convivaManager.setConvivaContentInfo(conviva_assetName, videoPath, isLive, conviva_playerName, conviva_viewerId, deliveryType, conviva_tags);
		}		
	}
	/**
	 *  init the ui component
	 * @param v
	 */
	@Override
	protected void initialUIComponents(View v) {
           // Builds the overlay controllers for the current options, hides or shows their buttons
           // for live, time-shift and VOD cases, then creates the ad manager and the player, which
           // adds every view to v. A missing loading view makes the first call fail.
           loadingProgressBar = (ProgressBar) v.findViewById(R.id.loading);
           loadingProgressBar.setIndeterminate(true);
		loadingProgressBar(true);
		// The main controller is reused when it survives, while settings, chapters, subtitles and
		// the VR gesture view are always created new.
		if (playerController == null){
			playerController = new LanlaZaPlayerUIController(currentlyAssociatedActivity);
			}
		playerController.setViewEventListener(this); 
		settingUIController = new SettingUIController(currentlyAssociatedActivity);
		settingUIController.setViewEventListener(this);
		settingUIController.setSettingValue(quality, dubbing, subtitle);

		chapterUIController = new ChapterUIController(currentlyAssociatedActivity);
		chapterUIController.setViewEventListener(this);
		if (!isLive) {
			chapterUIController.setData(chapterMarkList);
			}

		// A VOD with no chapter marks hides the chapter button; the unconditional block below
		// hides it in every case anyway.
		if (chapterMarkList == null || chapterMarkList.isEmpty()) {  
			if (playerController != null)
				playerController.setViewVisibility(PlayerUIControllerViewEvent.CHAPTER, View.GONE);
		}
		
		if (nextEpisodeName != null) {
			nextEpisodeUIController = new NextEpisodeUIController(currentlyAssociatedActivity);
			nextEpisodeUIController.setViewEventListener(this);
			if (!isLive) {
				nextEpisodeUIController.setNextEpisodeValue(nextEpisodeName, null != nextEpisodeThumbnailUrl ? nextEpisodeThumbnailUrl : "");
			}

		}

		watemarkUIController = new WatermarkUIController(currentlyAssociatedActivity);
		// The watermark shows boss_id when it has text and otherwise the member token; with
		// watermarks disabled the controller exists but gets no value.
		if(watermarkEnable){
		if (!TextUtils.isEmpty(boss_id)) 
          	watemarkUIController.setWaterMarkValue(boss_id);
          else
          	watemarkUIController.setWaterMarkValue(memberToken);
		}			
		
		// Kept across updateVideo, which removes only its view; onStop is what nulls it.
		if (networkConnectUIController == null) {
		  Log.e(TAG, "initialUIComponents(): controller == null, new NetworkConnectUIController()");
		  networkConnectUIController = new NetworkConnectUIController(currentlyAssociatedActivity);
	    }
		
		subtitleUIController = new SubtitleUIController(currentlyAssociatedActivity);	
		
		vrGesture = new VRGesture(currentlyAssociatedActivity);
		// Live streams hide play, pause, seek, share and chapter buttons. With hls_version below 4
		// the setting button and every settings item are hidden, since there are no tracks to
		// switch; version 4 and above keeps the setting button.
		if (isLive) {
			if (settingUIController != null && hls_version < 4){ 
				settingUIController.setViewVisibility(SettingUIController.PlayerUIControllerViewEvent.AUDIO, View.GONE);
				settingUIController.setViewVisibility(SettingUIController.PlayerUIControllerViewEvent.QUALITY, View.GONE);
				settingUIController.setViewVisibility(SettingUIController.PlayerUIControllerViewEvent.SUBTITLE, View.GONE);
				settingUIController.setViewVisibility(SettingUIController.PlayerUIControllerViewEvent.DONE, View.GONE); 
				settingUIController.hide();
			}
			if (chapterUIController != null)
				chapterUIController.hide();

			if (nextEpisodeUIController != null)
				nextEpisodeUIController.hide();

			if (playerController != null){
	       		   playerController.setViewVisibility(PlayerUIControllerViewEvent.CHAPTER, View.GONE);
	           		if (showClose)
	           			playerController.setViewVisibility(PlayerUIControllerViewEvent.CLOSE, View.VISIBLE);
	           		else
	           			playerController.setViewVisibility(PlayerUIControllerViewEvent.CLOSE, View.GONE);
	           		playerController.setViewVisibility(PlayerUIControllerViewEvent.PAUSE_BUTTON, View.GONE);
	           		playerController.setViewVisibility(PlayerUIControllerViewEvent.PLAY_BUTTON, View.GONE);
	           		if(hls_version<4) playerController.setViewVisibility(PlayerUIControllerViewEvent.SETTING, View.GONE);
	           		else 	playerController.setViewVisibility(PlayerUIControllerViewEvent.SETTING, View.VISIBLE);
	           		playerController.setViewVisibility(PlayerUIControllerViewEvent.SHARE, View.GONE);
	           		playerController.setViewVisibility(PlayerUIControllerViewEvent.SEEKBAR, View.GONE);
	       		}  
			
			// A live stream with a duration above 0 uses the time-shift controller instead of the
			// main one, and all settings items are shown again for it even when hls_version is
			// below 4.
			if (duration > 0) {
				timeShiftPlayerUIController = new TimeShiftPlayerUIController(currentlyAssociatedActivity);
				timeShiftPlayerUIController.setViewEventListener(this);
				if (timeShiftPlayerUIController != null) {         
					if (showClose)
						timeShiftPlayerUIController.setViewVisibility(TimeShiftPlayerUIController.PlayerUIControllerViewEvent.CLOSE, View.VISIBLE);
					else
						timeShiftPlayerUIController.setViewVisibility(TimeShiftPlayerUIController.PlayerUIControllerViewEvent.CLOSE, View.GONE);
				}

				if (playerController != null) {
					playerController.disableUI();
					playerController.hide();
				}

				if (settingUIController != null) {			
					settingUIController.setViewVisibility(SettingUIController.PlayerUIControllerViewEvent.AUDIO, View.VISIBLE);
					settingUIController.setViewVisibility(SettingUIController.PlayerUIControllerViewEvent.QUALITY, View.VISIBLE);
					settingUIController.setViewVisibility(SettingUIController.PlayerUIControllerViewEvent.SUBTITLE, View.VISIBLE);
					settingUIController.setViewVisibility(SettingUIController.PlayerUIControllerViewEvent.DONE, View.VISIBLE);
				}	
			}
		}
		if (shareEnable) {           
            if (playerController != null){
				playerController.setViewVisibility(PlayerUIControllerViewEvent.SHARE, View.VISIBLE);
            	} 
		} else {
			if (playerController != null)
            playerController.setViewVisibility(PlayerUIControllerViewEvent.SHARE, View.GONE);
		}
		// Runs after every branch above, so the final state always hides chapter, share and
		// setting on the main controller and shows the VR mode button, whatever was set earlier.
		if (playerController != null) {
			playerController.setViewVisibility(PlayerUIControllerViewEvent.CHAPTER, View.GONE);
			playerController.setViewVisibility(PlayerUIControllerViewEvent.SHARE, View.GONE);
			playerController.setViewVisibility(PlayerUIControllerViewEvent.SETTING, View.GONE);
			playerController.setViewVisibility(PlayerUIControllerViewEvent.VR_MODE, View.VISIBLE);
		}
		adUiContainer = (FrameLayout) v.findViewById(R.id.adUiContainer);
		
		initIMA();		
		initPlayer(v);
	}

	/**
	 * Creates a new ad manager per playback that uses this fragment as its ad player and draws ad
	 * UI into adUiContainer; the ad itself is requested later in onSurfaceCreated.
	 */
	private void initIMA() {

		imaManager = new IMAManager(getActivity());		
		imaManager.setAdPlayerControl(this);
		imaManager.setAdUiContainer(adUiContainer);
		imaManager.setAdSite("YOUR_AD_SITE"); 

	}

	/**
	 * Configures the player with decode, DRM and user options, binds it to every controller that
	 * needs playback state, adds the surface and overlays to v in stacking order, and finally
	 * calls surfaceCreated.
	 */
	private void initPlayer(View v) {

		// The existing player is reused across updateVideo, so each setting below is applied again
		// rather than assumed.
		if (player == null)
			player = new PFPlayer(currentlyAssociatedActivity);
		
		player.setSoftWare(isSoftWare);
		player.toggleVMXEnv(vmx_env);
		player.toggleDRM(isDrm);
		player.toggleMPS(isMps);		
		if (playerController != null) {
			player.setPlayerController(playerController);
		}
		player.setTimeShiftPlayerController(timeShiftPlayerUIController);
		player.setOnMediaPlayerListener(this);
		
		player.setUserToken(memberToken);
		player.setStoreFrontType(storeFrontType);                        
		Log.e(TAG, "initPlayer() surfaceView");
		if (playerController != null) {
        		playerController.setTitle(title);
        		playerController.setShare(isShareMoment);
		}
		
		if (timeShiftPlayerUIController != null) {
			timeShiftPlayerUIController.setTitle(title);
			timeShiftPlayerUIController.setVodLiveStartTime(live_event_startTime);
		}
		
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

        // The surface goes in first, so the subtitle, controller, setting, chapter, watermark,
        // network, gesture, next-episode and time-shift views that follow are drawn above it in
        // that order.
        mVideoSurfaceView = player.getSurface();  
		
		
		mVideoSurfaceView.setOnTouchListener(this);	
		((ViewGroup) v).addView(mVideoSurfaceView);
		if (subtitleUIController != null) {
			subtitleUIController.setAdaptivePlayer(player);
		}
       
		
		if (subtitleUIController != null)
			((ViewGroup) v).addView(subtitleUIController.getContainerView());
		if (playerController != null)
			((ViewGroup) v).addView(playerController.getContainerView());
		if (settingUIController != null)
			((ViewGroup) v).addView(settingUIController.getContainerView());			
		if (chapterUIController != null)
			((ViewGroup) v).addView(chapterUIController.getContainerView());
		if (watemarkUIController != null)
			((ViewGroup) v).addView(watemarkUIController.getContainerView());
		if (networkConnectUIController != null) {
			Log.e(TAG, "initPlayer(): addView(networkConnectUIController.getContainerView())");
			((ViewGroup) v).addView(networkConnectUIController.getContainerView());
		}
		if (vrGesture != null)
			((ViewGroup) v).addView(vrGesture);

		if (nextEpisodeUIController != null) {
			nextEpisodeUIController.setAdaptivePlayer(player);
			((ViewGroup) v).addView(nextEpisodeUIController.getContainerView());
		}
		if (timeShiftPlayerUIController != null) {			
			((ViewGroup) v).addView(timeShiftPlayerUIController.getContainerView());
		}     
		// Called only after every view is attached, so a playback start triggered from here finds
		// its controllers in place.
		player.surfaceCreated();
	}

	/**
	 * Starts the main video after the ad step. It needs audio focus, and it refuses playback when
	 * an external screen is attached and the DRM type is blocked, unless the device is a set-top
	 * box; either failure is reported as MAIN_VIDEO_ERROR with its reason.
	 */
	private void playMainVideo() {

		
		if (lifeCycleListener != null) {
			lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_START);
		}
		loadingProgressBar(true);				
		if (adUiContainer != null)
			adUiContainer.removeAllViews();
		// Without audio focus nothing is played and AUDIOFOCUS_REQUEST_FAILED is reported.
		if (!requestFocus()) {
			if (lifeCycleListener != null) {
				lifeCycleListener
						.onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_ERROR);
				lifeCycleListener.onTvbPlayerError(
						PlayerStatus.MAIN_VIDEO_ERROR, String.valueOf(MediaPlayerError.AUDIOFOCUS_REQUEST_FAILED));
			}
			return;
		} else {
			
			// Example: HDMI attached with isBlockMirroring true on a phone makes every clause
			// false and leads to EXTERNAL_SCREEN_NOT_SUPPORT; the same with isBlockMirroring false
			// plays normally.
			if ((!isHdmi && !isMutilDisplay) || (isHdmi && !isBlockMirroring) || (isMutilDisplay && !isBlockMirroring) || VideoPlayerFactory.getDeviceType() == VideoPlayerFactory.DeviceType.STB) {
				isPlayingInstreamAd = false;
				ConvivaManager.getInstance(getActivity()).setPlayingInstreamAdStatus(isPlayingInstreamAd);
				if (player != null) {
					player.setMode(vr_mode);
					player.setDuration(duration > 0 ? duration : 0);
					player.toggleVMXEnv(vmx_env);
					player.toggleDRM(isDrm);
					player.toggleMPS(isMps);
					player.setStartTime(startTime);        
					player.setVideoPath(videoUrl);	
					player.setVideoAudioText(audio_language, subtitle_language);				
					player.setUserToken(memberToken);
					player.setStoreFrontType(storeFrontType);
					
					if (subtitles != null) {					
						if (hls_version > 2 && !is_ttml) {
							player.setSubtitle(null);
						}else {
							player.setSubtitle(subtitles);				
						}
					}
					player.playVideo();					
				}
			}  else {				
				if (lifeCycleListener != null) {
					lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_ERROR);
					lifeCycleListener.onTvbPlayerError(PlayerStatus.MAIN_VIDEO_ERROR, String.valueOf(MediaPlayerError.EXTERNAL_SCREEN_NOT_SUPPORT));
					return;
				}
			}  
		}

	}

	/**
	 * Three cases: a player already playing is resumed, the first call per playback starts the ad
	 * request and its timeout, and later calls restart a player that is not playing.
	 */
	@Override
	public void onSurfaceCreated() {
		Log.e(TAG, "onSurfaceCreated()");
		if (player != null) {
			if (player.isInPlaybackState()) {
				System.err.println("onSurfaceCreated resume");
				if (lifeCycleListener != null && !isPlayingInstreamAd) {        		
	        		lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_PLAY);
	        	}
				
				player.resume();
                
				if (timeShiftPlayerUIController != null) {
					timeShiftPlayerUIController.play();
				}
			} else if (!isFrist) {
				isFrist = true;
				System.err.println("onSurfaceCreated isFrist");
				videoUrl = videoPath;
				
				if (imaManager != null) {
					if (imaVastHandler != null) {
						imaVastHandler.removeMessages(0);
						imaVastHandler.sendEmptyMessageDelayed(0, IMA_TIME_OUT); // start vast timeout timer
					}					
					imaManager.initAdAgent(adTag);						
				}
			} else {
				// Reached on later surface creations before playback is ready, such as a surface
				// rebuilt after the ad step began.
				System.err.println("onSurfaceCreated playvideo");
				loadingProgressBar(true);
					if (lifeCycleListener != null && !isPlayingInstreamAd) {
						lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_PLAY);
					}
				if (!player.isInPlaybackState())
				    player.playVideo();
			}
		} else {
			System.err.println("onSurfaceCreated null");
		}

	}
	
	  /**
	   * MPS preview start and stop times are passed to the host unchanged.
	   */
	  @Override
	  public void onPreViewStarted(AdaptivePlayer player, long startTime){
		  if (lifeCycleListener != null) {
			  lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.MPS_PREVIEW_STARTED,startTime);
		      }
	  }
	  
	  @Override
	  public void onPreViewStopped(AdaptivePlayer player, long endTime){
		  if (lifeCycleListener != null) {
			  lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.MPS_PREVIEW_STOPPED,endTime);
		      }
	  }

	/**
	 * Forwards a size change to the overlay controllers that lay themselves out by size; the main
	 * and subtitle controllers are not told.
	 */
	@Override
	public void onSizeChanged() {
		if (chapterUIController != null)
   			chapterUIController.onConfigurationChanged();
		
		if (settingUIController != null)
			settingUIController.onConfigurationChanged();
		
		if (nextEpisodeUIController != null)
   			nextEpisodeUIController.onConfigurationChanged();
     
		if (watemarkUIController != null)
			watemarkUIController.onConfigurationChanged();
		
		if (networkConnectUIController != null) {
  		   Log.e(TAG, "onConfigurationChanged(): networkConnectUIController.onConfigurationChanged()");
  		   networkConnectUIController.onConfigurationChanged();
  	    }

		if (timeShiftPlayerUIController != null) {
			timeShiftPlayerUIController.onConfigurationChanged();
		}
	}
	/**
	 * Silently ignored before initialUIComponents finds the loading view; otherwise the visibility
	 * change is posted to mHandler.
	 */
	private void loadingProgressBar(final boolean isSHow) {
        if (loadingProgressBar == null) {
            return;
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
        	  loadingProgressBar.setVisibility(isSHow ? View.VISIBLE:View.GONE);    
            }
        });
    }
	
	/**
	 * Handles readiness for both ads and the main video. After fragment teardown the player is
	 * released; otherwise it plays unless the fragment is paused. For an ad it informs IMAManager;
	 * for the main video it starts the watermark, the heartbeat, the controllers and the position
	 * poller.
	 */
	@Override
	public void onPrepared(final AdaptivePlayer mp) {

		if (trackingController != null) {
			trackingController.doTvbPlayerVideoTracking("video prepared");
		}
		loadingProgressBar(false);	
		isCallinBackground = false;
        if (mp != null) {
		if (isEnd) {
			if (mp != null) {
				mp.release();		
			}
			return;
		} 
		// A stream that becomes ready while the fragment is paused stays paused until onResume
		// resumes it.
		if(!isPause)	mp.resume();				
		    if (lifeCycleListener != null && !isPlayingInstreamAd) {
			lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_PLAY);
		}
		if (imaManager != null && isPlayingInstreamAd) {
			imaManager.getAdPlayerCallback().onPlay();
		} else if (!isPlayingInstreamAd) {
			if (watemarkUIController != null && watermarkEnable){					
				watemarkUIController.playWaterMark();
			}
						
			// start heart beat
            Log.e(TAG, "onPrepared(): play main video, start heart beat");
			if (heartBeatTimer == null && heartbeatEnable) {
        	    heartBeatTimer = new Timer(true);
        	    heartBeatTimer.schedule(getHeartBeatTask(), 0, HEART_BEAT_INTERVAL);
        	}
			if (playerController != null){
				playerController.enableUI();            
			}
			
			if (timeShiftPlayerUIController != null)
				timeShiftPlayerUIController.enableUI();
			// executeOnExecutor exists from API 11, so older devices fall back to execute.
			if (Build.VERSION.SDK_INT > 10) {
				new CalMainVideoTime().executeOnExecutor(FULL_TASK_EXECUTOR);				
			} else {
				new CalMainVideoTime().execute();
			}
		} 
        }
	}

	/**
	 * Polls the player position every 800 ms off the main thread while the main video plays, and
	 * on the main thread uses each position to enforce the external-screen block, end share
	 * previews, toggle the next-episode button and time the watermarks.
	 */
	protected class CalMainVideoTime extends
			AsyncTask<String, Integer, Object> {
		int playbacktime = 0;
		int mDuration = 0;

		@Override
		protected void onPreExecute() {
			// Duration is captured once before the loop, so a VOD loop ends when a published
			// position reaches it, while a live loop runs until playback stops or an ad starts.
			if (player != null)
				mDuration = getPlayerDuration();
		}

		  
		@Override
		protected Object doInBackground(String... params) {
			try {
				// The position is published only while the player reports playing, so a paused
				// video keeps the loop alive without sending updates.
				while (player != null && player.isInPlaybackState() & (playbacktime < mDuration || isLive) & !isPlayingInstreamAd) {
					try {
						if(player.isPlaying()){
							playbacktime = player.getPosition();
							publishProgress(Integer.valueOf(playbacktime));
						}
						Thread.sleep(800);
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
		protected void onProgressUpdate(Integer... values) {
			// An external screen attached during playback of a blocked DRM type on a non-set-top
			// device releases and nulls the player and reports EXTERNAL_SCREEN_NOT_SUPPORT; the
			// null player then ends the loop.
			if ((isHdmi || isMutilDisplay) && isBlockMirroring && VideoPlayerFactory.getDeviceType() != VideoPlayerFactory.DeviceType.STB) {
				if (player != null) {
					player.release();
					player = null;
				}
				if (lifeCycleListener != null) {
					lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_ERROR);
					lifeCycleListener.onTvbPlayerError(PlayerStatus.MAIN_VIDEO_ERROR, String.valueOf(MediaPlayerError.EXTERNAL_SCREEN_NOT_SUPPORT));
				}
			}
			
			
			if (player != null && values != null) { // DON'T remove player
													// condition, someone
													// occasionally reset
													// player as null
				if (lifeCycleListener != null){
					lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.SEEKBAR_MOVMENT_DETECTED);
				}
				
				int currentPosition = values[0];
				Log.e(TAG, "onProgressUpdate(): currentPosition = " + currentPosition);
				if (isShareMoment) {
					// Share previews pause at the end of the clip and report SHARING_END instead
					// of completing.
					if (currentPosition >= mDuration) {
						if (player != null)
							player.pause();
						if (lifeCycleListener != null)
							lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.SHARING_END);
					} 
				}
				// Shows next episode in the last 10 seconds: with mDuration 600000, position
				// 591000 leaves 9000 and shows it; seeking back to 500000 leaves 100000 and hides
				// it.
				if((mDuration - currentPosition) <= 10 * 1000){
					if (nextEpisodeUIController != null && !shownNextEpisode && !isShareMoment) {
						Log.e(TAG, "show next episode button");
						shownNextEpisode = true;
						nextEpisodeUIController.show();
					}
				} else if (nextEpisodeUIController != null && shownNextEpisode) {
					Log.e(TAG, "hide next episode button");
					shownNextEpisode = false;
					nextEpisodeUIController.hide();
				}
				
				if (isLive) {
			        // Live watermark timing: with the default 900000 ms interval the first display
			        // is 15 minutes after the first update, it hides 15 seconds later, and the
			        // next display comes one interval after the hide.
			        if (mCurrentTimeMillis == 0) {
			        	mCurrentTimeMillis = System.currentTimeMillis();
			        }
			        
			  		if (mCurrentTimeMillis != -1 && System.currentTimeMillis() - mCurrentTimeMillis >= watemark_interval) {

			  			mCurrentTimeMillis = -1;
			  			showWatermark();			  			
			  		}
				} else {
	                // VOD watermarks appear twice: at 60 to 61 seconds, and around the middle.
	                // Example: mDuration 600000 and offset 3000 give 303000, so the second shows
	                // when the position is 303 or 304 seconds.
	                secondWatermarkDisplayTime = mDuration / 2 + milliSecWatermark;
					int secondPst = currentPosition / 1000;					
					if(secondPst >= 60 && secondPst <= 61){
						Log.e(TAG, "onProgressUpdate(): currentPosition == 60 * 1000");
						showWatermark();
							} else
							if(secondPst >= (secondWatermarkDisplayTime / 1000)  && secondPst <= ((secondWatermarkDisplayTime + 1000) / 1000)){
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
	 * An ad completion goes to IMAManager and the host as IN_STREAM_AD_END; a main-video
	 * completion is tracked, reported and closes the ConvivaManager session.
	 */
	@Override
	public void onCompletion(AdaptivePlayer mp) {
		System.err.println("onCompletion");
		if (imaManager != null && isPlayingInstreamAd) {
			imaManager.getAdPlayerCallback().onEnded();

			if (lifeCycleListener != null) {
				lifeCycleListener
						.onTvbPlayerChangeStatus(PlayerStatus.IN_STREAM_AD_END);
			}

		} else {
			if (trackingController != null) {
				trackingController.doTvbPlayerVideoTracking("video end");
			}
			if (lifeCycleListener != null) {
				lifeCycleListener
						.onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_COMPLETION);
			}
            ConvivaManager.getInstance(getActivity()).cleanupSession();
		}
	}		

	/**
	 * Handles a playback error. The ad route ends the ad and reports the code as
	 * IN_STRRAM_AD_ERROR; the main route tracks the end, reports MAIN_VIDEO_ERROR with the code
	 * and closes the ConvivaManager session.
	 */
	@Override
	public void onError(AdaptivePlayer mp, int what, int arg1, int errorCode) {
		System.err.println("onError" + errorCode);
        // The player is released before routing. It is dropped only on the main-video route, so an
        // ad error leaves the instance for the main video.
        if(player != null) {
            player.release();
            if (imaManager == null || !isPlayingInstreamAd)
                player = null;
        }
		if (imaManager != null && isPlayingInstreamAd) {
			imaManager.getAdPlayerCallback().onEnded();			
			if (lifeCycleListener != null) {
				lifeCycleListener
						.onTvbPlayerChangeStatus(PlayerStatus.IN_STRRAM_AD_ERROR );
				lifeCycleListener.onTvbPlayerError(
						PlayerStatus.IN_STRRAM_AD_ERROR, String.valueOf(errorCode));
			}

		} else {
			if (trackingController != null) {
				trackingController.doTvbPlayerVideoTracking("video end");
			}
			if (lifeCycleListener != null) {
				lifeCycleListener
						.onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_ERROR);
				lifeCycleListener.onTvbPlayerError(
						PlayerStatus.MAIN_VIDEO_ERROR, String.valueOf(errorCode));			
			}			
            ConvivaManager.getInstance(getActivity()).cleanupSession();
		}
	}

	/**
	 * Routes like onError but only changes status, with no error code, and keeps both the player
	 * and the ConvivaManager session.
	 */
	@Override
	public void onCodedError(AdaptivePlayer arg0, int arg1, int arg2) {
		if (imaManager != null && isPlayingInstreamAd) {
			imaManager.getAdPlayerCallback().onEnded();			
			if (lifeCycleListener != null) {
				lifeCycleListener
						.onTvbPlayerChangeStatus(PlayerStatus.IN_STRRAM_AD_ERROR );
				
			}

		} else {
			if (trackingController != null) {
				trackingController.doTvbPlayerVideoTracking("video end");
			}
			if (lifeCycleListener != null) {
				lifeCycleListener
						.onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_ERROR);		
			}			
			
		}
		
	}

	/**
	 * Always treated as a main-video error, reporting arg2 as the error code; the player is left
	 * as it is.
	 */
	@Override
	public void onDRMError(AdaptivePlayer arg0, int arg1, int arg2) {
		if (trackingController != null) {
			trackingController.doTvbPlayerVideoTracking("video end");
		}
		if (lifeCycleListener != null) {
			lifeCycleListener
					.onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_ERROR);
			lifeCycleListener.onTvbPlayerError(
					PlayerStatus.MAIN_VIDEO_ERROR, String.valueOf(arg2));			
		}		
		
	}


	/**
	 * Only records the state; playMainVideo and the position poller read it to enforce the
	 * mirroring block.
	 */
	@Override
	public void onUpdateHdmiState(boolean isHdmi) {
		this.isHdmi = isHdmi;		
	}

	@Override
	public void onUpdateDisplayState(boolean isMutilDisplay) {
			this.isMutilDisplay = isMutilDisplay;						
	}

	@Override
	public void onSeekStart(AdaptivePlayer arg0) {
		loadingProgressBar(true);		
		
	}

	/**
	 * The spinner started by onSeekStart is hidden; after a seek that followed a pause press, the
	 * host hears the video is playing again.
	 */
	@Override
	public void onSeekComplete(AdaptivePlayer arg0) {
		loadingProgressBar(false);     
		if(isPressPause) {
			if (lifeCycleListener != null && !isPlayingInstreamAd) {
			lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_PLAY);
		}
		isPressPause = false;
		}
	}

	/**
	 * A failed seek is reported as TIME_SHIFT_FAILED and the time-shift controller jumps back to
	 * the live position.
	 */
	@Override
	public void onSeekError(AdaptivePlayer arg0) {
		if (lifeCycleListener != null) {
			lifeCycleListener
					.onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_ERROR);
			lifeCycleListener.onTvbPlayerError(
					PlayerStatus.MAIN_VIDEO_ERROR, String.valueOf(MediaPlayerError.TIME_SHIFT_FAILED));
		}
		if (timeShiftPlayerUIController != null) {
			timeShiftPlayerUIController.seekToRealTime();
		}
		
	}

	/**
	 * Used before an ad so no playback overlay stays over it: captions are cleared, the main
	 * controller is disabled and the other overlays hidden.
	 */
	public void hideAllController() {
		if (subtitleUIController != null)
			subtitleUIController.clearCaptionString();
		if (playerController != null)
			playerController.disableUI();

		if (settingUIController != null)
			settingUIController.hide();
		if (chapterUIController != null)
			chapterUIController.hide();
		if (nextEpisodeUIController != null)
			nextEpisodeUIController.hide();
		if (watemarkUIController != null)
			watemarkUIController.hide();
		if (timeShiftPlayerUIController != null)
			timeShiftPlayerUIController.hide();
	}

	/**
	 * Plays an ad URL on the shared player. It remembers the main video's position, pauses the
	 * watermark, hides the overlays, needs audio focus, pauses ConvivaManager monitoring and then
	 * plays the ad with no start offset, no DRM and no subtitles.
	 */
	@Override
	public void loadAd(String url) {
		Log.e(TAG, "loadAd()");
		if (imaVastHandler != null)
        	imaVastHandler.removeMessages(0);
		loadingProgressBar(true);
		
		// Saved only when the main video was playing, so an ad before the main video keeps the
		// bundle's start time.
		if (player != null && !isPlayingInstreamAd) {
			this.startTime = player.getPosition();		
		}

		// pause water mark
       if (watemarkUIController != null){
    	   watemarkUIController.pauseWaterMark();
       }
               
       hideAllController();	
		if (!requestFocus()) {
			if (lifeCycleListener != null) {
				lifeCycleListener
						.onTvbPlayerChangeStatus(PlayerStatus.IN_STRRAM_AD_ERROR);
				lifeCycleListener.onTvbPlayerError(
						PlayerStatus.IN_STRRAM_AD_ERROR, String.valueOf(MediaPlayerError.AUDIOFOCUS_REQUEST_FAILED));
			}
			return;
		}
		if (lifeCycleListener != null) {
			lifeCycleListener
					.onTvbPlayerChangeStatus(PlayerStatus.IN_STREAM_AD_START);
		}

		ConvivaManager convivaManager = ConvivaManager.getInstance(getActivity());
 	    if (convivaManager.isCreated()) {
 	    	convivaManager.pauseMonitor();
 	       }
 	   
		if (player != null) {
			isPlayingInstreamAd = true;
			convivaManager.setPlayingInstreamAdStatus(isPlayingInstreamAd);
			// Duration 0 lets the player take the ad's own length instead of the main video's.
			player.setDuration(0);		
			player.setStartTime(0);
			player.toggleDRM(false);
			player.setVideoPath(url);
			player.setSubtitle(null);
			player.playVideo();
		}

	}
	
	/**
	 * Ad play, pause and stop requests only log; playback is driven by loadAd and the player
	 * callbacks.
	 */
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
	
	
	/**
	 * Only clears the ad flag; starting the main video is left to the other paths.
	 */
	@Override
	public void onFinishedVideoAd() {
		Log.e(TAG, "onFinishedVideoAd()");		
		isPlayingInstreamAd = false;
	}

	@Override
	public AdaptivePlayer getPlayer() {
		return player;
	}

	@Override
	public ViewController getController() {
		return null;
	}

	/**
	 * While paused during an ad it returns 60 without reading the player; otherwise the player's
	 * duration, or 0 without a player.
	 */
	@Override
	public int getPlayerDuration() {
		if (isPause && isPlayingInstreamAd)
			return 60;
		if (player == null)
			return 0;

		return player.getDuration();
	}

	@Override
	public int getPlayerCurrentPosition() {
		if (isPause && isPlayingInstreamAd)
			return 10;
		if (player == null)
			return 0;

		return player.getPosition();
	}

	/**
	 * Ad timing follows the same rule: fixed 60 and 10 while paused in an ad, the player's values
	 * while an ad plays, and 0 for the main video.
	 */
	@Override
	public int getAdDuration() {
		if (isPause && isPlayingInstreamAd)
			return 60;
		if (player != null && isPlayingInstreamAd)
			return player.getDuration();
		return 0;
	}

	@Override
	public int getAdCurrentPosition() {
		if (isPause && isPlayingInstreamAd)
			return 10;
		if (player != null && isPlayingInstreamAd)
			return player.getPosition();
		return 0;
	}

	@Override
	public int getPosition() {		
		if (player == null)
			return 0;
		return player.getPosition();
		
	}

	@Override
	public void onVideoAdFetchSuccess() {
		Log.e(TAG, "onVideoAdFetchSuccess()");
		
	}

	/**
	 * A failed ad fetch cancels the timeout, so playMainVideo runs once here and not again from
	 * imaVastHandler.
	 */
	@Override
	public void onVideoAdFetchFailure(TVBMobileVideoAdAgent.TVBAdError e) {
		Log.e(TAG, "onVideoAdFetchFailure()");
        if (imaVastHandler != null)
        	imaVastHandler.removeMessages(0);
		isPlayingInstreamAd = false;
		playMainVideo();
		
	}

	@Override
	public void onVideoAdsSkip() {
		if (lifeCycleListener != null) {
           lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.ADS_SHKIP);
  		}		
	}

	@Override
	public void onVideoResume() {
	}

	@Override
	public void onVideoAdsError(int errorCode) {		
	}

	/**
	 * Ad request, response and event callbacks are passed to the tracking controller only.
	 */
	@Override
	public void onVideoAdsDataSendingRequest() {
		if (trackingController != null){
			    trackingController.doTvbInStreamAdTracking(VideoPlayerTrackingType.IN_STREAM_ADS_DATA_REQUEST);
			  	}		
	}

	@Override
	public void onVideoAdsDataResponese(boolean isOk) {
		if (trackingController != null)
			  trackingController.doTvbInStreamAdTracking(VideoPlayerTrackingType.IN_STREAM_ADS_DATA_RESPONSE, isOk);
		
	}

	@Override
	public void onVideoAdsEventResponse(boolean isOk, int protocol,
			int repeatIndex, int errorNo, double lostPercent) {
		if (trackingController != null)
			  trackingController.doTvbInStreamAdTracking(VideoPlayerTrackingType.IN_STREAM_ADS_EVENT_RESPONSE, isOk,protocol,repeatIndex,errorNo,lostPercent);
		
	}

	/**
	 * Track lists and current track names come from the player, or null when there is no player.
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
	 * Does nothing while a watermark is showing, which keeps repeated position updates in the same
	 * second from restarting the hide timer; otherwise it shows the watermark and hides it 15
	 * seconds later.
	 */
	private void showWatermark() {   
		if (watemarkUIController == null)
			return;
		if (watemarkUIController != null && watemarkUIController.isShow())
			return;

		if (watemarkUIController != null) {
			watemarkUIController.show();
		}

		if (watermarkDisplayHandler != null) {
			watermarkDisplayHandler.removeMessages(0);
			watermarkDisplayHandler.sendEmptyMessageDelayed(0, 15 * 1000);
		}
	}
	
	/**
	 * Follows the device sensor and sets the activity orientation to the nearest of four
	 * positions, marking isLand for the two landscape ones.
	 */
	private final void starOrientationtListener() {
		mOrientationListener = new OrientationEventListener(
				currentlyAssociatedActivity, SensorManager.SENSOR_DELAY_NORMAL) {
			int lastPos = 0;
			@Override
			public void onOrientationChanged(int orientation) {
				if (orientation == ORIENTATION_UNKNOWN)
					return;
				// Changes smaller than 45 degrees are ignored, and so are differences above 270:
				// from lastPos 0, a reading of 30 is skipped, 100 is applied, and 350 is skipped.
				if (Math.abs(lastPos - orientation) >= 45
						&& Math.abs(lastPos - orientation) <= 270) {
					int tempOrientation = 1;
					isLand = false;
					// The checks run in order, so a reading of 135 matches the 90 range before the
					// 180 one; for example 100 is within 45 of 90 and gives reverse landscape.
					if (isInRange(orientation, 90)) {
						tempOrientation = Build.VERSION.SDK_INT < 9 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
								: ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
						isLand = true;
					} else if (isInRange(orientation, 180)) {
						tempOrientation = Build.VERSION.SDK_INT < 9 ? 1
								: ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
						isLand = false;
					} else if (isInRange(orientation, 270)) {
						tempOrientation = Build.VERSION.SDK_INT < 9 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
								: ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
						isLand = true;
					} else {
						tempOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
						isLand = false;
					}
					lastPos = orientation;
					currentlyAssociatedActivity.setRequestedOrientation(tempOrientation);
				}
			}
		};
		mOrientationListener.enable();
	}

	/**
	 * Within 45 degrees either side, inclusive: range 90 accepts 45 through 135.
	 */
	private boolean isInRange(int orientation, int range) {
		return Math.abs(range - orientation) <= 45;
	}
	
	
	
	/**
	 * Each run asks MediaAPI for a heartbeat with the member token, uuid and interval. On KICK_OUT
	 * or USAGE_EXCEED_LIMIT the host is told and playback is torn down: player, ad manager,
	 * watermark, overlay views and the heartbeat timer itself.
	 */
	private TimerTask getHeartBeatTask() {         
		return new TimerTask() {
	        public void run() { 	        	
	            Log.e(TAG, "VideoHeartBeatHelper.run(): Send heart beat");
	            MediaAPI.requestVideoHeartBeat(new MediaAPI.VideoHeartBeatListener() {								
					
					@Override
					public void onReceiveHeartBeat(MediaAPI.HeartBeatStatus status) {
						Log.e(TAG, "VideoHeartBeatHelper.onReceiveHeartBeat(): status = " + status.name());
						boolean isKickOut = false;
	        			if(status == MediaAPI.HeartBeatStatus.KICK_OUT) {
							isKickOut = true;
							if (lifeCycleListener != null) {
								lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.HEART_BEAT_KICK_OUT);
							}				        		
	        			} else
	        			if(status == MediaAPI.HeartBeatStatus.USAGE_EXCEED_LIMIT) {
		  					isKickOut = true;
	        				if (lifeCycleListener != null)
							lifeCycleListener.onTvbPlayerAction(VideoPlayerAction.HEART_BEAT_USAGE_EXCEED_LIMIT);			        		
	        			} 
	        			
	        			// Other statuses only log, so playback continues and the next heartbeat
	        			// follows one interval later.
	        			if (isKickOut) {
	        				if (player != null) {        				
			                    player.release();
			                    player = null;
			                }
			                
			                if (imaManager != null) {
			        			imaManager.destory();
			        			imaManager = null;
			                } 
        				
            				 // stop water mark
			                if (watemarkUIController != null){
			                	watemarkUIController.destoryWaterMark();
			                }
			                
			                // remove UIComponents
			                if (subtitleUIController != null)
		            			((ViewGroup) getView()).removeView(subtitleUIController.getContainerView());
		            		if (playerController != null)
		            			((ViewGroup) getView()).removeView(playerController.getContainerView());
		            		if (settingUIController != null)
		            			((ViewGroup) getView()).removeView(settingUIController.getContainerView());
		            		if (chapterUIController != null)
		            			 ((ViewGroup) getView()).removeView(chapterUIController.getContainerView());
		            		if (nextEpisodeUIController != null)
		            			((ViewGroup) getView()).removeView(nextEpisodeUIController.getContainerView());
		            		if (timeShiftPlayerUIController != null)
		            			((ViewGroup) getView()).removeView(timeShiftPlayerUIController.getContainerView());
		            		if (watemarkUIController != null)
		            			((ViewGroup) getView()).removeView(watemarkUIController.getContainerView());
		            		if (vrGesture != null)
		            			((ViewGroup) getView()).removeView(vrGesture);
		            		if (adUiContainer != null){
		            			adUiContainer.removeAllViews();
		            			adUiContainer = null;
		            		}   
		            		watemarkUIController = null;
		            		nextEpisodeUIController = null;
		            		timeShiftPlayerUIController = null;
		            		playerController = null;
		            		vrGesture = null;
		            		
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
	 * Asks for permanent focus on the music stream; only AUDIOFOCUS_REQUEST_GRANTED counts as
	 * success.
	 */
	private boolean requestFocus(){  
		boolean isFocus = false;        
		int result = mAm.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        Log.e(TAG, "requestFocus" + result);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
            isFocus = true;
        }   
        return isFocus;
	}

	/**
	 * Transient loss pauses, full loss gives up focus and pauses, and a gain resumes; play and
	 * pause status is reported only for the main video.
	 */
	AudioManager.OnAudioFocusChangeListener afChangeListener = 
			new AudioManager.OnAudioFocusChangeListener() {
		public void onAudioFocusChange(int focusChange) {            
              Log.e(TAG,"onAudioFocusChange"+focusChange);
              if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                  // Pause playback
            	  Log.e(TAG,"AUDIOFOCUS_LOSS_TRANSIENT");
            	  if (lifeCycleListener != null && !isPlayingInstreamAd) {
            			lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_PAUSE);
            		}
                  if (player != null && player.isInPlaybackState())
                    player.pause();

              } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                  // Resume playback
            	  Log.e(TAG,"AUDIOFOCUS_GAIN");
            	  if (lifeCycleListener != null && !isPlayingInstreamAd) {
              			lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_PLAY);
              		}
                  // A gain that comes while isCallinBackground is set only clears the flag,
                  // leaving the resume to onResume.
                  if (player != null  && player.isInPlaybackState() && !isCallinBackground)
                      player.resume();
                  if (isCallinBackground)
                  isCallinBackground = false;

              } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                  // Stop playback
                  Log.e(TAG,"AUDIOFOCUS_LOSS");
                  if (mAm != null) {
          			mAm.abandonAudioFocus(afChangeListener);
          		}    		
                  if (lifeCycleListener != null && !isPlayingInstreamAd) {         			
          			lifeCycleListener.onTvbPlayerChangeStatus(PlayerStatus.MAIN_VIDEO_PAUSE);
          		}
                  if (player != null  && player.isInPlaybackState())
                    player.pause();
               }
             
          }
      };

	/**
	 * A VR gesture icon swallows the touch. While the main video plays with the main controller
	 * hidden, the VR gesture view may handle the drag and return false. A tap release toggles the
	 * time-shift controller when it exists and duration is above 0, and otherwise the main
	 * controller.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {		
		if (event != null){
			if (vrGesture != null && vrGesture.isGestureIcon())
				return true;
	        if (getPlayer() != null && getPlayer().isInPlaybackState() && !isPlayingInstreamAd && !(playerController != null && playerController.isShowing())) {       	
				// A drag handled by the gesture view returns false at once, so it does not also
				// toggle a controller.
				if (vrGesture != null && vrGesture.touch(v, event))
				return false;			
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (getPlayer() != null && getPlayer().isInPlaybackState() && timeShiftPlayerUIController != null && duration > 0) {
						if (timeShiftPlayerUIController.isShowing()) {
							timeShiftPlayerUIController.hide();
						} else {
							timeShiftPlayerUIController.show();
						}
					
				} else
					if (getPlayer() != null && getPlayer().isInPlaybackState() && playerController != null) {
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

	/**
	 * Maps colour keys to time-shift actions while that controller is showing: yellow steps back,
	 * blue forward, red toggles play and pause, green returns to live. Keys are ignored during
	 * ads.
	 */
	@Override
	public boolean onkeyevent(View v, int keyCode, KeyEvent event) {		
		if (isPlayingInstreamAd)
			return false;
		if (event.getAction() == KeyEvent.ACTION_DOWN) {			
            switch (keyCode) {
			case KeyEvent.KEYCODE_PROG_YELLOW:
				if (getPlayer() != null && getPlayer().isInPlaybackState() && timeShiftPlayerUIController != null && timeShiftPlayerUIController.isShowing() && duration > 0) {
					timeShiftPlayerUIController.backWard();				}
				break;
			case KeyEvent.KEYCODE_PROG_BLUE:
				if (getPlayer() != null && getPlayer().isInPlaybackState() && timeShiftPlayerUIController != null && timeShiftPlayerUIController.isShowing() && duration > 0) {
					timeShiftPlayerUIController.forWard();
				}
				break;
			case KeyEvent.KEYCODE_PROG_RED:
				if (getPlayer() != null && getPlayer().isInPlaybackState() && timeShiftPlayerUIController != null && timeShiftPlayerUIController.isShowing() && duration > 0) {					
					timeShiftPlayerUIController.playorpause();
				}
                break;
			case KeyEvent.KEYCODE_PROG_GREEN:
				if (getPlayer() != null && getPlayer().isInPlaybackState() && timeShiftPlayerUIController != null && timeShiftPlayerUIController.isShowing() && duration > 0) {
					timeShiftPlayerUIController.seekToRealTime();					
				}
                break;
			default:
				break;
			}

		}
		// Returns false even for handled keys, so key presses are never marked consumed.
		return false;

	}
}
