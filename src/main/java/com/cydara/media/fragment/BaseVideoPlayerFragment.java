/*
 * Serves as the common base for video player fragments. Subclasses supply playback, UI, subtitle,
 * quality and channel handling through the abstract methods, while this class holds the lifecycle
 * listener and optional tracking controller they report to. Both fields start null and are set
 * through setListener. It also resolves a possibly redirected stream URL off the UI thread with
 * one AsyncTask field and passes the result to a RedirectHandler.
 */
package com.cydara.media.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.cydara.media.enums.DisplayStatus;
import com.cydara.media.enums.VideoPlayerUIComponent;
import com.cydara.media.player.AdaptivePlayer;
import com.cydara.media.view.controller.ViewController;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

abstract public class BaseVideoPlayerFragment extends BaseMediaSupportFragment {

	public abstract AdaptivePlayer getPlayer();
	abstract public void forceStop();
	abstract public void updateVideo(Bundle arguments);
	abstract public void updateUI(VideoPlayerUIComponent component,
			Object... obj);
	public abstract int getPosition();
	abstract public void changeSubtitle(String langId,String title);
	abstract public void changeQuality(String qualityId,String title);
	abstract public void changeVideoChannel(String channelId,String title);
	abstract public void changeSubtitleTitle(String title);
	abstract public void changeQualityTitle(String title);
	abstract public void changeVideoChannelTitle(String title);
	abstract protected void extractBundledMetadate(final Bundle arguments);
	abstract public List<String> getSubtitleLanguage();
	abstract public List<String> getAudioLanguage();
	abstract public String getCurrentSubtitleLanguage();
	abstract public String getCurrentAudioLanguage();
	abstract public boolean setUIStatus(VideoPlayerUIComponent viewComponent, DisplayStatus status);
	abstract public <E extends ViewController.ViewEvent> void setViewVisibility(E viewComponent, int visibility);
	abstract public ViewController getController();
	abstract public boolean onkeyevent(View arg0, int arg1, KeyEvent arg2);
	
	public void onConfigurationChanged(boolean isPortrait){
	    
	}
	
	/**
	 * Listeners are matched by position, not by type: the first must implement
	 * TvbPlayerLifeCycleListener and the second TvbPlayerTrackingController, or the cast throws
	 * ClassCastException, and extra entries are ignored. A null or empty array leaves both fields
	 * unchanged.
	 */
	public void setListener(Listener... listeners){
		if(listeners != null && listeners.length != 0){
			lifeCycleListener = TvbPlayerLifeCycleListener.class.cast(listeners[0]);
			// the tracking controller is optional
			if(listeners.length > 1){
				trackingController = TvbPlayerTrackingController.class.cast(listeners[1]);
			}
		}
	}
	
	/**
	 * Values taken by the playerStatus parameter of onTvbPlayerChangeStatus and onTvbPlayerError.
	 */
	public enum PlayerStatus{
		ORIENTATION_CHANGE,
		IN_STREAM_AD_START,
		IN_STREAM_AD_END,
		IN_STRRAM_AD_ERROR,
		IN_STRRAM_AD_SET_COMPLETED,
		MAIN_VIDEO_START,
		MAIN_VIDEO_END,
		MAIN_VIDEO_COMPLETION,
		MAIN_VIDEO_ERROR,
		MAIN_VIDEO_PLAY,
		MAIN_VIDEO_PAUSE,
		SHARING_START,
		SHARING_END,
		INITIALIZE_ERROR_ROOT_VIEW_NULL_POINTER,
		
	}
	
	public interface Listener{
		
	}
	
	public interface PlayerAction{
		
	}
	
	public interface TrackingType{
		
	}
	
	protected TvbPlayerLifeCycleListener lifeCycleListener = null;
	protected TvbPlayerTrackingController trackingController = null;
	
	public interface TvbPlayerLifeCycleListener extends Listener{
		void onTvbPlayerChangeStatus(PlayerStatus playerStatus, final Object... additionalParams);
		void onTvbPlayerAction(PlayerAction playerAction,  final Object... additionalParams);
		void onTvbPlayerError(PlayerStatus playerStatus, final Object... additionalParams);
		void onTvbPlayerShareToSocialNetwork(final Object... additionalParams);
	}
	
	public interface TvbPlayerTrackingController extends Listener{
		
		void doTvbPlayerVideoTracking(final Object... additionalParams);
		void doTvbPlayerPageImpressionTracking(final Object... additionalParams);
		void doTvbInStreamAdTracking(TrackingType trackingType, final Object... additionalParams);
		void doTvbPlayerClickEventTracking(final Object... additionalParams);
		
	}

	public static final int PLAY_MODE_OTHER= 0;
	public static final int PLAY_MODE_MPM = 1;
	
	public int mPlayMode = PLAY_MODE_OTHER;
	
	/**
	 * Built lazily by handleRedirectVideoURL, which creates a new task while this field is
	 * null or holds a task that has already been started.
	 */
	protected AsyncTask<String, JSONObject, JSONObject> redirectVideoURLTask=null;
	
	protected interface RedirectHandler
	{
		void onRedirect(String url);
	}

	// Asks the server for a redirected video URL; falls back to the original URL.
	protected void handleRedirectVideoURL(final RedirectHandler handler, final String urlString)
	{
		// An AsyncTask can be executed only once, so a task that has left PENDING, whether running
		// or finished, is replaced; a null field means no task exists or the last one has
		// completed.
		if (redirectVideoURLTask == null || redirectVideoURLTask.getStatus() != AsyncTask.Status.PENDING)
		{
			redirectVideoURLTask = new AsyncTask<String, JSONObject, JSONObject>() {
	
				@Override
				protected JSONObject doInBackground(String... params) {
					try{
						BasicHttpParams httpParameters = new BasicHttpParams();
						HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
						HttpConnectionParams.setSoTimeout(httpParameters, 30000);
						HttpProtocolParams.setContentCharset(httpParameters, "UTF-8");
						DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
						HttpPost post = new HttpPost(urlString);
						HttpResponse response = httpClient.execute(post);
						// A 403 yields {"error":"forbidden"}, which has no url key, so
						// onPostExecute falls back to urlString.
						if(response.getStatusLine().getStatusCode() == 403){
							JSONObject responseJson = new JSONObject();
							responseJson.put("error", "forbidden");
							return responseJson;
						} else if (response.getStatusLine().getStatusCode() == 200) {
							HttpEntity entity = response.getEntity();
							String string = EntityUtils.toString(entity, HTTP.UTF_8);
							// Only a 200 body containing the text url is parsed; such a body that
							// is not valid JSON throws JSONException, which the catch turns into
							// null, and every other status also ends in null.
							if (null != string && string.contains("url")) {
								return new JSONObject(string);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}
				
				@Override
				protected void onPostExecute(JSONObject jsonObject){
					// Clearing the field first lets the handler call handleRedirectVideoURL again
					// and get a fresh task.
					redirectVideoURLTask = null;
					// optString with a null fallback returns null when the key is missing, so a
					// body {"url":"X"} redirects to X while the forbidden object or a null result
					// takes the else branch.
					if(jsonObject != null && jsonObject.optString("url", null) != null ){
						handler.onRedirect(jsonObject.optString("url"));
					}
					else {
					    handler.onRedirect(urlString);
					}
				}
				
			};
		}
		redirectVideoURLTask.execute();
	}
}
