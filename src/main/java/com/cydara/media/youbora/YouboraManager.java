/*
 * Wraps a Youbora analytics plugin around a video player and passes each monitoring call through a
 * small playback state machine. Callers set the player type, the enabled flag and the customer
 * key. They then call setYouboraContentInfo to build the configuration map, and only after that
 * call startMonitor, which creates the plugin from that map. The handler methods move videoState
 * between IDLE, PLAYING, PAUSED and STOP, and forward to the plugin only when the current state
 * allows it. stopMonitor drops the plugin, so the next startMonitor builds a fresh one from
 * whatever configuration was last built.
 */
package com.cydara.media.youbora;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import com.lanlaza.nexplayerengine.NexPlayer;
import com.npaw.youbora.plugins.PluginGeneric;
import com.npaw.youbora.youboralib.utils.YBLog;
import com.cydara.media.fragment.VideoPlayerFactory;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class YouboraManager {
	  /**
	   * Static, so a key set through any instance is shared by all of them; it is read only when
	   * setYouboraContentInfo builds the configuration.
	   */
	  private  static String CUSTOMER_KEY;

	  public enum VideoState {
		  IDLE, PLAYING, PAUSED, STOP
	  }
	  
	  public enum PlayerType {
		  NATIVE, LANLAZA
	  }
	  
	  private boolean isPlayingInstreamAd = false;
	  private boolean isOpen = false;
	  private boolean isTest = false;
	  private static YouboraManager MANAGER;
	  private PlayerType playerType = PlayerType.LANLAZA;
	  private PluginGeneric plugin;
	  public static final String TAG="YouboraManager";
	  private VideoState videoState = VideoState.IDLE;
	  /**
	   * True from a successful startMonitor until stopMonitor; most handlers ignore calls while it
	   * is false.
	   */
	  private boolean isStart = false;
	  private LinkedHashMap<String ,Object> youboraConfig;
	  private Context mContext;
	  private static final String TEST_KEY = "tvbdev";

	  
	  public YouboraManager(Context context) {
		  mContext = context;
	  }
	  
	  /**
	   * Lazily creates one shared instance with double-checked locking and stores the application
	   * context rather than the one passed in. Later calls return the first instance and ignore
	   * their context argument.
	   */
	  public static YouboraManager getInstance(Context context) {
		  if(MANAGER == null)
		  {
		     synchronized (YouboraManager.class)
	         {
		        if(MANAGER == null)
		        {
		            MANAGER = new YouboraManager(context.getApplicationContext());  
		        } 
	         }  
	      }
	      return MANAGER;  
	  }
	 
	  
	  public void setPlayerType(PlayerType pt) {
		  playerType = pt;
	  }
	  
	  public void setEnabled(boolean enabled) {
		  isOpen = enabled;
	  }
	  
	  public void setTest(boolean enabled) {
		  isTest = enabled;
	  }
	  
	  public void setCustomerKey(String key) {
		  if (key != null) {
			  CUSTOMER_KEY = key;
		  }
		  else {
			  // A null key falls back to TEST_KEY.
			  CUSTOMER_KEY = TEST_KEY;
		  }
	  }
	  
	  public void setYouboraContentInfo(String title,
			  					String resource,
			  					boolean isLive,
			  					String param1,
			  					String username,
			  					String info,
			  					Map<String, String> zixi) {
			debugLog("setYouboraContentInfo");
		    // Test mode raises the Youbora library log level before the configuration is built.
		    if (isTest)
		    	YBLog.setDebugLevel(5);	    
			
		    	// Each call replaces the whole map, but startMonitor reads it only when no plugin
		    	// exists yet, so new content info takes effect only after stopMonitor.
		    	youboraConfig = new LinkedHashMap<String ,Object>(20);

		    	Map<String, Object> media = new HashMap<String, Object>(5);
		    	Map<String, String> properties = new HashMap<String, String>(16);
		    	Map<String, String> extraParams = new HashMap<String, String>(10);
		    	Map<String, Integer> device = new HashMap<String, Integer>(2);
		    	
			    // accountCode and enableAnalytics capture CUSTOMER_KEY and isOpen as they are at
			    // this moment, so setCustomerKey and setEnabled must run before this method.
			    youboraConfig.put("accountCode", CUSTOMER_KEY);  
			    youboraConfig.put("enableAnalytics", isOpen);
			    youboraConfig.put("username", username); 
			    
			    media.put("resource", resource);
			    media.put("isLive", (Boolean)isLive);
			    media.put("title", title);  
			    youboraConfig.put("media", media);
			   
			    properties.put("filename", title);  
			    // Without the zixi map, content_id and param2 through param7 are left out; a zixi
			    // map that lacks a key stores null for that entry.
			    if (zixi != null) {
			    	properties.put("content_id", zixi.get("videoId"));  
			    }
			    youboraConfig.put("properties", properties);
			   	      
			    extraParams.put("param1", param1);		            
			    if (zixi != null) {
			    	extraParams.put("param2", zixi.get("deviceId"));     
				    extraParams.put("param3", zixi.get("customer_stage"));     
				    extraParams.put("param4", zixi.get("video_stage"));     
				    extraParams.put("param5", zixi.get("network_type"));     
				    extraParams.put("param6", zixi.get("resolution"));     
				    extraParams.put("param7", zixi.get("quality_label")); 
			    }
			   
			    youboraConfig.put("extraParams", extraParams);
			    
			    // If the device type matches none of the three branches, the device map is stored
			    // empty.
			    if (VideoPlayerFactory.getDeviceType() == VideoPlayerFactory.DeviceType.TABLET) {
			    	device.put("deviceId", 53);
			    } else if (VideoPlayerFactory.getDeviceType() == VideoPlayerFactory.DeviceType.MOBILE){
			    	device.put("deviceId", 54);
			    } else if (VideoPlayerFactory.getDeviceType() == VideoPlayerFactory.DeviceType.STB) {
			    	device.put("deviceId", 55);
			    }

			    youboraConfig.put("device", device);
			    youboraConfig.put("httpSecure", true);
	  }
	  
	  	
	  /**
	   * Creates the plugin for the current player type on first use. Monitoring starts only from
	   * IDLE with isStart false and a non-null player, so a second call while started does
	   * nothing.
	   */
	  public void startMonitor(Object player) {
		  debugLog("startMonitor");
		  if (plugin == null) {
			  if (playerType == PlayerType.LANLAZA) {
				  plugin = new PluginNexplayer(youboraConfig);
			  } else if (playerType == PlayerType.NATIVE) {
				  plugin = new PluginNuplayer(youboraConfig);
			  }
		  }
		  
		  if (plugin != null && player != null && videoState == VideoState.IDLE &&  !isStart) {
			  debugLog("startMonitoring");
			  plugin.startMonitoring(player, true);
			  videoState = VideoState.PLAYING;
			  isStart = true;
		  }
	  	 		 
	  }
	  
	  /**
	   * Swaps the monitored player object on an already started plugin, whichever plugin class was
	   * created.
	   */
	  public void updatePlayer(Object player) {		 
		  if (plugin != null && plugin instanceof PluginNuplayer && isStart) {
			  ((PluginNuplayer)plugin).setPlayer(player);
		  } else if (plugin != null && plugin instanceof PluginNexplayer && isStart) {
			  ((PluginNexplayer)plugin).setPlayer(player);
		  }
	  }
	  
	  /**
	   * Unlike pauseHandler, this pauses in any state, as long as monitoring was started.
	   */
	  public void pauseMonitor() {
		  debugLog("pauseMonitor");
		  if(plugin != null && isStart) {
			  plugin.pauseMonitoring();
			  videoState = VideoState.PAUSED;
		  }
	  }

	  public void resumeMonitor() {
		  debugLog("resumeMonitor");
		  if(plugin != null && isStart) {
			  plugin.resumeMonitoring();
			  videoState = VideoState.PLAYING;
		  }
	  }
	  
	  /**
	   * Resets the state and drops the plugin, so the next startMonitor builds a new one from the
	   * latest youboraConfig.
	   */
	  public void stopMonitor() {
		  debugLog("stopMonitor");
		  if(plugin != null) {
			plugin.stopMonitoring();
			videoState = VideoState.IDLE;
			isStart = false;
			plugin=null;
		  }
	  }

	  /**
	   * Only a started session that is not IDLE can end; STOP is then the only state in which
	   * playHandler acts.
	   */
	  public void endedHandler() {
		  debugLog("endedHandler");
		  if(plugin != null && videoState != VideoState.IDLE && isStart) {
			  plugin.endedHandler();
			  videoState = VideoState.STOP;
		  }
	  }

	  public void playHandler() {
		  debugLog("playHandler");
		  if (plugin != null && videoState == VideoState.STOP && isStart) {
			  plugin.playHandler();
			  videoState = VideoState.PLAYING;
		  }
	  }

	  /**
	   * pauseHandler and resumeHandler form a PLAYING to PAUSED to PLAYING cycle; calls made out
	   * of that order are ignored.
	   */
	  public void pauseHandler() {
		  debugLog("pauseHandler");
		  if(plugin != null && videoState == VideoState.PLAYING && isStart) {
			  plugin.pauseHandler();
			  videoState = VideoState.PAUSED;
		  }
	  }

	  public void resumeHandler() {
		  debugLog("resumeHandler");
		  if(plugin != null && videoState == VideoState.PAUSED && isStart) {
			  plugin.resumeHandler();
			  videoState = VideoState.PLAYING;
		  }
	  }

	  /**
	   * A null code is reported as a generic message; otherwise the plugin gets the code's
	   * description and its integer value as a decimal string.
	   */
	  public void errorHandler(NexPlayer.NexErrorCode code) {
		  debugLog("errorHandler");
		  if(plugin == null) {
			  return;
		  }

		  if(code == null) {
			  plugin.errorHandler("Unknown error");
		  } else {
			  plugin.errorHandler(code.getDesc(), Integer.toString(code.getIntegerCode()));
		  }
	  }

	  public void ignoringAdHandler() {
		  debugLog("ignoringAdHandler");
		  if(plugin != null) {
			  plugin.ignoringAdHandler();
		  }
	  }
	  
	  public void ignoredAdHandler() {
		  debugLog("ignoredAdHandler");
		  if(plugin != null) {
			  plugin.ignoredAdHandler();
		  }
	  }
	  
	  /**
	   * Bitrate goes only to the native plugin; with the LANLAZA plugin the call is ignored, the
	   * reverse of setMediaDuration.
	   */
	  public void setBitrate(Double bitrate) {
		  if(plugin != null && plugin instanceof PluginNuplayer) {
			  ((PluginNuplayer)plugin).setBitrate(bitrate);
		  }
	  }

	  
	  public void setMediaDuration(Double time) {
		  if(plugin != null && plugin instanceof PluginNexplayer) {
			  ((PluginNexplayer)plugin).setMediaDuration(time);
		  }
	  }
	  
	  /**
	   * Playhead updates are dropped unless the state is PLAYING, so positions reported while
	   * paused or stopped are not forwarded.
	   */
	  public void setPlayheadPosition(Double time) {
		  if(plugin != null && plugin instanceof PluginNexplayer && videoState == VideoState.PLAYING) {
			  ((PluginNexplayer)plugin).setPlayheadPosition(time);
		  }
	  }
	  
	  public void onPrepared(MediaPlayer mp) {
		  if(plugin != null && plugin instanceof PluginNuplayer) {
			  ((PluginNuplayer)plugin).onPrepared(mp);
		  } 
	  }

	  /**
	   * Completion and error reset videoState to IDLE but leave isStart true, so startMonitor
	   * stays a no-op until stopMonitor runs.
	   */
	  public void onCompletion(MediaPlayer mp) {
		  if(plugin != null && plugin instanceof PluginNuplayer) {
			  videoState = VideoState.IDLE;
			  ((PluginNuplayer)plugin).onCompletion(mp);
		  } 
	  }

	  /**
	   * Returns the plugin's answer, or false when no native plugin exists.
	   */
	  public boolean onError(MediaPlayer mp, int what, int extra) {

		  if(plugin != null && plugin instanceof PluginNuplayer) {
			  videoState = VideoState.IDLE;
			  return ((PluginNuplayer)plugin).onError(mp, what, extra);
		  } 
		  return false;
	  }
	  
	  public void setPlayingInstreamAdStatus(boolean is) {
		  isPlayingInstreamAd = is;
	  }
	  
	  public VideoState getVideoState() {
		  return videoState;
	  }
	  
	  public boolean getPlayingInstreamAdStatus() {
		  return isPlayingInstreamAd;
	  }

	  public void debugLog(String message) {
		  Log.i(TAG, message);
	  }
}
