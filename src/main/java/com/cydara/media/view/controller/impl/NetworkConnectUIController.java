/*
 * Shows a full-surface notice while the network is down and reports CONNECTED or NOT_CONNECTED to
 * the listener. Every message the handler receives, whatever its content, triggers a fresh check
 * of NetworkConnectivityManager's state. register hands the handler to that manager, onResume
 * forces one check, and onDestroy stops listening and drops pending work. setOffline keeps the
 * notice hidden while mShowing still tracks the requested state.
 */
package com.cydara.media.view.controller.impl;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cydara.media.enums.DisplayStatus;
import com.cydara.media.enums.VideoPlayerUIComponent;
import com.cydara.media.fragment.VideoPlayerFactory;
import com.cydara.media.manager.NetworkConnectivityManager;
import com.cydara.media.player.AdaptivePlayer;
import com.cydara.media.view.controller.ViewController;
import com.cydara.mediaplayer.R;

public class NetworkConnectUIController implements ViewController {
	
	public enum PlayerUIControllerViewEvent implements ViewEvent{
		NOT_CONNECTED,CONNECTED;
	}
	
	private Activity mActivity;
	private AdaptivePlayer mPlayer;
	private LayoutInflater inflater;
	private View controller;
	private ViewEventListener viewEventListener;
	private static final int SHOW_PROGRESS = 2;
	private boolean mShowing;
	private boolean mOffline;

	/**
	 * Created during construction, so it uses that thread's Looper, and all show, hide and layout
	 * work runs there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(isNetworkConnected()){
				hide();
				if(viewEventListener != null)
					viewEventListener.onViewEvent(PlayerUIControllerViewEvent.CONNECTED);
			}else{
				// On STB devices no notice is shown, but the listener still receives
				// NOT_CONNECTED.
				if(VideoPlayerFactory.getDeviceType()!=VideoPlayerFactory.DeviceType.STB)
				show();
				if(viewEventListener != null)
					viewEventListener.onViewEvent(PlayerUIControllerViewEvent.NOT_CONNECTED);
			}
		}
	};
	
	public NetworkConnectUIController(Activity activity) {
		this.mActivity = activity;
		init();
	}
	
	public void setAdaptivePlayer(AdaptivePlayer player){
		this.mPlayer = player;
	}
	
	public void setOffline(boolean offline){
		this.mOffline = offline;
	}
	
	private void init(){
		mOffline = false;
		// Listening starts in the constructor and must be stopped through onDestroy.
		NetworkConnectivityManager.getInstance().startListening(mActivity);
		inflater = LayoutInflater.from(mActivity);
		controller = inflater.inflate(R.layout.network_connect_controller, null, false);
		controller.setVisibility(View.GONE);
	}
	
	/**
	 * Sends an empty message so the current state is checked once, even if no change is reported.
	 */
	public void onResume(){
		if(mHandler!=null)
			mHandler.sendEmptyMessage(0);
	}
	
	public void onDestroy(){
		NetworkConnectivityManager.getInstance().stopListening();
		if(mHandler!=null)
			mHandler.removeCallbacksAndMessages(null);
	}
	
	public void register(){
		// The key comes from the runtime class, so every instance of this class registers and
		// unregisters under the same key.
		NetworkConnectivityManager.getInstance().registerHandler(super.getClass().hashCode(),mHandler);
	}
	
	public void unregister(){
		NetworkConnectivityManager.getInstance().unregisterHandler(super.getClass().hashCode());
	}
	
	
	/**
	 * UNKNOWN counts as not connected, so the notice appears until a definite connected state is
	 * reported.
	 */
	protected boolean isNetworkConnected(){
		NetworkConnectivityManager.State state = NetworkConnectivityManager.getInstance().getState();
		return state != NetworkConnectivityManager.State.NOT_CONNECTED 
				&& state != NetworkConnectivityManager.State.UNKNOWN;
	}
	
	public void onConfigurationChanged() {
		if(mPlayer != null){
		    // Runs on the handler's thread rather than through runOnUiThread, matching show and
		    // hide.
		    mHandler.post(new Runnable() {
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
	
	public void show(){
		if(mHandler!=null)
			mHandler.post(new Runnable() {
				public void run() {
		    		if(controller !=null){	
		    			if (mPlayer != null
		    					&& (controller.getLayoutParams() instanceof FrameLayout.LayoutParams)) {
		    				View output_view = mPlayer.getSurface();
		    				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
		    						output_view.getWidth(),	output_view.getHeight(), Gravity.CENTER);	
		    				controller.setLayoutParams(params);
		    			}	
		    			// When offline, the view stays hidden, yet mShowing still becomes true.
		    			if(!mOffline)
		    				controller.setVisibility(View.VISIBLE);		    		
		    			mShowing = true;
		    		}
				}
			});
	}
	
	public void hide(){
		if(mHandler!=null)
			mHandler.post(new Runnable() {
				public void run() {
		    		if(controller !=null){	
		    			controller.setVisibility(View.GONE);
		    			mShowing = false;
		    		}
				}
			});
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
		if(PlayerUIControllerViewEvent.NOT_CONNECTED == viewEvent
				|| PlayerUIControllerViewEvent.CONNECTED == viewEvent){
			
		}
		
	}

	@Override
	public ViewGroup getLayoutContainer() {
		return null;
	}
	
	@Override
	public void setViewStatus(VideoPlayerUIComponent component,
			DisplayStatus currentDisplayStatus) {
	}
}
