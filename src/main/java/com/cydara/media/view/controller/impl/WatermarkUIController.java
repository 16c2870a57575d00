/*
 * Overlays one text view on the video and, while it is both shown and playing, moves the text to a
 * random spot every five seconds. Two flags, mShow and mPlaying, gate one self-reposting runnable
 * on a main-looper handler. show and playWaterMark each cancel any pending move before they
 * schedule a new one, so only one move chain is ever queued. All view changes are posted through
 * that handler. Most ViewController methods do nothing here, and getContainerView returns the
 * inflated layout.
 */
package com.cydara.media.view.controller.impl;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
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

import java.util.Random;

/**
 * Watermark text (member or boss id) over the video. While shown it sits at a random place and,
 * while the watermark plays, moves to a new one every MOVE_INTERVAL ms. The fragment decides when
 * it shows and hides.
 */
public class WatermarkUIController implements ViewController {

	private static final int MOVE_INTERVAL = 5000;

	private Activity mActivity;
	private AdaptivePlayer mPlayer;
	private View controller;
	private TextView watermark_text;
	private boolean mShow;
	private boolean mPlaying;
	private final Random random = new Random();
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Moves the text now, then reschedules itself only while both flags hold. Removing the
	 * callback ends the chain at once, and clearing either flag ends it at the next run.
	 */
	private final Runnable moveRunnable = new Runnable() {
		public void run() {
			move();
			if (mPlaying && mShow) {
				mHandler.postDelayed(this, MOVE_INTERVAL);
			}
		}
	};

	public WatermarkUIController(Activity activity) {
		this.mActivity = activity;
		init();
	}

	public void setAdaptivePlayer(AdaptivePlayer player) {
		this.mPlayer = player;
	}

	private void init() {
		// Inflated with no parent, so its layout params stay null until the view is added to a
		// parent. onConfigurationChanged resizes the view only once those params are FrameLayout
		// params.
		controller = LayoutInflater.from(mActivity).inflate(R.layout.watermark_controller, null, false);
		controller.setVisibility(View.GONE);
		watermark_text = (TextView) controller.findViewById(R.id.watermark_text);
	}

	public void setWaterMarkValue(final String value) {
		mHandler.post(new Runnable() {
			public void run() {
				watermark_text.setText(value);
			}
		});
	}

	/**
	 * Places the text at random inside the container.
	 */
	private void move() {
		// This is the free room left for the text's top-left corner. Before layout both widths are
		// 0, which gives no move. Example: a 1920-wide container with 300-wide text gives an X
		// offset in 0..1619.
		int width = controller.getWidth() - watermark_text.getWidth();
		int height = controller.getHeight() - watermark_text.getHeight();
		// nextInt needs a positive bound, hence the guard for text as large as the container or
		// larger.
		watermark_text.setTranslationX(width > 0 ? random.nextInt(width) : 0);
		watermark_text.setTranslationY(height > 0 ? random.nextInt(height) : 0);
	}

	public void playWaterMark() {
		mPlaying = true;
		// Drops any pending move so that repeated calls do not stack chains. The first move comes
		// after a full interval, not at once.
		mHandler.removeCallbacks(moveRunnable);
		if (mShow) {
			mHandler.postDelayed(moveRunnable, MOVE_INTERVAL);
		}
	}

	public void pauseWaterMark() {
		mPlaying = false;
		mHandler.removeCallbacks(moveRunnable);
	}

	/**
	 * Stops the chain and hides the text. The view stays inflated, so show and play can start it
	 * again.
	 */
	public void destoryWaterMark() {
		pauseWaterMark();
		hide();
	}

	public boolean isShow() {
		return mShow;
	}

	public void show() {
		mShow = true;
		// Unlike play, show moves the text at once on the main thread after making it visible. The
		// chain then continues only if mPlaying is already set.
		mHandler.removeCallbacks(moveRunnable);
		mHandler.post(new Runnable() {
			public void run() {
				controller.setVisibility(View.VISIBLE);
				moveRunnable.run();
			}
		});
	}

	public void hide() {
		// A move that was already dequeued still stops here, because the runnable checks mShow
		// before it reposts.
		mShow = false;
		mHandler.removeCallbacks(moveRunnable);
		mHandler.post(new Runnable() {
			public void run() {
				controller.setVisibility(View.GONE);
			}
		});
	}

	public void onConfigurationChanged() {
		if (mPlayer != null) {
			mHandler.post(new Runnable() {
				public void run() {
					// Sizes the overlay to the player's output surface and centres it, so random
					// positions are taken within the surface's bounds.
					if (controller.getLayoutParams() instanceof FrameLayout.LayoutParams) {
						View output_view = mPlayer.getSurface();
						controller.setLayoutParams(new FrameLayout.LayoutParams(
								output_view.getWidth(), output_view.getHeight(), Gravity.CENTER));
					}
				}
			});
		}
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
	}

	public void onViewEventComplete(ViewEvent viewEvent, Object... args) {
	}

	@Override
	public View getContainerView() {
		return controller;
	}

	@Override
	public <E extends ViewEvent> void setViewVisibility(E viewEvent, int visibility) {
	}

	@Override
	public ViewGroup getLayoutContainer() {
		return null;
	}

	@Override
	public void setViewStatus(VideoPlayerUIComponent component, DisplayStatus status) {
	}
}
