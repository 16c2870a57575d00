/*
 * Turns touch events on a video overlay into seek and fling callbacks, and shows a progress label
 * and a gesture hint. A host passes each event to touch, which feeds the nested GestureDetector
 * listener. The first scroll after a down sets the gesture mode in GESTURE_FLAG. After that,
 * horizontal scrolls send a millisecond offset to OnVideoSpeedListener, and vertical flings go to
 * OnVideoFlingListener. On up or cancel, touch ends a seek by sending a drag direction event to
 * the ViewEventListener and then calling onVideoSpeedStop, while mDismissHandler hides the
 * overlays after a delay and clears the mode.
 */
package com.cydara.media.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydara.media.view.controller.ViewController;
import com.cydara.mediaplayer.R;

public class PlayerGesture extends FrameLayout {

	public static final String GESTURE_ICON_SHOW = "GESTURE_ICON_SHOW";

	/**
	 * Minimum fling speed as a fraction of the system's maximum fling velocity, not in pixels per
	 * second. onFling compares against mFlingMinVelocity, which starts at this value.
	 */
	public static final float FLING_MIN_VELOCITY = 0.1f;

	/**
	 * Minimum vertical travel in pixels between the down and up events before onFling reports a
	 * fling.
	 */
	public static final int FLING_MIN_DISTANCE = 20;

	/**
	 * Milliseconds of seek for a drag across the full screen width. onVideoSpeed multiplies the
	 * dragged fraction of the width by this.
	 */
	public static final int DEFAULT_VIDEO_SPEED = 300000;

	private static final int GESTURE_MODIFY_PROGRESS = 1;

	private boolean firstScroll = false;

	/**
	 * Gesture mode for the current touch. It is 0 before a mode is chosen and again after the hide
	 * timeout; otherwise it is GESTURE_MODIFY_PROGRESS or GESTURE_MODIFY_FLING, set on the first
	 * scroll.
	 */
	private int GESTURE_FLAG = 0;

	/**
	 * Set by a fling or by setVideoSpeedContent. The seek result is only reported on release while
	 * this is true, and that release path clears it.
	 */
	private boolean isGesture = false;

	private boolean isGestureIcon = false;

	private static final int GESTURE_MODIFY_FLING = 2;

	private ViewController.ViewEventListener viewEventListener = null;

	private View mRoot;

	private View mProgressLayout;

	private TextView mProgressText;

	private GestureDetector mGestureDetector;

	private OnVideoSpeedListener mVideoSpeedListener;

	private OnVideoFlingListener mVideoFlingListener;

	private LinearLayout player_gesture_icon_layout;

	private View mPlayerGestureLayout;

	private static final int HIDE_PLAYER_PROGRESS = 0;

	private static final int PLAYER_GESTURE_TIMEOUT = 3000;

	private static final int HIDE_PLAYER_GESTURE_ICON = 1;

	/**
	 * Last seek offset from onVideoSpeed. On release its sign picks the drag direction event, and
	 * then it is reset to 0.
	 */
	private int mTimeMs = 0;

	private boolean mEnableGestureSeek = false;

	private float mFlingMinVelocity = FLING_MIN_VELOCITY;

	/**
	 * Runs on the thread that created the view. HIDE_PLAYER_PROGRESS hides the gesture layout and
	 * clears GESTURE_FLAG, so the next touch starts without a mode. HIDE_PLAYER_GESTURE_ICON hides
	 * the icon.
	 */
	private Handler mDismissHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HIDE_PLAYER_PROGRESS:

				if (mPlayerGestureLayout != null)
					mPlayerGestureLayout.setVisibility(GONE);

