/*
 * Inflates a hidden settings panel and keeps the three clickable rows, their value labels and the
 * Done view, all routed to one click handler that forwards events to the listener. Values are set
 * through setSettingValue or the single setters, and each update hops to the UI thread. show()
 * sizes the panel to the player's surface before making it visible; setViewStatus lets the player
 * layer show or hide it through DisplayStatus. mShowing changes only inside the posted runnables,
 * so isShowing reflects a show or hide only after it has run on the UI thread.
 */
package com.cydara.media.view.controller.impl;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cydara.media.enums.DisplayStatus;
import com.cydara.media.enums.VideoPlayerUIComponent;
import com.cydara.media.player.AdaptivePlayer;
import com.cydara.media.view.controller.ViewController;
import com.cydara.mediaplayer.R;

/**
 * Settings panel with quality, audio and subtitle rows showing the current choices, and a Done
 * button. A row click sends QUALITY, AUDIO or SUBTITLE; Done sends DONE.
 */
public class SettingUIController implements ViewController, View.OnClickListener {

	/**
	 * Sent to the listener on clicks and also used as keys by setViewVisibility.
	 */
	public enum PlayerUIControllerViewEvent implements ViewEvent {
		DONE, QUALITY, AUDIO, SUBTITLE;
	}

	private Activity mActivity;
	/**
	 * Optional; without a player the panel is never resized to the surface.
	 */
	private AdaptivePlayer mPlayer;
	private View controller;
	private ViewEventListener viewEventListener;
	private View quality_layout;
	private View audio_layout;
	private View subtitle_layout;
	private View done;
	private TextView quality;
	private TextView audio;
	private TextView subtitle;
	private boolean mShowing;

	public SettingUIController(Activity activity) {
		this.mActivity = activity;
		init();
	}

	public void setAdaptivePlayer(AdaptivePlayer player) {
		this.mPlayer = player;
	}

	private void init() {
		controller = LayoutInflater.from(mActivity).inflate(R.layout.setting_controller, null, false);
		controller.setVisibility(View.GONE);

		quality_layout = controller.findViewById(R.id.setting_quality_layout);
		audio_layout = controller.findViewById(R.id.setting_audio_layout);
		subtitle_layout = controller.findViewById(R.id.setting_subtitle_layout);
		done = controller.findViewById(R.id.setting_done);
		quality = (TextView) controller.findViewById(R.id.setting_quality);
		audio = (TextView) controller.findViewById(R.id.setting_audio);
		subtitle = (TextView) controller.findViewById(R.id.setting_subtitle);
		quality_layout.setOnClickListener(this);
		audio_layout.setOnClickListener(this);
		subtitle_layout.setOnClickListener(this);
		done.setOnClickListener(this);
	}

	/**
	 * The dubbing value is shown in the audio row.
	 */
	public void setSettingValue(String quality, String dubbing, String subtitle) {
		setQuality(quality);
		setAudio(dubbing);
		setSubtitle(subtitle);
	}

	public void setQuality(String value) {
		setText(quality, value);
	}

	public void setAudio(String value) {
		setText(audio, value);
	}

	public void setSubtitle(String value) {
		setText(subtitle, value);
	}

	/**
	 * runOnUiThread runs at once when already on the UI thread and posts otherwise; with no
	 * activity the text is not set at all.
	 */
	private void setText(final TextView view, final String value) {
		if (mActivity != null)
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					view.setText(value);
				}
			});
	}

	/**
	 * Re-fits after a configuration change such as rotation, when the surface size changes;
	 * without a player nothing happens.
	 */
	public void onConfigurationChanged() {
		if (mPlayer != null && mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					fitToSurface();
				}
			});
		}
	}

	private void fitToSurface() {
		// The panel's layout params are only FrameLayout ones once it sits in a FrameLayout
		// parent; until then no size is set.
		if (mPlayer != null && controller.getLayoutParams() instanceof FrameLayout.LayoutParams) {
			View output_view = mPlayer.getSurface();
			controller.setLayoutParams(new FrameLayout.LayoutParams(
					output_view.getWidth(), output_view.getHeight(), Gravity.CENTER));
		}
	}

	public void show() {
		if (mActivity != null)
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					// Fits before making the panel visible, so it appears at the surface's current
					// size.
					fitToSurface();
					controller.setVisibility(View.VISIBLE);
					mShowing = true;
				}
			});
	}

	public void hide() {
		if (mActivity != null)
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					controller.setVisibility(View.GONE);
					mShowing = false;
				}
			});
	}

	public boolean isShowing() {
		return mShowing;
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
	public <E extends ViewEvent> void setViewVisibility(E viewEvent, int visibility) {
		if (PlayerUIControllerViewEvent.QUALITY == viewEvent) {
			quality_layout.setVisibility(visibility);
		} else if (PlayerUIControllerViewEvent.AUDIO == viewEvent) {
			audio_layout.setVisibility(visibility);
		} else if (PlayerUIControllerViewEvent.SUBTITLE == viewEvent) {
			subtitle_layout.setVisibility(visibility);
		} else if (PlayerUIControllerViewEvent.DONE == viewEvent) {
			done.setVisibility(visibility);
		}
	}

	@Override
	public ViewGroup getLayoutContainer() {
		return null;
	}

	@Override
	public void onClick(View v) {
		// With no listener set, clicks are ignored.
		if (viewEventListener == null) {
			return;
		}
		if (v == quality_layout) {
			viewEventListener.onViewEvent(PlayerUIControllerViewEvent.QUALITY);
		} else if (v == audio_layout) {
			viewEventListener.onViewEvent(PlayerUIControllerViewEvent.AUDIO);
		} else if (v == subtitle_layout) {
			viewEventListener.onViewEvent(PlayerUIControllerViewEvent.SUBTITLE);
		} else if (v == done) {
			viewEventListener.onViewEvent(PlayerUIControllerViewEvent.DONE);
		}
	}

	/**
	 * SETTING_UICONTROLLER with SHOW_SETTING shows the panel and HIDE_SETTING hides it.
	 */
	@Override
	public void setViewStatus(VideoPlayerUIComponent component, DisplayStatus status) {
		// Other components and statuses are ignored.
		if (component == VideoPlayerUIComponent.SETTING_UICONTROLLER) {
			if (status == DisplayStatus.SHOW_SETTING) {
				show();
			} else if (status == DisplayStatus.HIDE_SETTING) {
				hide();
			}
		}
	}
}
