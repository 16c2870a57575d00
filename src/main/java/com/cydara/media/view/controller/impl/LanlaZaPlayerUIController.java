/*
 * Builds a video player control overlay from a layout, wires its buttons and seek bar to a
 * MediaPlayerControl and reports each user action to a ViewEventListener as a
 * PlayerUIControllerViewEvent. The inner EventHandler runs three timed jobs: FADE_OUT hides the
 * overlay, SHOW_PROGRESS refreshes the seek bar and time labels about once a second, and SEEK_TO
 * performs a deferred seek. show and hide do their work through runOnUiThread, and show does
 * nothing until enableUI (or setViewStatus with ENABLE_UICONTROLLER) sets allowUI. updatePausePlay
 * reads mPlayer without a null check, so a player should be set with setMediaPlayerControl before
 * the overlay is shown.
 */
package com.cydara.media.view.controller.impl;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cydara.media.enums.DisplayStatus;
import com.cydara.media.enums.VideoPlayerUIComponent;
import com.cydara.media.player.AdaptivePlayer;
import com.cydara.media.player.MediaPlayerControl;
import com.cydara.media.player.panframe.PFPlayer;
import com.cydara.media.util.Util;
import com.cydara.media.view.controller.ViewController;
import com.cydara.mediaplayer.R;

import java.lang.reflect.Method;

/**
 * A view containing controls for a MediaPlayer. Typically contains the
 * buttons like "Play/Pause", chapter, share, setting and a progress
 * slider. It takes care of syncing the controls with the state of the
 * MediaPlayer.
 * <p>
 * The controls are inflated from a layout and exposed through getContainerView().
 * Once enabled, the controls disappear if they aren't touched for a default timeout. You can
 * use show() and hide() to make them appear and disappear.
 */
public class LanlaZaPlayerUIController implements ViewController ,SeekBar.OnSeekBarChangeListener,View.OnClickListener{
    /**
     * Auto-hide delay in milliseconds used by show() with no argument.
     */
    private static final int    sDefaultTimeout     = 3000;
    /**
     * Delay in milliseconds before a key-driven seek is carried out, which lets repeated
     * forWard/backWard presses add up into one seek.
     */
    private static final int    sDefaultSeekToTimeout   = 2000;
    /**
     * Step in milliseconds added or subtracted per forWard/backWard call.
     */
    private static final long   sDefaultSeekTime        = 30000;
    /**
     * Message codes handled by EventHandler; each is removed by code before it is re-posted or
     * cancelled.
     */
    private static final int    FADE_OUT                    = 1;
    private static final int    SHOW_PROGRESS               = 2;
    private static final int    SEEK_TO                     = 3;
    /**
     * Starts false, so show() is ignored until enableUI is called.
     */
    private boolean             allowUI;
    /**
     * Read by showShareController when the overlay is shown, so the seek bar stays hidden once
     * SEEKBAR visibility was set to anything but VISIBLE.
     */
    private boolean             mShowSeekbar            = true;
    /**
     * Read by titleVisibility to decide whether the close button is shown.
     */
    private boolean             mShowClose          = true;
    /**
     * When true, setTitle makes the title visible in every display mode; when false, the title
     * shows only in full screen.
     */
    private boolean             mShowTitle = false;
    
    /**
     * True while the overlay is visible; guards show and hide so the layout work and visibility
     * change run only on a state change.
     */
    private boolean             mShowing;
    /**
     * True while the user drags the seek bar; setProgress and the progress loop then leave the bar
     * alone so it does not jump under the finger.
     */
    private boolean             mDragging;
    /**
     * When true, showShareController hides the seek bar and the right-hand button group.
     */
    private boolean             mShare;
    /**
     * Offset in milliseconds built up by setSeekProgress across calls and reset to 0 when the
     * SEEK_TO message is handled. Example: two forWard calls within 2 seconds give 60000.
     */
    private long                mSeekTime=0;
    private MediaPlayerControl  mPlayer;
    private Activity            mActivity;
    //Here we hold all the inflated controller bar views for later operation.(i.e. visibility,etc.)
    
    private View controller;
    private LayoutInflater inflater;
    private SeekBar seekBar;
    private TextView mCurrentTime;
    private TextView mEndTime;
    private ImageView play_button;    
    private ImageView vr_mode;
    private ImageView fullscreen;
    private ImageView close;
    
    private TextView mTitle;
    private LinearLayout play_button_layout;
    private TextView play_title;
    
    private LinearLayout chapter_button_layout;
    private TextView chapter_title;
    
