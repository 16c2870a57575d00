/*
 * Picks and caches the video player fragment for a playback configuration, keeping process-wide
 * static state. init records the device type, which must be set before getPlayerInstance.
 * getPlayerInstance compares the requested live flag, DRM type, quality and downloaded flag with
 * those of its previous call, then either builds a new fragment through createPlayerInstance or
 * reuses the given one with new arguments. The other helpers report device and unique IDs, caching
 * the unique ID per player kind, and map a DRM type to a lowercase name.
 */
package com.cydara.media.fragment;

import android.content.Context;
import android.os.Bundle;

import com.cydara.drm.mps.MpsContext;
import com.cydara.media.fragment.BaseVideoPlayerFragment.Listener;
import com.cydara.media.fragment.BaseVideoPlayerFragment.TvbPlayerLifeCycleListener;
import com.cydara.media.fragment.BaseVideoPlayerFragment.TvbPlayerTrackingController;
import com.cydara.media.player.mediaplayer.NativePlayer;
import com.cydara.media.player.lanlaza.NSPlayer;

public class VideoPlayerFactory {

	static private DrmType mDrmType = null;
	static private boolean mIsLive = false;
	static private boolean mIsDownloaded = false;
	static private DeviceType mDeviceType = null;
	static private QualityType mQualityType = null;
	static private String nu_uniqueID = null;
	static private String ns_uniqueID = null;
	
	public enum DeviceType {
		MOBILE,
		TABLET,
		STB
	}
	
	public enum QualityType {
		QUALITY_1080P,
		QUALITY_4K,
		QUALITY_VR
	}
	
	public enum DrmType {
		VMX,
		MPS,
		PLAIN
	}
	
	public static void init(DeviceType deviceType) {
		mDeviceType = deviceType;
	}
	
	// Reuses the existing fragment when the playback configuration is unchanged.
	public static synchronized BaseVideoPlayerFragment getPlayerInstance(
			BaseVideoPlayerFragment existInstance, boolean isLive,
			DrmType drmType, QualityType qalityType, boolean isDownloaded, Bundle arguments,  BaseVideoPlayerFragment.Listener... listeners) {
	    BaseVideoPlayerFragment instance = null;
	    // A new fragment is built when there is none, or when the live flag, DRM type, quality
	    // or downloaded flag differs from the previous call. Device type is not compared.
	    if(existInstance == null || mIsLive != isLive || mDrmType != drmType || mQualityType != qalityType || mIsDownloaded != isDownloaded) {
			// createPlayerInstance returns null when mDeviceType or drmType is null, so init must
			// have run and drmType must be set before this call.
			instance = createPlayerInstance(mDeviceType, isLive, drmType, qalityType, isDownloaded, listeners);
			instance.setArguments(arguments);
		} else {
		    instance = existInstance;
		    instance.updateVideo(arguments);
		}
	    // The new values are stored after either branch, so the next call compares against them;
	    // for example, a live VMX call followed by a VOD VMX call creates a new fragment even when
	    // the same instance is passed.
	    mIsLive = isLive;
	    mDrmType = drmType;
		mQualityType = qalityType;
		mIsDownloaded = isDownloaded;
		return instance;
	}

