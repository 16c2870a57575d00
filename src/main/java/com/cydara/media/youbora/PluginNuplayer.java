/*
 * Gives Youbora's generic plugin data from an android.media.MediaPlayer. onPrepared, onCompletion
 * and onError have MediaPlayer's listener signatures but are not registered here, so they run only
 * when something calls them. Until onPrepared runs, the duration is null, and the bitrate is
 * whatever setBitrate last stored.
 */
package com.cydara.media.youbora;

import android.media.MediaPlayer;

import com.npaw.youbora.plugins.PluginGeneric;

import java.util.LinkedHashMap;

/**
 * Youbora plugin for android.media.MediaPlayer (the set-top box NuPlayer). The playhead is read from
 * the player, the duration when it is prepared, and the bitrate is pushed from its info reports.
 */
public class PluginNuplayer extends PluginGeneric {
	private Double bitrate;
	private Double mediaDuration;

	public PluginNuplayer(LinkedHashMap<String, Object> options) {
		super(options);
	}

	public void setPlayer(Object player) {
		this.player = player;
	}

	public void setBitrate(Double bitrate) {
		this.bitrate = bitrate;
	}

	public void onPrepared(MediaPlayer mp) {
		// getDuration is in ms, so 3600000 becomes 3600.0 seconds.
		mediaDuration = mp.getDuration() / 1000d;
	}

	public void onCompletion(MediaPlayer mp) {
		endedHandler();
	}

	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Reports what as the message and extra as the code. Returning true tells MediaPlayer the
		// error was handled, so it does not go on to call its completion listener.
		errorHandler("MediaPlayer error " + what, String.valueOf(extra));
		return true;
	}

	@Override
	public Double getPlayhead() {
		if (player instanceof MediaPlayer) {
			try {
				// Converts ms to seconds. It returns null for any other player object or when the
				// call throws.
				return ((MediaPlayer) player).getCurrentPosition() / 1000d;
			} catch (IllegalStateException e) {
				// a released player has no position
			}
		}
		return null;
	}

	@Override
	public Double getMediaDuration() {
		return mediaDuration;
	}

	@Override
	public Double getBitrate() {
		return bitrate;
	}
}