				GESTURE_FLAG = 0;
				break;
			case HIDE_PLAYER_GESTURE_ICON:
				hidePlayerGestureIcon();
				break;
			default:
				break;
			}
		}
	};

	public PlayerGesture(Context context) {
		super(context);
		init();
	}

	public PlayerGesture(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PlayerGesture(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mRoot = ((LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.player_gesture, null);
		mPlayerGestureLayout = mRoot.findViewById(R.id.player_gesture_layout);
		mProgressLayout = mRoot.findViewById(R.id.progress_layout);
		mProgressText = (TextView) mRoot.findViewById(R.id.progress_text);
		player_gesture_icon_layout = (LinearLayout) mRoot
				.findViewById(R.id.player_gesture_icon_layout);

		mGestureDetector = new GestureDetector(getContext(),
				new MyGestureListener());
		addView(mRoot);

	}

	public void setViewEventListener(ViewController.ViewEventListener viewEventListener) {
		this.viewEventListener = viewEventListener;
	}

	public void setEnableGestureSeek(boolean enable) {
		mEnableGestureSeek = enable;
	}

	public void seekFrom(long time) {
		if (viewEventListener != null) {
			viewEventListener.onViewEvent(
					PlayerUIControllerViewEvent.SEEK_FROM, time);
		}
	}

	public void seekTo(long time) {
		if (viewEventListener != null) {
			viewEventListener.onViewEvent(PlayerUIControllerViewEvent.SEEK_TO,
					time);
		}
	}

	public void gestureChanged() {
		if (viewEventListener != null) {
			viewEventListener
					.onViewEvent(PlayerUIControllerViewEvent.GESTURE_CHANGED);
		}
	}

	/**
	 * Entry point the host calls for each touch event. Events the detector consumes return true at
	 * once. The rest reach the switch: a down arms mode selection, a move cancels a pending hide,
	 * and an up or cancel schedules the hide and ends a seek. Up or cancel returns false unless
	 * isGesture, seek mode and enabled seeking all hold.
	 */
	public boolean touch(View v, MotionEvent event) {
		if (mGestureDetector.onTouchEvent(event)) {
			return true;
		}

		// 处理手势结束
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			firstScroll = true;

			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			endGesture();
			// Example: a drag to the right leaves mTimeMs positive and sends DRAG_SEEK_FORWARD,
			// while zero sends DRAG_SEEK_STAY. Without a speed listener nothing is reported and
			// mTimeMs keeps its value.
			if (isGesture && GESTURE_FLAG == GESTURE_MODIFY_PROGRESS
					&& mEnableGestureSeek) {
				if (mVideoSpeedListener != null) {
					if (viewEventListener != null) {
						if (mTimeMs > 0) {
							viewEventListener
									.onViewEvent(PlayerUIControllerViewEvent.DRAG_SEEK_FORWARD);
						} else if (mTimeMs < 0) {
							viewEventListener
									.onViewEvent(PlayerUIControllerViewEvent.DRAG_SEEK_BACKWARD);
						} else {
							viewEventListener
									.onViewEvent(PlayerUIControllerViewEvent.DRAG_SEEK_STAY);
						}
					}
					mVideoSpeedListener.onVideoSpeedStop(mTimeMs);
					mTimeMs = 0;
				}
				isGesture = false;
				break;
			}
			return false;
		case MotionEvent.ACTION_MOVE:
			mDismissHandler.removeMessages(HIDE_PLAYER_PROGRESS);
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Restarts a single 1000 ms hide timer. Removing the old message first stops repeated calls
	 * from queuing several hides.
	 */
	private void endGesture() {
		mDismissHandler.removeMessages(HIDE_PLAYER_PROGRESS);
		mDismissHandler.sendEmptyMessageDelayed(HIDE_PLAYER_PROGRESS, 1000);
	}

	public void setFlingMinVelocity(float value) {
		mFlingMinVelocity = value;
	}

	/**
	 * 手势layout是否在显示
	 */
	public boolean isGestureIcon() {
		return isGestureIcon;
	}

	/**
	 * 显示手势Icon
	 */
	public void showPlayerGestureIcon() {
		// The 3000 ms hide is only scheduled when the icon changes from hidden to shown, so
		// calling this again while it is visible does not extend the timeout.
		if (player_gesture_icon_layout == null) {
			return;
		}
		if (!isGestureIcon) {
			isGestureIcon = true;
			player_gesture_icon_layout.setVisibility(VISIBLE);

			if (mPlayerGestureLayout != null) {
				mPlayerGestureLayout.setVisibility(VISIBLE);
			}
			if (mDismissHandler != null) {
				Message msg = mDismissHandler
						.obtainMessage(HIDE_PLAYER_GESTURE_ICON);
				mDismissHandler.removeMessages(HIDE_PLAYER_GESTURE_ICON);
				mDismissHandler.sendMessageDelayed(msg, PLAYER_GESTURE_TIMEOUT);
			}
		}
	}

	/**
	 * 隐藏手势Icon
	 */
	public void hidePlayerGestureIcon() {
		if (player_gesture_icon_layout != null) {
			player_gesture_icon_layout.setVisibility(GONE);
		}

		if (mPlayerGestureLayout != null) {
			mPlayerGestureLayout.setVisibility(GONE);
		}
		isGestureIcon = false;

	}

	public void setOnVideoSpeedListener(OnVideoSpeedListener listener) {
		mVideoSpeedListener = listener;
	}

	public void setOnVideoFlingListener(OnVideoFlingListener listener) {
		mVideoFlingListener = listener;
	}

	private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

		/**
		 * Called for each step of a scroll. The screen width comes from the hosting Activity. If
		 * the context is not an Activity, the exception is caught, the width stays 0 and no seek
		 * offset is sent.
		 */
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			// 得到屏幕Size
			int windowWidth = 0;
			int windowHeight = 0;
			try {
				DisplayMetrics dm = new DisplayMetrics();

				((Activity) getContext()).getWindowManager()
						.getDefaultDisplay().getMetrics(dm);
				windowWidth = dm.widthPixels;
				windowHeight = dm.heightPixels;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 判断手势类型
			if (firstScroll) {
				// The mode is chosen only on the first scroll after a down. A mostly horizontal
				// scroll starts a seek when seeking is enabled; any other scroll becomes a fling
				// gesture.
				if (Math.abs(distanceX) >= Math.abs(distanceY)) {
					// 横向手势
					if (mEnableGestureSeek) {
						GESTURE_FLAG = GESTURE_MODIFY_PROGRESS;
						if (mVideoSpeedListener != null) {
							mVideoSpeedListener.onVideoSpeedStart();
						}
					} else {
						GESTURE_FLAG = GESTURE_MODIFY_FLING;
					}
				} else {
					// 纵向手势
					GESTURE_FLAG = GESTURE_MODIFY_FLING;
				}
			}
			if (e1 != null && e2 != null) {
				float lastMotionY1 = e1.getX();
				float lastMotionX1 = e1.getY();
				int lastMotionY = (int) e2.getX();
				float lastMotionX = e2.getY();

				// 手势里移动的是进度
				if (GESTURE_FLAG == GESTURE_MODIFY_PROGRESS && mEnableGestureSeek) {
					// The offset uses the total travel since the down event, not this step's
					// distance. Example: on a 1080 px wide screen, moving from x 100 to x 640
					// gives 540/1080 = 0.5, which is 150000 ms.
					if (Math.abs(distanceX) > Math.abs(distanceY) && windowWidth > 0) {
						if (mVideoSpeedListener != null) {
							mVideoSpeedListener
									.onVideoSpeedChanged(onVideoSpeed((lastMotionY - lastMotionY1)
											/ windowWidth));
						}
					}
				}
			}
			firstScroll = false;
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// In seek mode a fling is ignored, so touch finishes the seek on release. Otherwise
			// the 1000 ms hide is restarted.
			if (GESTURE_FLAG == GESTURE_MODIFY_PROGRESS) {
				return false;
			}

			endGesture();

			// Converts the vertical velocity to a fraction of the maximum fling velocity. Example:
			// -2000 px/s against a maximum of 8000 gives -0.25, which passes the default 0.1
			// minimum.
			final float absVelocityY = velocityY
					/ ViewConfiguration.get(
							getContext().getApplicationContext())
							.getScaledMaximumFlingVelocity();

			// A finger moving up by more than 20 px gives onVideoFlingUp, and moving down gives
			// onVideoFlingDown. Without a fling listener, the method returns false and isGesture
			// stays unchanged.
			if (e1.getY() - e2.getY() > FLING_MIN_DISTANCE
					&& Math.abs(absVelocityY) > mFlingMinVelocity) {
				if (mVideoFlingListener != null) {
					isGesture = true;
					mVideoFlingListener.onVideoFlingUp();
					return true;
				}
			} else if (e2.getY() - e1.getY() > FLING_MIN_DISTANCE
					&& Math.abs(absVelocityY) > mFlingMinVelocity) {
				if (mVideoFlingListener != null) {
					isGesture = true;
					mVideoFlingListener.onVideoFlingDown();
					return true;
				}
			}
			return false;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// Claiming double taps makes touch return true for them before its switch runs.
			return true;
		}
	};

	private int onVideoSpeed(float deltaTaxis) {
		mTimeMs = (int) (deltaTaxis * DEFAULT_VIDEO_SPEED);// 步长
		return mTimeMs;
	}

	/**
	 * Shows the text in the progress layout and marks a gesture as in progress, which lets touch
	 * report the seek on release.
	 */
	public void setVideoSpeedContent(String text) {
		isGesture = true;
		if (mProgressText != null) {
			mProgressText.setText(text);
		}
		if (mPlayerGestureLayout != null) {
			mPlayerGestureLayout.setVisibility(VISIBLE);
		}
	}

	public interface OnVideoSpeedListener {
		public void onVideoSpeedChanged(int timeMs);

		public void onVideoSpeedStart();

		public void onVideoSpeedStop(int timeMs);
	}

	public interface OnVideoFlingListener {
		public void onVideoFlingUp();

		public void onVideoFlingDown();
	}

	public enum PlayerUIControllerViewEvent implements ViewController.ViewEvent {
		DRAG_SEEK_STAY,

		DRAG_SEEK_FORWARD,

		DRAG_SEEK_BACKWARD,

		SEEK_FROM,

		SEEK_TO,

		GESTURE_CHANGED,

	}
}
