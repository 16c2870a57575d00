/*
 * Shows an overlay of tappable regions over the player's video surface, each placed and sized by
 * percentages from an InteractiveLiveInfo, along with an optional message, a loading spinner and a
 * done button. Callers build it with an Activity, set the player and call show(), which empties
 * old content and shows the spinner. setUIData then replaces the message and regions on the UI
 * thread, which hides the spinner through clearAll. setOutputPos sizes the region area and scales
 * text to its pixel height, and setViewStatus records the display status that decides whether
 * region titles appear. Taps reach the listener as DONE, or as CHANNEL with the tapped info's id.
 */
package com.cydara.media.view.controller.impl;

import android.app.Activity;
import android.support.percent.PercentLayoutHelper;
import android.support.percent.PercentRelativeLayout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydara.media.enums.DisplayStatus;
import com.cydara.media.enums.VideoPlayerUIComponent;
import com.cydara.media.info.InteractiveLiveInfo;
import com.cydara.media.player.AdaptivePlayer;
import com.cydara.media.view.controller.ViewController;
import com.cydara.mediaplayer.R;

import java.util.ArrayList;
import java.util.List;

public class InteractiveLiveUIController implements ViewController,View.OnClickListener{
	
	/**
	 * Sent to the listener from onClick: DONE for the done button, and CHANNEL with the id of the
	 * tapped region's info.
	 */
	public enum PlayerUIControllerViewEvent implements ViewEvent{
		DONE,CHANNEL;
	}
	
	private Activity mActivity;
	private AdaptivePlayer mPlayer;
	private LayoutInflater inflater;
	private View controller;
	/**
	 * Region views currently inside middle, kept so later title visibility and text size changes
	 * can reach them; clearAll empties both together so they stay in step.
	 */
	private List<View> views = new ArrayList<View>();
	private ViewEventListener viewEventListener;
	private PercentRelativeLayout middle;
	private TextView message;
	private ProgressBar loading;
	private Button done;
	/**
	 * Stays null until setViewStatus receives FULL_SCREEN_BUTTON, and while null every title is
	 * hidden.
	 */
	private DisplayStatus currentDisplayStatus;	
	
	public InteractiveLiveUIController(Activity activity) {
		this.mActivity = activity;
		init();
	}
	
	public void setAdaptivePlayer(AdaptivePlayer player){
		this.mPlayer = player;
	}
	
	private void init(){
		inflater = LayoutInflater.from(mActivity);
		// Inflated without a parent, so the caller must attach it through getContainerView; it
		// starts hidden until show().
		controller = inflater.inflate(R.layout.interactive_live_controller, null, false);
		controller.setVisibility(View.GONE);
		
	    done = (Button)controller.findViewById(R.id.done);
	    loading = (ProgressBar)controller.findViewById(R.id.loading);
	    message = (TextView)controller.findViewById(R.id.message);
	    middle = (PercentRelativeLayout)controller.findViewById(R.id.middle);
	    done.setOnClickListener(this);
	    views.clear();
	}
	
	public void clearAll(){
		if(middle!=null)
			middle.removeAllViews();
		if(views!=null)
			views.clear();
		if(loading!=null)
			loading.setVisibility(View.GONE);
	    if(message!=null){
		message.setText("");
		message.setVisibility(View.GONE);
	    }
	}
	
