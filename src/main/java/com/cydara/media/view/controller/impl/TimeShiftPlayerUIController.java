/*
 * Drives the on-screen controls for time-shifted live playback. A seek bar with range 0 to 10000
 * maps the player's duration, and the distance back from its right end is the time-shift offset in
 * milliseconds. One of two layouts is inflated depending on device type, set-top box or mobile.
 * Drags, button calls (backWard, forWard, seekToRealTime) and handler messages all flow into
 * mOffset, mSeekToPosition and a SEEK_TO message, which seeks the player, returns to live, or
 * reports a live-ad event to the ViewEventListener. While playback is paused, the offset is
 * advanced by elapsed wall-clock time, tracked through mPause and mCurrentSystemTime.
 */
package com.cydara.media.view.controller.impl;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlaza.nexplayerengine.NexPlayer;
import com.cydara.media.enums.DisplayStatus;
import com.cydara.media.enums.VideoPlayerUIComponent;
import com.cydara.media.fragment.VideoPlayerFactory;
import com.cydara.media.fragment.VideoPlayerFactory.DeviceType;
import com.cydara.media.player.MediaPlayerControl;
import com.cydara.media.util.Util;
import com.cydara.media.view.TimeShiftSeekBar;
import com.cydara.media.view.controller.ViewController;
import com.cydara.mediaplayer.R;

/**
 * Timeshift player controller
 *
 */
public class TimeShiftPlayerUIController implements ViewController, SeekBar.OnSeekBarChangeListener, View.OnClickListener{
    /**
     * Player wrapper driven by this controller. Most methods return early or do nothing while it
     * is null, so setMediaPlayerControl must be called before seeking or play/pause have any
     * effect.
     */
    private MediaPlayerControl		mPlayer;
    private Activity				mActivity;
    private View					controller;
    private SeekBar					seekBar;
    private TextView				mCurrentDateTime;
    /**
     * Read once in the constructor. It decides which layout is inflated and which labels each
     * method updates. Many view fields exist in only one layout and stay null in the other.
     */
    private DeviceType 				deviceType;
    /**
     * Starts false, so show() does nothing until enableUI() is called; disableUI() clears it
     * again.
     */
    private boolean 				allowUI;
    /**
     * Set by onStartTrackingTouch and setSeekProgress, and cleared only by seekComplete(). While
     * it is true, setProgress returns early and the handler skips its paused-offset update, so a
     * pending seek position is not overwritten.
     */
    private boolean 				mDragging;
    private boolean 				mShare;
    private boolean 				mShowing;
    private boolean 				mShowSeekbar = true;
    private boolean 				mShowClose = true;
    /**
     * Set by pause(). Reset together with mCurrentSystemTime by play(), by SEEK_TO handling and by
     * onStopTrackingTouch.
     */
    private boolean 				mPause = false;
    private boolean                 mShowTitle = false;
    private boolean 				mEnableLiveAd = false;
    private TextView 				mPosition_over_duration;
    private TextView				mTitle;
    /**
     * Wall-clock milliseconds captured by pause(); 0 means no pause is being tracked. Time elapsed
     * since this moment is added to mOffset, because the live edge keeps moving while playback is
     * stopped.
     */
    private long					mCurrentSystemTime = 0;
    /**
     * Target position in the base player's seekable-range coordinates (range end minus offset).
     * Computed by onStopTrackingTouch or setSeekProgress and consumed later when the SEEK_TO
     * message is handled.
     */
    private long 					mSeekToPosition = 0;
    
    /**
     * Values of DEFAULT_TIMESHIFT_MODE_TIME (60 s) or more show the time-shift icon and can turn
     * seeks into live-ad events.
     */
    private long 					mOffset = 0; // 0 = no offset in time shift mode, live mode.
    /**
     * Earliest program time the user may seek to. Any value of 0 or below disables the clamp in
     * setProgress, onProgressChanged and setSeekProgress.
     */
    private long 					mVodLiveStartTime = 0;
    
    private ViewEventListener		viewEventListener = null;
    private LinearLayout background_top;
    private LinearLayout background_bottom;
    /**
     * STB layout only. While it holds child views, the top and bottom backgrounds are made
     * transparent by the hierarchy listener set in initView.
     */
    private FrameLayout adUiContainer;

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs this controller, and all four message types run there. SHOW_PROGRESS reschedules
     * itself on every pass, so the refresh loop keeps running until its messages are removed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FADE_OUT:
                    hide();
                    break;
                case SHOW_PROGRESS:
                    if (!mDragging && mShowing && mPlayer != null && mPlayer.isPlaying()) {
                        // setProgress only returns 0 or 1000, so 1000 - (pos % 1000) is always
                        // 1000 and the refresh runs once per second.
                        long pos = setProgress();
                        msg = obtainMessage(SHOW_PROGRESS);
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                    } else {
                        // Not shown, dragging or not playing: the tick is still rescheduled, so a
                        // paused bar keeps drifting even while the controls are hidden.
                        msg = obtainMessage(SHOW_PROGRESS);
                        sendMessageDelayed(msg, 1000);
                        if (!mDragging && mPlayer != null && !mPlayer.isPlaying() && mPause && seekBar != null && mCurrentSystemTime > 0) {
                            // The live edge moved on during the pause. Example: mOffset 0, paused
                            // 90 s ago, gives offset 90000. With duration 3,600,000 the position
                            // is 3,510,000 and the progress is 9750. The icon turns visible
                            // because 90000 is at least 60000.
                            long offset = mOffset + (System.currentTimeMillis() - mCurrentSystemTime);
                            if (offset > mPlayer.getDuration()) {
                                offset = mPlayer.getDuration();
                            }
                            if (viewEventListener != null) {
                                viewEventListener.onViewEvent(PlayerUIControllerViewEvent.SEEKBAR_OFFSET, offset);
                            }
                            long duration = mPlayer.getDuration();
                            // Guards the division below; the paused bar is not moved when the
                            // duration is unknown.
                            if (duration <= 0)
                                return;

                            long pos = duration - offset;
                            if (pos < 0) {
                                pos = 0;
                            } else if (pos > duration) {
                                pos = duration;
                            }

                            // Scales into the 0..10000 bar range, where 10000 is the live edge.
                            int progress = (int) (pos * 10000L / duration);
                            seekBar.setProgress(progress);

                            // Only the STB layout shows the "-" offset label; both layouts then
                            // refresh the date/time text through setProgress.
                            if (mPosition_over_duration != null && deviceType == DeviceType.STB) {
                                String liveText = mActivity != null ? mActivity.getString(R.string.time_shift_live) : "Live";
                                mPosition_over_duration.setText(offset > 0 ? "-" + Util.stringForTime((int) offset) : liveText);
                                setProgress();
                            } else if (mPosition_over_duration != null && deviceType != DeviceType.STB) {
                                setProgress();
                            }

                            if (offset >= DEFAULT_TIMESHIFT_MODE_TIME) {
                                time_shift_icon.setVisibility(View.VISIBLE);
                            } else {
                                time_shift_icon.setVisibility(View.GONE);
                            }
                        }
                    }
                    break;
                case SEEK_TO:
                    // msg.obj carries the Long offset posted by setSeekProgress. It is -1 when the
                    // seekable range was unavailable.
                    long offset = -1;
                    if (msg != null && msg.obj != null) {
                        offset = (Long) msg.obj;
                    }
                    if (mPlayer != null) {
                        // Offset 0 means a return to the live edge rather than a seek to a stored
                        // position.
                        if (offset == 0) {
                            NexPlayer player = (NexPlayer) mPlayer.getPlayer().getBasePlayer();
                            if (player != null) {
                                // When the base player reports 6 and 53 for version indices 0 and
                                // 1, live is reached by seeking 8000 ms before mSeekToPosition
                                // instead of calling gotoCurrentLivePosition. onStopTrackingTouch
                                // applies the same shift.
                                if (player.getVersion(0) == 6 && player.getVersion(1) == 53) {
                                    mPlayer.seekTo((int) mSeekToPosition - 8000);
                                } else {
                                    // The new offset is 0 here, so the live-ad check uses the
                                    // previous mOffset. Returning to live from 60 s or more
                                    // behind, with live ads enabled, is reported as
                                    // LIVEAD_TIMESHIFT and no player call is made.
                                    boolean enabledLiveAd = mOffset >= DEFAULT_TIMESHIFT_MODE_TIME;
                                    if (enabledLiveAd && mEnableLiveAd) {
                                        if (viewEventListener != null) {
                                            viewEventListener.onViewEvent(PlayerUIControllerViewEvent.LIVEAD_TIMESHIFT, offset);
                                        }
                                    } else {
                                        player.gotoCurrentLivePosition();
                                    }
                                }
                            }
                        } else {
                            // Offsets of -1 or under 60000, or live ads disabled, lead to a plain
                            // seek to mSeekToPosition.
                            boolean enabledLiveAd = offset >= DEFAULT_TIMESHIFT_MODE_TIME;
                            if (enabledLiveAd && mEnableLiveAd) {
                                if (viewEventListener != null) {
                                    viewEventListener.onViewEvent(PlayerUIControllerViewEvent.LIVEAD_TIMESHIFT, offset);
                                }
                            } else {
                                mPlayer.seekTo((int) mSeekToPosition);
                            }
                        }
                        // Any handled seek ends the paused-offset tracking, so play() will not add
                        // pause time on top of the new position.
                        mPause = false;
                        mCurrentSystemTime = 0;
                    }

