/*
 * Wraps a NexPlayer engine behind a callback-based player API. Callers set options and a data
 * source, call prepareAsync, start playback once onPrepared fires, and finally call stop and
 * release. The configuration fields (DRM mode, offline store path, default languages, user token,
 * storefront) are read while prepareAsync initialises and opens the source, so they must be set
 * before that call. The inner NexPlayerListener receives engine events and does three jobs: it
 * maps engine errors to MediaPlayerError status codes, rebuilds the audio and subtitle stream
 * lists, and forwards events to the optional On*Listener callbacks, many of them through the
 * shared static handler. The public methods and the listener share state in instance fields: the
 * stream lists, the current languages, the program-time values and the pause-for-stream-switch
 * flag.
 */
package com.cydara.media.player.lanlaza;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.lanlaza.httpretrievestoresample.TVBHTTPRetrieveDataManager;
import com.lanlaza.httpretrievestoresample.TVBHTTPStoreDataManager;
import com.lanlaza.nexplayerengine.NexALFactory;
import com.lanlaza.nexplayerengine.NexClosedCaption;
import com.lanlaza.nexplayerengine.NexContentInformation;
import com.lanlaza.nexplayerengine.NexDateRangeData;
import com.lanlaza.nexplayerengine.NexID3TagInformation;
import com.lanlaza.nexplayerengine.NexID3TagText;
import com.lanlaza.nexplayerengine.NexPictureTimingInfo;
import com.lanlaza.nexplayerengine.NexPlayer;
import com.lanlaza.nexplayerengine.NexPlayer.IListener;
import com.lanlaza.nexplayerengine.NexPlayer.NexErrorCode;
import com.lanlaza.nexplayerengine.NexPlayer.NexProperty;
import com.lanlaza.nexplayerengine.NexSessionData;
import com.lanlaza.nexplayerengine.NexStreamInformation;
import com.lanlaza.nexplayerengine.NexVideoRenderer;
import com.cydara.drm.mps.MpsAppKind;
import com.cydara.drm.mps.MpsClientIdentity;
import com.cydara.drm.mps.MpsContext;
import com.cydara.drm.mps.MpsResult;
import com.cydara.drm.mps.MpsVideoUsage;
import com.cydara.media.enums.StoreFront;
import com.cydara.media.fragment.VideoPlayerFactory;
import com.cydara.media.player.TVBMpsNexAdapter;
import com.cydara.media.player.TVBMpsNexAdapter.PreViewListener;
import com.cydara.media.util.Util;
import com.cydara.media.youbora.YouboraManager;
import com.cydara.media.player.MediaPlayerError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;

public class LanlaZaVideoPlayerWrapper
{

    public static final String TAG = LanlaZaVideoPlayerWrapper.class.getName();

    /**
     * Optional callbacks. Every call site checks for null first, so a listener that is never set
     * just means that event is dropped.
     */
    private OnVideoBufferingListener onVideoBufferingListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;
    private OnCompletionListener      onCompletionListener;
    private OnErrorListener           onErrorListener;
    private OnPreparedListener        onPreparedListener;
    private OnSeekCompleteListener    onSeekCompleteListener;
    private OnSubtitleUpdateListener  onSubtitleUpdateListener;
    private OnPreViewListener         onPreViewListener;
    private OnPlayPauseListener onPlayPauseListener;

    /**
     * Both are created by init and set to null again by release. Most public methods test player
     * for null and then do nothing or return -1 when called before init or after release.
     */
    private NexPlayer       player;
    private NexALFactory    factory;

    private NexVideoRenderer mVideoRendererView;
    /**
     * Holds the application context taken in the constructor, not the Context the caller passed
     * in.
     */
    private Context          context;

    /**
     * Set by setDataSource and read by the next prepareAsync. The subtitle path is applied only
     * after an open completes successfully in onAsyncCmdComplete.
     */
    private String     datasource;
    private String     subtitle;
    /**
     * withDRM decides whether prepareAsync sets up protection at all. isMPS then chooses loadMps
     * instead of setDRM.
     */
    private boolean    withDRM     = false;
    private boolean    isMPS       = false;
    /**
     * When isOffline is true and storePath is non-null, prepareAsync initialises the HTTP store
     * and retrieve managers against storePath, and stop deinitialises them. isOffline is also
     * passed to the MPS context in loadMps.
     */
    private boolean    isOffline   = false;
    private String     storePath;
    /**
     * Set once initTextStream has chosen a subtitle stream or 'off'. Nothing in this class clears
     * it, so that first choice is kept for the life of the instance, across release and later
     * opens.
     */
    private boolean    isInitTextStream = false;
    /**
     * Cache for getUniqueID. release does not clear it.
     */
    private String     uniqueID    = null;
    private int videoWidth;
    private int videoHeight;

    /**
     * Rebuilt in place by initAudioStream and initTextStream. The getters return these same list
     * objects, so a caller holding one sees it cleared and refilled on the next rebuild.
     */
    private List<NexStreamInformation> audioStreams = new ArrayList<NexStreamInformation>();
    private List<NexStreamInformation> textStreams  = new ArrayList<NexStreamInformation>();

    private List<String> audioLanguages            = new ArrayList<String>();
    private List<String> subtitleLanguages         = new ArrayList<String>();

    /**
     * Set to 10003 when the factory or engine init fails. prepareAsync reports this code before
     * opening, and release resets it to 0.
     */
    private  int mError = 0;
    /**
     * A value of -1 means no program time has been received yet. onProgramTime fills all three
     * fields, but release resets only mFirstProgramTime.
     */
    private long mProgramTime   = -1;
    private long mFirstProgramTime   = -1;
    private long  mCurrentDateTime = -1;
    /**
     * mCurrentAudioLanguage is filled by initAudioStream only when it is empty, so an explicit
     * choice survives later rebuilds. mCurrentSubtitleLanguage is overwritten by initTextStream's
     * first selection, by setTextStream(String) and by the setter.
     */
    private String mCurrentAudioLanguage;
    private String mCurrentSubtitleLanguage;

    private NexStreamInformation mCurrentAudioStream;
    private NexStreamInformation mCurrentTextStream;

    /**
     * Preferred languages from setVideoAudioText. setProperties passes them to the engine during
     * init. A defaultLanguageText of 'off' also makes initTextStream select no subtitle stream.
     */
    private String defaultLanguageAudio;
    private String defaultLanguageText;
    /**
     * Set by toggleVMXEnv. setDRM compares it against 'dev' and 'prod'.
     */
    private String vmx_env;
    /**
     * Set by setAudioStream(int) just before it pauses. Command 49 in onAsyncCmdComplete clears it
     * and resumes, so a finished audio switch does not leave playback paused.
     */
    private boolean pausedForStreamSwitch = false;

    /**
     * Static, so a single handler built with the no-argument constructor serves every instance and
     * posts to the looper of the thread that first loaded this class. Calling
     * removeCallbacksAndMessages(null) in release discards queued work for all instances, not only
     * this one.
     */
    public static final Handler mHandler = new Handler();
    /**
     * Mapped to an app kind in loadMps. If it is null or unmatched, the default kind is used.
     */
    private StoreFront storeFrontType = null;

    /**
     * Sent as the username of the MPS client identity in loadMps. Replace it with setUserToken
     * before prepareAsync.
     */
    private String userToken = "client123456";

    /**
     * Lookup table for bytesToHex, indexed by a 4-bit value from 0 to 15.
     */
    static  protected final char[] hexArray = "0123456789ABCDEF".toCharArray();

    /**
     * Only stores the context. The engine is created later by init, which can be called directly
     * or from prepareAsync.
     */
    public LanlaZaVideoPlayerWrapper(Context context) {
        Log.i(TAG, "start");
        this.context = context.getApplicationContext();
    }

