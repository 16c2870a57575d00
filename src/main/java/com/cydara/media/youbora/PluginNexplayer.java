/*
 * Gives Youbora's generic plugin the playhead, duration and bitrate of a NexPlayer. The playhead
 * and, optionally, the duration are pushed in through setters and returned as stored. The duration
 * falls back to the engine's content info. The bitrate is looked up on every call by walking the
 * engine's streams to its current video track.
 */
package com.cydara.media.youbora;

import com.lanlaza.nexplayerengine.NexContentInformation;
import com.lanlaza.nexplayerengine.NexPlayer;
import com.lanlaza.nexplayerengine.NexStreamInformation;
import com.lanlaza.nexplayerengine.NexTrackInformation;
import com.npaw.youbora.plugins.PluginGeneric;

import java.util.LinkedHashMap;

/**
 * Youbora plugin for the NexPlayer engine. The playhead is pushed from the engine's onTime and the
 * duration from the fragment; the bitrate is read from the engine's current video track.
 */
public class PluginNexplayer extends PluginGeneric {
	private Double playhead;
	private Double mediaDuration;

	public PluginNexplayer(LinkedHashMap<String, Object> options) {
		super(options);
	}

	public void setPlayer(Object player) {
		// Sets the inherited player field that the checks below test. Any object that is not a
		// NexPlayer makes getBitrate return null and makes getMediaDuration return only the stored
		// value.
		this.player = player;
	}

	public void setMediaDuration(Double time) {
		mediaDuration = time;
	}

	public void setPlayheadPosition(Double time) {
		playhead = time;
	}

	@Override
	public Double getPlayhead() {
		return playhead;
	}

	@Override
	public Double getMediaDuration() {
		// Without a duration from the fragment, the engine's duration in seconds is used.
		if (mediaDuration == null && player instanceof NexPlayer) {
			// Divides by 1000 into seconds, so a value of 90500 gives 90.5.
			return ((NexPlayer) player).getContentInfo().mMediaDuration / 1000d;
		}
		return mediaDuration;
	}

	@Override
	public Double getBitrate() {
		if (player instanceof NexPlayer) {
			NexContentInformation info = ((NexPlayer) player).getContentInfo();
			for (NexStreamInformation stream : info.mArrStreamInformation) {
				// A stream matches only with mType 1 and the current video stream ID. Inside it,
				// the current track with a positive bandwidth gives the bitrate, and if nothing
				// matches the method returns null.
				if (stream != null && stream.mType == 1 && stream.mID == info.mCurrVideoStreamID) {
					for (NexTrackInformation track : stream.mArrTrackInformation) {
						if (track.mTrackID == stream.mCurrTrackID && track.mBandWidth > 0) {
							return (double) track.mBandWidth;
						}
					}
				}
			}
		}
		return null;
	}
}