                    if (viewEventListener != null) {
                        viewEventListener.onViewEvent(PlayerUIControllerViewEvent.CLEAR_CAPTIONSTRING);
                    }

                    // An offset of -1 skips the direction events and keeps the previous mOffset.
                    if (offset >= 0) {
                        boolean enabledLiveAd = offset >= DEFAULT_TIMESHIFT_MODE_TIME;

                        if (viewEventListener != null) {
                            // A smaller offset is closer to live, so mOffset > offset counts as
                            // forward. Example: going from 120000 to 30000 sends SEEK_FORWARD with
                            // enabledLiveAd false.
                            if (mOffset > offset) {
                                viewEventListener.onViewEvent(PlayerUIControllerViewEvent.SEEK_FORWARD, offset, enabledLiveAd);
                            } else if (mOffset < offset) {
                                viewEventListener.onViewEvent(PlayerUIControllerViewEvent.SEEK_BACKWARD, offset, enabledLiveAd);
                            } else {
                                viewEventListener.onViewEvent(PlayerUIControllerViewEvent.SEEK_STAY, offset, enabledLiveAd);
                            }
                        }
                        mOffset = offset;
                    }

                    if (mPosition_over_duration != null && deviceType == DeviceType.STB) {
                        String liveText = mActivity != null ? mActivity.getString(R.string.time_shift_live) : "Live";
                        mPosition_over_duration.setText(mOffset > 0 ? "-" + Util.stringForTime((int) mOffset) : liveText);
                    }

                    if (mOffset >= DEFAULT_TIMESHIFT_MODE_TIME) {
                        time_shift_icon.setVisibility(View.VISIBLE);
                    } else {
                        time_shift_icon.setVisibility(View.GONE);
                    }

