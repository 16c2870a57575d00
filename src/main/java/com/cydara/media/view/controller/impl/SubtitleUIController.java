/*
 * Inflates one layout that holds the NexPlayer caption painter and a text line. NexPlayer caption
 * data and type go straight to the painter on the caller's thread, while side-loaded subtitle text
 * from SubtitleManager and layout changes hop to the UI thread. setVideoSizeInformation keeps the
 * text line over the picture. The container view is not hidden at inflation, and this class
 * ignores the ViewController event and visibility calls.
 */
package com.cydara.media.view.controller.impl;

import android.app.Activity;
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
import com.lanlaza.nexplayerengine.NexCaptionPainter;
import com.lanlaza.nexplayerengine.NexClosedCaption;

/**
 * Caption overlay above the video. NexPlayer captions are drawn by the caption painter;
 * side-loaded subtitle text (SubtitleManager) is shown in a text line at the picture's bottom.
 */
public class SubtitleUIController implements ViewController {

	private Activity mActivity;
	private AdaptivePlayer mPlayer;
	private View controller;
	private NexCaptionPainter captionPainter;
	private TextView captionText;

	public SubtitleUIController(Activity activity) {
		this.mActivity = activity;
		init();
	}

	public void setAdaptivePlayer(AdaptivePlayer player) {
		this.mPlayer = player;
	}

	private void init() {
		controller = LayoutInflater.from(mActivity).inflate(R.layout.subtitle_controller, null, false);
		captionPainter = (NexCaptionPainter) controller.findViewById(R.id.caption_painter);
		captionText = (TextView) controller.findViewById(R.id.caption_text);
	}

	public NexCaptionPainter getCaptionRenderer() {
		return captionPainter;
	}

	public void setData(NexClosedCaption caption) {
		captionPainter.setDataSource(caption);
	}

	public void setTextType(int type) {
		captionPainter.setCaptionType(type);
	}

	/**
	 * An empty string clears the line; with no activity the text is not set.
	 */
	public void setCaptionString(final String text) {
		if (mActivity != null)
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					captionText.setText(text);
				}
			});
	}

	public void clearCaptionString() {
		// Clears both caption sources: the painter at once on the caller's thread, and the text
		// line through the UI thread.
		captionPainter.clear();
		setCaptionString("");
	}

	/**
	 * The picture sits at (left, top) in a window of windowWidth x windowHeight, centred, so the
	 * text line keeps the same margins to stay on the picture.
	 */
	public void setVideoSizeInformation(int videoWidth, int videoHeight, final int windowWidth, final int windowHeight,
			final int left, final int top, boolean isLive) {
		if (mActivity != null)
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					// The cast requires the text line's parent in the layout to be a FrameLayout.
					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) captionText.getLayoutParams();
					// The picture is centred, so the left offset is also the right margin and the
					// top offset equals the bottom letterbox. Example: a 1440-wide picture at left
					// 240 in a 1920-wide window leaves the text spanning 240 to 1680. Negative
					// offsets, when the picture is larger than the window, are clamped to 0.
					params.leftMargin = Math.max(left, 0);
					params.rightMargin = Math.max(left, 0);
					params.bottomMargin = Math.max(top, 0);
					captionText.setLayoutParams(params);
				}
			});
	}

	public void show() {
		if (mActivity != null)
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					controller.setVisibility(View.VISIBLE);
				}
			});
	}

	public void hide() {
		if (mActivity != null)
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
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