	/**
	 * Replaces rather than appends, because clearAll runs first on the UI thread. A null or empty
	 * msg leaves the message hidden, and null entries in infos are skipped.
	 */
	public void setUIData(final ArrayList<InteractiveLiveInfo> infos, final String msg){
		if(mActivity!=null)
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					clearAll();
		    		if(!TextUtils.isEmpty(msg)
		    				&&message!=null){
		    			message.setText(msg);
		    			message.setVisibility(View.VISIBLE);
		    		}
		    		if(infos!=null
		    				&&infos.size()>0){
		    			for(InteractiveLiveInfo info : infos){
		    				if(info!=null){
							// Title visibility is set here from the current status, since
							// updateFullScreen only reaches views already in the list.
							View view = addView(middle, info);
		    				TextView title = (TextView)view.findViewById(R.id.title);
							if(title!=null)
								title.setVisibility(currentDisplayStatus==DisplayStatus.FULL_SCREEN_LANDSCAPE
										||currentDisplayStatus==DisplayStatus.FULL_SCREEN_PORTRAIT?
												View.VISIBLE:
													View.GONE);
							views.add(view);
		    				}
		    			}
		    		}
				}
			});
	}
	
	/**
	 * The info is stored as the tag so onClick can recover its id. Placement uses percent fields,
	 * which are fractions of the parent's size, so a left of 0.25 and a width of 0.5 put the
	 * region a quarter of the way across and make it half as wide.
	 */
	public View addView(ViewGroup parent, InteractiveLiveInfo info){
		View view = inflater.inflate(R.layout.interactive_live_button, null, false);
		view.setTag(info);
		view.setOnClickListener(this);
		// The 0x0 params are a placeholder; they must be PercentRelativeLayout params for the cast
		// below to work, and the percent values set afterwards take effect when the parent next
		// lays out.
		parent.addView(view,new PercentRelativeLayout.LayoutParams(0, 0));
		PercentRelativeLayout.LayoutParams params = (PercentRelativeLayout.LayoutParams) view.getLayoutParams();
		PercentLayoutHelper.PercentLayoutInfo percentInfo = params.getPercentLayoutInfo();
		percentInfo.leftMarginPercent = info.getLeft();
		percentInfo.topMarginPercent = info.getTop();
		percentInfo.widthPercent = info.getWidth();
		percentInfo.heightPercent = info.getHeight();
		return view;
	}
	
	private void updateFullScreen(){
		if(mActivity!=null)
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				if (currentDisplayStatus == DisplayStatus.FULL_SCREEN_LANDSCAPE
						|| currentDisplayStatus == DisplayStatus.FULL_SCREEN_PORTRAIT) {	
					titleVisibility(true);	
				} else {
					titleVisibility(false);	
				}
			}
		});
	}
	
	/**
	 * Posts to the UI thread again, so it can be called from any thread.
	 */
	private void titleVisibility(final boolean isVisible){
		if(mActivity!=null)
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				if(views!=null&&views.size()>0)
					for(View view : views){
					TextView title = (TextView)view.findViewById(R.id.title);					
					title.setVisibility(isVisible?View.VISIBLE:View.GONE);
					}
			}
		});
	}
	
	/**
	 * The same x is used for the left and right margins, which centres the area horizontally. Text
	 * sizes are in pixels and follow the height, so a height of 500 gives 20px titles and a 40px
	 * message. The cast expects middle to sit inside a RelativeLayout.
	 */
	public void setOutputPos(final int x, final int y, final int width, final int height){		
		if(middle!=null&&mActivity!=null)
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)middle.getLayoutParams();
				layoutParams.width = width;
				layoutParams.height = height;
				layoutParams.topMargin = y;
				layoutParams.leftMargin = x;
				layoutParams.rightMargin = x;				
				float title_size = 0.04f*height;
				if(message!=null){
					float message_size = 0.08f*height;
					message.setTextSize(TypedValue.COMPLEX_UNIT_PX, message_size);
				}				
				if(views!=null&&views.size()>0)
					for(View view:views){
						TextView title = (TextView)view.findViewById(R.id.title);
						title.setTextSize(TypedValue.COMPLEX_UNIT_PX, title_size);
					}
			}
		});
	}
	
	/**
	 * Resizes the overlay to the surface's current size, centred, but only once it has been
	 * attached to a FrameLayout.
	 */
	public void onConfigurationChanged() {
		if(mPlayer != null
				&& mActivity!=null){
		    mActivity.runOnUiThread(new Runnable() {
		    	public void run() {
					if (controller.getLayoutParams() instanceof FrameLayout.LayoutParams) {
						View output_view = mPlayer.getSurface();
						FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
								output_view.getWidth(),	output_view.getHeight(), Gravity.CENTER);	
						controller.setLayoutParams(params);
					}
		    	}
			});
		}
	}
	
	/**
	 * The spinner is shown after clearAll, which hid it, and it stays visible until the next
	 * setUIData clears it.
	 */
	public void show(){
		if(mActivity!=null)
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					clearAll();
		    		if(controller !=null){	
		    			if (mPlayer != null
		    					&& (controller.getLayoutParams() instanceof FrameLayout.LayoutParams)) {
		    				View output_view = mPlayer.getSurface();
		    				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
		    						output_view.getWidth(),	output_view.getHeight(), Gravity.CENTER);	
		    				controller.setLayoutParams(params);
		    			}
		    			updateFullScreen();
		    			controller.setVisibility(View.VISIBLE);
		    		}
		    		if(loading!=null)
		    		    loading.setVisibility(View.VISIBLE);
				}
			});
	}
	
	public void hide(){
		if(mActivity!=null)
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
		    		if(controller !=null)
		    			controller.setVisibility(View.GONE);
				}
			});
	}
	
	/**
	 * Reads visibility directly, so a show or hide still waiting on the UI thread is not reflected
	 * yet.
	 */
	public boolean isShowing(){
		if(controller==null)
			return false;
		return controller.getVisibility() == View.VISIBLE;
	}

	public void initialize() {
	}

	public View getViewById(int id) {
		return null;
	}

	public View getViewByTag(Object tag) {
		return null;
	}

	public void setViewEventListener(ViewEventListener listener) {
		this.viewEventListener = listener;
	}

	public void onViewEventComplete(ViewEvent viewEvent, Object... args) {
	}

	@Override
	public View getContainerView() {
		return controller;
	}

	@Override
	public <E extends ViewEvent> void setViewVisibility(E viewEvent,
			int visibility) {
	}

	@Override
	public ViewGroup getLayoutContainer() {
		return null;
	}

	@Override
	public void onClick(View v) {
		// Compared by identity with the done button; any other click counts only if its tag is an
		// InteractiveLiveInfo.
		if(v == done){
			if(viewEventListener!=null)
				viewEventListener.onViewEvent(PlayerUIControllerViewEvent.DONE);
		}else if(v != null && v.getTag() instanceof InteractiveLiveInfo){
			InteractiveLiveInfo info = (InteractiveLiveInfo)v.getTag();
			if(viewEventListener!=null)
				viewEventListener.onViewEvent(PlayerUIControllerViewEvent.CHANNEL,info.getId());
		}
	}

	@Override
	public void setViewStatus(VideoPlayerUIComponent component,
			DisplayStatus currentDisplayStatus) {
		// Only the full-screen button's status is kept; other components are ignored.
		if (component == VideoPlayerUIComponent.FULL_SCREEN_BUTTON) {
			this.currentDisplayStatus = currentDisplayStatus;
			updateFullScreen();
		}		
	}
}