    private LinearLayout share_button_layout;
    private TextView share_title;
    
    private LinearLayout setting_button_layout;
    private TextView setting_title;
    
    private LinearLayout vr_mode_button_layout;
    
    private LinearLayout interactive_live_button_layout;
    private TextView interactive_live_title;

    /**
     * Events sent to the ViewEventListener; setViewVisibility also uses them to pick which control
     * to show or hide.
     */
    public static enum PlayerUIControllerViewEvent implements ViewEvent{
        PLAY_BUTTON,
        PAUSE_BUTTON,
        SEEKBAR,
        SEEK_STAY,
        SEEK_FORWARD,
        SEEK_BACKWARD,
        SEEK_FROM,
        SEEK_TO,        
        FULL_SCREEN,
        SHARE,
        SETTING,
        CHAPTER,
        CLOSE,
        CLEAR_CAPTIONSTRING,
        VR_MODE,
        GESTURE,
        INTERACTIVE_LIVE
    }

    /**
     * Container of the chapter, share, setting and interactive-live buttons; setViewVisibility
     * hides it when all four are GONE.
     */
    private LinearLayout gesture_layout;
    private LinearLayout middle_right;
    /**
     * Playback position captured when a seek bar drag starts; SEEK_TO handling and
     * onStopTrackingTouch compare the new target with it to report forward, backward or stay.
     */
    private int currentPosition =0;
    /**
     * Null until setViewStatus sets it for FULL_SCREEN_BUTTON; any value other than the two
     * full-screen states is treated as not full screen.
     */
    private DisplayStatus currentDisplayStatus;
    /**
     * The no-argument Handler constructor binds to the Looper of the creating thread, so the
     * controller must be built on a thread with a Looper, normally the main thread.
     */
    EventHandler eventHandler = new EventHandler();
    class EventHandler extends Handler{
        public EventHandler(){
            super();
        }

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case FADE_OUT:
                    hide();
                    break;
                case SHOW_PROGRESS:
                    // Updates only while shown, playing and not dragging. The delay aligns the
                    // next tick to a whole second: at position 12345 ms it waits 1000 - 345 = 655
                    // ms. Otherwise it retries after 1000 ms, so the loop only ends when hide or
                    // show(0) removes the pending messages.
                    if(!mDragging && mShowing && mPlayer!=null && mPlayer.isPlaying()){
                        int pos = setProgress();
                        msg = obtainMessage(SHOW_PROGRESS);
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                    }else{
                        msg = obtainMessage(SHOW_PROGRESS);
                        sendMessageDelayed(msg, 1000);
                    }

                    break;
                case SEEK_TO:
                    // Falls back to -1 when the message has no target; setSeekProgress always
                    // attaches one.
                    int newPos = -1;
                    if(msg!=null && msg.obj!=null){
                        newPos = (int) msg.obj;
                    }
                    if (mPlayer != null) {
                        // Clearing the accumulated offset here makes the next key press start a
                        // new offset from the position at that time.
                        mSeekTime = 0;
                        mPlayer.seekTo(newPos);
                    }

                    if (viewEventListener != null) {
                        // currentPosition is only updated in onStartTrackingTouch, so key seeks
                        // are compared against the position from the last drag start.
                        if(newPos > currentPosition)
                            viewEventListener.onViewEvent(PlayerUIControllerViewEvent.SEEK_FORWARD);
                        else if(newPos < currentPosition)
                            viewEventListener.onViewEvent(PlayerUIControllerViewEvent.SEEK_BACKWARD);
                        else
                            viewEventListener.onViewEvent(PlayerUIControllerViewEvent.SEEK_STAY);
                    }

