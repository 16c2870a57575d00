/*
 * Drives a horizontal chapter strip over the player. It inflates a hidden panel, fills it from a
 * list of chapter marks, and keeps the chapter that holds the playback position highlighted. show
 * and hide run on the UI thread through the Activity. show also starts a handler loop that checks
 * the position about once a second while the panel shows and the player plays. Tapping a chapter
 * seeks the AdaptivePlayer to that chapter's time and sends CHAPTER_ITEM, and the done button
 * sends DONE to the ViewEventListener.
 */
package com.cydara.media.view.controller.impl;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.cydara.media.adapter.GalleryItemAdapter;
import com.cydara.media.enums.DisplayStatus;
import com.cydara.media.enums.VideoPlayerUIComponent;
import com.cydara.media.info.ChapterMarkInfo;
import com.cydara.media.player.AdaptivePlayer;
import com.cydara.media.view.controller.ViewController;
import com.cydara.mediaplayer.R;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;

public class ChapterUIController implements ViewController, View.OnClickListener, AdapterView.OnItemClickListener {
	
    private AdaptivePlayer mPlayer;
    /**
     * Set by show and cleared by hide. The handler loop stops re-posting once this is false.
     */
    private boolean mShowing;
    private static final int SHOW_PROGRESS = 2;
    private ArrayList<ChapterMarkInfo> chapterMarkList;
    private GalleryItemAdapter adapter;
    /**
     * Index last highlighted, or -1 before any. setSelection compares against it to skip updates
     * when the chapter has not changed.
     */
    private int chapterIndex = -1;

    public void setAdaptivePlayer(AdaptivePlayer player) {
        mPlayer = player;
    }
    
    public enum PlayerUIControllerViewEvent implements ViewEvent {

        DONE,

        CHAPTER_ITEM
    }

    private Activity mActivity;
    private LayoutInflater inflater;
    private HListView gallery;
    private View controller;
    private Button done;
    
    private ViewEventListener viewEventListener;

    public ChapterUIController(Activity activity) {
        mActivity = activity;
        init();
    }

    /**
     * The panel starts GONE. It is built once per controller, and the gallery and button listeners
     * are registered here.
     */
    private void init() {
        inflater = LayoutInflater.from(mActivity);
        controller = inflater.inflate(R.layout.chapter_controller, null, false);
        controller.setVisibility(View.GONE);
        
        done = (Button) controller.findViewById(R.id.done);

        gallery = (HListView) controller.findViewById(R.id.chapter_group_item_gallery);
        gallery.setOnItemClickListener(this);
        
        done.setOnClickListener(this);
       
    }

    /**
     * The list is cast without checking its elements, so they must be ChapterMarkInfo. A new
     * adapter replaces any previous one.
     */
    public void setData(ArrayList<? extends Parcelable> chapterMarkList) {
        this.chapterMarkList = (ArrayList<ChapterMarkInfo>) chapterMarkList;
        adapter = new GalleryItemAdapter(mActivity, this.chapterMarkList);
        gallery.setAdapter(adapter);
    }

