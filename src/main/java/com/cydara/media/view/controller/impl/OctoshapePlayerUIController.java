/*
 * Inflates a hidden control bar and routes its four buttons through one click handler, which maps
 * the clicked button to a view event and forwards it to the registered listener. Showing, hiding
 * and relabelling go through a main-looper handler, so they may be called from any thread. show()
 * is gated by allowUI, which enableUI and disableUI switch, and each show restarts a 3000 ms timer
 * that hides the bar again.
 */
package com.cydara.media.view.controller.impl;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cydara.media.enums.DisplayStatus;
import com.cydara.media.enums.VideoPlayerUIComponent;
import com.cydara.media.view.controller.ViewController;
import com.cydara.mediaplayer.R;

/**
 * Control bar of the Octoshape live player: close, learn more, setting and full-screen buttons.
 * Nothing shows until enableUI(); a shown bar hides itself after sDefaultTimeout ms.
 */
public class OctoshapePlayerUIController implements ViewController, View.OnClickListener {

	/**
	 * Sent to the listener on clicks and also used as keys by setViewVisibility.
	 */
	public enum PlayerUIControllerViewEvent implements ViewEvent {
		FULL_SCREEN, LEARN_MORE, SETTING, CLOSE;
	}

	private static final int sDefaultTimeout = 3000;

	private Activity mActivity;
	private View controller;
	private ViewEventListener viewEventListener;
	private Button close;
	private Button learn_more;
	private Button setting;
	private Button full_screen;
	private boolean mShowing;
	/**
	 * False until enableUI, so show() does nothing before that call.
	 */
	private boolean allowUI;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * A single instance, so show and hide can remove the pending run before posting a new one or
	 * hiding.
	 */
	private final Runnable fadeOut = new Runnable() {
		public void run() {
			hide();
		}
	};

	public OctoshapePlayerUIController(Activity activity) {
		this.mActivity = activity;
		init();
	}

	private void init() {
		controller = LayoutInflater.from(mActivity).inflate(R.layout.octoshape_player_controller, null, false);
		controller.setVisibility(View.GONE);
		close = (Button) controller.findViewById(R.id.octoshape_close);
		learn_more = (Button) controller.findViewById(R.id.octoshape_learn_more);
		setting = (Button) controller.findViewById(R.id.octoshape_setting);
		full_screen = (Button) controller.findViewById(R.id.octoshape_full_screen);
		close.setOnClickListener(this);
		learn_more.setOnClickListener(this);
		setting.setOnClickListener(this);
		full_screen.setOnClickListener(this);
	}

	public boolean isShowing() {
		return mShowing;
	}

	public void show() {
		// Checked on the caller's thread when show() is called, not when the posted runnable runs.
		if (!allowUI) return;
		mHandler.post(new Runnable() {
			public void run() {
				controller.setVisibility(View.VISIBLE);
				mShowing = true;
				// Removing before posting restarts the timer: repeated shows within 3 s extend the
				// display rather than stacking hides.
				mHandler.removeCallbacks(fadeOut);
				mHandler.postDelayed(fadeOut, sDefaultTimeout);
			}
		});
	}

	public void hide() {
		mHandler.post(new Runnable() {
			public void run() {
				// Cancels the pending timeout so it does not fire on a bar that is already hidden.
				mHandler.removeCallbacks(fadeOut);
				controller.setVisibility(View.GONE);
				mShowing = false;
			}
		});
	}

	public void enableUI() {
		allowUI = true;
	}

	public void disableUI() {
		allowUI = false;
		// The handler runs posts in order, so this hide runs after any show posted earlier and the
		// bar ends hidden.
		hide();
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
		if (PlayerUIControllerViewEvent.CLOSE == viewEvent) {
			close.setVisibility(visibility);
		} else if (PlayerUIControllerViewEvent.LEARN_MORE == viewEvent) {
			learn_more.setVisibility(visibility);
		} else if (PlayerUIControllerViewEvent.SETTING == viewEvent) {
			setting.setVisibility(visibility);
		} else if (PlayerUIControllerViewEvent.FULL_SCREEN == viewEvent) {
			full_screen.setVisibility(visibility);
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
		if (v == close) {
			viewEventListener.onViewEvent(PlayerUIControllerViewEvent.CLOSE);
		} else if (v == learn_more) {
			viewEventListener.onViewEvent(PlayerUIControllerViewEvent.LEARN_MORE);
		} else if (v == setting) {
			viewEventListener.onViewEvent(PlayerUIControllerViewEvent.SETTING);
		} else if (v == full_screen) {
			viewEventListener.onViewEvent(PlayerUIControllerViewEvent.FULL_SCREEN);
		}
	}

	/**
	 * FULL_SCREEN_BUTTON: the button offers to leave full screen while in a full-screen status and
	 * to enter it otherwise.
	 */
	@Override
	public void setViewStatus(VideoPlayerUIComponent component, final DisplayStatus status) {
		if (component == VideoPlayerUIComponent.FULL_SCREEN_BUTTON) {
			mHandler.post(new Runnable() {
				public void run() {
					// Any status other than the two full-screen ones shows the enlarge label.
					full_screen.setText(status == DisplayStatus.FULL_SCREEN_LANDSCAPE
							|| status == DisplayStatus.FULL_SCREEN_PORTRAIT ? R.string.reduce : R.string.enlarge);
				}
			});
		}
	}
}