    /**
     * Creates a new engine and factory, applies the properties and registers a fresh listener. On
     * a failed factory or engine init it stores 10003 in mError and returns immediately.
     * prepareAsync checks that code right after calling this method.
     */
    public void init() {
        mError = 0;
        player = new NexPlayer();
        factory = new NexALFactory();
        System.gc();
        Log.i(TAG, "NexALFactory.init()");

        // The factory must initialise successfully before it is attached to the player and before
        // player.init runs.
        if(!factory.init(context , Build.MODEL, "Auto", -268435456 ,1)){
            Log.i(TAG,"Cannot init factory");
            mError = 10003;
            return ;
        }

        Log.i(TAG, "NexPlayer.setNexALFactory()");
        player.setNexALFactory(factory);

        Log.i(TAG, "NexPlayer.init()");
        if(!player.init(context,-1)){
            Log.i(TAG,"Cannot init player");
            mError = 10003;
            return ;
        }

        // Properties are applied only after player.init succeeds. The default languages therefore
        // have to be set through setVideoAudioText before init runs.
        setProperties();

        Log.i(TAG, "NexPlayer.setListener()");
        // Any listener left from an earlier init is dropped, and a new one is registered with the
        // new engine.
        if(mNexPlayerListener != null){
            mNexPlayerListener = null;
        }

        try {
            mNexPlayerListener = new NexPlayerListener();
            player.setListener(mNexPlayerListener);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.i(TAG, "end");

    }

    /**
     * Applies start, timeout and header-check properties to the current engine and does nothing
     * when player is null. A null or empty default language is not sent, so the engine keeps its
     * own preference for that stream type.
     */
    public void setProperties(){
        if (player != null) {
            player.setProperty(NexProperty.START_WITH_AV, 1);
            player.setProperty(NexProperty.DATA_INACTIVITY_TIMEOUT, 30000);
            player.setProperty(NexProperty.SOURCE_OPEN_TIMEOUT, 30000);
            player.setProperty(NexProperty.CHECK_HTTP_HEADER_LENGTH, 1);

            if(defaultLanguageAudio!=null && !defaultLanguageAudio.equals("")){
                player.setProperty(NexProperty.PREFER_LANGUAGE_AUDIO, defaultLanguageAudio);
             }

            if(defaultLanguageText!=null && !defaultLanguageText.equals("")){
                player.setProperty(NexProperty.PREFER_LANGUAGE_TEXT, defaultLanguageText);
            }
        }
    }

    /**
     * get TVB unique device id
     */
    public String getUniqueID(){
        // Requires an initialised player, because it calls player.getUniqueID. The first call asks
        // the engine and caches the result, and later calls return the cached string.
        if(uniqueID == null){
            uniqueID = player.getUniqueID(context);
            Log.i(TAG, "uniqueID:, "+uniqueID);
        }
        return uniqueID;
    }

    public void toggleVMXEnv(String env){
        this.vmx_env = env;
    }

    public void toggleDRM(boolean f){
        this.withDRM = f;
    }

    public void toggleMps(boolean f){
        this.isMPS = f;
    }

    public void setOffline(boolean offline){
        this.isOffline = offline;
    }

    public void setStorePath(String path){
        this.storePath = path;
    }

    /**
     * Must be called before init for the languages to reach the engine through setProperties.
     * defaultLanguageText also drives the first subtitle choice in initTextStream.
     */
    public void setVideoAudioText(String audio,String text){
        this.defaultLanguageAudio = audio;
        this.defaultLanguageText = text;
    }

    public void setUserToken(String userToken){
        this.userToken = userToken;
    }

    public void setStoreFrontType(StoreFront storeFrontType){
        this.storeFrontType = storeFrontType;
    }

    /**
     * Creates the engine if needed, reports a pending init error, sets up DRM and the offline
     * managers, and then opens the source. The open itself is asynchronous. A non-zero return from
     * open is reported here as ERROR_OPEN_SRC_FAIL, while the real result arrives later in
     * onAsyncCmdComplete, which posts onPrepared on success.
     */
    public void prepareAsync() throws Exception {
        Log.i(TAG, "prepareAsync start");

        if(player == null){
            init();
        }

        // The stored init code is passed as both bizCode and statusCode. errorHandle then stops or
        // closes the engine on the handler.
        if(mError != 0 && onErrorListener!=null){
            onErrorListener.onError(LanlaZaVideoPlayerWrapper.this, mError, 0, mError);
            errorHandle();
            return ;
        }

        if(player != null){
            // setDRM and loadMps report their own failures through onErrorListener but do not stop
            // this method, so open is still attempted afterwards.
            if(withDRM) {
                if(isMPS) {
                    loadMps();
                } else {
                    setDRM();
                }
            }

            // Pairs with the deinit calls in stop, which use the same engine path.
            if(isOffline && storePath != null){
                TVBHTTPStoreDataManager.initManagerMulti(player, getEnginePath(), storePath);
                TVBHTTPRetrieveDataManager.initManagerMulti(player, getEnginePath(), storePath);
            }

            // Only a non-null source without a network scheme is opened as local content
            int nexAudioIOType = 1;
            if(datasource != null && !(datasource.startsWith("http://")|| datasource.startsWith("https://") || datasource.startsWith("rtsp://") || datasource.startsWith("mms://"))){
                nexAudioIOType = 0;
            }

            // Set immediately before open, so it applies to the source being opened.
            player.setProperty(NexPlayer.NexProperty.TIMED_ID3_META_KEY, "0CSS;0CTY;0CCB;0CPD;0CXL;TXXX");
            int err = player.open(datasource, null, null, nexAudioIOType, 0);

            // Only a synchronous open failure is handled here. When no onErrorListener is set,
            // neither the report nor errorHandle happens, and the method just returns.
            if (err != 0) {
                Log.i(TAG, "Cannot open stream, " + NexErrorCode.fromIntegerValue(err));
                if(onErrorListener!=null){
                    onErrorListener.onError(LanlaZaVideoPlayerWrapper.this, MediaPlayerError.ERROR_OPEN_SRC_FAIL, 0, MediaPlayerError.ERROR_OPEN_SRC_FAIL);
                    errorHandle();
                }
                return;
            }
        }
        Log.i(TAG, "prepareAsync end");
    }

    @SuppressLint("NewApi")
    public void setView(NexVideoRenderer view){
        Log.i(TAG, "start");

        if (player != null) {
            Log.i(TAG, "NexVideoRenderer.init()");
            view.init(player);

            Log.i(TAG, "NexVideoRenderer.setVisibility()");
            view.setVisibility(View.VISIBLE);
        }

        Log.i(TAG, "end");
    }

    public String getDataSource(){
        return datasource;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setDataSource(String source){
        setDataSource(source,null);
    }

    /**
     * Takes effect on the next prepareAsync. The subtitle path is passed to switchSubtitle once
     * that open succeeds.
     */
    public void setDataSource(String source,String subtitles){
        datasource = source;
        subtitle = subtitles;
    }

    /**
     * External Subtitles
     */
    public void switchSubtitle(String subtitle) {
        if(player != null) {
            Log.i(TAG, "changeSubtitlePath: " + subtitle);
            player.changeSubtitlePath(subtitle);
            if(onSubtitleUpdateListener != null){
                onSubtitleUpdateListener.onSubtitleClear(LanlaZaVideoPlayerWrapper.this);
            }
        }
    }

    /**
     * Returns -1 when there is no engine. Otherwise it returns the engine's int position widened
     * to long.
     */
    public long getCurrentPosition(){
        if(player==null){
            return -1;
        }else{
            return player.getCurrentPosition();
        }
    }

    /**
     * Returns -1 when there is no engine or no content information yet, for example before an open
     * completes.
     */
    public long getDuration(){
        if(player==null || player.getContentInfo()==null){
            return -1;
        }else{
            NexContentInformation info = player.getContentInfo();
            if(info!=null){
                return info.mMediaDuration;
            }
        }
        return -1;
    }

    /**
     * Clamps the value to the range 0 to 1 before passing it on: 1.5 becomes 1 and -0.2 becomes 0.
     */
    public void setVolume(float volume){
        if(player == null){
            return;
        }
        if (volume < 0){
            volume = 0;
        }else if (volume > 1){
            volume = 1;
        }
        player.setVolume(volume);
    }

    public int getVideoWidth(){
        return videoWidth;
    }

    public int getVideoHeight(){
        return videoHeight;
    }

    public List<NexStreamInformation> getAudioStream(){
        return audioStreams;
    }

    public List<NexStreamInformation> getTextStream(){
        return textStreams;
    }

    public NexStreamInformation getCurrentAudioStream(){
        return mCurrentAudioStream;
    }

    public NexStreamInformation getCurrentTextStream(){
        return mCurrentTextStream;
    }

    public List<String> getAudioLanguage(){
        return audioLanguages;
    }

    public List<String> getSubtitleLanguage(){
        return subtitleLanguages;
    }

    /**
     * Only records the choice. Use setAudioStream to actually switch the engine's stream.
     */
    public void setCurrentAudioLanguage(String language){
        mCurrentAudioLanguage = language;
    }

    public String getCurrentAudioLanguage(){
        return mCurrentAudioLanguage ;
    }

    public void setCurrentSubtitleLanguage(String language){
        mCurrentSubtitleLanguage = language;
    }

    public String getCurrentSubtitleLanguage(){
        return mCurrentSubtitleLanguage ;
    }

    /**
     * Rebuilds audioStreams and audioLanguages from the engine's content information. The two
     * lists stay index-aligned, with one language per stream. It runs after a successful open and
     * on status report 9. Locking on audioLanguages makes concurrent rebuilds take turns, but the
     * getters hand the lists out without taking that lock.
     */
    public  void initAudioStream(){

        if (audioStreams == null) {
            audioStreams = new ArrayList<NexStreamInformation>();
        }

        if (audioLanguages == null) {
            audioLanguages = new ArrayList<String>();
        }

        synchronized (audioLanguages) {
            audioStreams.clear();
            audioLanguages.clear();

            if (player != null) {
                NexContentInformation mContentInfo = player.getContentInfo();
                for (int i = 0; i < mContentInfo.mStreamNum; i++) {
                    // Each stream is handled in its own try, so an entry that throws is logged and
                    // skipped without ending the loop.
                    try {
                        if (mContentInfo.mArrStreamInformation[i]==null) {
                            continue;
                        }
                        // stream type 0: audio
                        if (mContentInfo.mArrStreamInformation[i].mType == 0) {
                            Log.i(TAG, "AudioStream mName   "  + Util.getTextString(mContentInfo.mArrStreamInformation[i].mName));
                            Log.i(TAG, "AudioStream mLanguage   "  + Util.getTextString(mContentInfo.mArrStreamInformation[i].mLanguage));

                            // The current stream is found by matching mCurrAudioStreamID. Its
                            // language is copied into mCurrentAudioLanguage only when that field
                            // is empty.
                            if (mContentInfo.mCurrAudioStreamID == mContentInfo.mArrStreamInformation[i].mID) {
                                mCurrentAudioStream = mContentInfo.mArrStreamInformation[i];

                                if (TextUtils.isEmpty(mCurrentAudioLanguage)) {
                                    mCurrentAudioLanguage = Util.getTextString(mContentInfo.mArrStreamInformation[i].mLanguage);
                                }
                                Log.i(TAG, "AudioStream current mName " + Util.getTextString(mContentInfo.mArrStreamInformation[i].mName));
                                Log.i(TAG, "AudioStream current mLanguage " + Util.getTextString(mContentInfo.mArrStreamInformation[i].mLanguage));
                            }

                            audioStreams.add(mContentInfo.mArrStreamInformation[i]);
                            audioLanguages.add(Util.getTextString(mContentInfo.mArrStreamInformation[i].mLanguage));
                        }
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Rebuilds textStreams and subtitleLanguages the same way initAudioStream does. Until
     * isInitTextStream is set, it also picks the initial subtitle stream.
     */
    public void initTextStream(){
        if (textStreams == null) {
            textStreams = new ArrayList<NexStreamInformation>();
        }

        if (subtitleLanguages == null) {
            subtitleLanguages = new ArrayList<String>();
        }
        synchronized (subtitleLanguages) {
            textStreams.clear();
            subtitleLanguages.clear();

            if (player != null) {
                NexContentInformation mContentInfo = player.getContentInfo();
                for (int i = 0; i < mContentInfo.mStreamNum; i++) {
                    try {
                        if (mContentInfo.mArrStreamInformation[i]==null) {
                            continue;
                        }
                        // stream type 2: text
                        if (mContentInfo.mArrStreamInformation[i].mType == 2) {
                            Log.i(TAG, "TextStream mName   "+Util.getTextString(mContentInfo.mArrStreamInformation[i].mName));
                            Log.i(TAG, "TextStream mLanguage   "+Util.getTextString(mContentInfo.mArrStreamInformation[i].mLanguage));

                            // The checks run per stream in array order, and the first hit sets the
                            // flag. A default of 'off' selects no stream; otherwise a stream whose
                            // language equals the default is taken, or failing that the engine's
                            // current text stream. Example: with streams [en (current), zh] and
                            // default 'zh', index 0 is taken through the current-ID branch, the
                            // flag is set, and zh is never considered.
                            if(!isInitTextStream) {
                                 if(defaultLanguageText!=null&&defaultLanguageText.equals("off")){
                                    mCurrentTextStream = null;
                                    mCurrentSubtitleLanguage = defaultLanguageText;
                                    isInitTextStream = true;
                                }else if(defaultLanguageText!=null&&defaultLanguageText.equals(Util.getTextString(mContentInfo.mArrStreamInformation[i].mLanguage))){
                                    mCurrentTextStream = mContentInfo.mArrStreamInformation[i];
                                    mCurrentSubtitleLanguage = Util.getTextString(mContentInfo.mArrStreamInformation[i].mLanguage);
                                    isInitTextStream = true;
                                }else if (mContentInfo.mCurrTextStreamID == mContentInfo.mArrStreamInformation[i].mID) {
                                    mCurrentTextStream = mContentInfo.mArrStreamInformation[i];
                                    mCurrentSubtitleLanguage = Util.getTextString(mContentInfo.mArrStreamInformation[i].mLanguage);
                                    Log.i(TAG, "TextStream current mName "+Util.getTextString(mContentInfo.mArrStreamInformation[i].mName));
                                    Log.i(TAG, "TextStream current mLanguage "+Util.getTextString(mContentInfo.mArrStreamInformation[i].mLanguage));
                                    isInitTextStream = true;
                                }
                            }

                            textStreams.add(mContentInfo.mArrStreamInformation[i]);
                            subtitleLanguages.add(Util.getTextString(mContentInfo.mArrStreamInformation[i].mLanguage));
                        }
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Switches audio to the given stream ID. It returns before pausing when that ID is already
     * current, because then no set-media-stream completion would arrive to clear
     * pausedForStreamSwitch and resume. Otherwise it pauses, and command 49 in onAsyncCmdComplete
     * resumes once the switch is done.
     */
    public void setAudioStream(int streamID) {
        if (player != null) {
            Log.i(TAG, "setAudioStream"+streamID);

            NexContentInformation mContentInfo = player.getContentInfo();
            if (mContentInfo.mCurrAudioStreamID == streamID) {
                return;
            }

            pausedForStreamSwitch = true;
            onPause();

            // For the stream types not being changed, -2 is passed through when that type is
            // currently -2, and -1 is sent otherwise. setTextStream(int) applies the same rule to
            // audio and video.
            int textStream          = mContentInfo.mCurrTextStreamID == -2 ? -2 : -1;
            int videoStream         = mContentInfo.mCurrVideoStreamID != -2 ? -1 : -2;
            int trackNo             = -1;

            int result = player.setMediaStream(streamID, textStream, videoStream, trackNo);
            Log.i(TAG, "setAudioStream result::" + result);
        }
    }

    /**
     * Finds the first audio stream whose language equals the argument and delegates to
     * setAudioStream(int). If nothing matches, the engine is left unchanged. A null language
     * throws inside each iteration's try and is swallowed, so it also changes nothing.
     */
    public void setAudioStream(String language) {
        NexStreamInformation stream = null;
        if (player != null) {
            NexContentInformation mContentInfo = player.getContentInfo();
            for (int i = 0; i < mContentInfo.mStreamNum; i++) {
                try {
                    if (mContentInfo.mArrStreamInformation[i] == null) {
                        continue;
                    }

                    if (mContentInfo.mArrStreamInformation[i].mType == 0 && language.equals(Util.getTextString(mContentInfo.mArrStreamInformation[i].mLanguage))) {
                        Log.i(TAG, "setAudioStream mName   "+Util.getTextString(mContentInfo.mArrStreamInformation[i].mName));
                        Log.i(TAG, "setAudioStream mLanguage   "+Util.getTextString(mContentInfo.mArrStreamInformation[i].mLanguage));
                        stream = mContentInfo.mArrStreamInformation[i];
                        break;
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (stream != null) {
            setAudioStream(stream.mID);
        }
    }

    /**
     * Unlike setAudioStream(int), it neither pauses nor checks whether the stream is already
     * current. pausedForStreamSwitch stays as it was, so for this switch command 49 only clears
     * subtitles, and only when nValue1 is 2.
     */
    public void setTextStream(int streamID) {
        if (player != null) {
            Log.i(TAG, "setTextStream" + streamID);
            NexContentInformation mContentInfo = player.getContentInfo();
            Log.i(TAG, "mContentInfo.mCurrTextStreamID"+mContentInfo.mCurrTextStreamID);
            int audioStream         = mContentInfo.mCurrAudioStreamID == -2 ? -2 : -1;
            int textStream          = streamID;
            int videoStream         = mContentInfo.mCurrVideoStreamID != -2 ? -1 : -2;
            int trackNo             = -1;

            int result = player.setMediaStream(audioStream, textStream, videoStream, trackNo);
            Log.i(TAG, "setTextStream result::"+ result);
        }
    }

    /**
     * The value 'off' selects stream -2. Any other language selects the first text stream with
     * that language, and mCurrentSubtitleLanguage is updated only when such a stream is found.
     */
    public void setTextStream(String language) {
        NexStreamInformation stream = null;
        if (player != null) {
            NexContentInformation mContentInfo = player.getContentInfo();
            if(language!=null&&language.equals("off")){
                // The text stream is already -2, so the method returns without calling the engine
                // or changing mCurrentSubtitleLanguage.
                if(mContentInfo.mCurrTextStreamID == -2){
                 return;
                }else{
                    mCurrentSubtitleLanguage = language;
                    // -2 turns the text stream off
                    setTextStream(-2);
                    return;
                }
            }

            for (int i = 0; i < mContentInfo.mStreamNum; i++) {
                try {
                    if (mContentInfo.mArrStreamInformation[i] == null) {
                        continue;
                    }

                    if (mContentInfo.mArrStreamInformation[i].mType == 2 && language.equals(Util.getTextString(mContentInfo.mArrStreamInformation[i].mLanguage))) {
                        Log.i(TAG, "setTextStream mName   "+Util.getTextString(mContentInfo.mArrStreamInformation[i].mName));
                        Log.i(TAG, "setTextStream mLanguage   "+Util.getTextString(mContentInfo.mArrStreamInformation[i].mLanguage));
                        stream = mContentInfo.mArrStreamInformation[i];
                        mCurrentSubtitleLanguage = language;
                        break;
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (stream != null) {
            setTextStream(stream.mID);
        }
    }

    /**
     * Resumes only when the engine reports state 4; in any other state the call has no effect.
     * Command 49 relies on this method to undo the pause taken by setAudioStream(int).
     */
    public void resume() {
        Log.i(TAG, "start");
        if (player != null) {
            // state 4: paused
            if (player.getState() == 4) {
                player.resume();
            }
        }
        Log.i(TAG, "end");
    }

    /**
     * Passes the argument straight to player.start. The result is only logged and is not reported
     * to any listener.
     */
    public void start(int start) {
        Log.i(TAG, "start");
        if(player != null){
           int err = player.start(start);
            Log.i(TAG, "start error: " + NexErrorCode.fromIntegerValue(err));
        }
        Log.i(TAG, "end");
    }

    /**
     * Blocks the calling thread. After calling stop it polls every 200 ms until the engine reports
     * state 2, and gives up as soon as the state is above 5. An interrupt ends the wait with a log
     * line. The offline managers are deinitialised whenever the engine is initialised, even if the
     * state check skipped the stop.
     */
    public void stop() {
        Log.i(TAG, "stop start");
        if (player != null && player.isInitialized()) {
            Log.i(TAG, "NexPlayer.stop()"+player.getState());
            int state = player.getState();
            if (state > 2) {
                int n = player.stop();
                Log.i(TAG, "NexPlayer result"+n);

                try {
                    // wait until the player has returned to state 2
                    while (player.getState() != 2) {
                        if(player.getState() > 5) {
                           break;
                        }
                        Log.i(TAG, "NexPlayer.while()"+player.getState());
                        Thread.sleep(200);
                    }
                } catch (InterruptedException e) {
                    Log.e(TAG, "Exception - stopPlayer() : " + e.getMessage());
                }
            }

            if(isOffline && storePath != null){
                TVBHTTPStoreDataManager.deinitManagerMulti(player, getEnginePath());
                TVBHTTPRetrieveDataManager.deinitManagerMulti(player, getEnginePath());
            }
        }
        Log.i(TAG, "stop end");
    }

    /**
     * A non-zero immediate return is reported through onSeekError. A successful seek is confirmed
     * later by command 11 in onAsyncCmdComplete.
     */
    public void seekTo(int msec) {
        Log.i(TAG, "start");
        if(player != null){
           Log.i(TAG,"seek: " + msec);
            int err = player.seek(msec);
            if(err != 0 && onSeekCompleteListener != null){
                onSeekCompleteListener.onSeekError(LanlaZaVideoPlayerWrapper.this);
            }
            Log.i(TAG, "seek error: " + NexErrorCode.fromIntegerValue(err));
        }
        Log.i(TAG, "end");
    }

    public void pause() {
        Log.i(TAG, "start");
        if (player != null) {
            Log.i(TAG, "NexPlayer.pause()");
            player.pause();
        }
        Log.i(TAG, "end");
    }

    /**
     * Closes the opened content but keeps the engine and player field. A later prepareAsync
     * therefore opens the new source on the same engine without calling init.
     */
    public void reset() {
        Log.i(TAG, "reset start");
        if (player != null) {
            Log.i(TAG, "NexPlayer.close()");
            player.close();
        }
        Log.i(TAG, "reset end");
    }

    /**
     * Tears down in this order: stop (which may block), close when the state is above 1, release
     * the engine and then its factory, clear the shared handler, release the MPS adapter, and drop
     * the references. Afterwards player is null, so the next prepareAsync builds a fresh engine
     * through init. Any exception is logged, and the remaining steps inside the try are skipped.
     */
    public void release() {
        Log.i(TAG, "release start");

        try {
            if (player != null) {
                stop();
                if (player.getState() > 1)
                    reset();

                if (player != null) {
                    Log.i(TAG, "player release");
                    player.release();
                }

                if (factory != null) {
                    Log.i(TAG, "factory release");
                    factory.release();
                }
            }

            // Removing with a null token discards every pending runnable on the shared handler,
            // including work posted by other instances.
            if(mHandler!=null){
                mHandler.removeCallbacksAndMessages(null);
            }

            player = null;
            factory = null;
            if (tvbMpsNexAdapter != null) {
                Log.i(TAG, "tvbMpsNexAdapter release");
                tvbMpsNexAdapter.release();
            }
            tvbMpsNexAdapter = null;
            mNexPlayerListener = null;

            // Only the init error and the first program time are reset. mProgramTime and
            // mCurrentDateTime keep their last values.
            mError             = 0;
            mFirstProgramTime  = -1;
        } catch (Exception e) {
            Log.e(TAG, "Exception - releasePlayer() : " + e.getMessage());
        }

        Log.i(TAG, "end");
    }

    /**
     * Runs the cleanup later on the handler's thread and checks player again there, because
     * release may have cleared it in the meantime. State 3 or 4 leads to stop, state 2 leads to
     * close, and any other state leads to nothing.
     */
    public void errorHandle(){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if(player != null) {
                    int state = player.getState();
                    Log.i(TAG, "onError state" + state);
                    // states 3 and 4 are stopped, state 2 is closed
                    if (state  == 3 || state  == 4) {
                        player.stop();
                    } else if(state  == 2) {
                        player.close();
                    }
                }
            }
        });
    }

    /**
     * Path of the engine library under the app's data directory. It is used to register and
     * unregister the offline store and retrieve managers.
     */
    private String getEnginePath(){
        return context.getApplicationInfo().dataDir + "/lib/libnexplayerengine.so";
    }

    /**
     * Sets the DRM offline mode, offline-key storage and logging flags to 0, then initialises the
     * DRM with a storage path: external storage when available, otherwise a fixed fallback. A
     * failure is reported through onErrorListener, and prepareAsync still goes on to open the
     * source.
     */
    public void setDRM(){
        if(player != null){
            Log.i(TAG, "NexPlayer.initVMDRM()");

            player.setVMOfflineMode(0);
            player.storeVMOfflineKey(0);
            player.setVMLogging(context, 0);
            int ret = 0;
            if(vmx_env!=null&&vmx_env.equals("dev")){
                ret = player.initVMDRM(context, "acsm.drm.example:80", "ExampleCompany", Environment.getExternalStorageDirectory() != null ? Environment.getExternalStorageDirectory().getPath() : "/sdcard/");
            }else if(vmx_env!=null&&vmx_env.equals("prod")){
                ret = player.initVMDRM(context, "acsm.drm.example:80", "ExampleCompany", Environment.getExternalStorageDirectory() != null ? Environment.getExternalStorageDirectory().getPath() : "/sdcard/");
            }else{
                ret = player.initVMDRM(context, "acsm.drm.example:80", "ExampleCompany", Environment.getExternalStorageDirectory() != null ? Environment.getExternalStorageDirectory().getPath() : "/sdcard/");
            }

            if (ret != 0) {
               Log.i(TAG, "Cannot init VM DRM, " + NexErrorCode.fromIntegerValue(ret));
               int statusCode = MediaPlayerError.STREAMING_ERROR_DRM_ERROR;
               try{
                   if(onErrorListener!=null){
                       // An engine code C above -1610612736 becomes the decimal string '10021'
                       // followed by C minus -1610612736; for example, C = -1610612734 gives 2 and
                       // so statusCode 100212. A difference of six or more digits builds an
                       // 11-digit number that does not fit in an int. parseInt then throws, and
                       // the catch reports the generic DRM status that statusCode still holds.
                       if(NexErrorCode.fromIntegerValue(ret)!=NexErrorCode.UNKNOWN && NexErrorCode.fromIntegerValue(ret).getIntegerCode()>-1610612736){
                           statusCode = Integer.parseInt("10021"+(NexErrorCode.fromIntegerValue(ret).getIntegerCode() - (-1610612736)));
                       }
                       onErrorListener.onError(LanlaZaVideoPlayerWrapper.this, statusCode, 0, statusCode);
                   }
               }catch(Exception e){
                   if(onErrorListener!=null){
                       onErrorListener.onError(LanlaZaVideoPlayerWrapper.this, statusCode, 0, statusCode);
                   }
               }
               return;
           }
        }
    }

    /**
     * Created by loadMps and released and cleared by release.
     */
    private TVBMpsNexAdapter tvbMpsNexAdapter;
    /**
     * Receives preview and MPS error events from the adapter and forwards them to this wrapper's
     * listeners.
     */
    PreViewListener preViewListener =  new PreViewListener(){

        @Override
        public void onPreViewStart(long playoffsetDate){
            if(onPreViewListener != null){
                 onPreViewListener.onPreViewStarted(LanlaZaVideoPlayerWrapper.this, playoffsetDate);
            }
        }

        @Override
        public void onPreViewStop(long playoffsetDate){
            errorHandle();
            if(onPreViewListener != null){
                onPreViewListener.onPreViewStopped(LanlaZaVideoPlayerWrapper.this, playoffsetDate);
            }
        }

        @Override
        public void onError(@Nullable MpsResult result){
            if (player == null) {
                Log.e(TAG, "Failed to initialize mps, but the player is null");
                return;
            }
            release();
            int statusCode = MediaPlayerError.STREAMING_ERROR_MPS_ERROR;
            if (result != null) {
                Log.e(TAG, "Failed to initialize mps: " + result.getCode());
                statusCode = Integer.parseInt("10022" + result.getCode());
            }
            if(onErrorListener != null){
                onErrorListener.onError(LanlaZaVideoPlayerWrapper.this, statusCode, 0, statusCode);
            }
        }
    };

    /**
     * Builds a client identity from the device model, OS release and userToken, maps
     * storeFrontType to an app kind, creates a fresh adapter wired to preViewListener, and
     * configures the MPS context with this engine. All of this holds the MpsContext instance's
     * lock, so concurrent wrappers configure it one at a time. The license store, download mode
     * and offline mode are set even when configuration fails. A failure is reported as '10022'
     * followed by the result code.
     */
    private void loadMps() {
        MpsContext mpsContext = MpsContext.getInstance();
        synchronized (mpsContext) {
            MpsClientIdentity identity = MpsClientIdentity.buildFrom(
                    MpsClientIdentity.newBuilder()
                            .withDeviceModel(Build.MODEL)
                            .withSystemVersion("Android" + Build.VERSION.RELEASE)
                            .withUsername(userToken)
                            .withMode(MpsVideoUsage.Playback));

            // A null or unmatched storeFrontType keeps this default.
            MpsAppKind kind = MpsAppKind.MyTVSuper;
            if(StoreFront.MYTV_SUPER == storeFrontType){
                kind = MpsAppKind.MyTVSuper;
            }else if(StoreFront.MYTV4_0 == storeFrontType){
                kind = MpsAppKind.MyTV4_0;
            }else if(StoreFront.GOTV == storeFrontType){
                kind = MpsAppKind.GOTV;
            }
            tvbMpsNexAdapter = new TVBMpsNexAdapter(context);
            tvbMpsNexAdapter.setPreViewListener(preViewListener);

            MpsResult result = mpsContext.configureNex(mpsContext.newNexConfiguration(context)
                    .withClientIdentity(identity)
                    .withNexPlayer(player)
                    .withAppKind(kind)
                    // set-top boxes use a custom device id
                    .useCustomDeviceId(VideoPlayerFactory.getDeviceType() == VideoPlayerFactory.DeviceType.STB)
                    .withNexAdapter(tvbMpsNexAdapter)
            );

            // The license store lives under the app's data directory. The offline flag comes from
            // setOffline, so it must be set before prepareAsync.
            mpsContext.setLicenseStore(context.getApplicationInfo().dataDir +"/store/");
            mpsContext.setDownloadMode(false);
            mpsContext.setOfflineMode(this.isOffline);

            if(!result.isOk()) {
                Log.e(TAG, "Failed to initialize loadmps: " + result.getCode());
                if(onErrorListener != null){
                    int statusCode = MediaPlayerError.STREAMING_ERROR_MPS_ERROR;
                    if(result != null){
                        statusCode = Integer.parseInt("10022"+result.getCode());
                    }
                    onErrorListener.onError(LanlaZaVideoPlayerWrapper.this, statusCode, 0, statusCode);
                }
            } else{
                Log.i(TAG, "Initialize mps: " + result);
            }
        }
    }

    /**
     * Makes the same engine call as pause. setAudioStream(int) uses it before switching streams.
     */
    public void onPause()
    {
        if (player != null)
        {
            player.pause();
        }
    }

    public void onResume(NexVideoRenderer view)
    {
        if (player != null)
        {
        }
    }

    public void onSurfaceChanged()
    {
        if (player != null)
        {
        }
    }

    public void onSurfaceDestroyed()
    {
        if (player != null)
        {
        }
    }

    /**
     * Exposes the engine directly. It is null before init and after release.
     */
    public NexPlayer getPlayer(){
        return player;
    }

    /**
     * Milliseconds since the epoch, parsed from the last program-time string, or -1 before any has
     * arrived.
     */
    public long getProgramTime(){
        return mProgramTime;
    }

    public long getFirstProgramTime(){
        return mFirstProgramTime;
    }

    /**
     * mProgramTime plus the timeMs that arrived with it; see onProgramTime.
     */
    public long getCurrentDateTime(){
        return mCurrentDateTime;
    }

    public void setOnCompletionListener(OnCompletionListener listener){
        onCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener){
        onErrorListener = listener;
    }

    public void setOnPreparedListener(OnPreparedListener listener){
        onPreparedListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener){
        onSeekCompleteListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener){
        onVideoSizeChangedListener = listener;
    }

    public void setOnSubtitleUpdateListener(OnSubtitleUpdateListener listener){
        onSubtitleUpdateListener = listener;
    }

    public void setOnVideoBufferingListener(OnVideoBufferingListener listener) {
        onVideoBufferingListener = listener;
    }

    public void setOnPreViewListener(OnPreViewListener listener){
        onPreViewListener = listener;
    }

    public void setOnPlayPauseListener(OnPlayPauseListener listener){
        onPlayPauseListener = listener;
    }

    public interface OnVideoSizeChangedListener
    {
        void onVideoSizeChanged(LanlaZaVideoPlayerWrapper lanlaZaVideoPlayer, int vw, int vh);
    }

    /**
     * Both methods are posted to the shared handler, from onBufferingBegin and onBufferingEnd.
     */
    public interface OnVideoBufferingListener
    {
        void onVideoBufferingStarted(LanlaZaVideoPlayerWrapper lanlaZaVideoPlayer);
        void onVideoBufferingStopped(LanlaZaVideoPlayerWrapper lanlaZaVideoPlayer);
    }

    /**
     * onSubtitleUpdated and onSubtitleClear are called directly on the thread the callback arrives
     * on, not through the handler. onSubtitleType receives a fixed value after an open, and after
     * an external subtitle is set it receives the engine's caption type (or a fixed value when
     * that type is 0).
     */
    public interface OnSubtitleUpdateListener
    {
        void onSubtitleUpdated(LanlaZaVideoPlayerWrapper lanlaZaVideoPlayer, int nTextType, NexClosedCaption closedCaption);
        void onSubtitleClear(LanlaZaVideoPlayerWrapper lanlaZaVideoPlayer);
        void onSubtitleType(int nCaptionType);
    }

    /**
     * Posted from onEndOfContent. The stop or close that errorHandle schedules there is queued
     * behind this call, so it runs after onCompletion returns.
     */
    public interface OnCompletionListener
    {
        void onCompletion(LanlaZaVideoPlayerWrapper lanlaZaVideoPlayer);
    }

    /**
     * onError receives an engine integer code, MediaPlayerError.ERROR_OPEN_SRC_FAIL or the mapped
     * status as bizCode, always 0 as extra, and the status code. onCodedError is used only for
     * external subtitle failures, and onDRMError is not called from this class. The return values
     * are ignored.
     */
    public interface OnErrorListener {
        boolean onCodedError(LanlaZaVideoPlayerWrapper lanlaZaVideoPlayer, int errorCode, int extra);
        boolean onDRMError(LanlaZaVideoPlayerWrapper lanlaZaVideoPlayer, int type, int code);
        boolean onError(LanlaZaVideoPlayerWrapper lanlaZaVideoPlayer, int bizCode, int extra, int statusCode);
    }

    public interface OnPreparedListener {
        void onPrepared(LanlaZaVideoPlayerWrapper lanlaZaVideoPlayer);
    }

    /**
     * onSeekError comes from seekTo's synchronous return value, and onSeekComplete comes from
     * command 11.
     */
    public interface OnSeekCompleteListener {
        void onSeekComplete(LanlaZaVideoPlayerWrapper lanlaZaVideoPlayer);
        void onSeekError(LanlaZaVideoPlayerWrapper lanlaZaVideoPlayer);
    }

    /**
     * Forwarded from the MPS adapter through preViewListener, with the adapter's long value passed
     * unchanged.
     */
    public interface OnPreViewListener {
        void onPreViewStarted(LanlaZaVideoPlayerWrapper lanlaZaVideoPlayer, long value);
        void onPreViewStopped(LanlaZaVideoPlayerWrapper lanlaZaVideoPlayer, long value);
    }

    /**
     * Both methods are called back to back, in this order, from the same posted runnable when
     * command 10 completes.
     */
    public interface OnPlayPauseListener {
        void onPlayPause(LanlaZaVideoPlayerWrapper lanlaZaVideoPlayerWrapper);
        void onResume();
    }

    /**
     * Recreated on each init and set to null by release.
     */
    private NexPlayerListener mNexPlayerListener;

    /**
     * Receives engine callbacks on whatever thread the engine uses. Completion, buffering,
     * prepared, seek, play-pause and ID3 work is posted to mHandler. onTime, onProgramTime,
     * onError, the status reports, subtitle rendering and the subtitle callbacks in
     * onAsyncCmdComplete run directly on the calling thread.
     */
    private class NexPlayerListener implements IListener
    {
        @Override
        public void onStartVideoTask(NexPlayer nexPlayer)
        {
            Log.i(TAG, "onStartVideoTask");
        }

        @Override
        public void onStartAudioTask(NexPlayer nexPlayer)
        {
            Log.i(TAG, "onStartAudioTask");
        }

        @Override
        public void onEndOfContent(NexPlayer nexPlayer)
        {
            Log.i(TAG, "start");
            // The runnable calls errorHandle, which posts a second runnable. The engine is
            // therefore stopped or closed only after onCompletion has returned.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    errorHandle();
                    if(onCompletionListener != null){
                        onCompletionListener.onCompletion(LanlaZaVideoPlayerWrapper.this);
                    }
                }
            });
            Log.i(TAG, "end");
        }

        @Override
        public void onTime(NexPlayer mNexPlayer, int timeMs)
        {
            // Converts milliseconds to seconds as a double; for example, 1500 becomes 1.5.
            YouboraManager.getInstance(context).setPlayheadPosition(timeMs/1000d);
        }

        @Override
        public void onProgramTime(NexPlayer player, String strProgramTime, int timeMs) {
            try {
                // Expects an ISO-8601 UTC timestamp. A string that does not match makes parse
                // throw, the catch swallows it, and the previous values are kept.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
                dateFormat.setTimeZone(SimpleTimeZone.getTimeZone("GMT"));

                mProgramTime = dateFormat.parse(strProgramTime).getTime();
                // The first time a positive program time arrives, the start time is moved back by
                // how far playback is ahead of the tag. With position 12000 and timeMs 2000 the
                // offset is 10000, so mFirstProgramTime becomes mProgramTime - 10000. In this
                // method player is the callback parameter, not the field.
                if(mProgramTime > 0 && mFirstProgramTime == -1){
                    int firstProgramOffset = 0;
                    if(player != null){
                        int currentTime = player.getCurrentPosition();
                        if(currentTime > 0 && timeMs > 0 && currentTime-timeMs > 0){
                            firstProgramOffset = currentTime-timeMs;
                        }
                    }
                    Log.i(TAG, "onProgramTime:firstOffset "+firstProgramOffset);
                    mFirstProgramTime = mProgramTime-firstProgramOffset;
                }
                // For example, program time P with timeMs 2000 gives P + 2000.
                mCurrentDateTime = mProgramTime+timeMs;
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NexPlayer mNexPlayer, NexErrorCode errorCode)
        {
            Log.i(TAG, "onError");
            Log.i(TAG, "start");

            int statusCode = MediaPlayerError.STREAMING_ERROR_DOWNLOAD_FAILED;
            if(errorCode!=null){
                switch (errorCode.getCategory()) {
                    case SYSTEM:
                        statusCode = MediaPlayerError.NEXSTREAM_ERROR_SYSTEM;
                        break;
                    // DOWNLOADER keeps the initial STREAMING_ERROR_DOWNLOAD_FAILED.
                    case DOWNLOADER:
                        break;
                    case INTERNAL:
                    case BASE:
                        statusCode = MediaPlayerError.NEXSTREAM_ERROR_INTERNAL;
                        break;
                    case AUTH:
                        statusCode = MediaPlayerError.NEXSTREAM_ERROR_AUTH;
                        break;
                    case CONTENT_ERROR:
                        statusCode = MediaPlayerError.UNKNOWN_PLAYER_ERROR;
                        if(errorCode.getIntegerCode() == NexErrorCode.INVALID_MEDIA.getIntegerCode()){
                            statusCode = MediaPlayerError.NEXSTREAM_ERROR_CONTENT;
                        }
                        break;
                    case GENERAL:
                        statusCode = MediaPlayerError.NEXSTREAM_ERROR_GENERAL;
                        if(errorCode.getIntegerCode() == NexErrorCode.CODEC_DECODING_ERROR.getIntegerCode()){
                            // The sub-code is appended as one digit: '10010' + 1 parses to 100101,
                            // and so on up to 100106. Any other GENERAL code keeps
                            // NEXSTREAM_ERROR_GENERAL.
                            statusCode = Integer.parseInt("10010"+1);
                        }else if(errorCode.getIntegerCode() == NexErrorCode.UNKNOWN.getIntegerCode()){
                            statusCode = Integer.parseInt("10010"+2);
                        }else if(errorCode.getIntegerCode() == NexErrorCode.SOURCE_OPEN_TIMEOUT.getIntegerCode()){
                            statusCode = Integer.parseInt("10010"+3);
                        }else if(errorCode.getIntegerCode() == NexErrorCode.DATA_INACTIVITY_TIMEOUT.getIntegerCode()){
                            statusCode = Integer.parseInt("10010"+4);
                        }else if(errorCode.getIntegerCode() == NexErrorCode.ERROR_MEDIA_NOT_FOUND.getIntegerCode()){
                            statusCode = Integer.parseInt("10010"+5);
                        }else if(errorCode.getIntegerCode() == NexErrorCode.PLAYER_ERROR_INIT.getIntegerCode()){
                            statusCode = Integer.parseInt("10010"+6);
                        }
                        break;
                    case NETWORK:
                        statusCode = MediaPlayerError.NEXSTREAM_ERROR_NETWORK;
                        break;
                    case NOT_SUPPORT:
                        statusCode = MediaPlayerError.CODEC_NOT_SUPPORT;
                        break;
                    case PROTOCOL:
                        // Only ERROR_NETWORK_PROTOCOL keeps the download-failed default; every
                        // other PROTOCOL code becomes UNKNOWN_PLAYER_ERROR.
                        if(errorCode.getIntegerCode() != NexErrorCode.ERROR_NETWORK_PROTOCOL.getIntegerCode()){
                            statusCode = MediaPlayerError.UNKNOWN_PLAYER_ERROR;
                        }
                        break;
                    case VMDRM:
                        statusCode = MediaPlayerError.STREAMING_ERROR_DRM_ERROR;
                        // Uses the same '10021' plus offset mapping as setDRM; for example, code
                        // -1610612731 gives an offset of 5 and status 100215.
                        if(errorCode.getIntegerCode()>-1610612736){
                            statusCode = Integer.parseInt("10021"+(errorCode.getIntegerCode() - (-1610612736)));
                        }
                        break;
                    case API:
                        statusCode = MediaPlayerError.NEXSTREAM_ERROR_API;
                        if(errorCode.getIntegerCode() == NexErrorCode.HAS_NO_EFFECT.getIntegerCode()){
                            // API sub-codes become 100031 to 100036 in the same way, and any other
                            // API code keeps NEXSTREAM_ERROR_API.
                            statusCode = Integer.parseInt("10003"+1);
                        }else if(errorCode.getIntegerCode() == NexErrorCode.INVALID_PARAMETER.getIntegerCode()){
                            statusCode = Integer.parseInt("10003"+2);
                        }else if(errorCode.getIntegerCode() == NexErrorCode.INVALID_STATE.getIntegerCode()){
                            statusCode = Integer.parseInt("10003"+3);
                        }else if(errorCode.getIntegerCode() == NexErrorCode.PLAYER_ERROR_NOT_AES_ENCRYPTION.getIntegerCode()){
                            statusCode = Integer.parseInt("10003"+4);
                        }else if(errorCode.getIntegerCode() == NexErrorCode.PLAYER_ERROR_TIME_LOCKED.getIntegerCode()){
                            statusCode = Integer.parseInt("10003"+5);
                        }else if(errorCode.getIntegerCode() == NexErrorCode.UNSUPPORTED_SDK_FEATURE.getIntegerCode()){
                            statusCode = Integer.parseInt("10003"+6);
                        }
                        break;
                    default:
                        statusCode = MediaPlayerError.UNKNOWN_PLAYER_ERROR;
                        break;
                }
            }else{
                statusCode = MediaPlayerError.UNKNOWN_PLAYER_ERROR;
            }

            errorHandle();
            if(onErrorListener != null){
                int playerErrorCode = 0;
                if(errorCode != null) {
                    playerErrorCode = errorCode.getIntegerCode();
                }
                // Only this timeout is also passed to the shared manager's errorHandler, and only
                // when an error listener is set.
                if(errorCode != null && errorCode.getIntegerCode() == NexErrorCode.DATA_INACTIVITY_TIMEOUT.getIntegerCode()){
                    YouboraManager.getInstance(context).errorHandler(errorCode);
                }
                onErrorListener.onError(LanlaZaVideoPlayerWrapper.this, playerErrorCode, 0, statusCode);
            }

            Log.i(TAG, "end");
        }

        @Override
        public void onSessionData(NexPlayer mNexPlayer, NexSessionData[] mArrData) {

        }

        @Override
        public void onSignalStatusChanged(NexPlayer mNexPlayer, int nType, int nValue) {
            Log.i(TAG, "onSignalStatusChanged");
        }

        @Override
        public void onStateChanged(NexPlayer mNexPlayer, int state, int oldState) {
            Log.i(TAG, "onStateChanged");
        }

        @Override
        public void onDateRangeData(NexPlayer mNexPlayer, NexDateRangeData[] mArrData) {

        }

        @Override
        public void onStatusReport(NexPlayer mNexPlayer, int nType, int nValue) {
            Log.i(TAG, "onStatusReport " + nType);

            // Status 9 rebuilds both stream lists. Status 7 logs the bandwidth of each stream's
            // current track. The other types handled here are only logged.
            if (nType == 9) {
                initAudioStream();
                initTextStream();
            } else if ( nType == 7) {
                Log.d(TAG, "Stream DSI CHANGED.");
                if(player != null){
                    NexContentInformation contentInfo = player.getContentInfo();
                    int validNum = contentInfo.mStreamNum;
                    for(int i=0; i<validNum; i++) {
                        int numTracks = contentInfo.mArrStreamInformation[i].mTrackCount;
                        // Within each stream, only the track whose ID equals mCurrTrackID is
                        // logged.
                        for (int j = 0; j < numTracks; j++) {
                            if (contentInfo.mArrStreamInformation[i].mCurrTrackID ==
                                    contentInfo.mArrStreamInformation[i].mArrTrackInformation[j].mTrackID) {
                                int bandwidth = contentInfo.mArrStreamInformation[i].mArrTrackInformation[j].mBandWidth;
                                Log.d(TAG, "Current track bitrate: " + bandwidth);
                            }
                        }
                    }
                }
            } else if (nType == 5) {
                Log.d(TAG, "Stream TRACK CHANGED.");
            } else if (nType == 96) {
                Log.d(TAG, "Stream Receive Pause.");
            } else if (nType == 97) {
                Log.d(TAG, "Stream Receive Resume.");
            }
        }

        @Override
        public void onAsyncCmdComplete(NexPlayer mNexPlayer, int nCmd, int nResult, int nValue1, int nValue2)
        {
            Log.i(TAG, "onAsyncCmdComplete:"+nCmd);
            Log.i(TAG, "start");

            switch(nCmd)
            {
                // open commands
                case 1:
                case 2:
                case 257:
                    if(nResult == 0){
                        // Reads the field once into a local variable, so the checks and calls
                        // below use the same reference even if release clears the field meanwhile.
                        NexPlayer player = LanlaZaVideoPlayerWrapper.this.player;
                        // Only state 2 counts as prepared. A successful open command seen in any
                        // other state produces no callbacks.
                        if(player!=null&&player.getState() == 2){
                            if(!TextUtils.isEmpty(subtitle)){
                                switchSubtitle(subtitle);
                            }

                            if(onSubtitleUpdateListener != null){
                                Log.i(TAG, "NEXPLAYER_ASYNC_CMD_OPEN_STREAMING mCaptionType  " + player.getContentInfo().mCaptionType);
                                Log.i(TAG, "NEXPLAYER_ASYNC_CMD_OPEN_STREAMING reset mCaptionType  " + 1342177281);
                                // After an open, the subtitle type is always reported as this
                                // fixed value, whatever mCaptionType holds.
                                onSubtitleUpdateListener.onSubtitleType(1342177281);
                            }

                            Log.i(TAG, "onPreparedListener.onPrepared()");

                            // The stream lists are filled before onPrepared is posted, so the
                            // prepared callback can read them.
                            initAudioStream();
                            initTextStream();

                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(onPreparedListener != null){
                                        onPreparedListener.onPrepared(LanlaZaVideoPlayerWrapper.this);
                                    }
                                }
                            });

                        }
                    }else{
                         // A failed open is reported only when an error listener is set. Without a
                         // listener, errorHandle is skipped as well.
                         if(onErrorListener != null){
                             onErrorListener.onError(LanlaZaVideoPlayerWrapper.this, MediaPlayerError.ERROR_OPEN_SRC_FAIL, 0, MediaPlayerError.ERROR_OPEN_SRC_FAIL);
                             errorHandle();
                         }
                    }
                    break;

                // resume
                case 10:
                    // Play-pause and resume notifications are posted together to the shared
                    // handler.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(onPlayPauseListener != null) {
                                onPlayPauseListener.onPlayPause(LanlaZaVideoPlayerWrapper.this);
                            }

                            if(onPlayPauseListener != null) {
                                onPlayPauseListener.onResume();
                            }
                        }
                    });

                    break;

                // seek
                case 11:
                    Log.i(TAG, "NEXPLAYER_ASYNC_CMD_SEEK");
                    // A failed seek completion is ignored here.
                    if(nResult == 0){
                        if(player != null){
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(onSeekCompleteListener!=null) {
                                        onSeekCompleteListener.onSeekComplete(LanlaZaVideoPlayerWrapper.this);
                                    }
                                }
                            });

                        }
                    }
                    break;

                // external subtitle set
                case 15 : {
                    Log.i(TAG, "NEXPLAYER_ASYNC_CMD_SETEXTSUBTITLE  " +nResult);
                    if(onSubtitleUpdateListener != null){
                        Log.i(TAG, "NEXPLAYER_ASYNC_CMD_SETEXTSUBTITLE mCaptionType  " + player.getContentInfo().mCaptionType);
                        int mCaptionType = player.getContentInfo().mCaptionType;
                        // A caption type of 0 is replaced by a fixed value before it is reported.
                        if (mCaptionType == 0) {
                            mCaptionType = 1342177282;
                        }
                        onSubtitleUpdateListener.onSubtitleType(mCaptionType);
                    }

                    if(onSubtitleUpdateListener != null){
                        onSubtitleUpdateListener.onSubtitleClear(LanlaZaVideoPlayerWrapper.this);
                    }

                    if (nResult != 0) {
                        if(onErrorListener!=null) {
                            int statusCode = MediaPlayerError.SUBTITLE_TTML_ERROR;
                            // A positive result becomes '10008' followed by the result; for
                            // example, 3 gives 100083. A negative result keeps
                            // SUBTITLE_TTML_ERROR. Both go through onCodedError.
                            if(nResult>0){
                                statusCode = Integer.parseInt("10008"+nResult);
                            }
                            onErrorListener.onCodedError(LanlaZaVideoPlayerWrapper.this, statusCode, 0);
                        }
                    }
                    break;
                }

                // media stream set
                case 49: {
                    Log.i(TAG, "SET_MEDIA_STREAM  " +nValue1);
                    // nValue1 equal to 2 clears the shown subtitles. The resume below runs for any
                    // completion of this command while the flag is set.
                    if (nValue1 == 2) {
                        Log.i(TAG, "NEXPLAYER_ASYNC_CMD_SET_MEDIA_STREAM");
                        if(onSubtitleUpdateListener != null){
                            onSubtitleUpdateListener.onSubtitleClear(LanlaZaVideoPlayerWrapper.this);
                        }
                    }
                    if (pausedForStreamSwitch) {
                        pausedForStreamSwitch = false;
                        resume();
                    }
                    break;
                }
                default:
                    break;
            }

            Log.i(TAG, "end");
        }

        @Override
        public void onRecordingErr(NexPlayer nexPlayer, int i) {
            Log.i(TAG, "onRecordingErr");
        }

        @Override
        public void onRecordingEnd(NexPlayer nexPlayer, int i) {
            Log.i(TAG, "onRecordingEnd");
        }

        @Override
        public void onRecording(NexPlayer nexPlayer, int i, int i1) {
            Log.i(TAG, "onRecording");
        }

        @Override
        public void onDataInactivityTimeOut(NexPlayer nexPlayer) {
            // Routed through onError so the timeout gets the same mapping, the same cleanup and
            // the same shared-manager report.
            onError(nexPlayer,NexErrorCode.DATA_INACTIVITY_TIMEOUT);
        }

        @Override
        public void onTimeshiftErr(NexPlayer nexPlayer, int i) {
            Log.i(TAG, "onTimeshiftErr");
        }

        @Override
        public void onTimeshift(NexPlayer nexPlayer, int nValue, int nDuration)
        {
            Log.i(TAG, "onTimeshift");
            Log.i(TAG, "start");

            Log.i(TAG, "end");
        }

        @Override
        public void onRTSPCommandTimeOut(NexPlayer nexPlayer)
        {

        }

        @Override
        public void onBufferingBegin(NexPlayer nexPlayer)
        {
            Log.i(TAG, "onBufferingBegin start");

            // Posted, so the listener runs on the handler's thread rather than the engine's.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(onVideoBufferingListener != null){
                        onVideoBufferingListener.onVideoBufferingStarted(LanlaZaVideoPlayerWrapper.this);
                    }
                }
            });
            Log.i(TAG, "onBufferingBegin end");
        }

        @Override
        public void onBufferingEnd(NexPlayer nexPlayer)
        {
            Log.i(TAG, "onBufferingEnd start");

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(onVideoBufferingListener != null){
                        onVideoBufferingListener.onVideoBufferingStopped(LanlaZaVideoPlayerWrapper.this);
                    }
                }
            });
            Log.i(TAG, "onBufferingEnd end");
        }

        @Override
        public void onBuffering(NexPlayer nexPlayer, int nVal)
        {
            Log.i(TAG, "onBuffering"+nVal);
        }

        @Override
        public void onAudioRenderPrepared(NexPlayer nexPlayer)
        {
            Log.i(TAG, "onAudioRenderPrepared");
        }

        @Override
        public void onAudioRenderCreate(NexPlayer nexPlayer, int preset_type, int preset)
        {
            Log.i(TAG, "onAudioRenderCreate");
        }

        @Override
        public void onAudioRenderDelete(NexPlayer nexPlayer)
        {
            Log.i(TAG, "onAudioRenderDelete");
        }

        @Override
        public void onVideoRenderPrepared(NexPlayer nexPlayer) {
            Log.i(TAG, "onVideoRenderPrepared");
        }

       @Override
       public void onVideoRenderCreate(NexPlayer nexPlayer, int width, int height, Object javasurface)
       {
           Log.i(TAG, "onVideoRenderCreate");
           Log.i(TAG, "start");
           Log.i(TAG, "w: "+width + ", h: "+height);
           Log.i(TAG, "end");
       }

        @Override
        public void onVideoRenderDelete(NexPlayer nexPlayer)
        {
            Log.i(TAG, "onVideoRenderDelete");
        }

        @Override
        public void onVideoRenderRender(NexPlayer nexPlayer)
        {
            Log.i(TAG, "onVideoRenderRender");
        }

        @Override
        public void onVideoRenderCapture(NexPlayer nexPlayer, int width, int height, int format, Object buffer)
        {
            Log.i(TAG, "onVideoRenderCapture");
        }

        @Override
        public void onTextRenderInit(NexPlayer nexPlayer, int textType)
        {
            Log.i(TAG, "onTextRenderInit");
        }

        @Override
        public void onTextRenderRender(NexPlayer nexPlayer, int textType, NexClosedCaption captionObject)
        {
            Log.i(TAG, "onTextRenderRender");
            // Called directly on the engine's callback thread, unlike the buffering and prepared
            // events.
            if(onSubtitleUpdateListener != null){
                onSubtitleUpdateListener.onSubtitleUpdated(LanlaZaVideoPlayerWrapper.this,textType, captionObject);
            }
        }

        @Override
        public void onTimedMetaRenderRender(NexPlayer nexPlayer, final NexID3TagInformation nexID3TagInfo) {

            Log.i(TAG, "onTimedMetaRenderRender");
            // The tag content is decoded as UTF-8 and only logged. Each entry adds a line such as
            // 'Array#0 :(text, id)', with both parts trimmed. Any failure, including a null text
            // or ID array, is caught and logged.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "ID3TAG LANLAZA CALLED");
                    String strToAdd = "";
                    try {
                        if (nexID3TagInfo != null) {
                            ArrayList<NexID3TagText> arrData = nexID3TagInfo.getArrExtraData();
                            if (arrData != null) {
                                for (int i = 0; i < arrData.size(); i++) {
                                    NexID3TagText nexID3TagText = arrData.get(i);
                                    String title = new String(nexID3TagText.getTextData(), 0, nexID3TagText.getTextData().length, "UTF-8");
                                    String title2 = new String(nexID3TagText.getExtraDataID(), 0, nexID3TagText.getExtraDataID().length, "UTF-8");
                                    String strToAddTemp = "\nArray#" + String.valueOf(i) + " :(" + title.trim() + ", " + title2.trim() + ")";
                                    Log.i(TAG, strToAddTemp.trim());
                                    strToAdd += strToAddTemp;
                                }
                            }
                            Log.i(TAG, "\nonTimedMetaRenderRender"+  "\n" + strToAdd);
                        }
                    } catch (Throwable e) {
                        Log.d(TAG, "Exception - onTimedMetaRenderRender() : " + e.getMessage());
                    }
                }
            });
        }

        @Override
        public String onModifyHttpRequest(NexPlayer nexPlayer, int type, Object uri)
        {
            return null;
        }

        @Override
        public void onPictureTimingInfo(NexPlayer nexPlayer, NexPictureTimingInfo[] nexPictureTimingInfo)
        {

        }

        @Override
        public void onPauseSupervisionTimeOut(NexPlayer nexPlayer)
        {

        }

        @Override
        public void onDownloaderError(NexPlayer nexPlayer, int i, int i1)
        {
            Log.i(TAG, "onDownloaderError");
        }

        @Override
        public void onDownloaderAsyncCmdComplete(NexPlayer nexPlayer, int i, int i1, int i2)
        {
            Log.i(TAG, "onDownloaderAsyncCmdComplete");
        }

        @Override
        public void onDownloaderEventBegin(NexPlayer nexPlayer, int i, int i1)
        {
            Log.i(TAG, "onDownloaderEventBegin");
        }

        @Override
        public void onDownloaderEventProgress(NexPlayer nexPlayer, int i, int i1, long l, long l1)
        {
            Log.i(TAG, "onDownloaderEventProgress");
        }

        @Override
        public void onDownloaderEventComplete(NexPlayer nexPlayer, int i)
        {
            Log.i(TAG, "onDownloaderEventComplete");
        }

        @Override
        public void onDownloaderEventState(NexPlayer nexPlayer, int i, int i1)
        {
            Log.i(TAG, "onDownloaderEventState");
        }

        @Override
        public void onHTTPRequest(NexPlayer nexPlayer, String text)
        {

        }

        @Override
        public void onHTTPResponse(NexPlayer nexPlayer, String text)
        {

        }

    }

    /**
     * Each byte becomes two uppercase hex digits, high nibble first. The byte 0xAB (-85 as a
     * signed byte) masks to 171, which gives 'A' from 171 >>> 4 = 10 and 'B' from 171 & 15 = 11.
     * An empty array gives an empty string.
     */
    public static  String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Once started, sleeps for timeoutMillis and then interrupts threadToInterrupt. Interrupting
     * the TimeoutThread itself during the sleep makes it return without interrupting the target,
     * which cancels the timeout. Only the constructor is defined, so the caller must start the
     * thread.
     */
    public static class TimeoutThread extends Thread {
        public TimeoutThread(final Thread threadToInterrupt, final long timeoutMillis) {
            super(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(timeoutMillis);
                        threadToInterrupt.interrupt();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            });
        }
    }

}
