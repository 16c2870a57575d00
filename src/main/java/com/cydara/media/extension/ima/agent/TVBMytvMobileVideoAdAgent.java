/*
 * Builds ad requests for the fixed app name "mytv" and hands them to the parent agent. Each
 * constructor sets that name after the parent constructor has already created the AdsLoader; the
 * name is read only later, when the referrer is built for a tag URL. One requestVideoAd overload
 * forwards a finished tag, while the other builds custom parameters from programme metadata,
 * device build fields and screen size. It URL-encodes those parameters once, wraps them in an ad
 * tag URL and passes the result to requestVideoAdByAdTagURL.
 */
package com.cydara.media.extension.ima.agent;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import java.net.URLEncoder;

public class TVBMytvMobileVideoAdAgent extends TVBMobileVideoAdAgent{

	private Context context;

	public TVBMytvMobileVideoAdAgent(Context context, VideoAdPlayer videoAdPlayer) {
		super(context, videoAdPlayer);
		// Keeps the application context so the later display-metrics lookup does not hold on to
		// the caller's Activity.
		this.context = context.getApplicationContext();
		super.setAppName("mytv");
	}
	
	public TVBMytvMobileVideoAdAgent(Context context, VideoAdPlayer videoAdPlayer,String language) {
		super(context, videoAdPlayer,language);
		this.context = context.getApplicationContext();
		super.setAppName("mytv");
	}
	
	public TVBMytvMobileVideoAdAgent(Context context, VideoAdPlayer videoAdPlayer,String language,
			String imaPpid) {
		super(context, videoAdPlayer,language,imaPpid);
		this.context = context.getApplicationContext();
		super.setAppName("mytv");
	}
	
	@Override
	public void setAppName(String appName) {
		super.setAppName(appName);
		
	}
	
	/**
	 * Both requestVideoAd overloads return without any request or listener callback when the
	 * inherited appName field is null.
	 */
	private boolean ensureAppNameSet()
	{
		return appName!=null;
	}
	
	public void requestVideoAd(String adTag) {
		
		System.err.println("VIDEO_AD:::TVBHDMytvMobileVideoAdAgent:::requestVideoAd:::adTag:::"+adTag);
		
		if(!ensureAppNameSet())
		{
			return;
		}
		
		//for ima
		this.requestVideoAdByAdTagURL(adTag,"");
	}
	
	public void requestVideoAd(String category, String programme,
			String episode, int podMax, int rollNumber,
			String adType, String channel, String deviceType,
			String user) {
		
		System.err.println("VIDEO_AD:::TVBHDMytvMobileVideoAdAgent:::requestVideoAd:::category:::"+category);
		System.err.println("VIDEO_AD:::TVBHDMytvMobileVideoAdAgent:::requestVideoAd:::programme:::"+programme);
		System.err.println("VIDEO_AD:::TVBHDMytvMobileVideoAdAgent:::requestVideoAd:::episode:::"+episode);
		System.err.println("VIDEO_AD:::TVBHDMytvMobileVideoAdAgent:::requestVideoAd:::adRollNumber:::"+rollNumber);
		System.err.println("VIDEO_AD:::TVBHDMytvMobileVideoAdAgent:::requestVideoAd:::adType:::"+adType);
		System.err.println("VIDEO_AD:::TVBHDMytvMobileVideoAdAgent:::requestVideoAd:::channel:::"+channel);
		System.err.println("VIDEO_AD:::TVBHDMytvMobileVideoAdAgent:::requestVideoAd:::deviceType:::"+deviceType);
		
		if(!ensureAppNameSet())
		{
			return;
		}
		
		// Only programme is defaulted to ""; a null episode, channel or user is appended as the
		// text "null".
		if(programme==null) programme = "";
		
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		String dr = metrics.widthPixels + "x" + metrics.heightPixels;

		// device description: build fields followed by the display resolution
		String dmodel = Build.DEVICE + "|" + Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.PRODUCT + "|" + Build.BRAND + "|" + Build.BOARD + "|" + dr;

		// mid-roll index is only sent for non-preroll ads
		int midrollIndex = 0;
		// A null adType also takes this branch. For example, "midroll" with rollNumber 2 gives
		// mridx=2, while "preroll" stays 0 and sends no mridx.
		if(adType==null || !adType.equals("preroll"))
		{
			midrollIndex = rollNumber;
		}

		StringBuilder customParams = new StringBuilder();
		customParams.append("dtype=").append(deviceType).append("&");
		customParams.append("programme=").append(programme).append("&");
		customParams.append("episode=").append(episode).append("&");
		customParams.append("roll=").append(rollNumber).append("&");
		customParams.append("channel=").append(channel).append("&");
		customParams.append("dmodel=").append(dmodel).append("&");
		customParams.append("adtype=video").append("&");
		customParams.append("user=").append(user).append("&");
		customParams.append("vpos=").append(adType).append("&");
		customParams.append("vad_type=linear").append("&");
		customParams.append("pod=").append(rollNumber).append("&");
		customParams.append("pmnd=0").append("&");
		customParams.append("pmxd=").append(100000).append("&");
		// No trailing '&' follows pmad, so the optional mridx block adds its own separator.
		customParams.append("pmad=").append(podMax);

		if(midrollIndex>0)
		{
			customParams.append("&");
			customParams.append("mridx=").append(midrollIndex);
		}
        
		// Encoding turns '&' and '=' into escapes, so the whole set travels as a single
		// cust_params value.
		String custParamsEncode = URLEncoder.encode(customParams.toString());
		// For category "drama", programme "abc", episode "5" and roll 1, the path is
		// "drama/abc/5/1", which is placed after the ad site in iu.
		String adTagURL = getAdTagURL(category
				+ "/" + programme
				+ "/" + episode
				+ "/" + rollNumber, custParamsEncode);
		
		//for ima
		this.requestVideoAdByAdTagURL(adTagURL,adType);
	}
}
