package com.cydara.media.view.controller;

import android.view.View;
import android.view.ViewGroup;

import com.cydara.media.enums.DisplayStatus;
import com.cydara.media.enums.VideoPlayerUIComponent;

/**
 * UIController interface.
 */
public interface ViewController {
	
	/**
	 * UI controller initialize, do some initialize process.
	 */
	public void initialize();
	
	/**
	 * Event notification when view event completes.
	 */
	public void onViewEventComplete(ViewEvent viewEvent, Object ... viewEventParas);
	
	/**
	 * Set event listener.
	 */
	public void setViewEventListener(ViewEventListener viewEventListener);

	
	/**
	 * Update UI component status.
	 */
	public void setViewStatus(VideoPlayerUIComponent component, DisplayStatus status);
	
	
	/**
	 * Get view by id.
	 */
	public View getViewById(int id);
	
	
	/**
	 * Get view by tag.
	 */
	public View getViewByTag(Object tag);
	
	/**
	 * Get view layout container parent.
	 */
	public ViewGroup getLayoutContainer();
	
	
	/**
	 * Get view container.
	 */
	public View getContainerView();
	
	/**
	 * Set view component visibility.
	 */
	public <E extends ViewEvent> void setViewVisibility(E viewEvent, int visibility);

	
	/**
	 * View Event interface.
	 */
	public interface ViewEvent {

	}
	
	/**
	 * View event listener interface.
	 */
	public interface ViewEventListener {
		
		/**
		 * Parameters depend on the event. PlayerGesture sends a long time for SEEK_FROM and
		 * SEEK_TO and nothing for its other events. ChapterUIController sends none.
		 */
		public void onViewEvent(ViewEvent viewEvent, Object ... viewEventParas);
	}
}