                    if (viewEventListener != null) {
                        viewEventListener.onViewEvent(PlayerUIControllerViewEvent.SEEK_TO,(long) newPos);
                    }
                    break;
            }
        }
    }
    private ViewEventListener viewEventListener = null;
    /**
     * Inflates the overlay at once, so getContainerView is usable straight after construction.
     */
    public LanlaZaPlayerUIController(Activity activity){	
    	mActivity = activity;
        initView();
    }
    
    private void initView(){
    	inflater = LayoutInflater.from(mActivity);
        // Inflated with no parent, so the view has no layout params until the host adds it to a
        // container; show only resizes it once those params are FrameLayout.LayoutParams.
        controller = inflater.inflate(R.layout.player_controller, null, false);         
        // Hidden at first; mShowing starts false to match.
        controller.setVisibility(View.GONE);
        seekBar     =(SeekBar) controller.findViewById(R.id.seekbar1);
        mCurrentTime    =   (TextView) controller.findViewById(R.id.position);
        mEndTime=(TextView) controller.findViewById(R.id.duration);
        mTitle = (TextView) controller.findViewById(R.id.title);
        play_button = (ImageView) controller.findViewById(R.id.play_button);
        fullscreen = (ImageView) controller.findViewById(R.id.fullscreen);       
        vr_mode = (ImageView) controller.findViewById(R.id.vr_mode);
        close = (ImageView) controller.findViewById(R.id.close);
        
    
        if (null != seekBar) {
        	seekBar.setOnSeekBarChangeListener(this);
        	// Progress is kept in thousandths of the duration: setProgress maps position to
        	// 0..1000 and the touch handlers map back. Example: 30000 of 120000 ms gives 250.
        	seekBar.setMax(1000);            
        }
        
	     play_title = (TextView) controller.findViewById(R.id.play_title);
        chapter_title = (TextView) controller.findViewById(R.id.chapter_title);
        share_title = (TextView) controller.findViewById(R.id.share_title);
	     setting_title = (TextView) controller.findViewById(R.id.setting_title);
	     interactive_live_title = (TextView) controller.findViewById(R.id.interactive_live_title);
        
        play_button_layout = (LinearLayout) controller.findViewById(R.id.play_button_layout);
        chapter_button_layout = (LinearLayout) controller.findViewById(R.id.chapter_button_layout);
	     setting_button_layout = (LinearLayout) controller.findViewById(R.id.setting_button_layout);	     
        share_button_layout = (LinearLayout) controller.findViewById(R.id.share_button_layout);
        vr_mode_button_layout = (LinearLayout) controller.findViewById(R.id.vr_mode_button_layout);
        interactive_live_button_layout = (LinearLayout) controller.findViewById(R.id.interactive_live_button_layout);

        gesture_layout = (LinearLayout) controller.findViewById(R.id.gesture_layout);
        middle_right = (LinearLayout) controller.findViewById(R.id.middle_right);
        
        // These button layouts are used without null checks here and in setViewVisibility, so the
        // layout must contain each of them.
        play_button_layout.setOnClickListener(this);        
        chapter_button_layout.setOnClickListener(this);
        setting_button_layout.setOnClickListener(this);
        share_button_layout.setOnClickListener(this);
        vr_mode_button_layout.setOnClickListener(this);
        interactive_live_button_layout.setOnClickListener(this);

        fullscreen.setOnClickListener(this);
        close.setOnClickListener(this);

    }
    
    public void setMediaPlayerControl(MediaPlayerControl mPlayer){
        this.mPlayer    = mPlayer;                
        // Syncs the play/pause icon with the new player right away.
        updatePausePlay();
    }    

    /**
     * Check whether the LanlaZaPlayerUIController is visible or not.
     * @return returns the hidden/show status
     */
    public boolean isShowing() {
        return mShowing;
    }
    
    /**
     * Show the controller on screen. It will go away
     * automatically after sDefaultTimeout milliseconds of inactivity.
     */
    public void show() {
        show(sDefaultTimeout);

    }

    /**
     * Show the controller on screen. It will go away
     * automatically after 'timeout' milliseconds of inactivity.
     * @param timeout The timeout in milliseconds. Use 0 to show
     * the controller until hide() is called.
     */
    public void show(final int timeout) {
    	// Returns at once while the UI is disabled, so no timers are started either.
    	if(!allowUI) return;
        
        if(mActivity!=null){
            // runOnUiThread runs the block immediately when already on the UI thread and posts it
            // otherwise; the nested runOnUiThread calls in the helpers therefore run inline from
            // here.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (!mShowing) {
                        // Refreshes the bar and times before the overlay becomes visible so it
                        // never appears with stale values.
                        setProgress();

                        if (null != play_button) {
                                play_button.requestFocus();
                        }

                        disableUnsupportedButtons();
                        //size the controller to the player surface
                        if (controller.getLayoutParams() instanceof FrameLayout.LayoutParams && mPlayer != null && mPlayer.getPlayer() != null) {
                            View anchor     = mPlayer.getPlayer().getSurface();

                            updateFullScreen();
                            // Only PFPlayer reports cardboard mode, so the VR icon is updated only
                            // for that player type.
                            if(mPlayer!=null&&mPlayer.getPlayer()!=null&&mPlayer.getPlayer() instanceof PFPlayer)
                            updateVRMode(((PFPlayer)mPlayer.getPlayer()).isCardboard());
                            FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(anchor.getWidth(),anchor.getHeight() ,Gravity.CENTER);
                            
                            controller.setLayoutParams(p);
                        }
                        showShareController();

                        controller.setVisibility(View.VISIBLE);
                        mShowing = true;
                    }
                    updatePausePlay();
                    //enable OUT TIMER EVENT
                    if(timeout!=0){
	                    // start the periodic progress update
	                    eventHandler.sendEmptyMessage(SHOW_PROGRESS);
                    }else{
                        eventHandler.removeMessages(SHOW_PROGRESS);
                    }

                    Message msg = eventHandler.obtainMessage(FADE_OUT);
                    // Any earlier FADE_OUT is removed first, so each show call restarts the timer
                    // rather than letting an older one hide the overlay early. With 0 the overlay
                    // stays until hide is called.
                    if (timeout != 0) {
                        //restart the auto-hide timer
                        eventHandler.removeMessages(FADE_OUT);
                        eventHandler.sendMessageDelayed(msg, timeout);
                    }else {
                        eventHandler.removeMessages(FADE_OUT);
                    }
                }
            });
        	}
    }

    /**
     * Remove the controller from the screen.
     */
    public void hide() {
        if(mActivity!=null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Stops the progress loop along with hiding; a pending FADE_OUT is left in the
                    // queue and only hides again if the overlay is shown by then.
                    if (mShowing) {
                        try {
                            eventHandler.removeMessages(SHOW_PROGRESS);
                            controller.setVisibility(View.GONE);
                        } catch (IllegalArgumentException ex) {
                            // A failure here is logged and mShowing is still cleared, so later
                            // show calls re-run the full setup.
                            Log.w("MediaController", "already removed");
                        }
                        mShowing = false;
                    }
                }
            });
        }
    }

    /**
     * Cancel the pending auto-hide of the UI.
     */
    void lockUI(){
        // Only the auto-hide message is removed; the overlay's current visibility is not changed.
        eventHandler.removeMessages(FADE_OUT);
    }
    
    /**
     * Clears allowUI before hiding so no show call can re-open the overlay, then drops any pending
     * auto-hide.
     */
    public void disableUI(){
    	allowUI = false;
    	
    	hide();
    	lockUI();
    }

    public void enableUI(){
        allowUI = true;
    }

    public void setShare(boolean share) {
        this.mShare = share;
    }

    public boolean isShare() {
        return mShare;
    }
    public void showShareController(){
        if(mActivity!=null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(null!=seekBar){
                        // The seek bar goes INVISIBLE rather than GONE, so it keeps its space in
                        // the layout, while the right-hand button group goes GONE in share mode.
                        seekBar.setVisibility((isShare()||!mShowSeekbar) ? View.INVISIBLE:View.VISIBLE);
                    }
                    if(null!=middle_right){
                        middle_right.setVisibility(isShare()? View.GONE:View.VISIBLE);
                    }
                }
            });
        }
    }

    public void showChapterMark() {
        if(mActivity!=null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(null!=chapter_button_layout) {
                        chapter_button_layout.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }
    
    public void hideChapterMark() {
        if(mActivity!=null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(null!=chapter_button_layout) {
                        chapter_button_layout.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    public void showShare() {
        if(mActivity!=null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(null!=share_button_layout) {
                        share_button_layout.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    public void hideShare() {
        if(mActivity!=null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(null!=share_button_layout) {
                        share_button_layout.setVisibility(View.GONE);
                    }
                }
            });
        }
    }
    
    /**
     * Greys out the play button when the player reports it cannot pause; it is never re-enabled
     * here.
     */
    private void disableUnsupportedButtons() {
        if(mActivity!=null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try{
                        if (play_button != null && !mPlayer.canPause()) {
                            play_button.setEnabled(false);
                        }
                    }catch (IncompatibleClassChangeError ex) {
                        //ignored
                    	
                    }
                }
            });
        }
    }

    public void updatePausePlay() {
    	if (play_button == null) return;

        if(mActivity!=null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // While playing, the button shows the pause icon and label, because pressing
                    // it will pause.
                    if (mPlayer.isPlaying()) {
                        play_button.setImageResource(R.drawable.btn_player_pause);

                        play_title.setText(R.string.pause);
                        play_button_layout.setContentDescription(mActivity.getString(R.string.pause));
                    } else {
                        play_button.setImageResource(R.drawable.btn_player_play);

                        play_title.setText(R.string.play);
                        play_button_layout.setContentDescription(mActivity.getString(R.string.play));
                    }
                }
            });
        }
    }
    

    private void updateFullScreen(){
        if(mActivity!=null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // In either full-screen state the button labels and title are shown and the
                    // icon switches to the shrink image; otherwise labels are hidden and the
                    // enlarge image is used.
                    if (currentDisplayStatus == DisplayStatus.FULL_SCREEN_LANDSCAPE
                            || currentDisplayStatus == DisplayStatus.FULL_SCREEN_PORTRAIT) {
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
    }
    
    public void updateVRMode(final boolean cardboard){
        if(mActivity!=null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The icon shows the mode a press would switch to: in cardboard mode it offers
                    // 360 view, otherwise VR.
                    if (cardboard) {
                        vr_mode.setImageResource(R.drawable.btn_vr_360icon);
                    } else {
                        vr_mode.setImageResource(R.drawable.btn_vr_vricon);
                    }
                }
            });
        }
    }

    /**
     * Stores the flag first so the following setTitle call uses it.
     */
    public void setTitle(final String title,boolean show){
        this.mShowTitle = show;
        setTitle(title);
    }
    public void setTitle(final String title){
        if(mActivity!=null){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(mTitle!=null) {
                        // A false flag does not hide the title here; visibility is then left to
                        // titleVisibility.
                        if(mShowTitle){
                            mTitle.setVisibility(View.VISIBLE);
                        }
                        mTitle.setText(title);
                    }
                }
            });
        }
    }
    /**
     * Text labels under the buttons appear only when isVisible is true, which updateFullScreen
     * passes for full screen.
     */
    private void titleVisibility(final boolean isVisible) {
        if(mActivity!=null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (null != play_title)
                        play_title.setVisibility(isVisible ? View.VISIBLE : View.GONE);
                    if (null != chapter_title)
                        chapter_title.setVisibility(isVisible ? View.VISIBLE : View.GONE);
                    if (null != share_title)
                        share_title.setVisibility(isVisible ? View.VISIBLE : View.GONE);
                    if (null != setting_title)
                        setting_title.setVisibility(isVisible ? View.VISIBLE : View.GONE);
                    if (null != interactive_live_title)
                        interactive_live_title.setVisibility(isVisible ? View.VISIBLE : View.GONE);

                    if (null != mTitle)
                        mTitle.setVisibility(mShowTitle || isVisible ? View.VISIBLE : View.GONE);
                    if (null != close)
                        close.setVisibility(mShowClose ? View.VISIBLE : View.GONE);
                }

            });
        }
    }

    /**
     * Returns the physical screen size in pixels, including system bars where the API allows it.
     */
    private DisplayMetrics getDisplayMetrics(Context ctx) {
        DisplayMetrics dm = new DisplayMetrics();
        // API 17 and later expose the real size directly; "window" is the value of
        // Context.WINDOW_SERVICE.
        if (android.os.Build.VERSION.SDK_INT >= 17) {
            ((WindowManager)ctx.getSystemService("window")).getDefaultDisplay().getRealMetrics(dm);
        } else if (android.os.Build.VERSION.SDK_INT >= 14) {
            //raw size via reflection on these versions
            try {
                // On API 14 to 16 the raw size is read through the hidden Display methods; if that
                // fails, the exception is logged and dm keeps zero width and height.
                Display mDisplay = ((WindowManager)ctx.getSystemService("window")).getDefaultDisplay();
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                dm.widthPixels = (Integer) mGetRawW.invoke(mDisplay);
                dm.heightPixels = (Integer) mGetRawH.invoke(mDisplay);

            } catch (Exception ex) {
                Log.i("Logger", ex.toString());
            }
        } else//Older device, this is the best we can do.
        dm = ctx.getResources().getDisplayMetrics();
        return dm;
    }
	@Override
	public void onProgressChanged(SeekBar sb, int progress, boolean fromuser) {
		// Programmatic updates from setProgress also call this method and are skipped.
		if (!fromuser) {
            // We're not interested in programmatically generated changes to
            // the progress bar's position.
            return;
        }
		// Only previews the time under the finger; the actual seek waits for onStopTrackingTouch.
		// Example: progress 250 of a 120000 ms video shows 30000 ms.
		if(mPlayer!=null) {
            long duration = mPlayer.getDuration();
            long newposition = (duration * (long) progress) / 1000L;
            if(null!=mCurrentTime) {
                mCurrentTime.setText(Util.stringForTime((int) newposition));
            }
        }
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekbar) {
		// The start position is recorded only while playing; when paused, the previous value of
		// currentPosition is kept for the direction check.
		if (mPlayer!=null&&mPlayer.isPlaying()) {
			currentPosition = mPlayer.getCurrentPosition();
			Log.e("UIController",   "onStartTrackingTouch(): this.mPlayer.getCurrentPosition() = " +
                    this.mPlayer.getCurrentPosition());

			if(mDragging==false&&this.viewEventListener!=null){
				this.viewEventListener.onViewEvent(PlayerUIControllerViewEvent.SEEK_FROM,(long) currentPosition);
			}
        }

		// Setting this before show(0) stops setProgress from overwriting the bar while it is
		// dragged.
		mDragging               = true;
        //disable out timer event
        show(0);
    }
	
	@Override
	public void onStopTrackingTouch(SeekBar seekbar) {
		mDragging =false;
		// Seeks only when the player is in a playback state and has not finished; otherwise the
		// drag is dropped and the bar catches up on the next progress tick.
		if(mPlayer!=null &&mPlayer.getPlayer()!=null && mPlayer.getPlayer().isInPlaybackState() && mPlayer.getPlayer().getState() != AdaptivePlayer.VideoState.PLAYBACK_COMPLETED) {
			int progress = seekbar.getProgress();				  

			// Converts thousandths back to milliseconds with long arithmetic so duration *
			// progress cannot overflow int. Example: progress 500 of 90000 ms gives 45000.
			long newposition =((long) mPlayer.getDuration()*progress)/1000L;

            // Reset caption string before seeking
            if(viewEventListener!=null)
                viewEventListener.onViewEvent(PlayerUIControllerViewEvent.CLEAR_CAPTIONSTRING);

            mPlayer.seekTo((int) newposition);
            if (viewEventListener != null) {
                if (newposition > currentPosition) {
                    viewEventListener.onViewEvent(PlayerUIControllerViewEvent.SEEK_FORWARD);
                } else if (newposition < currentPosition) {
                    viewEventListener.onViewEvent(PlayerUIControllerViewEvent.SEEK_BACKWARD);
                } else {
                    viewEventListener.onViewEvent(PlayerUIControllerViewEvent.SEEK_STAY);
                }
            }
			Log.e("UIController",
					"onStopTrackingTouch(): this.mPlayer.getCurrentPosition() = " +
					this.mPlayer.getCurrentPosition());
            if (viewEventListener != null) {
                viewEventListener.onViewEvent(PlayerUIControllerViewEvent.SEEK_TO,newposition);
            }
        }	
		// Restarts the 3-second auto-hide and the progress loop that show(0) stopped during the
		// drag.
		show();
		
	}
	
	/**
	 * Returns the current position so the progress loop can align its next tick to the next whole
	 * second; returns 0 without touching the views when there is no player or a drag is active.
	 */
	private int setProgress() {
		if (mPlayer == null || mDragging) {
            return 0;
        }
        int position = mPlayer.getCurrentPosition();
        int duration = mPlayer.getDuration();

        if (seekBar != null) {
            // Skips the bar when the duration is unknown or zero to avoid dividing by zero; the
            // time labels are still written.
            if (duration > 0) {
                // use long to avoid overflow
                long pos = 1000L * position / duration;
                seekBar.setProgress((int) pos);
            }
        }

        if (mEndTime != null)
            mEndTime.setText(Util.stringForTime(duration));
        if (mCurrentTime != null)
            mCurrentTime.setText(Util.stringForTime(position));
		
		return position;
	}

	@Override
	public void onClick(View view) {
		// Pause is always allowed while playing, but start is only issued when the player is in a
		// playback state and not completed. The listener hears the event before the player is
		// told.
		if(view == play_button_layout){				
                if (mPlayer != null) {
                    if (mPlayer.isPlaying()) {
                        if (viewEventListener != null)
                            viewEventListener.onViewEvent(PlayerUIControllerViewEvent.PAUSE_BUTTON);
                        mPlayer.controlpause();
                    } else{
	                    if (mPlayer.getPlayer()!=null && mPlayer.getPlayer().isInPlaybackState() && mPlayer.getPlayer().getState() != AdaptivePlayer.VideoState.PLAYBACK_COMPLETED) {
	                        if (viewEventListener != null)
	                            viewEventListener.onViewEvent(PlayerUIControllerViewEvent.PLAY_BUTTON);
	                        mPlayer.controlstart();
	                    }
                    }
                }
                // Refreshes the icon in every case, including when the start request was refused.
                updatePausePlay();
		}else if(view == fullscreen){	
             if(null!=viewEventListener){
                viewEventListener.onViewEvent(PlayerUIControllerViewEvent.FULL_SCREEN);
             }
		}else if(view == chapter_button_layout){	
             if(null!=viewEventListener){
                viewEventListener.onViewEvent(PlayerUIControllerViewEvent.CHAPTER);
             }
		}else if(view == setting_button_layout){		
            if(null!=viewEventListener){
              // The settings event is only sent while the player is in an active playback state.
              if(mPlayer.getPlayer()!=null && mPlayer.getPlayer().isInPlaybackState() && mPlayer.getPlayer().getState() != AdaptivePlayer.VideoState.PLAYBACK_COMPLETED) {
                viewEventListener.onViewEvent(PlayerUIControllerViewEvent.SETTING);
              }
            }
        }else if(view == close){	
            if(null!=viewEventListener){
               viewEventListener.onViewEvent(PlayerUIControllerViewEvent.CLOSE);
            }
        }else if(view == share_button_layout){	
            if(null!=viewEventListener){
               viewEventListener.onViewEvent(PlayerUIControllerViewEvent.SHARE);
            }
          }else if(view == vr_mode_button_layout){
            if(null!=viewEventListener){
               viewEventListener.onViewEvent(PlayerUIControllerViewEvent.VR_MODE);
            }
          }else if(view == interactive_live_button_layout){
            if(null!=viewEventListener){
                viewEventListener.onViewEvent(PlayerUIControllerViewEvent.INTERACTIVE_LIVE);
            }
        }
	}
	@Override
	public void initialize(){
		// Inflates a new overlay and replaces controller, so a view returned earlier by
		// getContainerView is no longer the one this class updates.
		initView();
	}
	@Override
	public void setViewEventListener(ViewEventListener event) {
	  this.viewEventListener = event;
	}
	@Override
	public View getContainerView() {
		return controller;
	}
	@Override
	public View getViewById(int id) {
		return controller.findViewById(id);
	}
	@Override
	public View getViewByTag(Object tag) {
		return controller.findViewWithTag(tag);
	}
	@Override
	public void onViewEventComplete(ViewEvent eventType, Object... dataContainer) {
		
		PlayerUIControllerViewEvent event=PlayerUIControllerViewEvent.CHAPTER;
		
	}
	@Override
	@SuppressWarnings("unchecked")
	public <E extends ViewEvent> void setViewVisibility( final E event,  final int visibility ) {
		// PLAY_BUTTON and PAUSE_BUTTON both target the same play/pause layout.
		if( PlayerUIControllerViewEvent.CHAPTER == event ) {
	          chapter_button_layout.setVisibility(visibility);	          
		}else if( PlayerUIControllerViewEvent.CLOSE == event ) {
            // CLOSE only stores a flag; the button itself changes the next time titleVisibility
            // runs.
            if(visibility == View.VISIBLE){
                mShowClose = true;
            }else{
                mShowClose = false;
            }
		}else if( PlayerUIControllerViewEvent.FULL_SCREEN == event ) {
	          fullscreen.setVisibility(visibility);
		}else if( PlayerUIControllerViewEvent.PAUSE_BUTTON == event ) {
	          play_button_layout.setVisibility(visibility);
		}else if( PlayerUIControllerViewEvent.PLAY_BUTTON == event ) {
	          play_button_layout.setVisibility(visibility);
		}else if( PlayerUIControllerViewEvent.SEEKBAR == event ) {
            // SEEKBAR hides the time labels too, and the stored flag keeps the bar hidden when
            // showShareController runs again.
            if(visibility == View.VISIBLE){
                mShowSeekbar = true;
            }else{
                mShowSeekbar = false;
            }
            if(null!=seekBar) {
                seekBar.setVisibility(visibility);
            }
            if(null!=mEndTime) {
                mEndTime.setVisibility(visibility);
            }
            if(null!=mCurrentTime) {
                mCurrentTime.setVisibility(visibility);
            }
		}else if( PlayerUIControllerViewEvent.SETTING == event ) {
              setting_button_layout.setVisibility(visibility);
		}else if( PlayerUIControllerViewEvent.SHARE == event ) {
              share_button_layout.setVisibility(visibility);
		}else if( PlayerUIControllerViewEvent.VR_MODE == event ) {
              vr_mode_button_layout.setVisibility(visibility);
        } else if (PlayerUIControllerViewEvent.GESTURE == event) {
            if(null != gesture_layout) {
                gesture_layout.setVisibility(visibility);
            }
        } else if( PlayerUIControllerViewEvent.INTERACTIVE_LIVE == event ) {
            if(null != interactive_live_button_layout) {
                interactive_live_button_layout.setVisibility( visibility );
            }
        }
		// After any change the right-hand group is hidden when all four of its buttons are GONE;
		// INVISIBLE counts as present. Otherwise it gets its half-circle background back.
		if(chapter_button_layout.getVisibility()==View.GONE
				&&share_button_layout.getVisibility()==View.GONE
				&&setting_button_layout.getVisibility()==View.GONE
                &&interactive_live_button_layout.getVisibility()==View.GONE){
			middle_right.setVisibility(View.GONE);
            // setBackground exists from API 16; older versions need the deprecated
            // setBackgroundDrawable.
            if (android.os.Build.VERSION.SDK_INT >= 16) {
               middle_right.setBackground(null);
            }
            else
                middle_right.setBackgroundDrawable(null);

		}else{
			middle_right.setVisibility(View.VISIBLE);
			middle_right.setBackgroundResource(R.drawable.half_circle);
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public void setViewStatus(    final VideoPlayerUIComponent component,    final DisplayStatus displayStatus ) {
		// FULL_SCREEN_BUTTON stores the display state and refreshes icon and labels;
		// PLAYER_UICONTROLLER turns the overlay on or off. Other combinations are ignored.
		if ( VideoPlayerUIComponent.FULL_SCREEN_BUTTON == component ) {
            this.currentDisplayStatus = displayStatus;
            updateFullScreen();
		}else if ( VideoPlayerUIComponent.PLAYER_UICONTROLLER == component ) {
              if( displayStatus == DisplayStatus.DISABLE_UICONTROLLER ) {
                disableUI();
              } else if( displayStatus == DisplayStatus.ENABLE_UICONTROLLER ) {
                enableUI();
              }
		}
	}

	@Override
	public ViewGroup getLayoutContainer() {
		// This controller has no separate layout container; callers use getContainerView instead.
		return null;
	}
		
    /**
     * Toggles playback like the play button, but starts without checking the player's playback
     * state first.
     */
    public void playorpause()
    {
        if (mPlayer != null) {
                if (mPlayer.isPlaying()) {
                        if (viewEventListener != null)
                            viewEventListener.onViewEvent(PlayerUIControllerViewEvent.PAUSE_BUTTON);
                        mPlayer.controlpause();
                } else {
                        if (viewEventListener != null)
                            viewEventListener.onViewEvent(PlayerUIControllerViewEvent.PLAY_BUTTON);
                        mPlayer.controlstart();
                }
        }
        updatePausePlay();
    }

	public void backWard() {
        // Moves back by one 30-second step using the delayed, accumulating path.
        setSeekProgress(-sDefaultSeekTime, true);
	}

	public void forWard() {
        setSeekProgress(sDefaultSeekTime, true);
	}

    /**
     * Accumulates the seek offset, updates the displayed time and schedules the seek.
     */
    public void setSeekProgress(final long pos, final boolean fromKey){

        if(mActivity!=null){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    long newposition;
                    // Drops the pending seek first so only the newest target is carried out.
                    eventHandler.removeMessages(SEEK_TO);

                    // Clear caption
                    if (viewEventListener != null) {
                        viewEventListener.onViewEvent(PlayerUIControllerViewEvent.CLEAR_CAPTIONSTRING);
                    }

                    if(seekBar!=null && mPlayer!=null) {

                        int cur = mPlayer.getCurrentPosition();
                        long duration = mPlayer.getDuration();
                        mSeekTime+=pos;
                        long newPos = cur + mSeekTime;
                        System.err.println("duration" + duration);
                        System.err.println("newPosition" + newPos);

                        //check duration range

                        if (newPos < 0) {
                            newPos = 0;
                        }else if(newPos > duration){
                            newPos = duration;
                        }

                        newposition=newPos;
                    }else{
                        // Without a seek bar or player the target falls back to 0, and the SEEK_TO
                        // handler then skips the player call.
                        newposition=0;
                    }

                    if(mCurrentTime != null)
                        mCurrentTime.setText(Util.stringForTime((int) newposition));

                    Message message = eventHandler.obtainMessage(SEEK_TO);
                    // The target is cast to int to fit Message.obj as an Integer, which the
                    // SEEK_TO handler casts back.
                    message.obj = (int)newposition;
                    //remove all other seek task in queue.
                    eventHandler.removeMessages(SEEK_TO);

                    if (fromKey) {
                        // delayed seek, so repeated calls accumulate first
                        eventHandler.sendMessageDelayed(message, sDefaultSeekToTimeout);
                    } else {

                        // seek right away
                        eventHandler.sendMessage(message);

                    }
                }
            });
        }
	}
}
