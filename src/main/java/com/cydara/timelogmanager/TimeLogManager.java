/*
 * Times ad loading and showing against playback, using a log sheet fetched over HTTP plus,
 * depending on the mode, event times, an interval array or VOD break points. refreshAdList parses
 * the sheet into a map keyed by part number plus dfn. updateUshapeContent, setInterval or
 * setBreakPointList then pick or build a list of Content entries, and initTime stamps each entry
 * with a start and a load time. A background VideoTimeLogTask polls the VideoTimeProvider and, on
 * the UI thread, compares that time with the entries and with any live ad window, posting messages
 * that TimeLogHandler turns into TimeLogListener calls; NON_SCTE mode instead uses an
 * IntervalTimer counting wall-clock time. mState is advanced both here and by the player's
 * loadAded, showAding and showAded calls, and setMode must come before start because start reads
 * the mode.
 */
package com.cydara.timelogmanager;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.cydara.timelogmanager.pojo.Content;
import com.cydara.timelogmanager.pojo.LogSheet;
import com.cydara.timelogmanager.singleton.ObjectMapperSingleton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class TimeLogManager {
	private static final String TAG = TimeLogManager.class.getSimpleName();
	/**
	 * Values for Message.what, sent by the polling task and IntervalTimer and dispatched in
	 * TimeLogHandler.
	 */
	private static final int TIME_LOG_LOADAD = 1;
	private static final int TIME_LOG_SHOWAD = 2;
	private static final int TIME_LOG_SHOWLIVEAD = 3;
	private static final int TIME_LOG_LOADLIVEAD = 4;
	/**
	 * Milliseconds (5,400,000), compared with the wall-clock time since mLastUpdateTime to trigger
	 * a periodic refresh.
	 */
	public static final long PERIODIC_UPDATE_TIME = 1800000 * 3;//1.5 hours.
	/**
	 * Used as a count of seconds: multiplied by 1000 in initVODTime and written as the placeholder
	 * event_time in updateUshapeContent.
	 */
	public static final long SCTE_EVENT_TIME = 300;//300 seconds.
	private static TimeLogManager mInstance;
	/**
	 * Created by setInterval and by showAded in NON_SCTE mode, and always replaced rather than
	 * restarted, because a cancelled java.util.Timer cannot schedule again.
	 */
	private IntervalTimer mInervalTimer;
	private long mEventTimeForSCTE = SCTE_EVENT_TIME;
	private Context mContext;
	private String mAdApiUrl;
	private VideoTimeLogTask mVideoTimeLogTask;
	/**
	 * Entries currently being checked against playback; in NON_SCTE mode a slot may be null, so
	 * readers skip nulls.
	 */
	private List<Content> mCurrentContents;
	private TimeLogHandler mHandler = new TimeLogHandler();
	/**
	 * The in-flight OkHttp call; the failure callback compares against it to ignore calls that
	 * were replaced or cancelled.
	 */
	private Call mGetListCall;
	private boolean mIsListRefreshCancelled = false;
	private boolean mIsListRefreshing = false;
	private TimeLogListener mListener;
	private VideoTimeProvider mVideoTimeProvider;
	/**
	 * Log sheet entries grouped by the string part_num + dfn; a group is sorted by Content's
	 * natural order each time another entry joins it.
	 */
	private HashMap<String, List<Content>> map = new HashMap<String, List<Content>>();
	/**
	 * Static but reassigned by every constructor call, so the latest instance's pool runs new
	 * polling tasks.
	 */
	private static ExecutorService FULL_TASK_EXECUTOR;
	private long mLastUpdateTime;
	private long mCurrentEndProgramDate;
	private ArrayList<Integer> mBreakPointList = null;
	private int[] mInterval = null;
	private TimeLogMode mCurrentMode = TimeLogMode.SCTE;
	/**
	 * Chooses between initSCTETime and initSCTENoDFNPartNoTime: true only when the sheet had
	 * entries for the requested key.
	 */
	private boolean hasDFNPartNo = false;
	private TimeLogState mState = TimeLogState.IDLE;
	private boolean mIsLiveAd = false;
	private boolean mIsLoadAd = false;
	/**
	 * Live ad window fields hold -1 when no live ad is pending; the polling checks require them to
	 * be positive.
	 */
	private long mLiveAdStartTime;
	private long mLiveAdEndTime;
	private long mLiveAdLoadTime;
	private boolean mIsInsertMidroll = false;
	/**
	 * Accumulates wall-clock milliseconds spent showing live ads; updateLiveAd seeds it and
	 * showLiveAded adds to it.
	 */
	private long mEndTimeOffset = 0;
	/**
	 * Wall-clock time at which onShowLiveAd was last sent, or -1.
	 */
	private long mLastTimeMillis = -1;
	/**
	 * Start time last accepted by updateLiveAd, used to drop repeated updates for the same live
	 * ad.
	 */
	private long mLastLiveAdStartTime = -1;
	/**
	 * Ends the polling loop; only stop sets it true and init clears it.
	 */
	private boolean isEnd = false;
	
	/**
	 * Position in mCurrentContents of the entry the IntervalTimer is working on (NON_SCTE).
	 */
	private int mIntervalIndex = 0;
	/**
	 * Index of the entry last found inside its load window by the polling task; showAded compares
	 * it with the last index.
	 */
	private int mSCTEIndex = 0;
	private long mLastUshapeStartTime = -1;
	
	/**
	 * SCTE times entries from the program end date, NON_SCTE from interval seconds via
	 * IntervalTimer, VOD from break points plus the event time.
	 */
	public enum TimeLogMode {
	    SCTE,NON_SCTE,VOD
	}
	
	/**
	 * Ad cycle: INIT, then LOADING once a load message is sent, LOADED after loadAded, SHOWING
	 * after showAding, and back to INIT after showAded.
	 */
	public enum TimeLogState {
		ERROR,IDLE,START,UPDATING,UPDATED,INIT,LOADING,LOADED,SHOWING
	}
	
	public enum Error {
		NETWORK_ERROR, GENERAL_ERROR
	}
	
	public interface TimeLogListener {
		/**
		 * Callback when the log sheet is refreshed.
		 */
		public void onRefreshComplete();

		/**
		 * Callback when there was an error refreshing the log sheet.
		 * 
		 * @param error
		 *            An {@link Error} value indicating the cause of this error.
		 */
		public void onRefreshError(final Error error);

		/**
		 * Callback when the ad should be loaded and buffered.
		 * 
		 * @param partNum
		 *            The part_num field provided with the item on the log sheet.
		 * 
		 * @param dfn
		 *            The dfn field provided with the item on the log sheet.
		 * 
		 * @param action
		 *            The action field provided with the item on the log sheet.
		 */
		public void onLoadAd(String partNum, String dfn, String action);

		/**
		 * Callback when the ad should be shown.
		 */
		public void onShowAd();
		
		/**
		 * Callback when the liveAd should be loaded.
		 */
		public void onLoadLiveAd();
		
		/**
		 * Callback when the liveAd should be shown.
		 */
		public void onShowLiveAd(long liveAdStartTime, long liveAdEndTime,boolean isMidroll);
		
		/**
		 * Callback when all ads are shown (Excluding LiveAd).
		 */
		public void onFinishedAd();
		
		/**
		 * Callback when the liveAd is finished.
		 */
		public void onFinishedLiveAd(long liveAdEndTime, long endTimeOffset);
	}
	
	/**
	 * An interface that provides information about the current position in the
	 * video playback.
	 */
	public interface VideoTimeProvider {
		/**
		 * Getter of the provider's current video time, compared against the
		 * start and load times of the ads.
		 */
		long getVideoTime();
		
		/**
		 * Gates both the live ad load check and the live ad show check in the polling task.
		 */
		boolean canShowLiveAd();
	}
	
	/**
	 * Replaces the shared executor each time, even when getInstance already holds an instance.
	 */
	public TimeLogManager() {
		FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();
	}

	/**
	 * Lazily creates the shared instance under the class lock; the handler it builds binds to the
	 * calling thread's Looper, so call this on a Looper thread.
	 */
	public static synchronized TimeLogManager getInstance() {
		if (mInstance == null) {
			mInstance = new TimeLogManager();
		}

		return mInstance;
	}
	
	/**
	 * A null listener is ignored, so only stop can clear the listener.
	 */
	public void setTimeLogListener(TimeLogListener listener) {
		if (listener == null) {
			return;
		}

		this.mListener = listener;
	}
	
	public void setVideoTimeProvider(VideoTimeProvider videoTimeProvider) {
		if (videoTimeProvider == null) {
			return;
		}

		this.mVideoTimeProvider = videoTimeProvider;
	}

	public void setEventTimeForSCTE(long mEventTimeForSCTE) {
		this.mEventTimeForSCTE = mEventTimeForSCTE;
	}
	
	/**
	 * Only read later: start checks it to decide on the polling task, initTime to pick how entries
	 * are timed.
	 */
	public void setMode(TimeLogMode mMode){
		mCurrentMode = mMode;
	}
	
	/**
	 * Resets the list and retimes it; initTime adds break point entries only in VOD mode,
	 * otherwise the list stays empty.
	 */
	public void setBreakPointList(ArrayList<Integer> breakPointList){
		Log.i(TAG,"setBreakPointList");
		this.mBreakPointList = breakPointList;
		mSCTEIndex = 0;
		mCurrentContents = new ArrayList<Content>();
		mState = TimeLogState.UPDATED;
		initTime();
	}

	/**
	 * Fills the list with one slot per interval value (NON_SCTE mode only), then starts a fresh
	 * IntervalTimer on the first slot if it is not null.
	 */
	public void setInterval(int[] interval){
		Log.i(TAG,"setInterval");
		this.mInterval = interval;
		mIntervalIndex = 0;
		mCurrentContents = new ArrayList<Content>();
		mState = TimeLogState.UPDATED; 
		initTime();
		if (mInervalTimer != null) {
            mInervalTimer.stopTimer();
            mInervalTimer = null;
        }
		// A first interval of -1 leaves slot 0 null, so no timer starts until showAded moves on.
		if(mCurrentContents!=null && mCurrentContents.size()>0) {
			Content content = mCurrentContents.get(mIntervalIndex);
	        if(content!=null){
	        	mInervalTimer = new IntervalTimer();
				mInervalTimer.setContent(content);
		        mInervalTimer.startTimer();
	        }
		}
	}
	
	/***************************
	 * public method
	 ****************************/
	
	/**
	 * Starts updating the ad log sheet.
	 * 
	 * @param context
	 *            The application context.
	 * @param adLogUrl
	 *            The url of the ad log sheet.
	 */
	public void start(Context context, String adLogUrl){
		Log.i(TAG,"start adListUrl "+adLogUrl);
		// Keeps the application context so the manager does not hold an activity for the periodic
		// refreshes.
		mContext = context.getApplicationContext();
		mAdApiUrl = adLogUrl;
		// Cancels any previous task, timer, refresh and pending messages before a new run begins.
		init();
		mState = TimeLogState.START;
		refreshAdList(mContext,adLogUrl);
		// NON_SCTE relies on IntervalTimer, so no polling task is started.
		if(mCurrentMode!=TimeLogMode.NON_SCTE){
			mVideoTimeLogTask = new VideoTimeLogTask();
			// executeOnExecutor exists from API 11; the cached pool keeps this long loop from
			// occupying AsyncTask's shared serial executor.
			if (Build.VERSION.SDK_INT > 10) {
				mVideoTimeLogTask.executeOnExecutor(FULL_TASK_EXECUTOR);
			} else {
				mVideoTimeLogTask.execute();
			}
		}
	}
	
	/**
	 * Resets timing state and cancels work but keeps the listener, provider, mode, log sheet map,
	 * intervals and break points, and sets isEnd false so a new polling loop can run.
	 */
	public void init(){
		Log.i(TAG,"init ");
		if (mHandler != null)
			mHandler.removeCallbacksAndMessages(null);
		cancelRefreshList();
		
		if (mVideoTimeLogTask != null) {
			mVideoTimeLogTask.cancel(true);
			mVideoTimeLogTask = null;
		}
		
		if (mInervalTimer != null) {
            mInervalTimer.stopTimer();
            mInervalTimer = null;
        }
		
		mCurrentContents = null;
		mSCTEIndex = 0;
		mLastUshapeStartTime = -1;
		mIntervalIndex = 0;
		
		mLiveAdStartTime = -1;
		mLiveAdEndTime = -1;
		mLiveAdLoadTime = -1;
		mLastLiveAdStartTime = -1;
		mIsLoadAd = false;
		mIsLiveAd = false;
		mEndTimeOffset = 0;
		mLastTimeMillis = -1;
		mState = TimeLogState.IDLE;
		isEnd = false;
	}
	
	/**
	 * Like init, but also drops the listener and provider and sets isEnd so the polling loop
	 * exits; the loop also returns when isCancelled is true after a sleep.
	 */
	public void stop(){
		Log.i(TAG,"stop ");
		if (mHandler != null)
			mHandler.removeCallbacksAndMessages(null);
		cancelRefreshList();
		
		if (mVideoTimeLogTask != null) {
			mVideoTimeLogTask.cancel(true);
			mVideoTimeLogTask = null;
		}
		
		if (mInervalTimer != null) {
            mInervalTimer.stopTimer();
            mInervalTimer = null;
        }
		
		mCurrentContents = null;
		mSCTEIndex = 0;
		mLastUshapeStartTime = -1;
		mIntervalIndex = 0;
		
		mLiveAdStartTime = -1;
		mLiveAdEndTime = -1;
		mLiveAdLoadTime = -1;
		mLastLiveAdStartTime = -1;
		mIsLoadAd = false;
		mIsLiveAd = false;
		mEndTimeOffset = 0;
		mLastTimeMillis = -1;
		mListener = null;
		mVideoTimeProvider = null;
		mState = TimeLogState.IDLE;
		isEnd = true;
	}
	
	/**
	 * Issues one asynchronous GET at a time; OkHttp runs the callbacks on its own thread, so the
	 * listener's refresh callbacks arrive off the main thread.
	 */
	public void refreshAdList(final Context context, final String urlStr) {
		
		Log.d(TAG, "refreshAdList start");

		// Already refreshing, just wait for the result.
        if (mIsListRefreshing) {
            return;
        }
		mIsListRefreshCancelled = false;
		mIsListRefreshing = true;
		try {
			OkHttpClient client = new OkHttpClient();

	        Request request = new Request.Builder()
	                .url(urlStr)
	                .build();

	        mGetListCall = client.newCall(request);
	        mGetListCall.enqueue(new Callback() {

	            @Override
	            public void onFailure(Call call, IOException e) {
	            	// cancelRefreshList nulls mGetListCall, so a failure from a cancelled or
	            	// replaced call stops here without notifying.
	            	if (call != mGetListCall) return;
	            	mGetListCall = null;
	                // Something went wrong
	            	e.printStackTrace();
	            	notifyRefreshError(Error.NETWORK_ERROR);
	            }

	            @Override
	            public void onResponse(Call call, Response response) {
	            	mGetListCall = null;
	            	if (!response.isSuccessful()) {
	            		notifyRefreshError(Error.NETWORK_ERROR);
	            		return;
	            	}
	            	
	            	try {
						// Reads the whole body as a string and maps it to a LogSheet with the
						// shared Jackson mapper; a parse failure is an IOException handled below.
						LogSheet mTimeLogList = ObjectMapperSingleton.getInstance()
								.readValue(response.body().string(),
										new TypeReference<LogSheet>() {
										});
						Log.d(TAG, String.valueOf(mTimeLogList));
						// convert list to hashmap
						if (map == null)
							map = new HashMap<String, List<Content>>();
						else
							map.clear();
						if(mTimeLogList!=null && mTimeLogList.getContent()!=null && mTimeLogList.getContent().size()>0){
							for (Content log : mTimeLogList.getContent()) {
								// Joins the two strings, e.g. part_num "3" and dfn "12" give
								// "312", matching the key updateUshapeContent builds from the
								// numbers 3 and 12.
								String key = (log.getPart_num() + log.getDfn());
								if (map.containsKey(key)) {
									List<Content> content = map.get(key);
									content.add(log);
									Collections.sort(content); 
								} else {
									List<Content> content = new ArrayList<Content>();
									content.add(log);
									map.put(key, content);
								}
							}
						}
						// Changes only after a successful parse; while it is zero the periodic
						// refresh check never fires.
						mLastUpdateTime = System.currentTimeMillis();
						notifyRefreshComplete();
					} catch (IOException e) {
						e.printStackTrace();
						notifyRefreshError(Error.GENERAL_ERROR);
					}
	            }
	        });
		} catch (Exception e) {
			e.printStackTrace();
			notifyRefreshError(Error.GENERAL_ERROR);
		}
	}
	
	  /**
     * Cancels the async operation for refreshing the list, if any.
     */
    public void cancelRefreshList() {
    	Log.d(TAG, "cancelRefreshList" + mIsListRefreshing);
        if (!mIsListRefreshing) {
            return;
        }
        mIsListRefreshCancelled = true;
	    if (mGetListCall != null) {
	    	// Cancel OKhttp3 connection
	    	mGetListCall.cancel();
	    	mGetListCall = null;
	    }
        mIsListRefreshing = false;
    }

	/**
	 * Reported by the player once the ad is buffered; the show checks act only in LOADED state.
	 */
	public void loadAded(){
		Log.d(TAG, "loadAded");
		mState = TimeLogState.LOADED;
	}
	
	public void showAding(){
		Log.d(TAG, "showAding");
		mState = TimeLogState.SHOWING;
	}
	
	/**
	 * Back to INIT. NON_SCTE moves the timer to the next slot, or restarts it on the last one so
	 * that entry fires again after the same offsets; other modes report onFinishedAd once the
	 * shown entry is the last one.
	 */
	public void showAded(){
		Log.d(TAG, "showAded");
		mState = TimeLogState.INIT;
		if(mCurrentMode==TimeLogMode.NON_SCTE){
			if(mCurrentContents!=null && mCurrentContents.size()>0) {
				// For intervals {60, 120}, after the first ad the timer restarts on the 120-second
				// entry, measured from now, not from the first start.
				if((mIntervalIndex+1)<mCurrentContents.size()){
					Content content = mCurrentContents.get(mIntervalIndex+1);
			        // A null next slot (interval -1) returns here, leaving the index and the old
			        // timer unchanged.
			        if(content==null){
			            return;
			        }
			        mIntervalIndex++;
					if (mInervalTimer != null) {
			            mInervalTimer.stopTimer();
			            mInervalTimer = null;
			        }
			        if(content!=null){
			        	mInervalTimer = new IntervalTimer();
						mInervalTimer.setContent(content);
				        mInervalTimer.startTimer();
			        }
				}else{
					Content content = mCurrentContents.get(mIntervalIndex);
					if (mInervalTimer != null) {
			            mInervalTimer.stopTimer();
			            mInervalTimer = null;
			        }
			        if(content!=null){
			        	mInervalTimer = new IntervalTimer();
						mInervalTimer.setContent(content);
				        mInervalTimer.startTimer();
			        }
				}
			}
		}else{
			// With a single placeholder entry, mSCTEIndex 0 + 1 >= 1, so every shown SCTE
			// placeholder ad ends with onFinishedAd.
			if(mCurrentContents!=null && (mSCTEIndex+1)>=mCurrentContents.size()) {
				if (mListener != null) {
					Log.d(TAG, "onFinishedAd");
					mListener.onFinishedAd();
				}
			}
		}
	}
	
	/**
	 * Clears the live ad window unless an inserted midroll's start differs from the start recorded
	 * by updateLiveAd, in which case the new window is kept.
	 */
	public void showLiveAded(){
		Log.d(TAG, "showLiveAded");
		long liveAdEndTime = mLiveAdEndTime;
		if(mIsInsertMidroll && mLiveAdStartTime>0 && mLastLiveAdStartTime > 0 && mLiveAdStartTime == mLastLiveAdStartTime){
			mLiveAdStartTime = -1;
			mLiveAdEndTime = -1;
			mLiveAdLoadTime = -1;
		}else if(mIsInsertMidroll && mLiveAdStartTime>0 && mLastLiveAdStartTime > 0 && mLiveAdStartTime != mLastLiveAdStartTime){
			//do nothing
		}else{
			mLiveAdStartTime = -1;
			mLiveAdEndTime = -1;
			mLiveAdLoadTime = -1;
		}
		// Clearing the recorded start lets updateLiveAd accept the same start time again later.
		mLastLiveAdStartTime = -1;
		if (mListener != null && mIsLiveAd) {
			Log.d(TAG, "onFinishedLiveAd");
			// E.g. onShowLiveAd sent 30,000 ms ago adds 30,000 to the offset passed in by
			// updateLiveAd.
			if(mLastTimeMillis > 0){
				mEndTimeOffset +=  (System.currentTimeMillis() - mLastTimeMillis);
			}
			// The end time is read before the branches above may reset mLiveAdEndTime to -1.
			mListener.onFinishedLiveAd(liveAdEndTime, mEndTimeOffset);
		}
		mIsLiveAd = false;
		mIsLoadAd = false;
		mIsInsertMidroll = false;
	}
	
	/**
	 * Drops any pending load or show message; outside NON_SCTE it also clears the list so nothing
	 * fires until new content is set.
	 */
	public void cancelAd(){
		Log.d(TAG, "cancelAd");
		if (mHandler != null)
			mHandler.removeCallbacksAndMessages(null);
		if(mCurrentMode!=TimeLogMode.NON_SCTE){
			mCurrentContents = null;
			mSCTEIndex = 0;
			mLastUshapeStartTime = -1;
		}
	}
	
	/**
	 * SCTE and VOD only: selects the sheet entries for the part number and dfn and times them from
	 * endProgramDate.
	 */
	public void updateUshapeContent(int partNumber, long dfn, long endProgramDate){
		Log.d(TAG, "updateUshapeContent partNumber:" + partNumber + "  dfn:" + dfn + "  endProgramDate:" + endProgramDate);
		if(map != null && mCurrentMode != TimeLogMode.NON_SCTE){
			mState = TimeLogState.UPDATING;
			mSCTEIndex = 0;
			// Must match the sheet's part_num + dfn string, e.g. 3 and 12 give "312".
			String key = "" + partNumber + dfn;
			mCurrentEndProgramDate = endProgramDate;
			List<Content> contents = map.get(key);
			if(contents != null && contents.size() > 0){
				mCurrentContents = contents;
				hasDFNPartNo = true;
			}else{
				// no log sheet entry, use a placeholder at the default SCTE event time
				Content content = new Content();
				content.setPart_num("x");
				content.setDfn("x");
				content.setAction("x");
				// The event time is given in seconds, so 300 means the ad starts 300,000 ms after
				// endProgramDate.
				content.setEvent_time((int) mEventTimeForSCTE);
				mCurrentContents = new ArrayList<Content>();
				mCurrentContents.add(content);
				hasDFNPartNo = false;
			}
			// initTime sets INIT straight after, so UPDATED is never observed outside this call.
			mState = TimeLogState.UPDATED;
			initTime();
		}else{
			Log.d(TAG, "map:" + (map == null ? "null" : "activated  mCurrentMode:" + mCurrentMode));
		}
	}
	
	/**
	 * A repeated positive start time returns early; a new start time resets the window and the
	 * load and show flags.
	 */
	public void updateLiveAd(final long liveAdStartTime, final long liveAdEndTime, long endTimeOffset, boolean isInsertMidroll){
		Log.i(TAG, "updateLiveAd");
		if(mLastLiveAdStartTime != liveAdStartTime){
			mLastLiveAdStartTime = liveAdStartTime;
		}else if(mLastLiveAdStartTime > 0 && liveAdStartTime > 0){
			// same liveAd already updated
			return;
		}
		mLiveAdStartTime = liveAdStartTime;
		mLiveAdEndTime = liveAdEndTime;
		mEndTimeOffset = endTimeOffset;
		// Load five seconds ahead, e.g. start 100,000 gives 95,000; start 3,000 clamps to 0, and
		// since the load check needs a positive load time, the show check handles it alone.
		long loadTime = liveAdStartTime - 5000;
		mLiveAdLoadTime = loadTime > 0 ? loadTime : 0;
		mIsLoadAd = false;
		mIsLiveAd = false;
		// An inserted midroll is loaded and shown at once on the handler's thread instead of
		// waiting for the polling task.
		if(isInsertMidroll){
			mIsInsertMidroll = isInsertMidroll;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					InsertMidRoll(liveAdStartTime, liveAdEndTime);
				}
			});
		}
	}
	
	/**********************************
	 * private method
	 **********************************/
	
	private void InsertMidRoll(long liveAdStartTime, long liveAdEndTime){
		// Setting both flags stops the polling task's live ad checks from firing again for this
		// window.
		mIsLoadAd = true;
		if (mListener != null) {
			Log.d(TAG, "onProgressUpdate: onLoadLiveAd:");
			mListener.onLoadLiveAd();
		}
		mIsLiveAd = true;
		if (mListener != null) {
			Log.d(TAG, "onProgressUpdate: onShowLiveAd:");
			mLastTimeMillis = System.currentTimeMillis();
			mListener.onShowLiveAd(liveAdStartTime, liveAdEndTime, true);
		}
	}
	
	/**
	 * Times mCurrentContents per mode and then sets INIT so the load checks can act.
	 */
	private void initTime(){
		Log.d(TAG, "initTime mode" + mCurrentMode);
		if(mCurrentMode == TimeLogMode.SCTE && hasDFNPartNo){
			initSCTETime();
		}else if(mCurrentMode == TimeLogMode.SCTE && !hasDFNPartNo){
			initSCTENoDFNPartNoTime();
		}else if(mCurrentMode == TimeLogMode.NON_SCTE){
			initNONSCTE();
		}else if(mCurrentMode == TimeLogMode.VOD){
			initVODTime();
		}
		mState = TimeLogState.INIT;
	}
	
	/**
	 * Start is endProgramDate plus event_time seconds; load is a random time in the minute before,
	 * e.g. event_time 300 gives start D+300,000 and load in [D+240,000, D+300,000).
	 */
	private void initSCTETime(){
		Log.d(TAG, "initSCTETime");
		if(mCurrentContents != null && mCurrentContents.size() > 0){
			for (Content content : mCurrentContents) {
				if (content == null){
					continue;
				}
				long startTime = mCurrentEndProgramDate + content.getEvent_time() * 1000;
				// load at a random time within the minute before the start
				long loadEarliest = startTime - 60000;
				long loadTime = loadEarliest + (long) (Math.random() * (startTime - loadEarliest));
				content.setStartTime(startTime);
				content.setLoadTime(loadTime);
				Log.e(TAG, "UshapeStartTime:" + Util.stringForHHMMSSProgramTime(startTime) + " UshapeLoadTime: " + Util.stringForHHMMSSProgramTime(loadTime));
			}
		}else{
			Log.d(TAG, "initSCTETime content null");
		}
	}
	
	/**
	 * The load time depends on the current video time; it stays -1 when no provider time is
	 * available, and the load checks need a positive value, so such entries never load.
	 */
	private void initSCTENoDFNPartNoTime(){
		Log.d(TAG, "initSCTENoDFNPartNoTime");
		if(mCurrentContents != null && mCurrentContents.size() > 0){
			for (Content content : mCurrentContents) {
				if (content == null){
					continue;
				}
				long eventTime = content.getEvent_time() * 1000;
				long startTime = mCurrentEndProgramDate + eventTime;
				long loadTime = -1;
				if(mVideoTimeProvider != null && mVideoTimeProvider.getVideoTime() > 0){
					long videoTime = mVideoTimeProvider.getVideoTime();
					if(startTime > videoTime){
						// load between 1/3 and 4/5 of the remaining time
						long remaining = startTime - videoTime;
						long minOffset = remaining / 3;
						long maxOffset = remaining - remaining / 5;
						loadTime = videoTime + (minOffset + (long) (Math.random() * (maxOffset - minOffset)));
					}else{
						// When the start has already passed, load is placed before start by 1/3 to
						// 4/5 of the event time, e.g. 100 to 240 seconds for 300.
						long minOffset = eventTime / 3;
						long maxOffset = eventTime - eventTime / 5;
						loadTime = startTime - (minOffset + (long) (Math.random() * (maxOffset - minOffset)));
					}
				}
				content.setStartTime(startTime);
				content.setLoadTime(loadTime);
				content.setPart_num("x");
				content.setDfn("x");
				content.setAction("x");
				Log.e(TAG, "UshapeStartTime:" + Util.stringForHHMMSSProgramTime(startTime) + " UshapeLoadTime: " + Util.stringForHHMMSSProgramTime(loadTime));
			}
		}else{
			Log.d(TAG, "initSCTETime content null");
		}
	}
	
	/**
	 * Intervals are seconds from the IntervalTimer's start; for 60 the start is 60,000 ms, the
	 * offset is 20,000 to 48,000, so loading falls between 12,000 and 40,000 ms.
	 */
	private void initNONSCTE(){
		Log.i(TAG, "initNONSCTE");
		if(mInterval != null && mInterval.length > 0 && mCurrentContents != null){
			for (int interval : mInterval) {
				// -1 adds a null slot so positions stay aligned with mIntervalIndex.
				if(interval == -1){
					mCurrentContents.add(null);
				}else{
					Content content = new Content();
					long startTime = interval * 1000;
					long minOffset = startTime / 3;
					long maxOffset = startTime - startTime / 5;
					long loadTime = startTime - (minOffset + (long) (Math.random() * (maxOffset - minOffset)));
					content.setStartTime(startTime);
					content.setLoadTime(loadTime);
					content.setPart_num("x");
					content.setDfn("x");
					content.setAction("x");
					mCurrentContents.add(content);
					Log.e(TAG, "UshapeStartTime:" + Util.stringForTime((int) startTime) + " UshapeLoadTime: " + Util.stringForTime((int) loadTime));
				}
			}
		}
	}
	
	/**
	 * Start is the break point plus the SCTE event time, e.g. 600,000 and 300 give 900,000, with
	 * load in the minute before.
	 */
	private void initVODTime(){
		Log.i(TAG, "initVODTime");
		if(mBreakPointList != null && mBreakPointList.size() > 0 && mCurrentContents != null){
			for (Integer breakPoint : mBreakPointList) {
				int breakPointValue = breakPoint;
				Content content = new Content();
				long startTime = breakPointValue + mEventTimeForSCTE * 1000L;
				long loadEarliest = startTime - 60000;
				long loadTime = loadEarliest + (long) (Math.random() * (startTime - loadEarliest));
				content.setStartTime(startTime);
				content.setLoadTime(loadTime);
				content.setPart_num("x");
				content.setDfn("x");
				content.setAction("x");
				mCurrentContents.add(content);
				Log.e(TAG, "UshapeStartTime:" + Util.stringForTime((int) startTime) + " UshapeLoadTime: " + Util.stringForTime((int) loadTime));
			}
		}
	}
	
	/**
	 * Clears the refreshing flag so the next refresh is allowed; may run on OkHttp's thread.
	 */
	private void notifyRefreshComplete(){
		Log.d(TAG, "notifyRefreshComplete");
		mIsListRefreshing = false;
		if (mListener != null && !mIsListRefreshCancelled) {
			mListener.onRefreshComplete();
		}
	}
	
	private void notifyRefreshError(Error error){
		Log.d(TAG, "notifyRefreshError:" + error);
		mIsListRefreshing = false;
		if (mListener != null && !mIsListRefreshCancelled) {
			mListener.onRefreshError(error);
		}
	}
	
	/**********************************
	 * protected class
	 **********************************/
	protected class VideoTimeLogTask extends AsyncTask<String, Long, Object> {

		/**
		 * Skips a progress update that arrives while the previous one is still running.
		 */
		boolean running = false;
		/**
		 * One-shot sleep length set to reach a live ad start on time; -1 means the default 800 ms.
		 */
		long nextSleep = -1;

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Object doInBackground(String... params) {
			try {
				// keep track of ad offset occurrence, start ad loading at
				// correct timing
				long timePassed;
				while (!isEnd) {
					try {
						if (mVideoTimeProvider != null && mVideoTimeProvider.getVideoTime() > 0){
							timePassed = mVideoTimeProvider.getVideoTime();
							publishProgress(timePassed);
						}
						// E.g. a live ad 600 ms ahead sleeps 600 ms once, then returns to 800 ms.
						Thread.sleep(nextSleep >=0 ? nextSleep : 800);
						if (nextSleep >= 0) nextSleep = -1;
						if (isCancelled()) {
							return null;
						}
						
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Long... values) {
			if(values==null||running){
				return;
			}
			running = true;
			long timePassed = values[0];
			try {
				if(mCurrentMode==TimeLogMode.VOD){
					
				} 
				
				// Load the live ad once playback is in [load time, end); mIsLoadAd is set before
				// sending so later ticks skip this branch.
				if(!mIsLiveAd && !mIsLoadAd && mLiveAdStartTime>0 && mLiveAdEndTime>0 &&
						mLiveAdLoadTime>0 && timePassed>=mLiveAdLoadTime && timePassed<mLiveAdEndTime 
						&& mVideoTimeProvider!=null && mVideoTimeProvider.canShowLiveAd()){
					mIsLoadAd = true;
					Message message = mHandler.obtainMessage(TIME_LOG_LOADLIVEAD);
					mHandler.removeMessages(TIME_LOG_LOADLIVEAD);
					mHandler.sendMessage(message);
				} else if (!mIsLiveAd && mLiveAdStartTime > 0  && mLiveAdEndTime > 0 && 
						timePassed >= mLiveAdStartTime && timePassed < mLiveAdEndTime
						&& mVideoTimeProvider!=null && mVideoTimeProvider.canShowLiveAd()) { // within liveAd period, start showing liveAd 
					// Inside [start, end) and not yet showing: send the show message, once thanks
					// to mIsLiveAd.
					mIsLiveAd = true;
					Message message = mHandler.obtainMessage(TIME_LOG_SHOWLIVEAD);
					mHandler.removeMessages(TIME_LOG_SHOWLIVEAD);
					mHandler.sendMessage(message);
			    } else if (!mIsLiveAd && mLiveAdStartTime > 0 && timePassed > 0 
			    		&& mLiveAdStartTime >= timePassed && mLiveAdStartTime - timePassed < 1000){
					// Start less than a second ahead, e.g. start 120,500 at time 120,000 sets a
					// 500 ms sleep.
					nextSleep = mLiveAdStartTime - timePassed;
				}
				
				// A due refresh is requested, and the ad checks still run in this tick.
				if(mContext!=null && !TextUtils.isEmpty(mAdApiUrl) && 
						mLastUpdateTime>0 && (System.currentTimeMillis()-mLastUpdateTime)>=PERIODIC_UPDATE_TIME){
					// Returns at once while a refresh is still in flight, so repeated ticks do not
					// stack requests.
					refreshAdList(mContext,mAdApiUrl);
				}
				
				if(mCurrentContents != null){
					// Acts on the first non-null entry whose window matches, then breaks.
					for (int i = 0; i < mCurrentContents.size(); i++) {
						Content content = mCurrentContents.get(i);
						if (content == null){
							continue;
						}
						long loadStart = content.getLoadTime();
						long startTime = content.getStartTime();
						
						// Load window runs from the load time to 8,000 ms after the start.
						if (loadStart > 0 && timePassed >= loadStart && timePassed <= startTime + 8000 ) { // within load period
							// Moving to a different entry or start time turns LOADED back into
							// INIT so the new entry is loaded instead of showing the old one.
							if(i != mSCTEIndex || mLastUshapeStartTime!=startTime){
								mSCTEIndex = i;
								mLastUshapeStartTime = startTime;
								if (mState == TimeLogState.LOADED)
									mState = TimeLogState.INIT;
							}
							// LOADING blocks further load messages until the player calls
							// loadAded.
							if(mState == TimeLogState.INIT){
								if(mCurrentMode==TimeLogMode.VOD){
									Log.e(TAG, "UshapeStartTime:" + Util.stringForTime((int) startTime) + " UshapeLoadTime: " + Util.stringForTime((int) loadStart));
								}else{
									Log.e(TAG, "UshapeStartTime:" + Util.stringForHHMMSSProgramTime(startTime) + " mLiveAdLoadTime: " + Util.stringForHHMMSSProgramTime(loadStart));
								}
								mState = TimeLogState.LOADING;
								Message message = mHandler.obtainMessage(TIME_LOG_LOADAD);
								message.obj = content;
								mHandler.removeMessages(TIME_LOG_LOADAD);
								mHandler.sendMessage(message);
								break;
							}
						} 
						
						// Show window is 0 to 8,000 ms after the start and needs LOADED; showAding
						// then moves to SHOWING, so the show is sent once.
						if(startTime>0 && (timePassed-startTime)>=0 && (timePassed-startTime)<=8000
								&& mState == TimeLogState.LOADED){
							if(mCurrentMode==TimeLogMode.VOD){
								Log.e(TAG, "UshapeStartTime:" + Util.stringForTime((int) startTime) + " UshapeLoadTime: " + Util.stringForTime((int) loadStart));
							}else{
								Log.e(TAG, "UshapeStartTime:" + Util.stringForHHMMSSProgramTime(startTime) + " mLiveAdLoadTime: " + Util.stringForHHMMSSProgramTime(loadStart));
							}
							Message message = mHandler.obtainMessage(TIME_LOG_SHOWAD);
							message.obj = content;
							mHandler.removeMessages(TIME_LOG_SHOWAD);
							mHandler.sendMessage(message);
							break;
						}
					}
				}
				running = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPostExecute(Object result) {
		}
	}

    /**********************************
     * private class
     **********************************/
	
	private class TimeLogHandler extends Handler {
        public void handleMessage(Message msg) {
        	Content content = null;
        	if(msg.obj!=null)
        		content = (Content) msg.obj;
        	
			switch (msg.what) {
			case TIME_LOG_LOADAD:
				// Without a listener or content nothing can load, so the state goes straight to
				// LOADED.
				if (mListener != null && content != null) {
					Log.d(TAG, "onProgressUpdate: onLoadAd:");
					mListener.onLoadAd(content.getPart_num(), content.getDfn(), content.getAction());
				}else{
					mState = TimeLogState.LOADED;
				}
				break;

			case TIME_LOG_SHOWAD:
				if (mListener != null && content != null) {
					Log.d(TAG, "onProgressUpdate: onShowAd:");
					mListener.onShowAd();
				}
				break;

			case TIME_LOG_LOADLIVEAD:
				if (mListener != null) {
					Log.d(TAG, "onProgressUpdate: onLoadLiveAd:");
					mListener.onLoadLiveAd();
				}
				break;
			case TIME_LOG_SHOWLIVEAD:
				if (mListener != null) {
					Log.d(TAG, "onProgressUpdate: onShowLiveAd:");
					// Records when the show began so showLiveAded can add the duration to
					// mEndTimeOffset.
					mLastTimeMillis = System.currentTimeMillis();
					mListener.onShowLiveAd(mLiveAdStartTime, mLiveAdEndTime, false);
				}
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * Runs on its own Timer thread and compares wall-clock milliseconds since startTimer with one
	 * entry's relative load and start times.
	 */
	private class IntervalTimer extends Timer {
        private Content mContent;
        private long mInitTimeMillis;
        private int mTaskPeriod = 1000;
        private TimerTask mTask;
        private boolean mActivated = false;

        protected IntervalTimer() {
        }

        protected void startTimer() {
            setupTask();
            mInitTimeMillis = System.currentTimeMillis();
            // Runs the task immediately and then every mTaskPeriod ms, 1,000 by default.
            scheduleAtFixedRate(mTask, 0, mTaskPeriod);
            mActivated = true;
        }

        protected void stopTimer() {
            if (mTask != null) {
                mTask.cancel();
            }
            // Cancels the whole Timer; it is also called from its own task after a show, which is
            // allowed.
            cancel();
            mActivated = false;
        }

        protected boolean isActivated() {
            return mActivated;
        }

        /**
         * Affects only startTimer calls made afterwards.
         */
        protected void setTaskDuration(int duration) {
            mTaskPeriod = duration;
        }

        protected void setContent(Content content) {
            mContent = content;
        }

        private void setupTask() {
            mTask = getTask();
        }

        private TimerTask getTask() {
            return new TimerTask() {
                @Override
                public void run() {
                    long currentMillis = System.currentTimeMillis();
                    long elapsed = currentMillis - mInitTimeMillis;

                    if (mContent != null) {
                    	long loadStart = mContent.getLoadTime();
						long startTime = mContent.getStartTime();
						
						// Same windows as the polling task, e.g. load 12,000 and start 60,000 load
						// between 12 and 68 seconds after the timer began, if the state is INIT.
						if (loadStart > 0 && elapsed >= loadStart &&elapsed <= startTime + 8000 && 
								mState == TimeLogState.INIT) {
							if(mCurrentMode==TimeLogMode.VOD || mCurrentMode==TimeLogMode.NON_SCTE){
								Log.e(TAG, "UshapeStartTime:" + Util.stringForTime((int) startTime) + " UshapeLoadTime: " + Util.stringForTime((int) loadStart));
							}else{
								Log.e(TAG, "UshapeStartTime:" + Util.stringForHHMMSSProgramTime(startTime) + " mLiveAdLoadTime: " + Util.stringForHHMMSSProgramTime(loadStart));
							}
							mState = TimeLogState.LOADING;
							Message message = mHandler.obtainMessage(TIME_LOG_LOADAD);
		                    message.obj = mContent;
		                    mHandler.removeMessages(TIME_LOG_LOADAD);
		                    mHandler.sendMessage(message);
		                } 
						
						if(startTime > 0 && (elapsed-startTime)>=0 && (elapsed-startTime)<=8000 && 
								mState == TimeLogState.LOADED){
							if(mCurrentMode==TimeLogMode.VOD || mCurrentMode==TimeLogMode.NON_SCTE){
		                    	Log.e(TAG, "UshapeStartTime:" + Util.stringForTime((int) startTime) + " UshapeLoadTime: " + Util.stringForTime((int) loadStart));
		                    }else{
		                    	Log.e(TAG, "UshapeStartTime:" + Util.stringForHHMMSSProgramTime(startTime) + " mLiveAdLoadTime: " + Util.stringForHHMMSSProgramTime(loadStart));
		                    }
	                    	Message message = mHandler.obtainMessage(TIME_LOG_SHOWAD);
		                    message.obj = mContent;
		                    mHandler.removeMessages(TIME_LOG_SHOWAD);
		                    mHandler.sendMessage(message);
		                    // One show per timer; showAded then starts a new timer for the next
		                    // slot.
		                    stopTimer();
	                    }
                    }
                }
            };
        }
    }
}
