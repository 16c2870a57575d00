package com.cydara.media.extension.ima.agent;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdError;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRenderingSettings;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.cydara.media.extension.ima.listener.TVBMobileVideoAdListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class TVBMobileVideoAdAgent extends TVBMobileAd {

	private static final String PREFS_NAME = "TimeslotPrefsFile";
	/**
	 * Static and created at class load, so it is bound to the Looper of the thread that first
	 * loads this class, and every agent shares it. Each agent posts with itself as the token, so
	 * destory drops only that agent's pending posts.
	 */
	private static final Handler mHandler = new Handler();
	protected VideoAdPlayer videoAdPlayer;
	
	private ImaSdkFactory mSdkFactory;
	private AdDisplayContainer mAdDisplayContainer;
	private AdsLoader mAdsLoader;
	private AdErrorEvent.AdErrorListener adErrorListener;
	private AdsLoadedListener adsLoadedListener;
	private AdsManager mAdsManager;
	private boolean mIsAdPlaying;
	
	private String adSite = null;
	
	private String language = "zh-TW";
	private TVBMobileVideoAdListener videoAdListener;
	private boolean isRequest = false;
	
	protected String getVideoAdType() {
		return videoAdType;
	}

	protected void setVideoAdType(String videoAdType) {
		this.videoAdType = videoAdType;
	}

	private String videoAdType;
	
	private boolean isEnd=false;

	private String imaPpid;
	
	public TVBMobileVideoAdAgent(Context context, VideoAdPlayer videoAdPlayer) {
		super(context);
		this.videoAdPlayer = videoAdPlayer;
		initAdsLoader();
	}
	
	public TVBMobileVideoAdAgent(Context context, VideoAdPlayer videoAdPlayer,String language) {
		super(context);
		this.videoAdPlayer = videoAdPlayer;
		this.language = language;
		initAdsLoader();
	}
	
	public TVBMobileVideoAdAgent(Context context, VideoAdPlayer videoAdPlayer,String language,
			String imaPpid) {
		super(context);
		this.videoAdPlayer = videoAdPlayer;
		this.language = language;
		this.imaPpid = imaPpid;
		initAdsLoader();
	}
	
	public AdsLoader getAdsLoader() {
		// Each call builds a new AdsLoader through initAdsLoader and replaces the previous
		// instance. It also resets mIsAdPlaying to false.
		initAdsLoader();
		return mAdsLoader;
		
	}
	
	/**
	 * 
	 * This method is used to specify an ad site for your build. 
	 * This ad site will be used in ad tag when requesting ad data.
	 * 
	 * @param adSite the ad site for your build
	 */
	public void setAdSite(String adSite)
	{
		this.adSite = adSite;
	}
	
	/**
	 * It will create an AdDisplayContainer which contains the VideoAdPlayer object
	 * and, if a listener is set, the listener's ad UI container.
	 * 
	 * It notifies the SDK that ads should be rendered into your video player.
	 */
	protected void playAd()
	{
		mAdDisplayContainer = mSdkFactory.createAdDisplayContainer();
		mAdDisplayContainer.setPlayer(videoAdPlayer);
		if(getVideoAdListener()!=null)
		{
			mAdDisplayContainer.setAdContainer(getVideoAdListener()
					.getAdUiContainer());
		}

	}
	
	/**
	 * 
	 * This method is used to get a complete ad tag URL for your build.
	 * Please notice that some custom parameters can affect the result of the ad data when the ad tag URL is used.
	 * 
	 * @param adPath the path of the ad
	 * @param custParams the custom parameters
	 */
	protected String getAdTagURL(String adPath, String custParams) {
		
		StringBuffer adTagUrlSB = new StringBuffer("");
		
		adTagUrlSB.append("http://pubads.g.doubleclick.net/gampad/ads?");
		adTagUrlSB.append("sz=").append(getVideoAdSize());
		// setAdSite should be called first. A null site is appended as the text null.
		adTagUrlSB.append("&iu=/").append("7299").append("/").append(adSite).append("/").append(adPath);
		adTagUrlSB.append("&ciu_szs=");
		adTagUrlSB.append("&env=vp");
		adTagUrlSB.append("&gdfp_req=1");
		adTagUrlSB.append("&impl=s");
		adTagUrlSB.append("&output=xml_vast3")
		.append("&unviewed_position_start=1")
		.append("&m_ast=vast");
		// With no app name the referrer is null and is appended as the text null.
		adTagUrlSB.append("&url=").append(getReferrelUrl());
		// Second-resolution timestamp of 14 digits, so two requests in the same second share a
		// correlator.
		DateFormat dateFormatCor = new SimpleDateFormat("yyyyMMddHHmmss");
		Date dateCor = new Date();
		adTagUrlSB.append("&correlator=").append(dateFormatCor.format(dateCor));
		// custParams is appended verbatim, so the caller must URL-encode it. A trailing '&' always
		// ends the URL.
		adTagUrlSB.append("&cust_params=").append(custParams).append("&");
		return adTagUrlSB.toString();
	}
	
	protected String getAdTagURL(String adPath, String custParams,HashMap<String, String> requestParams) {
		
		StringBuffer adTagUrlSB = new StringBuffer("");
		
		adTagUrlSB.append("http://pubads.g.doubleclick.net/gampad/ads?");
		adTagUrlSB.append("sz=").append(getVideoAdSize());
		adTagUrlSB.append("&iu=/").append("7299").append("/").append(adSite).append("/").append(adPath);
		adTagUrlSB.append("&ciu_szs=");
		adTagUrlSB.append("&env=vp");
		adTagUrlSB.append("&gdfp_req=1");
		adTagUrlSB.append("&impl=s");
		adTagUrlSB.append("&output=xml_vast3")
		.append("&unviewed_position_start=1")
		.append("&m_ast=vast");
		adTagUrlSB.append("&url=").append(getReferrelUrl());
		DateFormat dateFormatCor = new SimpleDateFormat("yyyyMMddHHmmss");
		Date dateCor = new Date();
		adTagUrlSB.append("&correlator=").append(dateFormatCor.format(dateCor));
		adTagUrlSB.append("&cust_params=").append(custParams).append("&");
		return adTagUrlSB.toString();
	}
	
	/**
	 * This method is used to request video ad by sepcific ad tag URL.
	 * Ad tag URL can be created as follow:
	 * 
	 * Step1: Get the complete ad tag URL by getAdTagURL method.
	 * In this method, your input paramater must be a valid ad path. 
	 * 
	 * Step2: Organize your custom parameters as a string.
	 * All the key-value pairs in this string are split by '&'.
	 * The keys and values in this string must be encoded as URL.
	 * 
	 * Step3: Set the custom parameters string in the cust_params query parameter of the ad tag URL.
	 * Do NOT forget to encode the URL in this special and the last step.
	 * 
	 * Please notice that some custom parameters can affect the result of the ad data when the ad tag URL is used.
	 * 
	 * @param adTagUrl the ad tag URL that is used to request video ad
	 * @param adType the ad type; "preroll" and "midroll" are remembered as the video ad type
	 */
	public void requestVideoAdByAdTagURL(String adTagUrl,String adType) {

		// A new display container is built for every request. It must exist before the AdsRequest
		// below, because the request references it.
		playAd();
		System.err.println("VIDEO_AD:::requestVideoAdByAdtagURL:::adTagUrl is:::"+adTagUrl);
		System.err.println("VIDEO_AD:::requestVideoAdByAdtagURL:::adType is:::"+adType);
		// A null adType, an empty one, or any value other than preroll or midroll leaves the
		// previous videoAdType unchanged.
		if(adType==null)
		{
			
		}else if(adType.equals("preroll")
				||adType.equals("midroll"))
		{
			this.setVideoAdType(adType);
		}
		AdsRequest request = mSdkFactory.createAdsRequest();
		request.setAdTagUrl(adTagUrl);
		request.setAdDisplayContainer(mAdDisplayContainer);

		if(getVideoAdListener()!=null)
		{
			request.setContentProgressProvider(getVideoAdListener()
					.getContentProgressProvider());
		}
		mAdsLoader.requestAds(request);
		if(getVideoAdListener()!=null) {
			// Set only when a listener exists, so without one the response callbacks never fire.
			isRequest = true;
			getVideoAdListener().onVideoAdsDataSendingRequest();
		}
	}
	
	/**
	 * This is an important method for this class.
	 * It will firstly create ImaSdkFactory object and use it as factory.
	 * 
	 * Then, it creates AdsLoader object.
	 * And register two listeners,
	 * one is about ad loaded success or not,
	 * another is about error.
	 * 
	 */
	private void initAdsLoader() {
		mIsAdPlaying = false;

		
		mSdkFactory = ImaSdkFactory.getInstance();

		ImaSdkSettings imaSdkSettings = mSdkFactory.createImaSdkSettings();
		imaSdkSettings.setLanguage(language);
		if (!TextUtils.isEmpty(imaPpid)) {
			imaSdkSettings.setPpid(imaPpid);
		}
		mAdsLoader = mSdkFactory.createAdsLoader(getContext().getApplicationContext(),
				imaSdkSettings);

		if (mAdsLoader != null && adErrorListener != null) {
			mAdsLoader.removeAdErrorListener(adErrorListener);
			adErrorListener = null;
		}

		adErrorListener = new AdErrorEvent.AdErrorListener() {
			@Override
			public void onAdError(AdErrorEvent event) {
				// isRequest makes sure onVideoAdsDataResponese fires at most once per request.
				// Whichever of the loaded or error callbacks comes first clears it.
				if (getVideoAdListener() != null && isRequest) {
					isRequest = false;
					getVideoAdListener().onVideoAdsDataResponese(false);
				}
				log("AdsLoader Ad Error: " + event.getError().getMessage());
				log("AdsLoader Ad Error: "
						+ event.getError().getErrorCodeNumber());
				log("AdsLoader Ad Error: "
						+ event.getError().getErrorCode());

				// A response the SDK cannot parse is reported as PLAYLIST_EMPTY. Every other
				// loader error is reported as PLAYLIST_ERROR.
				if (event != null && event.getError() != null
						&& event.getError().getErrorCode() == AdError.AdErrorCode.UNKNOWN_AD_RESPONSE)
					resumeContent(TVBAdError.PLAYLIST_EMPTY);
				else
					resumeContent(TVBAdError.PLAYLIST_ERROR);
			}
		};

		mAdsLoader.addAdErrorListener(adErrorListener);
		
		if (mAdsLoader != null && adsLoadedListener != null) {
			mAdsLoader.removeAdsLoadedListener(adsLoadedListener);
			adsLoadedListener = null;
		}

		adsLoadedListener = new AdsLoadedListener();
		
		mAdsLoader.addAdsLoadedListener(adsLoadedListener);
		

	}

	private String getReferrelUrl() {
		String appName = getAppName();
		String referUrl = null;
		if (appName != null) {
			referUrl = "app." + appName + ".android.tvb";
		}
		return referUrl;

	}
	
	private String getVideoAdSize()
	{
		// isTablet comes from TVBMobileAd and selects 1024x768 for tablets, 480x320 otherwise.
		String videoAdSize = isTablet?
				"1024x768":
					"480x320";
		return videoAdSize;
	}
	
	private class AdsLoadedListener implements AdsLoader.AdsLoadedListener {
		@Override
		public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
			
			log("Ad onAdsManagerLoaded: ");

			mAdsManager = adsManagerLoadedEvent.getAdsManager();
			if(getVideoAdListener()!=null&&isRequest) {
				isRequest = false;
				getVideoAdListener().onVideoAdsDataResponese(true);
			}
			mAdsManager.addAdErrorListener(new AdErrorEvent.AdErrorListener() {
				@Override
				public void onAdError(AdErrorEvent adErrorEvent) {
					log("Ad Error: "
							+ adErrorEvent.getError().getMessage());
					if(getVideoAdListener()!=null) {
						getVideoAdListener().onVideoAdsEventResponse(false, 0, 0, 0, 0d);
					}
					resumeContent(TVBAdError.ADS_ERROR);
				}
			});

			mAdsManager.addAdEventListener(new AdEvent.AdEventListener() {
				@Override
				public void onAdEvent(AdEvent adEvent) {
					
					log("Event: " + adEvent.getType());

					switch (adEvent.getType()) {
					case CONTENT_PAUSE_REQUESTED:
						pauseContent();
						break;
					case LOADED:
						if (mAdsManager != null) {
							mAdsManager.start();
						}
						break;
					case CONTENT_RESUME_REQUESTED: {
						//if no ads, then it will resume content
						if (mIsAdPlaying) {
							resumeContent(TVBAdError.ADS_NORMRL);
						} else {
							resumeContent(TVBAdError.ADS_NO_PREROLL);
						}
						break;
					}
					case ALL_ADS_COMPLETED: {
						// The listener is notified on the handler later, but the manager is
						// destroyed right away. So the listener callback runs after mAdsManager is
						// already null.
						if (mHandler != null) {
							postOnHandler(new Runnable() {
								@Override
								public void run() {
									if(getVideoAdListener()!=null) {
										getVideoAdListener().onFinishedVideoAd();
									}
								}
							});
						}
						if (mAdsManager != null) {
							mAdsManager.destroy();
							mAdsManager = null;
						}
						break;
					}
					case STARTED: {
						if (adEvent.getAd() != null) {
							boolean canDiscard = adEvent.getAd().isSkippable();

							
							if(getVideoAdListener()!=null) {
								getVideoAdListener().onVideoAdsSkip(canDiscard, -1d);
							}
						} 
						
						if(adEvent.getAd() != null && adEvent.getAd().getAdPodInfo() != null){
							int totalAds = adEvent.getAd().getAdPodInfo().getTotalAds();
							int adPosition = adEvent.getAd().getAdPodInfo().getAdPosition();
							int podIndex = adEvent.getAd().getAdPodInfo().getPodIndex();
							double maxDuration = adEvent.getAd().getAdPodInfo().getMaxDuration();
							
							log("totalAds: "+totalAds);
							log("adPosition: "+adPosition);
							log("podIndex: "+podIndex);
							log("maxDuration: "+maxDuration);
							
							if(getVideoAdListener()!=null) {
								getVideoAdListener().onVideoAdsEventResponse(true, totalAds, 
										adPosition, podIndex, maxDuration);
							}
						}else{
							if(getVideoAdListener()!=null) {
								getVideoAdListener().onVideoAdsEventResponse(false, 0, 
										0, 0, 0d);
							}
						}

						break;
					}
					case PAUSED: {
						mIsAdPlaying = false;
						break;
					}
					case RESUMED: {
						mIsAdPlaying = true;
						break;
					}
					default:
						break;
					}
				}
			});

			// If destory ran while the request was in flight, the manager that just arrived is
			// torn down rather than started.
			if(isEnd){
				destory();
			}else{
				AdsRenderingSettings adsRenderingSettings = ImaSdkFactory
						.getInstance().createAdsRenderingSettings();
				ArrayList<String> mimeTypes = new ArrayList<String>();
				// Only MP4 renditions are accepted for playback.
				mimeTypes.add("video/mp4");
				adsRenderingSettings.setMimeTypes(mimeTypes);
				
				mAdsManager.init(adsRenderingSettings);
			}
		}
	}
	
	public void setVideoAdListener(TVBMobileVideoAdListener listener) {
		this.videoAdListener = listener;
	}
	
	protected TVBMobileVideoAdListener getVideoAdListener() {
		return videoAdListener;
	}
	
	/**
	 * Runs on the shared handler. mIsAdPlaying becomes true only after onVideoAdFetchSuccess
	 * returns.
	 */
	private void pauseContent() {
		if (mHandler != null) {
			postOnHandler(new Runnable() {
				@Override
				public void run() {
					if(getVideoAdListener()!=null) {
						getVideoAdListener().onVideoAdFetchSuccess();
					}
					mIsAdPlaying = true;
				}
			});
		}
	}

	private void postOnHandler(Runnable r) {
		mHandler.postAtTime(r, this, SystemClock.uptimeMillis());
	}

	/**
	 * Runs on the shared handler. mIsAdPlaying is cleared only after the listener has handled the
	 * error.
	 */
	private void resumeContent(final TVBAdError error) {
		if (mHandler != null) {
			postOnHandler(new Runnable() {
				@Override
				public void run() {
					if(getVideoAdListener()!=null) {
						getVideoAdListener().onVideoAdFetchFailure(error);
					}
					mIsAdPlaying = false;
				}
			});
		}
	}
	
	public enum TVBAdError {
		PLAYLIST_EMPTY,
		PLAYLIST_ERROR,
		ADS_ERROR,
		ADS_NORMRL,
		ADS_NO_PREROLL
	}

	public void discardAdBreak() {
		if (mAdsManager != null)
			mAdsManager.discardAdBreak();
	}

	public void adsSkip() {
		if (mAdsManager != null)
			mAdsManager.skip();
	}
	
	/**
	 * Returns null until an AdsManager has loaded, and again after completion or destory.
	 */
	public List<Float> getAdCuePoints(){
		if(mAdsManager != null)
			return mAdsManager.getAdCuePoints();
		else
			return null;
	}
	
	private void log(String text) {
		System.err.println("TVBMobileVideoAdAgent: "
				+ text);
	}
	
	public void contentComplete(){
		if(mAdsLoader != null)
			mAdsLoader.contentComplete();
	}
	
	/**
	 * isEnd is never reset. After this call, any AdsManager loaded later, for example through
	 * getAdsLoader, is destroyed instead of initialized.
	 */
	public void destory(){
		isEnd = true;
		if(mAdsManager != null){
			mAdsManager.destroy();
			mAdsManager = null;
		}
		if(mAdsLoader != null){
			if(adErrorListener != null){
			mAdsLoader.removeAdErrorListener(adErrorListener);
			adErrorListener = null;
			}
			if(adsLoadedListener != null){
			mAdsLoader.removeAdsLoadedListener(adsLoadedListener);
			adsLoadedListener = null;
			}
			if(videoAdListener != null){
				videoAdListener = null;
			}

			// Signals content completion before the loader reference is dropped. Listeners are
			// removed first, so no callbacks reach this agent.
			mAdsLoader.contentComplete();
			
			mAdsLoader = null;
		}
		if(mHandler != null){
			// This also discards a queued onFinishedVideoAd or fetch result that has not run yet.
			mHandler.removeCallbacksAndMessages(this);
		}
		if(mAdDisplayContainer != null){
			mAdDisplayContainer.setAdContainer(null);
			mAdDisplayContainer = null;
		}
	}
}
