/*
 * Connects the IMA SDK's player interfaces to an app-supplied AdPlayerControl and relays ad events
 * from a TVBMytvMobileVideoAdAgent. The VideoAdPlayer built in init takes IMA commands and
 * forwards them to adPlayerControl. The ContentProgressProvider reports content position only
 * while no ad is showing. IMA registers callbacks into mAdCallbacks, and videoAdPlayerCallback,
 * which the app gets from getAdPlayerCallback, passes player events on to them. Most state changes
 * are posted through one static Handler so they run in order on its thread. Language, ppid and ad
 * site must be set before initAdAgent builds the agent, and destory clears everything.
 */
package com.cydara.media.extension.ima;

import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer.VideoAdPlayerCallback;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.cydara.media.extension.ima.agent.TVBMobileVideoAdAgent;
import com.cydara.media.extension.ima.agent.TVBMytvMobileVideoAdAgent;
import com.cydara.media.extension.ima.listener.AdPlayerControl;
import com.cydara.media.extension.ima.listener.TVBMobileVideoAdListener;

import java.util.ArrayList;
import java.util.List;

public class IMAManager implements TVBMobileVideoAdListener {

	/**
	 * Static, so every instance shares it; it binds to the looper of the thread that first loads
	 * this class, and all posted runnables below run there in posting order.
	 */
	private static final Handler mHandler = new Handler();

	private ViewGroup mAdUiContainer;
	/**
	 * Set true by loadAd or playAd and false by onFinishedVideoAd or a fetch failure; it decides
	 * which progress provider reports real times and whether player events reach the IMA
	 * callbacks.
	 */
	private boolean mIsAdDisplayed;

	private Context mContext;

	private VideoAdPlayer mVideoAdPlayer;

	/**
	 * Default used when the agent is constructed; setLanguage only takes effect for agents built
	 * afterwards.
	 */
	private String language = "zh-TW";

	private AdPlayerControl adPlayerControl;

	private ContentProgressProvider mContentProgressProvider;

	private String adsite;

	private TVBMytvMobileVideoAdAgent tvbMobileVideoAdAgent;

	private String ppid;

	private List<VideoAdPlayerCallback> mAdCallbacks = new ArrayList<VideoAdPlayerCallback>();

	/**
	 * Latched true by the first checkSkipMid call, so the mid-roll check runs at most once per
	 * instance.
	 */
	private boolean isSkip = false;

	private boolean offline = false;

	private boolean withoutNetwork = false;

	private boolean isEnd = false;

	/**
	 * While true, getContentProgress reports VIDEO_TIME_NOT_READY even when content is playing.
	 */
	private boolean contentProgressLock = false;

	private boolean mIsSkiped = false;

	private boolean mIsSkippable = false;

	/**
	 * Skip point of the current ad in milliseconds; -1 means none is known, and getAdProgress only
	 * compares it when it is 0 or more.
	 */
	private long mSkipTimeOffset = -1;

	public IMAManager(Context context) {
		mContext = context.getApplicationContext();
		init();
	}

	public void setAdUiContainer(ViewGroup adUiContainer) {
		mAdUiContainer = adUiContainer;
	}

	public void setAdPlayerControl(AdPlayerControl adPlayerControl) {
		this.adPlayerControl = adPlayerControl;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setAdSite(String adsite) {
		this.adsite = adsite;
	}

	public void setPpid(String ppid) {
		this.ppid = ppid;
	}

	public String getAdSite() {
		return this.adsite;
	}

	public void setSkipMid(boolean skipMid) {
		this.isSkip = skipMid;
	}

	public boolean isSkipMid() {
		return isSkip;
	}

	public void setOffline(boolean offline) {
		this.offline = offline;
	}

	public void setWithOutNetwork(boolean withOutNetwork) {
		this.withoutNetwork = withOutNetwork;
	}

	private void init() {
		mIsAdDisplayed = false;
		// Each command is posted rather than run inline, so state flags and adPlayerControl calls
		// happen on the handler thread in the order IMA issued them.
		mVideoAdPlayer = new VideoAdPlayer() {

			@Override
			public void playAd() {
				System.err.println("playAd");
				if (mHandler != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mIsAdDisplayed = true;
							if (adPlayerControl != null) {
								adPlayerControl.playAd();
							}
						}
					});
				}
			}