    /**
     * Resizes the panel to the player surface's size, centred. This only happens when the panel
     * already has FrameLayout params, and it does nothing without a player.
     */
    public void onConfigurationChanged() {
        if (mPlayer != null && mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (controller.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                        View surface = mPlayer.getSurface();
                        FrameLayout.LayoutParams rl = new FrameLayout.LayoutParams(surface.getWidth(),
                                surface.getHeight(), Gravity.CENTER);
                        controller.setLayoutParams(rl);
                    }
                }
            });
        }
    }

    public void show() {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (controller != null) {
                        if (mPlayer != null && controller.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                            View surface = mPlayer.getSurface();
                            FrameLayout.LayoutParams rl = new FrameLayout.LayoutParams(surface.getWidth(), surface.getHeight(), Gravity.CENTER);
                            controller.setLayoutParams(rl);
                        }
                        controller.setVisibility(View.VISIBLE);
                        mShowing = true;
                        // setProgress highlights the current chapter and scrolls the gallery to it
                        // before the refresh loop starts.
                        setProgress();
                        mHandler.sendEmptyMessage(SHOW_PROGRESS);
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
                    if (controller != null) {
                        // Removing the pending tick stops the refresh loop together with the hide.
                        mHandler.removeMessages(SHOW_PROGRESS);
                        controller.setVisibility(View.GONE);
                        mShowing = false;
                    }
                }
            });
        }
    }

    public boolean isShowing() {
        // Reads the view's actual visibility, so it can differ from mShowing until the posted show
        // or hide has run.
        return controller == null ? false : controller.getVisibility() == View.VISIBLE;
    }
    
    /**
     * Counts the chapters whose time is before the position and stops at the first one that is
     * not. Example: times 0, 60000, 120000 with position 70000 give index 1, while position 0
     * gives -1 and nothing changes. The highlight only updates when the index differs from
     * chapterIndex. The position is returned for the handler's timing.
     */
    private int setSelection() {
        if (mPlayer == null) {
            return -1;
        }

        int position = mPlayer.getPosition();
        if (chapterMarkList != null && chapterMarkList.size() > 0) {
            int index = -1;
            for (int i = 0; i < chapterMarkList.size(); i++) {
                if (position > chapterMarkList.get(i).getTime()) {
                    index++;
                } else {
                    break;
                }
            }
            System.err.println("index" + index);
            if (index != -1 && chapterIndex != index) {
                if (gallery != null) {
                	chapterIndex = index;
                    adapter.setSelection(index);
                    adapter.notifyDataSetChanged();
                }
            }
        }
        return position;

    }

    /**
     * Uses the same index search as setSelection, but always applies the result, then focuses the
     * gallery and scrolls it to that chapter. Returns 0 when there is no player.
     */
    private int setProgress() {
        if (mPlayer == null) {
            return 0;
        }

        int position = mPlayer.getPosition();
        int duration = mPlayer.getDuration();

        if (chapterMarkList != null && chapterMarkList.size() > 0) {
            int index = -1;
            for (int i = 0; i < chapterMarkList.size(); i++) {
                if (position > chapterMarkList.get(i).getTime()) {
                    index++;
                } else {
                    break;
                }
            }
            System.err.println("index" + index);
            if (index != -1) {
                if (gallery != null) {
                	chapterIndex = index;
                    adapter.setSelection(index);
                    adapter.notifyDataSetChanged();
                    gallery.requestFocusFromTouch();
                    gallery.setSelection(index);
                }
            }
        }
        return position;
    }

    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            int pos;
            switch (msg.what) {
            case SHOW_PROGRESS:
                
                System.err.println("SHOW_PROGRESS");
                pos = setSelection();
                if (mShowing && mPlayer != null && mPlayer.isPlaying()) {
                    msg = obtainMessage(SHOW_PROGRESS);
                    // Aligns the next tick to the next whole second of playback: position 12345
                    // gives a 655 ms delay. Once playback pauses or the panel hides, the loop
                    // stops, and only show starts it again.
                    sendMessageDelayed(msg, 1000 - (pos % 1000));
                }
                break;

            }
        }
    };

    @Override
    public void setViewEventListener(ViewEventListener viewEventListener) {
        this.viewEventListener = viewEventListener;
    }

   
	@Override
	public void initialize() {
		
	}

	@Override
	public void onViewEventComplete(ViewEvent viewEvent,
			Object... viewEventParas) {
		
	}



	@Override
	public void setViewStatus(VideoPlayerUIComponent component,
			DisplayStatus status) {
		
	}

	/**
	 * Only getContainerView returns a view; this lookup and the other two return null.
	 */
	@Override
	public View getViewById(int id) {
		return null;
	}

	@Override
	public View getViewByTag(Object tag) {
		return null;
	}

	@Override
	public ViewGroup getLayoutContainer() {
		return null;
	}

	@Override
	public View getContainerView() {
		return controller;
	}

	@Override
	public <E extends ViewEvent> void setViewVisibility(E viewEvent,
			int visibility) {
		// Maps each enum value to its view. Any other event is ignored.
		if (PlayerUIControllerViewEvent.CHAPTER_ITEM == viewEvent) {
			gallery.setVisibility(visibility);
		} else if (PlayerUIControllerViewEvent.DONE == viewEvent){
			done.setVisibility(visibility);
		}
	}

	

	@Override
	public void onClick(View v) {
		
		if (v == done && viewEventListener != null) {
			viewEventListener.onViewEvent(PlayerUIControllerViewEvent.DONE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tap does nothing without a player, with an empty list, or for a position outside the
		// list. The chapter time is cast to int for the seek.
		if(mPlayer != null && chapterMarkList != null && chapterMarkList.size() > 0 && position < chapterMarkList.size()) {
            ChapterMarkInfo info = chapterMarkList.get(position);
            chapterIndex = position;
			adapter.setSelection(position);
            adapter.notifyDataSetChanged();
            mPlayer.seekTo((int) info.getTime());
            if (viewEventListener != null) {
            	viewEventListener.onViewEvent(PlayerUIControllerViewEvent.CHAPTER_ITEM);
            }
        }
		
	}

}