                    // Sent after mOffset is updated, so listeners receive the offset now in
                    // effect.
                    if (viewEventListener != null) {
                        viewEventListener.onViewEvent(PlayerUIControllerViewEvent.SEEK_TO, mOffset);
                    }
                    break;
                case PLAYORPAUSE:
                    // Reached only through playorpause, which posts this message after 200 ms.
                    playorpauseToggle();
                    break;
            }
        }
    };
    private static final int FADE_OUT = 1;
    private static final int SHOW_PROGRESS = 2;
    private static final int SEEK_TO = 3;
    private static final int PLAYORPAUSE = 4;
    /**
     * Auto-hide delay in milliseconds used by show().
     */
    private static final int sDefaultTimeout = 3000;
    /**
     * Offset in milliseconds (60 s) from which playback counts as time-shifted. The icon shows
     * and, with live ads enabled, seeks become LIVEAD_TIMESHIFT events.
     */
    public static final int DEFAULT_TIMESHIFT_MODE_TIME = (60*1000);
    /**
     * Delay before a button-driven seek is applied; each new press cancels and restarts it.
     */
    private static final int sDefaultSeekToTimeout = 1500;
    /**
     * Step in milliseconds used by backWard and forWard.
     */
    private static final long sDefaultSeekTime = 30000;
    private LayoutInflater inflater;
    
    private ImageView close;
    private LinearLayout media_controller_container;
    private LinearLayout time_shift_controller;
    private LinearLayout time_shift_icon;
    
    private LinearLayout seekbar_container;
    private LinearLayout prosition_over_duration_layout;
    
    private DisplayStatus currentDisplayStatus;
    
    private TextView playing_time_title;
    private TextView play_title;
    private TextView back_ward_time;
    
    /**
     * STB only: box that floats above the seek bar thumb and is repositioned by
     * moveDutationContainer.
     */
    private LinearLayout current_date_time_for_seekbar_container;
    private TextView current_date_time_for_seekbar;
    
    /**
     * Last position passed on to scrollBy, starting at 0, so each move scrolls only by the
     * difference.
     */
    private int currentX;
    private int currentY;
    
    
    
    private TextView real_time_title;
    
    private TextView for_ward_time;
    
    
    // Mobile
    private ImageView play_button;
    private ImageView fullscreen;
    
    private LinearLayout play_button_layout;
    private LinearLayout setting_button_layout;
    private LinearLayout gesture_layout;
    
    private TextView setting_title;

    /**
     * Create a new timeshift player controller
     * @param activity host activity
     */
    public TimeShiftPlayerUIController(Activity activity) {
    	// allowUI keeps its default false, so nothing shows until enableUI().
    	mActivity = activity;
		deviceType = VideoPlayerFactory.getDeviceType();
    	initView();
    }
    
    /**
     * Called from the constructor and again from initialize(). Each call inflates a new view tree
     * and replaces controller and every cached view reference.
     */
    private void initView() {
    	inflater = LayoutInflater.from(mActivity);
    	
    	if (deviceType == DeviceType.STB) {
            controller = inflater.inflate(R.layout.time_shift_player_controller, null, false);
            // The STB layout's seek bar is a TimeShiftSeekBar; sectionTime relies on this cast.
            seekBar = ((TimeShiftSeekBar) controller.findViewById(R.id.seekbar1));
            media_controller_container = (LinearLayout) controller.findViewById(R.id.media_controller_container);

            background_top = ((LinearLayout) controller.findViewById(R.id.background_top));
            background_bottom = ((LinearLayout) controller.findViewById(R.id.background_bottom));
            adUiContainer = ((FrameLayout) controller.findViewById(R.id.adUiContainer));
            adUiContainer.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener()
            {
              @Override
              public void onChildViewAdded(View parent, View child)
              {
          		if(background_top != null && background_bottom != null) {
          			background_top.setBackgroundResource(android.R.color.transparent);
          			background_bottom.setBackgroundResource(android.R.color.transparent);
          		}
              }

              @Override
              public void onChildViewRemoved(View parent, View child)
              {
          		if(background_top != null && background_bottom != null && adUiContainer != null) {
          			// Backgrounds are restored only when the last child is removed, so overlapping
          			// ad views keep them transparent.
          			if(adUiContainer.getChildCount() == 0) {
          				background_top.setBackgroundResource(R.color.player_background_top);
          				background_bottom.setBackgroundResource(R.color.player_background_bottom);
          			}
          		}
              }
            });

            seekbar_container = (LinearLayout) controller.findViewById(R.id.seekbar_container);

            prosition_over_duration_layout = (LinearLayout) controller.findViewById(R.id.prosition_over_duration_layout);
            playing_time_title = (TextView) controller.findViewById(R.id.playing_time_title);
            
            mCurrentDateTime = (TextView) controller.findViewById(R.id.current_date_time);
            
            play_title = (TextView) controller.findViewById(R.id.play_title);
            
            real_time_title = (TextView) controller.findViewById(R.id.real_time_title);
            back_ward_time = (TextView) controller.findViewById(R.id.back_ward_title);
            for_ward_time = (TextView) controller.findViewById(R.id.for_ward_title);
            
            
            current_date_time_for_seekbar_container = (LinearLayout) controller.findViewById(R.id.current_date_time_for_seekbar_container);
            current_date_time_for_seekbar = (TextView) controller.findViewById(R.id.current_date_time_for_seekbar);
            
            mCurrentDateTime.getPaint().setFakeBoldText(true);


        } else {
            // Mobile layout: its buttons route to onClick. The STB branch registers no click
            // listeners.
            controller = inflater.inflate(R.layout.mobile_time_shift_player_controller, null, false);
            
            seekBar = ((SeekBar) controller.findViewById(R.id.seekbar1));
            
            play_button_layout = (LinearLayout) controller.findViewById(R.id.play_button_layout);
            setting_button_layout = (LinearLayout) controller.findViewById(R.id.setting_button_layout);
            gesture_layout = (LinearLayout) controller.findViewById(R.id.gesture_layout);
            
            play_button = (ImageView) controller.findViewById(R.id.play_button);
            
            fullscreen = (ImageView) controller.findViewById(R.id.fullscreen);
            close = (ImageView) controller.findViewById(R.id.close);
            
            play_title = (TextView) controller.findViewById(R.id.play_title);
            setting_title = (TextView) controller.findViewById(R.id.setting_title);
            
            mTitle = (TextView) controller.findViewById(R.id.title);
            
            play_button_layout.setOnClickListener(this);
            setting_button_layout.setOnClickListener(this);
            fullscreen.setOnClickListener(this);
            close.setOnClickListener(this);
        }
        
        // Present in both layouts and hidden until show().
        time_shift_controller = (LinearLayout) controller.findViewById(R.id.time_shift_controller);
        time_shift_icon = (LinearLayout) controller.findViewById(R.id.time_shift_icon);
        
        time_shift_controller.setVisibility(View.GONE);
        time_shift_icon.setVisibility(View.GONE);
        
        mPosition_over_duration = ((TextView) controller.findViewById(R.id.position_over_duration));
        
        
        // Range 0..10000 gives steps of 0.01 % of the duration. Starting at 10000 puts the thumb
        // on the live edge, offset 0.
        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(this);
            seekBar.setMax(10000);
            seekBar.setProgress(10000);
        }
    }

    public void setMediaPlayerControl(MediaPlayerControl player) {
    	mPlayer = player;
        // Refreshes the play/pause label at once to match the new player's state.
        updatePausePlay();
    }

    public void setVodLiveStartTime(long startTime) {
        mVodLiveStartTime = startTime;
    }

    public long getVodLiveStartTime() {
        return mVodLiveStartTime;
    }

    public long getOffset() {
        return this.mOffset;
    }

    public boolean isShowing() {
        return mShowing;
    }

    /**
     * Resizes the controller to the current video surface size, but only when it sits in a
     * FrameLayout, judged by its layout params type.
     */
    public void onConfigurationChanged() {
        if (mPlayer != null && mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (controller.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                        View videoView = mPlayer.getPlayer().getSurface();
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(videoView.getWidth(), videoView.getHeight(), Gravity.CENTER);
                        controller.setLayoutParams(params);
                    }
                }
            });
        }
    }

    /**
     * Show the controller on screen. Will then go away after 3 seconds.
     */
    public void show() {
        show(sDefaultTimeout);
    }

    /**
     * Show the controller on screen.
     * 
     * @param timeout
     *            The timeout for scheduled this view for invisible. Use 0 to disable scheduled.
     */
    public void show(final int timeout) {
        // Disabled by default: a show request before enableUI() is ignored entirely.
        if (!allowUI) {
            return;
        }

        if (mActivity == null) {
            return;
        }

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Calls made while the controls are already showing change nothing, including the
                // fade timer.
                if (!mShowing) {
                    // Section labels and texts are refreshed before the controls become visible.
                    sectionTime();
                    setProgress();
                    
                    if (mPlayer != null)
                    {
                        if (controller.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                            View videoView = mPlayer.getPlayer().getSurface();
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(videoView.getWidth(), videoView.getHeight(), Gravity.CENTER);
                            controller.setLayoutParams(params);
                        }
                    }

                    time_shift_controller.setVisibility(View.VISIBLE);
                    // The compact icon is hidden while the full controls show; hide() restores it
                    // for offsets of 60 s or more.
                    time_shift_icon.setVisibility(View.GONE);
                    
                    if(current_date_time_for_seekbar_container != null) {
	                    moveDutationContainer();
	                    current_date_time_for_seekbar_container.setVisibility(View.VISIBLE);
                    }
                    mShowing = true;
                    updatePausePlay();
                    updateFullScreen();

                    // Removing first keeps a single SHOW_PROGRESS chain running.
                    mHandler.removeMessages(SHOW_PROGRESS);
                    mHandler.sendEmptyMessage(SHOW_PROGRESS);

                    Message msg = mHandler.obtainMessage(FADE_OUT);
                    // A timeout of 0 cancels any pending FADE_OUT, so the controls stay until
                    // hide() is called.
                    if (timeout != 0) {
                        mHandler.removeMessages(FADE_OUT);
                        mHandler.sendMessageDelayed(msg, timeout);
                    } else {
                        mHandler.removeMessages(FADE_OUT);
                    }
                }
            }
        });

    }

    public void hide() {
        if (mActivity == null) {
            return;
        }
        
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mShowing) {
                    try {
                        // While paused, the SHOW_PROGRESS loop keeps running, so the bar keeps
                        // following elapsed pause time even after hiding.
                        if (mPlayer != null && mPlayer.isPlaying() && !mPause) {
                            mHandler.removeMessages(SHOW_PROGRESS);
                        }

                        if (mPlayer != null) {
                            if (controller.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                                View videoView = mPlayer.getPlayer().getSurface();
                                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(videoView.getWidth(), videoView.getHeight(), Gravity.CENTER);
                                controller.setLayoutParams(params);
                            }
                        }

                        time_shift_controller.setVisibility(View.GONE);
                        time_shift_icon.setVisibility(View.GONE);
                        
                        if(current_date_time_for_seekbar_container != null) {
                        	current_date_time_for_seekbar_container.setVisibility(View.GONE);
                        }
                        
                        // After hiding, the icon remains visible for offsets of 60 s or more.
                        if (mOffset >= DEFAULT_TIMESHIFT_MODE_TIME) {
                            time_shift_icon.setVisibility(View.VISIBLE);
                        }
                    } catch (IllegalArgumentException ex) {
                        // An IllegalArgumentException is only logged. mShowing is still cleared
                        // below.
                        Log.w("MediaController", "already removed");
                    }

                    mShowing = false;
                }
            }
        });
    }

    /**
     * Package-private. It cancels a pending auto-hide only; a visible controller stays visible.
     */
    void lockUI() {
        // cancel the auto hide function
        mHandler.removeMessages(FADE_OUT);
    }

    public void disableUI() {
        // The flag is cleared first so no new show() can start; hide() itself runs later on the UI
        // thread.
        allowUI = false;
        hide();
        lockUI();
    }

    public void release() {
        if (mHandler != null) {
            // After this mHandler is null; playorpause and removeSeekTo check for that.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    public void enableUI() {
        allowUI = true;
    }

    public void setEnableLiveAd(boolean enable) {
        mEnableLiveAd = enable;
    }

    /**
     * Cancels a delayed seek queued by setSeekProgress before it is applied.
     */
    public void removeSeekTo() {
        if (mHandler != null) {
            mHandler.removeMessages(SEEK_TO);
        }
    }

    /**
     * Refreshes the time labels from the player. Returns 0 when it does nothing (no player, or
     * dragging) and 1000 otherwise; SHOW_PROGRESS uses that value to schedule the next tick.
     */
    private int setProgress() {
        Log.i("TimeLogManager", "setProgress " + mDragging);
        if (mPlayer == null || mDragging) {
            return 0;
        }

        // Each tick also realigns the floating time box and the play/pause label.
        moveDutationContainer();
        updatePausePlay();

        if (mPlayer != null) {
            NexPlayer player = (NexPlayer) mPlayer.getPlayer().getBasePlayer();
            
            if (mCurrentDateTime != null && deviceType == DeviceType.STB) {
                if (player != null) {
                    try {
                        long time = 0;
                        if (mPlayer.getPlayer() != null) {
                            time = mPlayer.getPlayer().getCurrentDateTime();
                        }

                        // A program time earlier than the start time is shown as the start time.
                        if (mVodLiveStartTime > 0 && time < mVodLiveStartTime) {
                            time = mVodLiveStartTime;
                        }

                        String sModifiedTime = Util.stringForProgramTime(time);
                        String liveText = mActivity != null ? mActivity.getString(R.string.time_shift_live) : "Live";
                        // A null formatted time is shown as the live text.
                        mCurrentDateTime.setText(sModifiedTime == null ? liveText : sModifiedTime);
                        
                        if(current_date_time_for_seekbar != null) {
                        	current_date_time_for_seekbar.setText(sModifiedTime == null ? liveText : sModifiedTime);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (mPosition_over_duration != null && deviceType != DeviceType.STB) {
                if (player != null) {
                    try {
                        // Mobile: the position comes from the bar, not the player. Example:
                        // progress 7500 with duration 3,600,000 gives pos 2,700,000 and remain
                        // 900,000, so the program time is shown. At progress 10000 remain is 0 and
                        // the live text shows.
                        int progress = seekBar.getProgress();
                        long duration = mPlayer.getDuration();
                        long pos = progress * duration / 10000L;
                        if (pos < 0) {
                            pos = 0;
                        } else if (pos > duration) {
                            pos = duration;
                        }
                        long remain = duration - pos;

                        long currentTime = 0;
                        if (mPlayer.getPlayer() != null) {
                            currentTime = mPlayer.getPlayer().getCurrentDateTime();
                        }

                        if (mVodLiveStartTime > 0 && currentTime < mVodLiveStartTime) {
                            currentTime = mVodLiveStartTime;
                        }
                        
                        String sModifiedTime = Util.stringForProgramTime(currentTime);
                        String liveText = mActivity != null ? mActivity.getString(R.string.time_shift_live) : "Live";
                        mPosition_over_duration.setText(remain <= 0 ? liveText : sModifiedTime);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }

        return 1000;
    }
    
    /**
     * STB only, since both containers are null in the mobile layout. X is the media controller's
     * screen x, minus half the box width, plus both paddings, plus the thumb's share of the track.
     * Example: progress 5000 on an 800 px track after paddings adds 400 px. Y sits above the
     * container by the box height plus timebox_padding_bottom.
     */
    private void moveDutationContainer() {
        if (current_date_time_for_seekbar_container == null) {
            return;
        }
        
        if (media_controller_container == null) {
            return;
        }
        
        int[] location = new int[2];
        media_controller_container.getLocationOnScreen(location);
        int X = location[0] - current_date_time_for_seekbar.getWidth() / 2 // Padding of start point
                + seekbar_container.getPaddingLeft() // Padding of seek bar
                + seekBar.getPaddingLeft() // Padding of seek bar button
                + (int) ((float) seekBar.getProgress() / (float) seekBar.getMax() * (float) // percentage of seek bar progress
                (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight()));
        int Y = location[1] - current_date_time_for_seekbar.getHeight() - mActivity.getResources().getDimensionPixelSize(R.dimen.timebox_padding_bottom);

        // scrollBy shifts the content by the change since the last call; currentX and currentY
        // record what has already been applied.
        current_date_time_for_seekbar_container.scrollBy(currentX - X, currentY - Y);
        
        currentY = Y;
        currentX = X;
    }

    /**
     * Only the mobile layout registers these clicks. Play goes through the delayed toggle; the
     * other buttons are forwarded as events.
     */
    @Override
    public void onClick(View v) {
    	if(v == play_button_layout) {
    		playorpause();
    	} else if(v == setting_button_layout) {
            if (viewEventListener != null) {
                viewEventListener.onViewEvent(PlayerUIControllerViewEvent.SETTING);
            }
    	} else if(v == fullscreen) {
            if (viewEventListener != null) {
                viewEventListener.onViewEvent(PlayerUIControllerViewEvent.FULL_SCREEN);
            }
    	} else if(v == close) {
            if (viewEventListener != null) {
                viewEventListener.onViewEvent(PlayerUIControllerViewEvent.CLOSE);
            }
    	}
    }

    /**
     * The label shows the available action: pause while playing, play while stopped. The work is
     * posted to the UI thread, so it can be called from any thread.
     */
    public void updatePausePlay() {
    	if(mActivity == null || mPlayer == null) {
    		return;
    	}
    	
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mPlayer.isPlaying()) {
                    	if(deviceType == DeviceType.STB && play_title != null) {
                    		play_title.setText(mActivity.getString(R.string.time_shift_pause));
                    	} else if(deviceType != DeviceType.STB && play_button != null && play_title != null) {
                    		play_button.setImageResource(R.drawable.btn_player_pause);
                    		play_title.setText(R.string.pause);
                    		// Content description keeps the accessibility text in step with the
                    		// icon.
                    		play_button_layout.setContentDescription(mActivity.getString(R.string.pause));
                    	}
                    } else {
                    	if(deviceType == DeviceType.STB && play_title != null) {
                    		play_title.setText(mActivity.getString(R.string.time_shift_play));
                    	} else if(deviceType != DeviceType.STB && play_button != null && play_title != null) {
                    		play_button.setImageResource(R.drawable.btn_player_play);
                    		play_title.setText(R.string.play);
                    		play_button_layout.setContentDescription(mActivity.getString(R.string.play));
                    	}
                    }
                }
            });
        }
    }
    /**
     * No effect on STB, where fullscreen is null. currentDisplayStatus is set through
     * setViewStatus.
     */
    private void updateFullScreen() {
    	if(mActivity == null || fullscreen == null) {
    		return;
    	}
    	
	    mActivity.runOnUiThread(new Runnable() {
	    	@Override
	    	public void run() {
	    		//There are two full screen mode, one is portrait and the other one is landscape,
	    		//so do the UI change by currentDisplayStatus.
	    		if(currentDisplayStatus == DisplayStatus.FULL_SCREEN_LANDSCAPE || currentDisplayStatus == DisplayStatus.FULL_SCREEN_PORTRAIT) {
	    			titleVisibility(true);
	    			fullscreen.setImageResource(R.drawable.btn_player_mini);
	    			fullscreen.setContentDescription(mActivity.getString(R.string.reduce));
	    		} else {
	    			titleVisibility(false);
	    			fullscreen.setImageResource(R.drawable.btn_player_full);
	    			fullscreen.setContentDescription(mActivity.getString(R.string.enlarge));
	    		}
	    	}
	    });
    	
    }
    
    /**
     * Button titles follow isVisible. mTitle also shows when mShowTitle is set. The close button
     * follows mShowClose alone.
     */
    private void titleVisibility(final boolean isVisible) {
    	if(mActivity == null) {
    		return;
    	}

    	
    	mActivity.runOnUiThread(new Runnable() {
    		@Override
    		public void run() {
    			if(play_title != null) {
    				play_title.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    			}
    			if(setting_title != null) {
    				setting_title.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    			}
                
                if (mTitle != null)
                {
                    mTitle.setVisibility((mShowTitle || isVisible) ? View.VISIBLE : View.GONE);
                }
                
                if(close != null) {
                    close.setVisibility(mShowClose ? View.VISIBLE : View.GONE);
                }
    		}
    	});
    }

    public void setTitle(final String title, boolean showTitle) {
        // The flag is stored before the text so the call below can apply it.
        mShowTitle = showTitle;
        setTitle(title);
    }

    public void setTitle(final String title) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mTitle != null) {
                        // This only makes the title visible; hiding it is left to titleVisibility.
                        if (mShowTitle) {
                            mTitle.setVisibility(View.VISIBLE);
                        }
                        mTitle.setText(title);
                    }
                }
            });
        }
    }

    /**
     * STB only. Builds four bar labels: offsets at 0, 1/3 and 2/3 from the left, and a real-time
     * label at the right end. Example: duration 3,600,000 gives half 1,200,000, so 3,600,000,
     * 2,400,000 and 1,200,000 are formatted, each prefixed with "-". Integer division drops any
     * remainder.
     */
    public void sectionTime() {
        if (seekBar != null && mPlayer != null && deviceType == DeviceType.STB) {
            int duration = mPlayer.getDuration();
            int half = duration / 3;

            String[] sectionTime = new String[4];
            for (int i = 0; i < sectionTime.length; i++) {
                if (i == 3) {
                    sectionTime[i] = mActivity.getString(R.string.time_shift_real_time);
                } else {
                    sectionTime[i] = "-" + Util.stringForSectionTime(mActivity, (duration - (half * i)));
                }
            }

            ((TimeShiftSeekBar) seekBar).setSectionTime(sectionTime);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekbar0, int progress, boolean fromuser) {
        // Programmatic changes, including the seekbar0.setProgress call further down, arrive here
        // with fromuser false.
        if (!fromuser) {
            // not moved by the user: only keep the time box aligned with the thumb
            moveDutationContainer();
            return;
        }

        if (mPlayer != null) {
            long newposition = 0;
            long duration = mPlayer.getDuration();
            // Example: progress 2500 with duration 3,600,000 gives newposition 900,000.
            newposition = (progress * duration / 10000L);

            if (mPosition_over_duration != null && deviceType == DeviceType.STB) {
                String liveText = mActivity != null ? mActivity.getString(R.string.time_shift_live) : "Live";
                long remain = duration - newposition;
                // STB shows the distance back from the right end, or the live text at the end.
                mPosition_over_duration.setText(remain > 0 ? "-" + Util.stringForTime((int) remain) : liveText);
            } else if (mPosition_over_duration != null && deviceType != DeviceType.STB) {
                if (duration <= 0) {
                    return;
                }
            	
            	if (viewEventListener != null) {
                    // Sent on every user move, not only at the start of a drag.
                    viewEventListener.onViewEvent(PlayerUIControllerViewEvent.MOBILE_SEEK_START);
                }
            	
                NexPlayer player = (NexPlayer) mPlayer.getPlayer().getBasePlayer();
                long offset = 0;
                long curpos = mPlayer.getProgramTime();

                String sModifiedTime = "";
                long pos = duration - newposition; // timeshift offset
                if (player != null)
                {
                    try
                    {
                        long[] timeArray = player.getSeekableRangeInfo();
                        if(timeArray != null)
                        {
                            // Program time under the thumb: current program time plus the seekable
                            // range width, minus the distance back from live. The code treats
                            // indices 0 and 1 as the range start and end.
                            offset = curpos + (timeArray[1] - timeArray[0]) - pos;
                            // Before the start time, the value is clamped and the thumb pulled
                            // forward. Example: duration 3,600,000, newposition 600,000, computed
                            // 120,000 ms before start. durationDiff is 120,000 and the progress
                            // becomes 720,000 × 10000 / 3,600,000 = 2000.
                            if (mVodLiveStartTime > 0 && offset < mVodLiveStartTime)
                            {
                                offset = mVodLiveStartTime;
                                long durationDiff = offset - (curpos + (timeArray[1] - timeArray[0]) - pos);//startTime - (current time - offset) 
            						int calculatePos = (int) ((durationDiff + newposition) * 10000L / duration);
                                seekbar0.setProgress(calculatePos);//avoid seekbar progress over start time position.
                                if (mActivity != null)
                                {
                                    if (toast != null) { //avoid duplicate show toast message
                                        toast.cancel();
                                        toast = null;
                                    }
                                    toast = Toast.makeText(mActivity, R.string.live_event_start_time, Toast.LENGTH_SHORT);
                                    toast.show();
                                }
                            }
                            sModifiedTime = Util.stringForProgramTime(offset);
                            String liveText = mActivity != null ? mActivity.getString(R.string.time_shift_live) : "Live";
                            mPosition_over_duration.setText(pos <= 0 ? liveText : sModifiedTime);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekbar) {
    	// Only the first touch of a drag reports MOBILE_SEEK_START and SEEK_FROM, with the offset
    	// in effect before the drag.
    	if (!mDragging)
        {
    		if (viewEventListener != null)
    		{
    			viewEventListener.onViewEvent(PlayerUIControllerViewEvent.MOBILE_SEEK_START);
    		}
    		
        	if (viewEventListener != null) {
        		viewEventListener.onViewEvent(PlayerUIControllerViewEvent.SEEK_FROM, mOffset);
        	}
    	}
    	
        mDragging = true;
        // Keeps the controls up with no auto-hide while the finger is down.
        show(0);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekbar) {
        // Applies the seek at once, with no 1500 ms delay. mDragging is not cleared here;
        // seekComplete() does that. Example: duration 3,600,000 and progress 9000 give newposition
        // 3,240,000, offset 360,000 and target range end − 360,000.
        long offset = -1;
        if (mPlayer != null) {
            int progress = seekbar.getProgress();
            long duration = mPlayer.getDuration();
            long pos = 0;
            long newposition = pos = duration * progress / 10000; // newposition
            NexPlayer player = (NexPlayer) mPlayer.getPlayer().getBasePlayer();
            if (player != null) {
                long[] timeArray = player.getSeekableRangeInfo();
                if (timeArray != null) {
                    offset = duration - newposition; // timeshift offset
                    pos = timeArray[1] - offset;
                    mSeekToPosition = pos;
                }
            }

            // With no range info, offset stays -1 and the target stays the bar position
            // newposition.
            int seekPos = (int) pos;
            if (player != null) {
                // The 8000 ms shift for these reported versions applies to live and non-live seeks
                // alike here.
                if (player.getVersion(0) == 6 && player.getVersion(1) == 53) {
                    seekPos -= 8000;
                }
            }

            // Same rule as SEEK_TO: when returning to live, the live-ad decision uses the previous
            // mOffset.
            if (offset == 0) {
                boolean enabledLiveAd = mOffset >= DEFAULT_TIMESHIFT_MODE_TIME;
                if (enabledLiveAd && mEnableLiveAd) {
                    if (viewEventListener != null) {
                        viewEventListener.onViewEvent(PlayerUIControllerViewEvent.LIVEAD_TIMESHIFT, offset);
                    }
                } else {
                    mPlayer.seekTo(seekPos);
                }
            } else {
                boolean enabledLiveAd = offset >= DEFAULT_TIMESHIFT_MODE_TIME;
                if (enabledLiveAd && mEnableLiveAd) {
                    if (viewEventListener != null) {
                        viewEventListener.onViewEvent(PlayerUIControllerViewEvent.LIVEAD_TIMESHIFT, offset);
                    }
                } else {
                    mPlayer.seekTo(seekPos);
                }
            }
            mPause = false;
            mCurrentSystemTime = 0;
        }

        // An offset of -1 skips the direction events and leaves mOffset unchanged.
        if (offset >= 0) {
            boolean enabledLiveAd = offset >= DEFAULT_TIMESHIFT_MODE_TIME;

            if (viewEventListener != null) {
                if (mOffset > offset) {
                    viewEventListener.onViewEvent(PlayerUIControllerViewEvent.SEEK_FORWARD, offset, enabledLiveAd);
                } else if (mOffset < offset) {
                    viewEventListener.onViewEvent(PlayerUIControllerViewEvent.SEEK_BACKWARD, offset, enabledLiveAd);
                } else {
                    viewEventListener.onViewEvent(PlayerUIControllerViewEvent.SEEK_STAY, offset, enabledLiveAd);
                }
            }
            mOffset = offset;
        }

        if (mPosition_over_duration != null && deviceType == DeviceType.STB) {
            String liveText = mActivity != null ? mActivity.getString(R.string.time_shift_live) : "Live";
            mPosition_over_duration.setText(mOffset > 0 ? "-" + Util.stringForTime((int) mOffset) : liveText);
        }

        if (viewEventListener != null) {
            viewEventListener.onViewEvent(PlayerUIControllerViewEvent.SEEK_TO, mOffset);
        }

        if (viewEventListener != null) {
            viewEventListener.onViewEvent(PlayerUIControllerViewEvent.CLEAR_CAPTIONSTRING);
        }

        show();
    }

    /**
     * Events sent to the ViewEventListener. CLOSE and GESTURE also act as keys in
     * setViewVisibility.
     */
    public enum PlayerUIControllerViewEvent implements ViewEvent {
        PLAY_BUTTON,
        PAUSE_BUTTON,
        SEEKBAR,
        SEEK_STAY,
        SEEK_FORWARD,
        SEEK_BACKWARD,
        SEEK_FROM,
        SEEK_TO,
        CLEAR_CAPTIONSTRING,
        SETTING,
        FULL_SCREEN,
        CLOSE,
        LIVEAD_TIMESHIFT,
        GESTURE,
        MOBILE_SEEK_START,
        SEEKBAR_OFFSET;
    }

    @Override
    public void initialize() {
        // Re-inflates the layout, replacing every cached view and listener binding.
        initView();
    }

    @Override
    public void setViewEventListener(ViewEventListener viewEventListener) {
        this.viewEventListener = viewEventListener;
    }

    @Override
    public ViewGroup getLayoutContainer() {
        // Returns no container; callers get the root view through getContainerView instead.
        return null;
    }

    @Override
    public View getViewByTag(Object tag) {
        return null;
    }

    @Override
    public View getViewById(int id) {
    	// Searches the current controller tree; returns null before inflation.
    	if(controller == null) {
    		return null;
    	}
        return controller.findViewById(id);
    }

    @Override
    public View getContainerView() {
        return controller;
    }

    @Override
    public <E extends ViewEvent> void setViewVisibility(E event, int visibility)
    {
    	// CLOSE only records the flag, which takes effect the next time titleVisibility runs.
    	if(PlayerUIControllerViewEvent.CLOSE == event)
    	{
    		if(visibility == View.VISIBLE)
		    {
			    mShowClose = true;
		    }
    		else
		    {
			    mShowClose = false;
		    }
    	}
    	else if(PlayerUIControllerViewEvent.GESTURE == event)
    	{
    		// GESTURE acts only in the mobile layout, the only one that sets gesture_layout.
    		if(gesture_layout != null)
		    {
			    gesture_layout.setVisibility(visibility);
    		}
        }
    }

    @Override
    public void setViewStatus(VideoPlayerUIComponent viewID, DisplayStatus status)
    {
    	// Showing through this path uses show(0), so there is no auto-hide. A FULL_SCREEN_BUTTON
    	// status is stored and applied to the button and titles.
    	if(viewID == VideoPlayerUIComponent.TIME_SHIFT_PLAYER_UICONTROLLER && status == DisplayStatus.SHOW_TIME_SHIFT_UICONTROLLER)
	    {
		    show(0);
    	}
    	else if(viewID == VideoPlayerUIComponent.TIME_SHIFT_PLAYER_UICONTROLLER && status == DisplayStatus.HIDE_TIME_SHIFT_UICONTROLLER)
	    {
		    hide();
	    }
    	else if(viewID == VideoPlayerUIComponent.FULL_SCREEN_BUTTON)
	    {
    		currentDisplayStatus = status;
    		updateFullScreen();
    	}
    }

    @Override
    public void onViewEventComplete(ViewEvent eventID, Object... objects)
    {

    }

	/**
	 * The toggle is posted 200 ms later and any pending one is removed, so clicks within 200 ms
	 * collapse into one toggle.
	 */
	public void playorpause()
	{
		if(mHandler != null)
		{
			Message msg2 = mHandler.obtainMessage(PLAYORPAUSE);
			mHandler.removeMessages(PLAYORPAUSE);
			mHandler.sendMessageDelayed(msg2, 200);
		}
	}

	/**
	 * The listener hears PAUSE_BUTTON or PLAY_BUTTON before the player state changes.
	 */
	private void playorpauseToggle(){
		if (mPlayer != null)
		{
			if (mPlayer.isPlaying())
			{
				if (viewEventListener != null) {
					viewEventListener.onViewEvent(PlayerUIControllerViewEvent.PAUSE_BUTTON);
				}
				pause();
			} else {
				if (viewEventListener != null) {
					viewEventListener.onViewEvent(PlayerUIControllerViewEvent.PLAY_BUTTON);
				}
				play();
			}
		}
		updatePausePlay();
	}
	
	public void play()
	{
        if (mPlayer != null) {
            // Paused long enough that offset plus pause time reaches the duration: the bar is set
            // to live and setSeekProgress(0, false) sends an immediate SEEK_TO with offset 0.
            // controlstart is not called in this path.
            if (mPause && mOffset + (mCurrentSystemTime > 0 ? System.currentTimeMillis() - mCurrentSystemTime : 0) >= mPlayer.getDuration()) {
                if (seekBar != null) {
                    seekBar.setProgress(10000);
                }
                setSeekProgress(0, false);
            } else {
                if (mCurrentSystemTime > 0) {
                    // Adds the pause time to the offset. Example: mOffset 30,000 and a 45 s pause
                    // give 75,000.
                    long offset = mOffset + (System.currentTimeMillis() - mCurrentSystemTime);
                    if (offset > mPlayer.getDuration()) {
                        offset = mPlayer.getDuration();
                    }
                    mOffset = offset;

                    if (viewEventListener != null) {
                        viewEventListener.onViewEvent(PlayerUIControllerViewEvent.SEEKBAR_OFFSET, offset);
                    }

                    long duration = mPlayer.getDuration();
                    // A duration of 0 or less returns before controlstart and before the pause
                    // flags are reset.
                    if (duration <= 0)
                        return;

                    long pos = duration - offset;
                    if (pos < 0) {
                        pos = 0;
                    } else if (pos > duration) {
                        pos = duration;
                    }

                    int progress = (int) (pos * 10000L / duration);
                    seekBar.setProgress(progress);

                    if (mPosition_over_duration != null && deviceType == DeviceType.STB) {
                        String liveText = mActivity != null ? mActivity.getString(R.string.time_shift_live) : "Live";
                        mPosition_over_duration.setText(offset > 0 ? "-" + Util.stringForTime((int) offset) : liveText);
                    } else if (mPosition_over_duration != null && deviceType != DeviceType.STB) {
                        setProgress();
                    }
                }
                mPlayer.controlstart();
            }
            mCurrentSystemTime = 0;
            mPause = false;
        }
	}

	public void pause()
	{
        if (mPlayer != null)
        {
        	// The wall-clock time is recorded after the pause call; it drives the drifting offset
        	// in SHOW_PROGRESS and play().
        	mPlayer.controlpause();
            mCurrentSystemTime = System.currentTimeMillis();
            
            if(mPlayer.getPlayer() != null) {
            	String sModifiedTime = Util.stringForProgramTime(mPlayer.getPlayer().getCurrentDateTime());
            	
            	// The mobile label is frozen on the program time at the moment of pausing.
            	if(mPosition_over_duration != null && deviceType != DeviceType.STB) {
                    mPosition_over_duration.setText(sModifiedTime);
                }
            }
            mPause = true;
        }
	}

	/**
	 * The bar goes to 10000 first so setSeekProgress(0) computes offset 0. The return to live is
	 * applied after the 1500 ms delay.
	 */
	public void seekToRealTime()
	{
        if (!mDragging && viewEventListener != null) {
            viewEventListener.onViewEvent(PlayerUIControllerViewEvent.SEEK_FROM, mOffset);
        }
        if (seekBar != null) {
            seekBar.setProgress(10000);
        }

        setSeekProgress(0, true);
	}

	public void backWard()
	{
        // SEEK_FROM is sent only when no seek is in progress. After the first press mDragging
        // stays true until seekComplete, so a burst of presses reports the starting offset once.
        if (!mDragging && viewEventListener != null) {
            viewEventListener.onViewEvent(PlayerUIControllerViewEvent.SEEK_FROM, mOffset);
        }

        setSeekProgress(-sDefaultSeekTime, true);
	}

	public void forWard()
	{
        if (!mDragging && viewEventListener != null) {
            viewEventListener.onViewEvent(PlayerUIControllerViewEvent.SEEK_FROM, mOffset);
        }

        // Moves toward live; the position is clamped at the duration, which is offset 0.
        setSeekProgress(sDefaultSeekTime, true);
	}

    
    /**
     * Holds at most one toast; a new one cancels the previous.
     */
    private Toast toast;
	/**
	 * Moves the bar by seekTime ms from its current position and queues the seek. Example:
	 * progress 10000, duration 3,600,000, seekTime -30,000 give newposition 3,570,000, progress
	 * 9916 and offset 30,000.
	 */
	public void setSeekProgress(final long seekTime, final boolean isDelay)
	{
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mDragging = true;
                    // A newer request replaces any seek still waiting.
                    mHandler.removeMessages(SEEK_TO); // remove pending seek

                    long offset = -1;
                    long pos = 0;

                    if (seekBar != null && mPlayer != null) {
                        int progress = seekBar.getProgress();
                        long duration = mPlayer.getDuration();
                        // With no known duration it returns before posting SEEK_TO.
                        if (duration <= 0)
                            return;

                        long newposition = 0;
                        long curposition = (duration * progress / 10000);

                        newposition = curposition + seekTime;

                        if (newposition < 0) {
                            newposition = 0;
                        } else if (newposition > duration) {
                            newposition = duration;
                        }

                        progress = (int) (newposition * 10000L / duration);

                        NexPlayer player = (NexPlayer) mPlayer.getPlayer().getBasePlayer();
                        if (player != null) {
                            long[] timeArray = player.getSeekableRangeInfo();
                            if (timeArray != null) {
                                offset = duration - newposition; // timeshift offset
                                // The target in range coordinates is stored for the SEEK_TO
                                // handler.
                                pos = timeArray[1] - offset;
                                mSeekToPosition = pos;
                                long curpos = mPlayer.getProgramTime();
                                // Program time of the target, used for the label and the
                                // start-time check.
                                long seekto = curpos + pos - timeArray[0];

                                String sModifiedTime = "";
                                boolean isUpdate = true;

                                // Before the start time, the progress and mSeekToPosition move
                                // forward by the gap, the label shows the start time, and isUpdate
                                // is cleared.
                                if (mVodLiveStartTime > 0 && seekto < mVodLiveStartTime) {
                                    long start = mVodLiveStartTime - seekto;
                                    progress = (int) ((start + newposition) * 10000L / duration);
                                    mSeekToPosition += start;
                                    sModifiedTime = Util.stringForProgramTime(mVodLiveStartTime);
                                    isUpdate = false;
                                } else {
                                    sModifiedTime = Util.stringForProgramTime(seekto);
                                }

                                if (mCurrentDateTime != null && deviceType == DeviceType.STB) {
                                    String liveText = mActivity != null ? mActivity.getString(R.string.time_shift_live) : "Live";
                                    mCurrentDateTime.setText(sModifiedTime == null ? liveText : sModifiedTime);
                                    if (current_date_time_for_seekbar != null)
                                    {
                                    	if (!isUpdate)
                                        {
                                        	// The STB floating box shows the start-time message
                                        	// string instead of a time.
                                        	sModifiedTime = mActivity.getString(R.string.live_event_start_time);
                                        	current_date_time_for_seekbar.setText(sModifiedTime);
                                        }
                                    	else
                                    	{
                                    		current_date_time_for_seekbar.setText(sModifiedTime != null ? sModifiedTime : liveText);
                                    	}
                                    }

                                } else if (mPosition_over_duration != null&& deviceType != DeviceType.STB) {
                                    String liveText2 = mActivity != null ? mActivity.getString(R.string.time_shift_live) : "Live";
                                    mPosition_over_duration.setText(offset <= 0 ? liveText2 : sModifiedTime);
                                    if (mActivity != null && !isUpdate) {
                                    	if (toast != null) { //avoid duplicate show toast message
                                            toast.cancel();
                                            toast = null;
                                        }
                                    	toast = Toast.makeText(mActivity, R.string.live_event_start_time, Toast.LENGTH_SHORT);
                                        toast.show();
                                    }
                                }
                            }
                        }

                        // This programmatic change reaches onProgressChanged with fromuser false,
                        // which only moves the time box.
                        seekBar.setProgress(progress);
                    }

                    moveDutationContainer();

                    if (mPosition_over_duration != null && deviceType == DeviceType.STB) {
                        String liveText = mActivity != null ? mActivity.getString(R.string.time_shift_live) : "Live";
                        mPosition_over_duration.setText(offset > 0 ? "-" + Util.stringForTime((int) offset) : liveText);
                    }

                    Message msg = mHandler.obtainMessage(SEEK_TO);
                    // Carries -1 when the seekable range was unavailable.
                    msg.obj = offset;
                    mHandler.removeMessages(SEEK_TO);
                    // The delay lets repeated button presses coalesce into one seek.
                    if (isDelay) {
                        mHandler.sendMessageDelayed(msg, sDefaultSeekToTimeout);
                    } else {
                        mHandler.sendMessage(msg);
                    }
                }
            });
        }
	}

	/**
	 * Sets mOffset from outside without seeking or sending events. setBar false leaves the thumb
	 * where it is. Example: offset 900,000 with duration 3,600,000 gives progress 7500.
	 */
	public void setTimeShiftProgress(final int offset, final boolean setBar)
	{
    	mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (seekBar != null && mPlayer != null)
                {
                    long duration = mPlayer.getDuration(); //max offset time
                    if (duration <= 0)
                        return;

                    long pos = duration - offset;
                    if (pos < 0) {
                        pos = 0;
                    } else if (pos > duration) {
                        pos = duration;
                    }

                    int progress = (int) (pos * 10000L / duration);
                    mOffset = offset;
                    if( setBar )
                    {
                        seekBar.setProgress(progress);
                    }

                    if (mPosition_over_duration != null && deviceType == DeviceType.STB) {
                        String liveText = mActivity != null ? mActivity.getString(R.string.time_shift_live) : "Live";
                        mPosition_over_duration.setText(offset > 0 ? "-" + Util.stringForTime(offset) : liveText);
                        setProgress();
                    } else if (mPosition_over_duration != null && deviceType != DeviceType.STB) {
                        setProgress();
                    }

                    if (offset >= DEFAULT_TIMESHIFT_MODE_TIME) {
                        time_shift_icon.setVisibility(View.VISIBLE);
                    } else {
                        time_shift_icon.setVisibility(View.GONE);
                    }
                }
            }
        });
	}

	/**
	 * The parameter shifts the bar position in ms; it is then reused for the time-shift offset.
	 * Result: current program time plus range end minus offset minus range start. Returns 0 when
	 * the player, bar, base player or range is unavailable.
	 */
	public long getCurrentDateTime(long offset)
	{
		long datetime = 0;
		
        if (mPlayer != null && seekBar != null)
        {
        	int progress = seekBar.getProgress();
	        long duration = mPlayer.getDuration();
	        long newposition = duration * progress / 10000 + offset; // newposition
	        if (newposition < 0) {
	            newposition = 0;
	        }
	        else if (newposition > duration)
	        {
	            newposition = duration;
	        }
	        NexPlayer player = (NexPlayer) mPlayer.getPlayer().getBasePlayer();
	        
	        if (player != null) {
	            long[] timeArray = player.getSeekableRangeInfo();
	            long curpos = mPlayer.getProgramTime();
	            if (timeArray != null) {
	                offset = duration - newposition; // timeshift offset
	                datetime = (curpos+(timeArray[1] - offset)) - timeArray[0];
	            }
	        }
        }
        
        return datetime;
	}

    public void seekComplete() {
    	Log.i("TimeLogManager", "seekComplete");
        // The only place mDragging is cleared. Until it is called after a drag or button seek, the
        // progress refresh and paused-offset updates stay suspended.
        mDragging = false;
    }

    /**
     * true applies the 60 s offset rule; false always hides the icon.
     */
    public void setTimeShiftIconVisibility(final boolean showEnable) {
    	mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
            	if(time_shift_icon == null)
            		return;
            	
            	if(showEnable)
        		{
        			if(mOffset >= DEFAULT_TIMESHIFT_MODE_TIME)
        			{
        				time_shift_icon.setVisibility(View.VISIBLE);
        			}
        			else
        			{
        				time_shift_icon.setVisibility(View.GONE);
        			}
        		}
        		else
        		{
        			time_shift_icon.setVisibility(View.GONE);
        		}
        	}
        });
    }
}
