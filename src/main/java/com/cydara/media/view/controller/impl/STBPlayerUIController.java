/*
 * Builds and drives an on-screen playback control bar for a set-top-box style player. It inflates
 * a layout and keeps a 0–1000 seek bar and a floating current-time box in step with a
 * MediaPlayerControl, reporting play, pause and seek actions to a ViewEventListener. A Handler
 * loop refreshes progress about once a second while the bar is shown and hides it after a timeout;
 * show, hide and key seeks post their work to the UI thread. Remote-key seeking (forWard/backWard)
 * adds offsets into mSeekTime and commits one seek through a delayed SEEK_TO message, while touch
 * dragging seeks on release. show does nothing until enableUI has set allowUI.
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
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cydara.media.enums.DisplayStatus;
import com.cydara.media.enums.VideoPlayerUIComponent;
import com.cydara.media.player.AdaptivePlayer;
import com.cydara.media.player.MediaPlayerControl;
import com.cydara.media.util.Util;
import com.cydara.media.view.TimeShiftSeekBar;
import com.cydara.media.view.controller.ViewController;
import com.cydara.mediaplayer.R;

public class STBPlayerUIController implements ViewController, SeekBar.OnSeekBarChangeListener, View.OnClickListener {
	private Activity mActivity;
	private View controller;
	private MediaPlayerControl mPlayer;
	/**
	 * True during a touch drag or a run of key seeks; setProgress and the SHOW_PROGRESS loop skip
	 * updates while it is set, so the thumb is not pulled back to the playing position. Cleared by
	 * onStopTrackingTouch or when SEEK_TO is handled.
	 */
	public boolean mDragging;
	private boolean mShowing;
	/**
	 * Set by setSeekProgress and cleared only when the SEEK_TO message is handled, so progress
	 * refresh stays paused until the key seek is committed.
	 */
	public boolean mSeekLock = false;
	private TimeShiftSeekBar seekBar;
	private TextView playing_time_title;
	private TextView play_title;
	private TextView back_ward_time;
	private TextView for_ward_time;
	private LinearLayout seekbar_container;
	private LinearLayout media_controller_container;
	private LinearLayout prosition_over_duration_layout;
	/**
	 * Delays in milliseconds: 3000 before the bar auto-hides, 2000 before a key seek is committed.
	 */
	private static final int sDefaultTimeout = 3000;
	private static final long sDefaultSeekTime = 30000;
	private static final int sDefaultSeekToTimeout = 2000;

	/**
	 * Message codes for mHandler; PLAYORPAUSE (4) is declared further down.
	 */
	private static final int FADE_OUT = 1;
	private static final int SHOW_PROGRESS = 2;
	private static final int SEEK_TO = 3;
	private TextView mCurrentTime;
	private LinearLayout background_top;
	private LinearLayout background_bottom;
	private LayoutInflater inflater;
	private boolean mShowSeekbar = true;
	private boolean mShowClose = true;
	private ViewEventListener viewEventListener = null;
	private boolean mShare;
	private boolean allowUI;
	/**
	 * Signed offset in ms from currentPosition built up over a run of key presses, e.g. three
	 * forWard presses give 90000.
	 */
	public long mSeekTime = 0;
	/**
	 * Position captured when a drag or key-seek run starts; the target is compared with it to
	 * choose SEEK_FORWARD, SEEK_BACKWARD or SEEK_STAY.
	 */
	private int currentPosition = 0;

	private LinearLayout stb_player_controller;
	private FrameLayout adUiContainer;
	private DisplayStatus currentDisplayStatus;

	public static enum PlayerUIControllerViewEvent implements ViewEvent {
		PLAY_BUTTON, PAUSE_BUTTON, SEEKBAR, SEEK_STAY, SEEK_FORWARD, SEEK_BACKWARD, SEEK_FROM, SEEK_TO, CLEAR_CAPTIONSTRING
	}

	public STBPlayerUIController(Activity activity) {
		mActivity = activity;
		initView();
	}

	private void initView() {
		inflater = LayoutInflater.from(mActivity);
		controller = inflater.inflate(R.layout.stb_player_controller, null,
				false);
		stb_player_controller = (LinearLayout) controller
				.findViewById(R.id.stb_player_controller);
		// The bar starts hidden; show makes it visible.
		stb_player_controller.setVisibility(View.GONE);
		background_top = (LinearLayout) controller
				.findViewById(R.id.background_top);
		background_bottom = (LinearLayout) controller
				.findViewById(R.id.background_bottom);
		adUiContainer = (FrameLayout) controller
				.findViewById(R.id.adUiContainer);
		// Make the gradient backgrounds transparent while ad UI is shown
		adUiContainer.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {

			@Override
			public void onChildViewAdded(View parent, View child) {
				if (background_top != null && background_bottom != null) {
					background_top.setBackgroundResource(android.R.color.transparent);
					background_bottom.setBackgroundResource(android.R.color.transparent);
				}
			}

			@Override
			public void onChildViewRemoved(View parent, View child) {
				// Gradients are restored only when the last child is removed, so they stay
				// transparent while any ad view remains.
				if (background_top != null && background_bottom != null
						&& adUiContainer != null
						&& adUiContainer.getChildCount() == 0) {
					background_top
							.setBackgroundResource(R.color.player_background_top);
					background_bottom
							.setBackgroundResource(R.color.player_background_bottom);
				}
			}
		});
		media_controller_container = (LinearLayout) controller
				.findViewById(R.id.media_controller_container);
		seekbar_container = (LinearLayout) controller
				.findViewById(R.id.seekbar_container);
		seekBar = (TimeShiftSeekBar) controller.findViewById(R.id.seekbar1);
		playing_time_title = (TextView) controller
				.findViewById(R.id.playing_time_title);
		play_title = (TextView) controller.findViewById(R.id.play_title);
		back_ward_time = (TextView) controller
				.findViewById(R.id.back_ward_title);
		for_ward_time = (TextView) controller.findViewById(R.id.for_ward_title);
		prosition_over_duration_layout = (LinearLayout) controller
				.findViewById(R.id.prosition_over_duration_layout);

		mCurrentTime = (TextView) controller.findViewById(R.id.current_time);
		mCurrentTime.getPaint().setFakeBoldText(true);
		if (seekBar != null) {
			seekBar.setOnSeekBarChangeListener(this);
			// A max of 1000 makes progress a per-mille of duration, e.g. position 45000 of 90000
			// ms gives 500.
			seekBar.setMax(1000);
		}
	}

	public void setMediaPlayerControl(MediaPlayerControl mediaPlayerControl) {
		mPlayer = mediaPlayerControl;
		updatePausePlay();
	}

	public boolean isShowing() {
		return mShowing;
	}

	public void show() {
		show(sDefaultTimeout);
	}

	/**
	 * A timeout of 0 keeps the bar up until hide is called; a nonzero timeout replaces any pending
	 * FADE_OUT with a new one.
	 */
	public void show(int timeout) {
		if (!allowUI) {
			return;
		}

		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (!mShowing) {
						sectionTime();
						setProgress();
						// When the container sits in a FrameLayout, it is resized to the video
						// surface and centred on it.
						if (controller.getLayoutParams() instanceof FrameLayout.LayoutParams) {
							View surfaceView = mPlayer.getPlayer()
									.getSurface();
							ViewGroup.LayoutParams mLayoutParams = new FrameLayout.LayoutParams(
									surfaceView.getWidth(),
									surfaceView.getHeight(), Gravity.CENTER);
							controller.setLayoutParams(mLayoutParams);
						}

						stb_player_controller.setVisibility(View.VISIBLE);
						if (prosition_over_duration_layout != null) {
							// The time box is positioned before it becomes visible so it does not
							// appear at a stale offset.
							moveDutationContainer();
							prosition_over_duration_layout
									.setVisibility(View.VISIBLE);
						}
						mShowing = true;
					}
					updatePausePlay();
					// Starts the progress loop, which keeps rescheduling itself until hide removes
					// its messages.
					mHandler.sendEmptyMessage(SHOW_PROGRESS);
					Message msg = mHandler.obtainMessage(FADE_OUT);
					if (timeout != 0) {
						mHandler.removeMessages(FADE_OUT);
						mHandler.sendMessageDelayed(msg, timeout);
					} else {
						mHandler.removeMessages(FADE_OUT);
					}
				}
			});
		}

	}

	public void hide() {
		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (mShowing) {
						try {
							// The SHOW_PROGRESS handler always reschedules itself, so removing its
							// messages here is what stops the loop.
							mHandler.removeMessages(SHOW_PROGRESS);
							stb_player_controller.setVisibility(View.GONE);
							if (prosition_over_duration_layout != null) {
								prosition_over_duration_layout
										.setVisibility(View.GONE);
							}
						} catch (IllegalArgumentException ex) {
							Log.w("MediaController", "already removed");
						}
						mShowing = false;
					}
				}
			});
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			int pos;
			switch (msg.what) {
			case FADE_OUT:
				hide();
				break;
			case SHOW_PROGRESS:
				// While playing and idle, the next tick lands on the next whole second of
				// position: pos 12345 gives a delay of 1000 - 345 = 655 ms. Otherwise it retries
				// every 1000 ms so the loop survives pauses and drags.
				if (!mDragging && !mSeekLock && mShowing && mPlayer != null
						&& mPlayer.isPlaying()) {
					pos = setProgress();
					msg = obtainMessage(SHOW_PROGRESS);
					sendMessageDelayed(msg, 1000 - (pos % 1000));
				} else {
					msg = obtainMessage(SHOW_PROGRESS);
					sendMessageDelayed(msg, 1000);
				}
				break;
			case PLAYORPAUSE:
				playorpause();
				break;
			case SEEK_TO:
				// Seeks to -1 if the message carries no target.
				int pos2 = -1;
				if (msg != null && msg.obj != null) {
					pos2 = (Integer) msg.obj;
				}
				if (mPlayer != null) {
					mPlayer.seekTo(pos2);
				}

				if (viewEventListener != null) {
					viewEventListener
							.onViewEvent(PlayerUIControllerViewEvent.CLEAR_CAPTIONSTRING);
				}

				if (viewEventListener != null) {
					if (pos2 > currentPosition) {
						viewEventListener
								.onViewEvent(PlayerUIControllerViewEvent.SEEK_FORWARD);
					} else if (pos2 < currentPosition) {
						viewEventListener
								.onViewEvent(PlayerUIControllerViewEvent.SEEK_BACKWARD);
					} else {
						viewEventListener
								.onViewEvent(PlayerUIControllerViewEvent.SEEK_STAY);
					}
				}
				if (viewEventListener != null) {
					viewEventListener.onViewEvent(
							PlayerUIControllerViewEvent.SEEK_TO,
							(long) pos2);
				}
				// Ends the key-seek run so the next press captures a fresh starting position.
				mSeekLock = false;
				mDragging = false;
				mSeekTime = 0;
				break;
			}
		}
	};

	/**
	 * Returns the position in ms, or 0 with no player or while dragging. The long product avoids
	 * int overflow, and a duration of 0 or less leaves the bar untouched to avoid dividing by
	 * zero.
	 */
	private int setProgress() {
		if (mPlayer == null || mDragging) {
			return 0;
		}
		moveDutationContainer();
		int position = mPlayer.getCurrentPosition();
		int duration = mPlayer.getDuration();
		if (seekBar != null) {
			if (duration > 0) {
				long pos = 1000L * position / duration;
				seekBar.setProgress((int) pos);
			}
		}

		if (mCurrentTime != null)
			mCurrentTime.setText(Util.stringForTime(position));

		return position;
	}

	private int currentY;
	private int currentX;

	// Keeps the current-time box above the seekbar thumb
	private void moveDutationContainer() {
		// The x target is the container's screen left, minus half the time box width, plus both
		// left paddings, plus the progress fraction of the track width (seek bar width less its
		// paddings); e.g. progress 500 on an 800 px track adds 400. scrollBy is relative, so it
		// moves by the old target minus the new one and stores the new target.
		if (prosition_over_duration_layout != null
				&& media_controller_container != null) {
			int[] seekbarposition = new int[2];
			media_controller_container.getLocationOnScreen(seekbarposition);
			int toScrollToByX = seekbarposition[0]
					- (mCurrentTime.getWidth() / 2)
					+ seekbar_container.getPaddingLeft()
					+ seekBar.getPaddingLeft() + (int) (((float) seekBar
						.getProgress() / (float) seekBar.getMax()) * (seekBar
							.getWidth()
							- seekBar.getPaddingLeft() - seekBar
								.getPaddingRight()));
			int toScrollToByY = seekbarposition[1]
					- mCurrentTime.getHeight() - mActivity.getResources()
					.getDimensionPixelSize(R.dimen.timebox_padding_bottom);
			prosition_over_duration_layout.scrollBy(currentX - toScrollToByX,
					currentY - toScrollToByY);
			currentX = toScrollToByX;
			currentY = toScrollToByY;
		}
	}

	/**
	 * The label names the action a press would take: pause while playing, play otherwise.
	 */
	public void updatePausePlay() {
		if (play_title != null && mActivity != null) {
			if (mActivity != null) {
				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (mPlayer != null && mPlayer.isPlaying()) {
							play_title.setText(mActivity
									.getString(R.string.time_shift_pause));
						} else {
							play_title.setText(mActivity
									.getString(R.string.time_shift_play));
						}
					}
				});
			}
		}
	}

	/**
	 * Fills four section labels: "00:00" first, the formatted duration last, and blanks between.
	 */
	public void sectionTime() {
		if (seekBar != null && mPlayer != null) {
			String sectionTime[] = new String[4];
			for (int i = 0; i < sectionTime.length; i++) {
				if (i == 0) {
					sectionTime[i] = "00:00";
				} else if (i == sectionTime.length - 1) {
					if (mPlayer != null) {
						sectionTime[i] = Util.stringForTime(mPlayer
								.getDuration());
					} else {
						sectionTime[i] = "";
					}
				} else {
					sectionTime[i] = "";
				}
			}
			seekBar.setSectionTime(sectionTime);
		}
	}

	@Override
	public void onProgressChanged(SeekBar s, int progress, boolean fromuser) {
		// Programmatic changes only move the time box; a user drag previews the target time
		// without seeking, e.g. progress 250 on a 600000 ms duration shows 150000.
		if (!fromuser) {
			moveDutationContainer();
			return;
		}
		if (mPlayer != null) {
			long newposition = (long) mPlayer.getDuration() * progress / 1000L;
			if (mCurrentTime != null)
				mCurrentTime.setText(Util.stringForTime((int) newposition));

		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar bar) {
		mDragging = true;
		if (mPlayer != null) {
			// Remembers where the drag began so the release can report its direction.
			currentPosition = mPlayer.getCurrentPosition();
			Log.e("UIController",
					"onStartTrackingTouch(): this.mPlayer.getCurrentPosition() = "
							+ mPlayer.getCurrentPosition());
		}
		// show(0) cancels auto-hide so the bar stays up for the whole drag.
		show(0);

	}

	@Override
	public void onStopTrackingTouch(SeekBar bar) {
		// The seek is committed only on release, from the bar's final progress.
		mDragging = false;
		if (mPlayer != null) {
			int progress = bar.getProgress();
			long newposition = (long) mPlayer.getDuration() * progress / 1000L;
			mPlayer.seekTo((int) newposition);

			if (viewEventListener != null) {
				viewEventListener
						.onViewEvent(PlayerUIControllerViewEvent.CLEAR_CAPTIONSTRING);
			}

			if (viewEventListener != null) {
				if (newposition > currentPosition) {
					viewEventListener
							.onViewEvent(PlayerUIControllerViewEvent.SEEK_FORWARD);
				} else if (newposition < currentPosition) {
					viewEventListener
							.onViewEvent(PlayerUIControllerViewEvent.SEEK_BACKWARD);
				} else {
					viewEventListener
							.onViewEvent(PlayerUIControllerViewEvent.SEEK_STAY);
				}
			}

			Log.e("UIController",
					"onStopTrackingTouch(): this.mPlayer.getCurrentPosition() = "
							+ mPlayer.getCurrentPosition());
		}

		// Restarts the 3-second auto-hide after the drag.
		show();

	}

	/**
	 * Inflates a fresh view, so any container obtained earlier from getContainerView still holds
	 * the old one.
	 */
	@Override
	public void initialize() {
		initView();

	}

	@Override
	public void setViewEventListener(ViewEventListener viewEventHandler) {
		this.viewEventListener = viewEventHandler;

	}

	@Override
	public View getContainerView() {
		return controller;
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public View getViewById(int id) {
		if (controller == null) {
			return null;
		}
		return controller.findViewById(id);
	}

	@Override
	public ViewGroup getLayoutContainer() {
		return null;
	}

	@Override
	public View getViewByTag(Object tag) {
		return null;
	}

	/**
	 * Cancels a pending auto-hide.
	 */
	void lockUI() {
		mHandler.removeMessages(FADE_OUT);
	}

	/**
	 * Hides the bar, and show stays a no-op until enableUI is called.
	 */
	public void disableUI() {
		allowUI = false;
		hide();
		lockUI();
	}

	public void enableUI() {
		allowUI = true;

	}

	@Override
	public <E extends ViewEvent> void setViewVisibility(E viewEvent,
			int visibility) {

	}

	@Override
	public void onViewEventComplete(ViewEvent viewEvent, Object... params) {

	}

	/**
	 * Only the controller component is handled; showing uses no timeout, and any other component
	 * or status is ignored.
	 */
	@Override
	public void setViewStatus(VideoPlayerUIComponent component,
			DisplayStatus status) {
		if (component == VideoPlayerUIComponent.PLAYER_UICONTROLLER
				&& status == DisplayStatus.SHOW_UICONTROLLER) {
			show(0);
		} else if (component == VideoPlayerUIComponent.PLAYER_UICONTROLLER
				&& status == DisplayStatus.HIDE_UICONTROLLER) {
			hide();
		}

	}

	private static final int PLAYORPAUSE = 4;

	/**
	 * Debounces the toggle: presses within 200 ms replace the pending message, so only the last
	 * one acts.
	 */
	public void playorpauseToggle() {
		if (mHandler != null) {
			Message playorPause = mHandler.obtainMessage(PLAYORPAUSE);
			mHandler.removeMessages(PLAYORPAUSE);
			mHandler.sendMessageDelayed(playorPause, 200);
		}
	}

	/**
	 * Pauses if playing; resumes only when the player is in a playback state that is not
	 * PLAYBACK_COMPLETED. In every case the label is refreshed.
	 */
	public void playorpause() {
		if (mPlayer != null) {
			if (mPlayer.isPlaying()) {
				if (viewEventListener != null)
					viewEventListener
							.onViewEvent(PlayerUIControllerViewEvent.PAUSE_BUTTON);
				mPlayer.controlpause();
			} else if (mPlayer.getPlayer() != null
					&& mPlayer.getPlayer().isInPlaybackState()
					&& (mPlayer.getPlayer().getState() != AdaptivePlayer.VideoState.PLAYBACK_COMPLETED)) {
				if (viewEventListener != null)
					viewEventListener
							.onViewEvent(PlayerUIControllerViewEvent.PLAY_BUTTON);
				mPlayer.controlstart();
			}

		}
		updatePausePlay();
	}

	public void backWard() {
		setSeekProgress(-30 * 1000L, true);
	}

	public void forWard() {
		setSeekProgress(30 * 1000L, true);
	}

	/**
	 * The offset is signed ms. With ishandler true the commit waits 2000 ms so more presses can
	 * accumulate; with false it is posted at once.
	 */
	public void setSeekProgress(final long forwardorbackwardtime,
			final boolean ishandler) {
		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// The base position is captured only on the first press of a run; later
					// presses keep it while mDragging stays set.
					if (!mDragging) {
						if (mPlayer != null) {
							currentPosition = mPlayer.getCurrentPosition();
						}
						if (viewEventListener != null) {
							viewEventListener.onViewEvent(
									PlayerUIControllerViewEvent.SEEK_FROM,
									(long) currentPosition);
						}
					}
					mDragging = true;
					mSeekLock = true;
					mHandler.removeMessages(SEEK_TO);
					long newposition = 0;
					if (seekBar != null && mPlayer != null) {
						int currentPosition = STBPlayerUIController.this.currentPosition;
						long duration = mPlayer.getDuration();
						// With no known duration, it returns without moving the bar or scheduling
						// a seek.
						if (duration <= 0) {
							return;
						}
						// Clamps the accumulated offset itself: from 20000, two backWard presses
						// give -60000, clamped to -20000 for a target of 0, so a following forWard
						// press counts from the clamped value.
						mSeekTime += forwardorbackwardtime;
						if (mSeekTime + currentPosition < 0) {
							mSeekTime = -currentPosition;
						} else if (mSeekTime + currentPosition > duration) {
							mSeekTime = duration - currentPosition;
						}
						newposition = currentPosition + mSeekTime;
						System.err.println("duration" + duration);
						System.err.println("newPosition" + newposition);
						if (newposition < 0) {
							newposition = 0;
						} else if (newposition > duration) {
							newposition = duration;
						}
						// Converts the target back to per-mille, e.g. 30000 of 120000 ms gives
						// 250.
						int progress = (int) (1000L * newposition / duration);
						seekBar.setProgress(progress);
					}

					if (mCurrentTime != null) {
						mCurrentTime.setText(Util.stringForTime((int) newposition));
					}
					moveDutationContainer();
					Message msg = mHandler.obtainMessage(SEEK_TO);
					msg.obj = (int) newposition;
					// Any pending commit is replaced, so only the last target in a run is sought.
					mHandler.removeMessages(SEEK_TO);
					if (ishandler) {
						mHandler.sendMessageDelayed(msg, sDefaultSeekToTimeout);
					} else {
						mHandler.sendMessage(msg);
					}
				}
			});
		}
	}
}