			@Override
			public void loadAd(String url) {
				if (mHandler != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// Skip state is reset for each new ad, so the once-only skip
							// notification in getAdProgress can fire again for this ad.
							mIsSkiped = false;
							mIsSkippable = false;
							mSkipTimeOffset = -1;
							mIsAdDisplayed = true;
							if (adPlayerControl != null) {
								adPlayerControl.loadAd(url);
							}
						}
					});
				}
			}

			@Override
			public void stopAd() {
				System.err.println("stopAd");
				if (mHandler != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (adPlayerControl != null) {
								adPlayerControl.stopAd();
							}
						}
					});
				}
			}

			@Override
			public void pauseAd() {
				System.err.println("pauseAd");
				if (mHandler != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (adPlayerControl != null) {
								adPlayerControl.pauseAd();
							}
						}
					});
				}
			}

			@Override
			public void resumeAd() {
				System.err.println("resumeAd");
				// Resuming is handled as playing again, which also sets mIsAdDisplayed back to
				// true.
				playAd();
			}

			@Override
			public void addCallback(VideoAdPlayerCallback adCallback) {
				System.err.println("addCallback");
				if (mAdCallbacks != null) {
					mAdCallbacks.add(adCallback);
				}
			}

			@Override
			public void removeCallback(VideoAdPlayerCallback adCallback) {
				System.err.println("removeCallback");
				if (mAdCallbacks != null) {
					mAdCallbacks.remove(adCallback);
				}
			}

			@Override
			public VideoProgressUpdate getAdProgress() {
				// A duration of 0 or less means the ad has not loaded yet, so IMA is told the time
				// is not ready.
				if (mIsAdDisplayed && adPlayerControl != null && adPlayerControl.getAdDuration() > 0) {

					// Fires adPlayerControl.onVideoAdsSkip once per ad when the position passes
					// the skip offset; for example, an offset of 5.0 s becomes 5000, and a poll at
					// 5100 ms sets mIsSkiped so later polls do nothing.
					if (mIsSkippable && mSkipTimeOffset >= 0 && adPlayerControl.getAdCurrentPosition() >= mSkipTimeOffset && !mIsSkiped) {
						mIsSkiped = true;
						adPlayerControl.onVideoAdsSkip();
					}

					return new VideoProgressUpdate(adPlayerControl.getAdCurrentPosition(), adPlayerControl.getAdDuration());
				}
				return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
			}

		};
		mContentProgressProvider = new ContentProgressProvider() {
			@Override
			public VideoProgressUpdate getContentProgress() {
				// Content time is hidden during ads, before the player knows its duration, and
				// while locked, so IMA does not schedule cue points from stale positions.
				if (!mIsAdDisplayed && adPlayerControl != null && adPlayerControl.getPlayerDuration() > 0 && !contentProgressLock) {
					return new VideoProgressUpdate(adPlayerControl.getPlayerCurrentPosition(), adPlayerControl.getPlayerDuration());
				}
				return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
			}
		};
	}

	/**
	 * The agent is built with the language field, while the language parameter goes only to the ad
	 * request; the two may differ.
	 */
	public void initAdAgent(String videoUrl, String program, String programSubgenreItm, int length, int episodeCount, String language, String grade, String keyword, String genre) {
		// Replaces any earlier agent reference; ppid and ad site are read at this moment, so their
		// setters must be called first.
		tvbMobileVideoAdAgent = new TVBMytvMobileVideoAdAgent(mContext, mVideoAdPlayer, this.language, ppid);
		tvbMobileVideoAdAgent.setAdSite(getAdSite());
		tvbMobileVideoAdAgent.setVideoAdListener(this);
		tvbMobileVideoAdAgent.requestVideoAd(videoUrl, program, programSubgenreItm, length, episodeCount, language, grade, keyword, genre);
	}

	public void initAdAgent(String videoUrl) {
		tvbMobileVideoAdAgent = new TVBMytvMobileVideoAdAgent(mContext, mVideoAdPlayer, this.language, ppid);
		tvbMobileVideoAdAgent.setAdSite(getAdSite());
		tvbMobileVideoAdAgent.setVideoAdListener(this);
		tvbMobileVideoAdAgent.requestVideoAd(videoUrl);
	}

	public void onEnd() {
		isEnd = true;
	}

	@Override
	public void onFinishedVideoAd() {
		if (mHandler != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mIsAdDisplayed = false;
					if (adPlayerControl != null) {
						adPlayerControl.onFinishedVideoAd();
					}
				}
			});
		}
	}

	@Override
	public void onVideoAdFetchSuccess() {
		if (mHandler != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (adPlayerControl != null) {
						adPlayerControl.onVideoAdFetchSuccess();
					}
				}
			});
		}
	}

	@Override
	public void onVideoAdFetchFailure(TVBMobileVideoAdAgent.TVBAdError errorType) {
		if (mHandler != null) {
			// Copied into a final local so the posted runnable can capture it.
			final TVBMobileVideoAdAgent.TVBAdError error = errorType;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mIsAdDisplayed = false;
					if (adPlayerControl != null) {
						adPlayerControl.onVideoAdFetchFailure(error);
					}
				}
			});
		}
	}

	@Override
	public ViewGroup getAdUiContainer() {
		return mAdUiContainer;
	}

	public VideoAdPlayerCallback getAdPlayerCallback() {
		return videoAdPlayerCallback;
	}

	@Override
	public ContentProgressProvider getContentProgressProvider() {
		return mContentProgressProvider;
	}

	private void discardAdBreak() {
		if (tvbMobileVideoAdAgent != null) {
			System.err.println("discardAdBreak");
			tvbMobileVideoAdAgent.discardAdBreak();
		}
	}

	/**
	 * Does nothing unless an agent exists and onVideoAdsSkip has marked the current ad skippable.
	 */
	public void adsSkip() {
		if (tvbMobileVideoAdAgent != null) {
			if (!mIsSkippable) { return;}
			tvbMobileVideoAdAgent.adsSkip();
		}
	}

	private List<Float> getAdCuePoints() {
		if (tvbMobileVideoAdAgent != null) {
			return tvbMobileVideoAdAgent.getAdCuePoints();
		}
		// Callers must handle null when no agent has been created or after destory.
		return null;
	}

	public void contentProgressLock() {
		contentProgressLock = true;
	}

	public void contentProgressUnLock() {
		contentProgressLock = false;
	}

	/**
	 * The flag is set before the check, so even a call that does not discard anything blocks later
	 * calls; the break is discarded only when at least two cue points exist and second has reached
	 * the second one, e.g. cue points [0, 600] and second 650.
	 */
	public void checkSkipMid(int second) {
		if (isSkipMid()) return;
		setSkipMid(true);
		List<Float> aList = getAdCuePoints();
		if (null != aList && aList.size() > 1 && second >= aList.get(1)) {
			discardAdBreak();
		}
	}

	/**
	 * The agent is torn down first, then pending posts on the shared handler are dropped, so
	 * queued runnables cannot run against the fields cleared below; because the handler is static,
	 * this also drops other instances' pending posts.
	 */
	public void destory() {
		if (tvbMobileVideoAdAgent != null) {
			tvbMobileVideoAdAgent.destory();
			tvbMobileVideoAdAgent = null;
		}

		mContentProgressProvider = null;

		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		List<VideoAdPlayerCallback> list = mAdCallbacks;

		if (mVideoAdPlayer != null) {
			mVideoAdPlayer = null;
		}

		if (videoAdPlayerCallback != null) {
			videoAdPlayerCallback = null;
		}

		if (mAdUiContainer != null) {
			mAdUiContainer = null;
		}
	}

	public void contentComplete() {
		if (tvbMobileVideoAdAgent != null)
			tvbMobileVideoAdAgent.contentComplete();
	}

	/**
	 * Fans player events out to every callback IMA registered, but only while an ad is displayed,
	 * so content playback events are not reported as ad events.
	 */
	VideoAdPlayerCallback videoAdPlayerCallback = new VideoAdPlayerCallback() {

		@Override
		public void onVolumeChanged(int volume) {

		}

		@Override
		public void onResume() {
			System.err.println("videoAdPlayerCallback onResume");
			if (mHandler != null) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mIsAdDisplayed) {
							for (VideoAdPlayerCallback adcallback : mAdCallbacks) {
								adcallback.onResume();
							}
						}
					}
				});
			}
		}

		@Override
		public void onPlay() {
			System.err.println("videoAdPlayerCallback onPlay");
			if (mHandler != null) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mIsAdDisplayed) {
							for (VideoAdPlayerCallback adcallback : mAdCallbacks) {
								adcallback.onPlay();
							}
						}
					}
				});
			}
		}

		@Override
		public void onPause() {
			if (mHandler != null) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mIsAdDisplayed) {
							for (VideoAdPlayerCallback adcallback : mAdCallbacks) {
								adcallback.onPause();
							}
						}
					}
				});
			}
		}

		@Override
		public void onError() {
			System.err.println("videoAdPlayerCallback onError");
			if (mHandler != null) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mIsAdDisplayed) {
							for (VideoAdPlayerCallback adcallback : mAdCallbacks) {
								adcallback.onError();
							}
						}
					}
				});
			}
		}

		@Override
		public void onEnded() {
			System.err.println("videoAdPlayerCallback onEnded");
			if (mHandler != null) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mIsAdDisplayed) {
							for (VideoAdPlayerCallback adcallback : mAdCallbacks) {
								adcallback.onEnded();
							}
						} else {
							// When no ad is showing and the manager is both offline and without
							// network, the end of playback is reported as a fetch failure so the
							// control can move on.
							if (offline && withoutNetwork)
								onVideoAdFetchFailure(TVBMobileVideoAdAgent.TVBAdError.ADS_NORMRL);
						}
					}
				});
			}
		}
	};

	/**
	 * Unlike the other listener methods, these three forward directly on the caller's thread
	 * without posting to the handler.
	 */
	@Override
	public void onVideoAdsDataSendingRequest() {
		if (adPlayerControl != null)
			adPlayerControl.onVideoAdsDataSendingRequest();
	}

	@Override
	public void onVideoAdsDataResponese(boolean isSuccess) {
		if (adPlayerControl != null)
			adPlayerControl.onVideoAdsDataResponese(isSuccess);
	}

	@Override
	public void onVideoAdsEventResponse(boolean adEvent, int adPosition, int duration, int adCount, double adMeter) {
		if (adPlayerControl != null)
			adPlayerControl.onVideoAdsEventResponse(adEvent, adPosition,duration , adCount, adMeter);
	}

	@Override
	public void onVideoAdsSkip(boolean isSkippable, double skipTimeOffset) {
		// Stored for adsSkip and for the skip check in getAdProgress; a new loadAd resets both
		// values.
		mIsSkippable = isSkippable;
		// offset is given in seconds; compared against the ad position in milliseconds
		mSkipTimeOffset = (long)(skipTimeOffset * 1000);

		System.err.println("onVideoAdsSkip isSkippable:" + isSkippable + " skipTimeOffset:" + skipTimeOffset);
	}

}