	private static BaseVideoPlayerFragment createPlayerInstance(
			DeviceType deviceType, boolean isLive, DrmType drmType, QualityType qalityType, boolean isDownloaded, BaseVideoPlayerFragment.Listener... listeners) {
		TvbPlayerLifeCycleListener lifeCycleListener = null;
		TvbPlayerTrackingController trackingController = null;
		// Listeners are matched by type, so their order does not matter: the first of each kind
		// wins, and one object implementing both becomes only the lifecycle listener because of
		// the else-if. A null array leaves both null.
		if(listeners != null){
			for(Listener object : listeners){
				if(lifeCycleListener == null && object instanceof TvbPlayerLifeCycleListener){
					lifeCycleListener = (BaseVideoPlayerFragment.TvbPlayerLifeCycleListener)object;
				}
				else if (trackingController == null && object instanceof TvbPlayerTrackingController){
					trackingController = (BaseVideoPlayerFragment.TvbPlayerTrackingController)object;
				}
			}
		}
		
		// On mobile and tablet, VMX and MPS always use LanlaZa. PLAIN switches to PanFrame
		// for VR.
		if (deviceType == DeviceType.MOBILE || deviceType == DeviceType.TABLET) {
			if (isLive) {
				if (drmType == DrmType.VMX) {
					return LanlaZaPlayerFragment.newInstance(lifeCycleListener, trackingController);
				} else if (drmType ==DrmType.MPS) {
					return LanlaZaPlayerFragment.newInstance(lifeCycleListener, trackingController);
				} else if (drmType == DrmType.PLAIN) {
					// Downloaded live PLAIN content goes to Octoshape before the VR check, so it
					// wins even for QUALITY_VR.
					if (isDownloaded)
						return OctoshapePlayerFragment.newInstance(lifeCycleListener, trackingController);
					if (qalityType == QualityType.QUALITY_VR)
						return PanFramePlayerFragment.newInstance(lifeCycleListener, trackingController);
					return LanlaZaPlayerFragment.newInstance(lifeCycleListener, trackingController);
				}
			} else {
				if (drmType == DrmType.VMX) {
					return LanlaZaPlayerFragment.newInstance(lifeCycleListener, trackingController);
				} else if (drmType ==DrmType.MPS) {
					return LanlaZaPlayerFragment.newInstance(lifeCycleListener, trackingController);
				} else if (drmType == DrmType.PLAIN) {
					if (qalityType == QualityType.QUALITY_VR)
						return PanFramePlayerFragment.newInstance(lifeCycleListener, trackingController);
					else
						return LanlaZaPlayerFragment.newInstance(lifeCycleListener, trackingController);
				}
			}
			
		} else if (deviceType == DeviceType.STB) {
			// On STB, VMX always uses the native player. PLAIN VOD uses LanlaZa only for
			// 1080P and the native player for 4K and VR.
			if(isLive){
				if (drmType == DrmType.VMX) {
					return  NativePlayerFragment.newInstance(lifeCycleListener, trackingController);
				} else if (drmType ==DrmType.MPS) {
					return LanlaZaPlayerFragment.newInstance(lifeCycleListener, trackingController);
				} else if (drmType == DrmType.PLAIN) {
					// Live PLAIN on STB uses LanlaZa for every quality, and the STB branches never
					// read isDownloaded.
					return LanlaZaPlayerFragment.newInstance(lifeCycleListener, trackingController);
				}
			} else {
				if (drmType == DrmType.VMX) {
					return NativePlayerFragment.newInstance(lifeCycleListener, trackingController);
				} else if (drmType ==DrmType.MPS) {
					return LanlaZaPlayerFragment.newInstance(lifeCycleListener, trackingController);
				} else if (drmType == DrmType.PLAIN) {
					if (qalityType == QualityType.QUALITY_1080P)
						return LanlaZaPlayerFragment.newInstance(lifeCycleListener, trackingController);
					else
						return NativePlayerFragment.newInstance(lifeCycleListener, trackingController);
				}
			}
		}
		// Reached only when deviceType or drmType is null.
		return null;
	}
	
	public static DeviceType getDeviceType() {
		return mDeviceType;
	}
	
	/**
	 * The ID is read from a temporary player that is released at once, then cached in a static
	 * field per kind: NativePlayer for STB, NSPlayer otherwise, chosen by the deviceType argument
	 * rather than init's value. A null result is not cached, so the next call builds a player
	 * again.
	 */
	public static String getUniqueID(Context context, DeviceType deviceType) {
		if(deviceType == DeviceType.STB) {
			if(nu_uniqueID == null) {
				NativePlayer player = new NativePlayer(context);
				nu_uniqueID = player.getUniqueID();
				player.release();
			}
			return nu_uniqueID;
		} else {
			if(ns_uniqueID == null) {
				NSPlayer player = new NSPlayer(context);
				ns_uniqueID = player.getUniqueID();
				player.release();
			}
			return ns_uniqueID;
		}
	}
	
	public static String getDeviceID(Context context) {
		// Uses the device type from init rather than a parameter; before init it is null and
		// counts as non-STB.
		boolean isStb = mDeviceType == DeviceType.STB;
		return MpsContext.getDeviceId(context, isStb);
	}
	
	public static String getDrmTypeString(DrmType drmType) {
		// A null drmType maps to plain, the same as PLAIN.
		if (drmType != null) {
			if (drmType == DrmType.VMX)
				return "vmx";
			else if (drmType == DrmType.MPS)
				return "mps";
			else 
				return "plain";
		} else {
			return "plain";
		}
	}
}
