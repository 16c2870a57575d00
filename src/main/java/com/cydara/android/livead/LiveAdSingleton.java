/*
 * Turns the ad-break list that LiveAdBreakLib reports for a live stream into player events: which
 * ended break is the u-shape target, which upcoming break is the mid-roll, and whether a seek
 * inserts a mid-roll, cancels the live ad or just seeks. setUrlAndStart starts the library. Each
 * list update and each backward seek runs a LiveAdThread, which holds the singleton's monitor
 * while it decodes the SCTE35 in-cues and compares the targets with the last reported ones kept in
 * fields. timeShift resolves forward seeks itself. Every event goes through LiveAdHandler, which
 * calls the static LiveAdCallback on the handler's thread. init must supply an NSPlayer fragment
 * before setUrlAndStart, and stop clears the fragment and callback so later passes and queued
 * messages do nothing.
 */
package com.cydara.android.livead;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.cydara.android.livead.pojos.SpliceCommand;
import com.cydara.android.livead.pojos.SpliceInsert;
import com.cydara.liveadbreaklib.LiveAdBreakLib;
import com.cydara.media.fragment.BaseVideoPlayerFragment;
import com.cydara.media.player.lanlaza.NSPlayer;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class LiveAdSingleton {

    /**
     * Message codes for LiveAdHandler; each one maps to exactly one LiveAdCallback method.
     */
    private static final int STATUS_CANCEL_LIVE_AD = 1;
    private static final int STATUS_NEW_U_SHAPE = 2;
    private static final int STATUS_NEW_MIDROLL = 3;
    private static final int STATUS_INSERT_MIDROLL = 4;
    private static final int STATUS_SEEK = 5;

    private static final String TAG = "LiveAdSingleton";

    /**
     * Bundle keys for times in epoch milliseconds, carried by mid-roll messages.
     */
    private static final String ARG_AD_START_TIME = "ARG_AD_START_TIME";
    private static final String ARG_AD_END_TIME = "ARG_AD_END_TIME";
    private static final String ARG_PLAYER_CURRENT_TIME = "ARG_PLAYER_CURRENT_TIME";

    private static LiveAdSingleton mInstance;

    /**
     * Start and end of the last mid-roll reported. LiveAdThread reports a mid-roll only when its
     * target differs from these, and timeShift clears them so a seek can report it again.
     */
    private Date mMidrollStartProgramDate;
    private Date mMidrollEndProgramDate;

    /**
     * Created together with the singleton, so it is bound to the Looper of the thread that first
     * calls getInstance, and callbacks run on that thread.
     */
    private LiveAdHandler mHandler = new LiveAdHandler();

    private LiveAdBreakLib mLiveAdBreakLib;

    private String mUrl;

    private BaseVideoPlayerFragment mFragment;

    /**
     * Static so the static handler can reach it. It is read when each message is handled, so
     * clearing it in stop drops messages that are still queued.
     */
    private static LiveAdCallback mCallback;

    /**
     * Decoded in-cue per break, at the same index as mLiveAdBreakList; null where the cue is not a
     * SpliceInsert.
     */
    private SpliceInsert[] mSpliceInsertArray;

    /**
     * Date range id of the break last reported as the u-shape, used to detect that the following
     * break started while that u-shape is still the target.
     */
    private String mPreviousTargetDateRangeId;

    /**
     * Date range id of the following break that last triggered a cancel.
     */
    private String mNextDateRangeId;

    /**
     * Together with mPartNumber and mUShapeEndProgramDate, this holds the last u-shape sent; a new
     * one is sent when any of the three changes. setUrlAndStart sets the numbers to -1,
     * onLiveAdEnd to 0.
     */
    private Long mDfn;

    private Date mUShapeEndProgramDate;

    private Integer mPartNumber;

    /**
     * Holds only breaks with a known end, in library order, and is replaced as a whole on each
     * update under the singleton monitor.
     */
    private List<LiveAdBreakLib.LiveAdBreak> mLiveAdBreakList;

    /**
     * When true, LiveAdThread withholds onNewMidroll; inserts, u-shapes, cancels and seeks are
     * unaffected. timeShift, setUrlAndStart and stop clear it.
     */
    private boolean hasLock = false;

    /**
     * Keeps the fragment only when its player is an NSPlayer; otherwise mFragment keeps its old
     * value, and setUrlAndStart does nothing while it is null.
     */
    public void init(BaseVideoPlayerFragment fragment) {
        if (fragment != null && fragment.getPlayer() instanceof NSPlayer) {
            this.mFragment = fragment;
        }
    }

    /**
     * Lazy creation under the class lock, so concurrent first calls share one instance.
     */
    public static synchronized LiveAdSingleton getInstance() {
        if (mInstance == null) {
            mInstance = new LiveAdSingleton();
        }
        return mInstance;
    }

    /**
     * Restarts the library when the URL changes or the library is not running; a repeat call with
     * the same URL on a running library is ignored. A null url or callback, or no fragment, leaves
     * everything unchanged. Resetting dfn and part number to -1 and clearing the lock means the
     * first u-shape after a restart is compared against fresh values.
     */
    public void setUrlAndStart(String url, final LiveAdCallback callback) {
        if (url != null && callback != null) {
            if (!url.equals(mUrl) || !mLiveAdBreakLib.isStarted()) {
                if (mFragment != null) {
                    this.mUrl = url;
                    mDfn = -1l;
                    mPartNumber = -1;
                    hasLock = false;
                    // The old library is stopped before it is replaced, so it is not left running
                    // and delivering updates.
                    if (mLiveAdBreakLib != null && mLiveAdBreakLib.isStarted()) {
                        mLiveAdBreakLib.stop();
                    }
                    mCallback = callback;
                    mLiveAdBreakLib = new LiveAdBreakLib();
                    mLiveAdBreakLib.start(mUrl, null, new LiveAdBreakLib.Callback() {
                        @Override
                        public void onInitReady(boolean isSuccess, long streamDateTime) {

                        }

                        @Override
                        public void onLiveAdBreaks(List<LiveAdBreakLib.LiveAdBreak> liveAdBreaks) {
                            // Each update replaces the list and allocates a splice array of the
                            // same length. LiveAdThread indexes both by the same position, so they
                            // must stay the same size. Every update starts a new thread. A break
                            // whose end is not known yet waits until an update reports its end.
                            Iterator<LiveAdBreakLib.LiveAdBreak> iterator = liveAdBreaks.iterator();
                            while (iterator.hasNext()) {
                                if (iterator.next().getEndProgramDate() == null) {
                                    iterator.remove();
                                }
                            }
                            synchronized (LiveAdSingleton.this) {
                                mLiveAdBreakList = liveAdBreaks;
                                mSpliceInsertArray = new SpliceInsert[mLiveAdBreakList.size()];
                            }
                            // The thread waits for the singleton monitor, so it runs after any
                            // timeShift or earlier pass and evaluates whatever list is current at
                            // that point.
                            new LiveAdThread(false, -1l).start();
                        }

                        @Override
                        public void onError(LiveAdBreakLib.ERROR error, String description) {
                            Log.e(TAG, "mLiveAdBreakLib.start onError: " + error + " " + description);
                        }

                        @Override
                        public void onWarning(LiveAdBreakLib.WARNING warning, String description) {
                            Log.w(TAG, "mLiveAdBreakLib.start onWarning: " + warning + " " + description);
                        }
                    });
                }
            }
        }
    }

    public void onLiveAdStart() {
    }

    /**
     * Clears all reported-target state, so the next pass reports the u-shape and mid-roll again,
     * because a null stored date never equals a break date. The lock and the library are left as
     * they are.
     */
    public void onLiveAdEnd() {
        mPreviousTargetDateRangeId = "";
        mDfn = 0l;
        mUShapeEndProgramDate = null;
        mPartNumber = 0;
        mMidrollStartProgramDate = null;
        mMidrollEndProgramDate = null;
        mNextDateRangeId = "";
    }

    /**
     * Only a running library is stopped and dropped. Clearing the fragment makes timeShift and
     * LiveAdThread return at once, and clearing the callback makes the handler ignore queued
     * messages.
     */
    public void stop() {
        if (mLiveAdBreakLib != null && mLiveAdBreakLib.isStarted()) {
            mLiveAdBreakLib.stop();
            mLiveAdBreakLib = null;
        }
        synchronized (this) {
            mUrl = null;
            mFragment = null;
            mCallback = null;
            hasLock = false;
        }
    }

    /**
     * Suppresses onNewMidroll until unlock, a seek or a restart.
     */
    public void lock() {
        hasLock = true;
    }

    public void unlock() {
        hasLock = false;
    }

    /**
     * Handles a seek to seekEndTime in epoch milliseconds. A forward seek that lands inside a
     * break inserts that break; one that skips a break start without landing inside a break
     * inserts a zero-length mid-roll at the seek point; otherwise it is a plain seek. Backward
     * seeks go to LiveAdThread. Nothing happens without a fragment or while the player date is 0.
     */
    public synchronized void timeShift(long seekEndTime) {
        if (mFragment != null && mFragment.getPlayer().getCurrentDateTime() != 0) {
            // Clearing the stored mid-roll lets the next pass treat the mid-roll target as new.
            mMidrollStartProgramDate = null;
            mMidrollEndProgramDate = null;
            boolean isMidRollInRange = false;
            boolean isInsertMidroll = false;
            hasLock = false;
            if (mLiveAdBreakList != null && mLiveAdBreakList.size() != 0) {
                // Example: player at 10:00, seek to 10:20. A break from 10:05 to 10:08 only sets
                // isMidRollInRange, giving an insert whose start and end are both 10:20; a break
                // from 10:15 to 10:25 contains the seek point and is inserted with its own dates.
                if (mFragment.getPlayer().getCurrentDateTime() <= seekEndTime) {
                    Date currentDate = new Date(mFragment.getPlayer().getCurrentDateTime());
                    Date seekDate = new Date(seekEndTime);
                    Iterator<LiveAdBreakLib.LiveAdBreak> iterator = mLiveAdBreakList.iterator();
                    while (iterator.hasNext()) {
                        LiveAdBreakLib.LiveAdBreak liveAdBreak = iterator.next();
                        // Bounds are strict, so a break starting exactly at either end of the jump
                        // does not count.
                        if (liveAdBreak.getStartProgramDate().after(currentDate) &&
                                liveAdBreak.getStartProgramDate().before(seekDate)) {
                            isMidRollInRange = true;
                        }
                        if (seekDate.after(liveAdBreak.getStartProgramDate()) &&
                                seekDate.before(liveAdBreak.getEndProgramDate())) {
                            LogUtils.log(TAG, "onInsertMidroll: " + liveAdBreak.getStartProgramDate() + liveAdBreak.getEndProgramDate());
                            mMidrollStartProgramDate = liveAdBreak.getStartProgramDate();
                            mMidrollEndProgramDate = liveAdBreak.getEndProgramDate();

                            Message message = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putLong(ARG_AD_START_TIME, liveAdBreak.getStartProgramDate().getTime());
                            bundle.putLong(ARG_AD_END_TIME, liveAdBreak.getEndProgramDate().getTime());
                            bundle.putLong(ARG_PLAYER_CURRENT_TIME, mFragment.getPlayer().getCurrentDateTime());
                            message.what = STATUS_INSERT_MIDROLL;
                            message.obj = liveAdBreak;
                            message.setData(bundle);
                            mHandler.sendMessage(message);
                            isInsertMidroll = true;
                            // Stops at the first break that contains the seek point; any earlier
                            // isMidRollInRange result is then ignored.
                            break;
                        }
                    }
                    if(isMidRollInRange && !isInsertMidroll) {
                        LogUtils.log(TAG, "onInsertMidroll: " + new Date(seekEndTime) + " " + new Date(seekEndTime));

                        Message message = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putLong(ARG_AD_START_TIME, seekEndTime);
                        bundle.putLong(ARG_AD_END_TIME, seekEndTime);
                        bundle.putLong(ARG_PLAYER_CURRENT_TIME, mFragment.getPlayer().getCurrentDateTime());
                        message.what = STATUS_INSERT_MIDROLL;
                        message.setData(bundle);
                        mHandler.sendMessage(message);
                    } else if(!isMidRollInRange && !isInsertMidroll) {
                        LogUtils.log(TAG, "onSeek: " + new Date(seekEndTime));
                        Message message = new Message();
                        message.what = STATUS_SEEK;
                        message.obj = seekEndTime;
                        mHandler.sendMessage(message);
                    }
                } else {
                    // Backward seek: the thread works out the u-shape, the mid-roll and the
                    // closing onSeek from the seek point instead of the player position.
                    new LiveAdThread(true, seekEndTime).start();
                }
            } else {
                // With no known breaks, every seek is a plain seek.
                LogUtils.log(TAG, "onSeek: " + new Date(seekEndTime));
                Message message = new Message();
                message.what = STATUS_SEEK;
                message.obj = seekEndTime;
                mHandler.sendMessage(message);
            }
        }
    }

    /**
     * A static nested class, so it holds no reference to the singleton and uses only the static
     * callback and the message contents.
     */
    private static class LiveAdHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case STATUS_CANCEL_LIVE_AD: {
                    if (mCallback != null) {
                        mCallback.onCancelLiveAd();
                    }
                }
                break;
                case STATUS_NEW_U_SHAPE: {
                    if (mCallback != null) {
                        // obj is the decode result whose end date LiveAdThread set before sending.
                        Scte35Decoder.LiveAdDecodeResult decodeResult = (Scte35Decoder.LiveAdDecodeResult) msg.obj;
                        mCallback.onNewUShape(decodeResult.getPartNumber(), decodeResult.getDfn(), decodeResult.getEndProgramDate().getTime());
                    }
                }
                break;
                case STATUS_NEW_MIDROLL: {
                    if (mCallback != null) {
                        LiveAdBreakLib.LiveAdBreak liveAdBreak = (LiveAdBreakLib.LiveAdBreak) msg.obj;
                        mCallback.onNewMidroll(msg.getData().getLong(ARG_PLAYER_CURRENT_TIME), liveAdBreak.getStartProgramDate().getTime(), liveAdBreak.getEndProgramDate().getTime());
                    }
                }
                break;
                case STATUS_INSERT_MIDROLL: {
                    if (mCallback != null) {
                        // Uses only the bundle; the break that timeShift also puts in obj is not
                        // read here.
                        mCallback.onInsertMidroll(msg.getData().getLong(ARG_PLAYER_CURRENT_TIME), msg.getData().getLong(ARG_AD_START_TIME), msg.getData().getLong(ARG_AD_END_TIME));
                    }
                }
                break;
                case STATUS_SEEK: {
                    if (mCallback != null) {
                        mCallback.onSeek((Long) msg.obj);
                    }
                }
                break;
            }
        }
    }

    /**
     * One evaluation of the break list against a position. It is started for each list update with
     * isTimeShift false and seekEndTime -1, or for a backward seek.
     */
    private class LiveAdThread extends Thread {

        boolean isTimeShift;

        long seekEndTime;

        /**
         * Set when this pass sends an insert, which replaces the closing onSeek.
         */
        boolean isInsertMidroll = false;

        LiveAdThread(boolean isTimeShift, long seekEndTime) {
            this.isTimeShift = isTimeShift;
            this.seekEndTime = seekEndTime;
        }

        @Override
        public void run() {
            super.run();
            // Holding the monitor for the whole pass keeps the list and splice array from being
            // swapped mid-pass and orders passes with timeShift.
            synchronized (LiveAdSingleton.this) {
            if (mFragment != null && mFragment.getPlayer().getCurrentDateTime() != 0) {
                if (mLiveAdBreakList != null && mLiveAdBreakList.size() != 0) {
                    Date currentDate;
                    if (isTimeShift) {
                        currentDate = new Date(seekEndTime);
                    } else {
                        currentDate = new Date(mFragment.getPlayer().getCurrentDateTime());
                    }

                    LogUtils.log(TAG, "Current time: " + currentDate);

                    boolean isInRange = false;

                    // Every cue is decoded on each pass, so mSpliceInsertArray matches the current
                    // list index by index.
                    for (int i = 0; i < mLiveAdBreakList.size(); i++) {
                        LiveAdBreakLib.LiveAdBreak liveAdBreak = mLiveAdBreakList.get(i);
                        String scte35Msg;
                        if(TextUtils.isEmpty(liveAdBreak.getScte35In())) {
                            scte35Msg = ", SCTE35IN: " + null;
                        } else {
                            scte35Msg = ", SCTE35IN: " + liveAdBreak.getScte35In();
                        }
                        SpliceCommand spliceCommand = Scte35Decoder.decode(liveAdBreak.getScte35In());
                        if(spliceCommand != null && spliceCommand instanceof SpliceInsert) {
                            mSpliceInsertArray[i] = (SpliceInsert) spliceCommand;
                        } else {
                            mSpliceInsertArray[i] = null;
                        }

                        LogUtils.log(TAG, "Start Program Date: " + liveAdBreak.getStartProgramDate()
                                + ", End Program Date: " + liveAdBreak.getEndProgramDate() + scte35Msg);
                    }

                    // The last ad break that has already ended is the u-shape target, the one after it the mid-roll target
                    int uShapeTargetIndex = -1;
                    int midRollTargetIndex = -1;
                    // The scan stops at the first break that has not ended, and an end equal to
                    // the current time counts as ended. Example: ends at 10:00, 10:30 and 11:00
                    // with current 10:45 give u-shape 1 and mid-roll 2; if nothing has ended,
                    // u-shape -1 and mid-roll 0; if all have ended, the mid-roll stays -1.
                    for (int i = 0; i < mLiveAdBreakList.size(); i++) {
                        LiveAdBreakLib.LiveAdBreak liveAdBreak = mLiveAdBreakList.get(i);
                        if (!liveAdBreak.getEndProgramDate().after(currentDate)) {
                            uShapeTargetIndex = i;
                        } else {
                            break;
                        }
                    }
                    if (uShapeTargetIndex + 1 < mLiveAdBreakList.size()) {
                        midRollTargetIndex = uShapeTargetIndex + 1;
                    }

                    LogUtils.log(TAG, "uShapeTargetIndex = " + uShapeTargetIndex);
                    LogUtils.log(TAG, "midRollTargetIndex = " + midRollTargetIndex);

                    if (uShapeTargetIndex != -1) {
                        LiveAdBreakLib.LiveAdBreak liveAdBreak = mLiveAdBreakList.get(uShapeTargetIndex);
                        // A null entry is passed on as it is when the break's cue was not a
                        // SpliceInsert.
                        Scte35Decoder.LiveAdDecodeResult decodeResult = Scte35Decoder.getDfnAndPartNumber(mSpliceInsertArray[uShapeTargetIndex]);
                        if (midRollTargetIndex != -1) {
                            LiveAdBreakLib.LiveAdBreak liveAdBreak2 = mLiveAdBreakList.get(midRollTargetIndex);
                            // The previous u-shape is still the target but the next ad break has already started,
                            // so the live ad is cancelled once per next ad break.
                            if (liveAdBreak.getDateRangeId().equals(mPreviousTargetDateRangeId) && currentDate.after(liveAdBreak2.getStartProgramDate())) {
                                if (!liveAdBreak2.getDateRangeId().equals(mNextDateRangeId)) {
                                    mNextDateRangeId = liveAdBreak2.getDateRangeId();
                                    LogUtils.log(TAG, "onCancelLiveAd: " + liveAdBreak.toString());
                                    Message message = new Message();
                                    message.what = STATUS_CANCEL_LIVE_AD;
                                    mHandler.sendMessage(message);
                                }
                            }

                            // The current position lies inside the next ad break,
                            // so no new u-shape is reported.
                            if (currentDate.after(liveAdBreak2.getStartProgramDate()) &&
                                    currentDate.before(liveAdBreak2.getEndProgramDate())) {
                                isInRange = true;
                            }
                        }

                        if (!isInRange) {
                            // Report the u-shape only when it differs from the last one reported
                            if (!liveAdBreak.getEndProgramDate().equals(mUShapeEndProgramDate)
                                    || !decodeResult.getPartNumber().equals(mPartNumber)
                                    || !decodeResult.getDfn().equals(mDfn)) {
                                // Stored before sending, so a later pass with the same break and
                                // numbers sends nothing.
                                mUShapeEndProgramDate = liveAdBreak.getEndProgramDate();
                                decodeResult.setEndProgramDate(mUShapeEndProgramDate);
                                mPartNumber = decodeResult.getPartNumber();
                                mDfn = decodeResult.getDfn();
                                mPreviousTargetDateRangeId = liveAdBreak.getDateRangeId();
                                LogUtils.log(TAG, "onNewUShape: " + decodeResult.toString());
                                Message message = new Message();
                                message.what = STATUS_NEW_U_SHAPE;
                                message.obj = decodeResult;
                                mHandler.sendMessage(message);
                            }
                        }
                    }

                    // Only a mid-roll target whose dates differ from the last one reported is
                    // handled. Because timeShift clears those dates, the pass after a seek treats
                    // the target as new unless another pass reported it first.
                    if (midRollTargetIndex != -1 &&
                            (!mLiveAdBreakList.get(midRollTargetIndex).getStartProgramDate().equals(mMidrollStartProgramDate) || !mLiveAdBreakList.get(midRollTargetIndex).getEndProgramDate().equals(mMidrollEndProgramDate))) {
                        LiveAdBreakLib.LiveAdBreak liveAdBreak = mLiveAdBreakList.get(midRollTargetIndex);
                        // A seek that lands strictly inside the target inserts it even while
                        // locked.
                        if (isTimeShift && seekEndTime != -1 && new Date(seekEndTime).after(liveAdBreak.getStartProgramDate()) && new Date(seekEndTime).before(liveAdBreak.getEndProgramDate())) {
                            LogUtils.log(TAG, "onInsertMidroll: " + liveAdBreak.getStartProgramDate() + " " + liveAdBreak.getEndProgramDate());
                            mMidrollStartProgramDate = liveAdBreak.getStartProgramDate();
                            mMidrollEndProgramDate = liveAdBreak.getEndProgramDate();
                            isInsertMidroll = true;

                            Message message = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putLong(ARG_AD_START_TIME, liveAdBreak.getStartProgramDate().getTime());
                            bundle.putLong(ARG_AD_END_TIME, liveAdBreak.getEndProgramDate().getTime());
                            bundle.putLong(ARG_PLAYER_CURRENT_TIME, mFragment.getPlayer().getCurrentDateTime());
                            message.what = STATUS_INSERT_MIDROLL;
                            message.setData(bundle);
                            mHandler.sendMessage(message);
                        } else if(!hasLock) {
                            LogUtils.log(TAG, "onNewMidroll: " + liveAdBreak.toString());
                            mMidrollStartProgramDate = liveAdBreak.getStartProgramDate();
                            mMidrollEndProgramDate = liveAdBreak.getEndProgramDate();

                            Message message = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putLong(ARG_PLAYER_CURRENT_TIME, mFragment.getPlayer().getCurrentDateTime());
                            message.what = STATUS_NEW_MIDROLL;
                            message.obj = liveAdBreak;
                            message.setData(bundle);
                            mHandler.sendMessage(message);
                        }
                    }

                    // Only seek passes reach this, and only when they inserted nothing.
                    if(isTimeShift && !isInsertMidroll && seekEndTime != -1) {
                        LogUtils.log(TAG, "onSeek: " + new Date(seekEndTime));
                        Message message = new Message();
                        message.what = STATUS_SEEK;
                        message.obj = seekEndTime;
                        mHandler.sendMessage(message);
                    }
                }
            }
            }
        }
    }

    /**
     * Receives results on the handler's thread; all times are epoch milliseconds.
     */
    public interface LiveAdCallback {

        /**
         * partNumber and dfn come from the ended break's decoded in-cue, and the last argument is
         * that break's end.
         */
        void onNewUShape(int partNumber, long dfn, long liveUShapeEndProgramDate);

        /**
         * Sent when the following break has started while the last reported u-shape is still the
         * target.
         */
        void onCancelLiveAd();

        /**
         * playoutProgramDate is the player position at the time the pass ran.
         */
        void onNewMidroll(long playoutProgramDate, long liveMidrollStartProgramDate, long liveMidrollEndProgramDate);

        /**
         * After a forward seek that skips a break start without landing in a break, start and end
         * both equal the seek point.
         */
        void onInsertMidroll(long playoutProgramDate, long liveMidrollStartProgramDate, long liveMidrollEndProgramDate);

        /**
         * Sent only for seeks that insert no mid-roll.
         */
        void onSeek(long seekEndDate);
    }
}
