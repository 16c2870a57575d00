/*
 * Tracks a single monitoring session as a set of flags and turns each lifecycle call into an info
 * log line through report. Calls only take effect in this order: setEnabled and setCustomerKey,
 * then init, then setConvivaContentInfo and createSession. pauseMonitor, resumeMoitor and
 * setBitrate act while the session lives, and cleanupSession resets it. No method here sends
 * anything over the network.
 */
package com.cydara.media.conviva;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one Conviva monitoring session per playback, on YouboraManager's pattern. Nothing is
 * reported unless the manager is enabled, initialised with a customer key and a session exists;
 * each report is logged with the session's content metadata.
 */
public class ConvivaManager {
	  public static final String TAG = "ConvivaManager";

	  /**
	   * Set by getInstance; the public constructor can still make other instances, which share
	   * none of its state.
	   */
	  private static ConvivaManager MANAGER;
	  private String customerKey;
	  private boolean isOpen = false;
	  private boolean isTest = false;
	  private boolean isInit = false;
	  private boolean isCreated = false;
	  private boolean isPlayingInstreamAd = false;
	  private boolean isVideoBitrateOnly = false;
	  private boolean isCustomBitrate = false;
	  /**
	   * -1 means no bitrate reported yet. cleanupSession resets it so that the next session logs
	   * its first value.
	   */
	  private int bitrate = -1;
	  private Object monitoredPlayer;
	  /**
	   * Replaced whole by setConvivaContentInfo and logged by createSession.
	   */
	  private Map<String, Object> contentInfo = new HashMap<String, Object>();
	  private Context mContext;

	  public ConvivaManager(Context context) {
		  mContext = context;
	  }

	  /**
	   * Keeps a single process-wide instance built from the application context.
	   */
	  public static ConvivaManager getInstance(Context context) {
		  if (MANAGER == null) {
			  synchronized (ConvivaManager.class) {
				  if (MANAGER == null) {
					  // Only the application context is stored, so the singleton holds no
					  // activity.
					  MANAGER = new ConvivaManager(context.getApplicationContext());
				  }
			  }
		  }
		  return MANAGER;
	  }

	  public void setEnabled(boolean enabled) {
		  isOpen = enabled;
	  }

	  public void setTest(boolean enabled) {
		  isTest = enabled;
	  }

	  public void setCustomerKey(String key) {
		  customerKey = key;
	  }

	  /**
	   * Initialisation needs the manager enabled and a customer key; without them every later call
	   * only records state.
	   */
	  public void init() {
		  // Evaluated only when called, so later changes need init again; setEnabled(true) after
		  // init leaves isInit false.
		  isInit = isOpen && customerKey != null && customerKey.length() > 0;
		  debugLog("init " + isInit + (isTest ? " (test)" : ""));
	  }

	  /**
	   * Replaces the metadata the next session reports.
	   */
	  public void setConvivaContentInfo(String assetName, String url, boolean isLive, String playerName,
			  String viewerId, String cdn, HashMap<String, String> tags) {
		  contentInfo = new HashMap<String, Object>();
		  contentInfo.put("assetName", assetName);
		  contentInfo.put("streamUrl", url);
		  contentInfo.put("isLive", isLive);
		  contentInfo.put("playerName", playerName);
		  contentInfo.put("viewerId", viewerId);
		  contentInfo.put("cdn", cdn);
		  if (tags != null) {
			  // The tags map is copied, so later changes by the caller leave the stored metadata
			  // alone.
			  contentInfo.put("tags", new HashMap<String, String>(tags));
		  }
	  }

	  /**
	   * A session is created only once initialised; the player is the one monitored.
	   */
	  public void createSession(Object player) {
		  // A second createSession while one is open is ignored and keeps the first player;
		  // cleanupSession has to come first.
		  if (!isInit || isCreated) {
			  return;
		  }
		  isCreated = true;
		  monitoredPlayer = player;
		  // contentInfo is logged as it stands now, so setConvivaContentInfo must run before this
		  // for the metadata to appear.
		  report("createSession " + contentInfo);
	  }

	  /**
	   * Does nothing without an open session; otherwise puts back a player, which pauseMonitor
	   * cleared.
	   */
	  public void resumeMoitor(Object player) {
		  if (isCreated) {
			  monitoredPlayer = player;
			  report("resumeMonitor");
		  }
	  }

	  public void pauseMonitor() {
		  if (isCreated) {
			  report("pauseMonitor");
			  monitoredPlayer = null;
		  }
	  }

	  public void cleanupSession() {
		  if (isCreated) {
			  report("cleanupSession");
		  }
		  // Resets even when no session exists; then the only effect is clearing state.
		  isCreated = false;
		  monitoredPlayer = null;
		  bitrate = -1;
	  }

	  public boolean isCreated() {
		  return isCreated;
	  }

	  public void enableVideoBitrateOnly(boolean enabled) {
		  isVideoBitrateOnly = enabled;
	  }

	  public void enableCustomBitrate(boolean enabled) {
		  isCustomBitrate = enabled;
	  }

	  /**
	   * Bitrate in kbps, taken only when the session uses a custom bitrate.
	   */
	  public void setBitrate(int kbps) {
		  // Repeats of the current value are ignored, so only changes are logged; 800, 800, 1200
		  // logs two lines.
		  if (isCreated && isCustomBitrate && kbps != bitrate) {
			  bitrate = kbps;
			  report("bitrate " + kbps);
		  }
	  }

	  public void setPlayingInstreamAdStatus(boolean is) {
		  // Only stored and read back; no other method here consults it.
		  isPlayingInstreamAd = is;
	  }

	  public boolean getPlayingInstreamAdStatus() {
		  return isPlayingInstreamAd;
	  }

	  private void report(String event) {
		  // The player is named by its class's simple name, or shown as null after pauseMonitor or
		  // cleanupSession.
		  debugLog(event + " player=" + (monitoredPlayer == null ? null : monitoredPlayer.getClass().getSimpleName())
				  + " videoBitrateOnly=" + isVideoBitrateOnly);
	  }

	  public void debugLog(String message) {
		  Log.i(TAG, message);
	  }
}
