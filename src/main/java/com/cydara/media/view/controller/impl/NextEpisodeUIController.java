/*
 * Shows a next-episode prompt over the player, made of a clickable button area with the episode
 * text and a thumbnail loaded from a URL. setNextEpisodeValue sets the text on the UI thread and
 * starts a background download for the image. show sizes the prompt to the player surface and
 * makes it visible. A tap on the button area sends NEXT_EPISODE to the listener and then hides the
 * whole prompt, while setViewVisibility can hide just the button area.
 */
package com.cydara.media.view.controller.impl;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydara.media.enums.DisplayStatus;
import com.cydara.media.enums.VideoPlayerUIComponent;
import com.cydara.media.player.AdaptivePlayer;
import com.cydara.media.view.controller.ViewController;
import com.cydara.mediaplayer.R;

import java.io.IOException;
import java.net.URL;

public class NextEpisodeUIController implements ViewController,View.OnClickListener{
	
	public enum PlayerUIControllerViewEvent implements ViewEvent{
		NEXT_EPISODE;
	}
	
	private Activity mActivity;
	private AdaptivePlayer mPlayer;
	private LayoutInflater inflater;
	private View controller;
	private ViewEventListener viewEventListener;
	private LinearLayout next_episode_button_layout;
	private ImageView next_episode_thumbnail;
	private TextView next_episode;
	
	public NextEpisodeUIController(Activity activity) {
		this.mActivity = activity;
		init();
	}
	
	public void setAdaptivePlayer(AdaptivePlayer player){
		this.mPlayer = player;
	}
	
	private void init(){
		inflater = LayoutInflater.from(mActivity);
		controller = inflater.inflate(R.layout.next_episode_controller, null, false);
		controller.setVisibility(View.GONE);
		
		next_episode_button_layout = (LinearLayout)controller.findViewById(R.id.next_episode_button_layout);
		next_episode_thumbnail = (ImageView)controller.findViewById(R.id.next_episode_thumbnail);
		next_episode = (TextView)controller.findViewById(R.id.next_episode);
		// Only the button area is clickable, and onClick matches taps against this same view.
		next_episode_button_layout.setOnClickListener(this);
		
	}
	
	public void setNextEpisodeValue(String episode,String thumbnail){
		this.setEpisode(episode);
		this.setThumbnail(thumbnail);
	}
	
	public void setEpisode(final String episode){		
		if(mActivity!=null)
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
		    		if(next_episode!= null)
		    			next_episode.setText(episode);
				}
			});
	}
	
	/**
	 * Each call starts a new thread that opens the URL and decodes the bitmap off the UI thread,
	 * then posts the result back to it. If decodeStream cannot decode the data it returns null,
	 * which clears the image. A malformed URL lands in the catch, since MalformedURLException is
	 * an IOException.
	 */
	public void setThumbnail(final String thumbnail){
		if(next_episode_thumbnail!= null){
			Thread download = new Thread(new Runnable() {
				public void run() {
					try {
						URL thumbnail_url = new URL(thumbnail);
						final Bitmap bmp = BitmapFactory.decodeStream(thumbnail_url.openStream());
						mActivity.runOnUiThread(new Runnable() {
							public void run() {
								next_episode_thumbnail.setImageBitmap(bmp);
							}
						});
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			});
			download.start();	
		}
	}
	
	/**
	 * Resizes the prompt to the surface's current size, centred, but only once it has been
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
	 * Layout params are replaced only when the view's parent is a FrameLayout, so the prompt
	 * matches the surface size.
	 */
	public void show(){
		if(mActivity!=null)
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
		    		if(controller !=null){	
		    			if (mPlayer != null
		    					&& (controller.getLayoutParams() instanceof FrameLayout.LayoutParams)) {
		    				View output_view = mPlayer.getSurface();
		    				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
		    						output_view.getWidth(),	output_view.getHeight(), Gravity.CENTER);	
		    				controller.setLayoutParams(params);
		    			}
		    			controller.setVisibility(View.VISIBLE);
		    		}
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
		// Only NEXT_EPISODE is handled, and visibility is passed straight to the button area, so
		// it should be one of the View visibility constants.
		if(PlayerUIControllerViewEvent.NEXT_EPISODE == viewEvent){
			this.next_episode_button_layout.setVisibility(visibility);
		}
	}

	@Override
	public ViewGroup getLayoutContainer() {
		return null;
	}

	@Override
	public void onClick(View v) {
		if(v == this.next_episode_button_layout){
			if(viewEventListener != null){
				Log.e(NextEpisodeUIController.class.getSimpleName(), "onClick(): next_episode_button_layout clicked");
				viewEventListener.onViewEvent(PlayerUIControllerViewEvent.NEXT_EPISODE);
			}
			// Hides the prompt even when no listener is set, so a tap always dismisses it.
			hide();
		}
	}

	@Override
	public void setViewStatus(VideoPlayerUIComponent component,
			DisplayStatus currentDisplayStatus) {
	}
}
