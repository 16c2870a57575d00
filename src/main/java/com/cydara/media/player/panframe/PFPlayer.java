/*
 * Flat-video AdaptivePlayer built on android.media.MediaPlayer that also serves as the
 * MediaPlayerControl for its own controllers. playVideo releases any previous MediaPlayer, builds
 * a new one with all its listeners, and prepares the path asynchronously. onPrepared then binds
 * the surface, seeks to the start time, applies the chosen languages, hands control to the
 * controllers and finally notifies the media listener. videostate is the single record of playback
 * progress, and isInPlaybackState gates every call that touches the MediaPlayer. Any failure ends
 * in the ERROR state, hidden controls and one onError with PANFRAME_ERROR.
 */
package com.cydara.media.player.panframe;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;

import com.cydara.media.fragment.VideoPlayerFactory;
import com.cydara.media.player.AdaptivePlayer;
import com.cydara.media.player.MediaPlayerControl;
import com.cydara.media.player.MediaPlayerError;
import com.cydara.media.player.OnMediaPlayerListener;
import com.cydara.media.view.PlayerGesture;
import com.cydara.media.view.controller.ViewController;
import com.cydara.media.view.controller.impl.LanlaZaPlayerUIController;
import com.cydara.media.view.controller.impl.TimeShiftPlayerUIController;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays 360 videos flat: android.media.MediaPlayer draws the picture on a plain SurfaceView. The VR
 * mode only tells the controller whether the cardboard view is on. Playback starts when the
 * fragment calls resume() from onPrepared.
 */
public class PFPlayer extends AdaptivePlayer implements MediaPlayerControl {
    private static final String LOGTAG = "PFPlayer";
    /**
     * The mode value isCardboard treats as the cardboard view; any other value, including the
     * default 0, means flat.
     */
    private static final int MODE_CARDBOARD = 1;

    private Context mContext;
    private SurfaceView mSurfaceView;
    /**
     * Replaced on each playVideo and null after release. The code checks it for null, or checks
     * isInPlaybackState, before using it.
     */
    private MediaPlayer mediaPlayer;
    private OnMediaPlayerListener mOnMediaPlayerListener;
    private LanlaZaPlayerUIController playerController;
    private TimeShiftPlayerUIController timeShiftPlayerUIController;
    private PlayerGesture mPlayerGesture;
    private int mode = 0;
    private String path;
    private String subtitlePath;
    private String userToken;
    private String vmx_env;
    private String mAudioLanguage;
    private String mSubtitleLanguage;
    private String mCurrentAudioLanguage;
    private String mCurrentSubtitleLanguage;
    /**
     * Milliseconds to seek to once preparation ends; 0 or less starts from the beginning.
     */
    private int startTime;
    private int duration;
    /**
     * The latest percent from the buffering callback, returned unchanged by getBufferPercentage.
     */
    private int bufferPercentage;
    private boolean isSoftWare = false;
    private boolean isDRMOn = false;
    private boolean isMPSOn = false;
    /**
     * All three stay false until the first onPrepared sets them true, and nothing in this class
     * sets them back.
     */
    private boolean mCanPause;
    private boolean mCanSeekBack;
    private boolean mCanSeekForward;

    public PFPlayer(Context context) {
        mContext = context;
        // A default surface exists from construction, and setSurface only ever replaces it with
        // another SurfaceView, so getSurface never returns null.
        mSurfaceView = new SurfaceView(context);
        videostate = VideoState.IDLE;
    }

    public void setMode(int vrMode) {
        mode = vrMode;
    }

    public boolean isCardboard() {
        return mode == MODE_CARDBOARD;
    }

    /**
     * The fragment has put the surface in place, so the listener may start the ads and playback.
     */
    public void surfaceCreated() {
        if (mOnMediaPlayerListener != null) {
            mOnMediaPlayerListener.onSurfaceCreated();
        }
    }

    @Override
    public void playVideo() {
        // Any previous MediaPlayer is released first, so a repeated call starts from scratch with
        // one player.
        release();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(mPreparedListener);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // PLAYBACK_COMPLETED still counts as a playback state, so a later resume() starts
                // the same MediaPlayer again.
                videostate = VideoState.PLAYBACK_COMPLETED;
                if (playerController != null) {
                    playerController.hide();
                }
                if (mOnMediaPlayerListener != null) {
                    mOnMediaPlayerListener.onCompletion(PFPlayer.this);
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                reportError(what, extra);
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
        mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                if (playerController != null) {
                    playerController.updatePausePlay();
                }
                if (mOnMediaPlayerListener != null) {
                    mOnMediaPlayerListener.onSeekComplete(PFPlayer.this);
                }
            }
        });
        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // Buffering is shown as a seek, as the other players do.
                if (mOnMediaPlayerListener != null && what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    mOnMediaPlayerListener.onSeekStart(PFPlayer.this);
                } else if (mOnMediaPlayerListener != null && what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    mOnMediaPlayerListener.onSeekComplete(PFPlayer.this);
                }
                return true;
            }
        });
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                bufferPercentage = percent;
            }
        });
        // Any exception from setDataSource or prepareAsync is reported with what 0 and extra 0,
        // the same way a MediaPlayer error is.
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepareAsync();
            // PREPARING is set only after prepareAsync returns without throwing, and it keeps
            // isInPlaybackState false until onPrepared.
            videostate = VideoState.PREPARING;
        } catch (Exception ex) {
            Log.e(LOGTAG, "playVideo " + ex);
            reportError(0, 0);
        }
    }

    private void reportError(int what, int extra) {
        // MediaPlayer errors and setup failures share this path, so both end with the ERROR state,
        // a hidden controller and one onError.
        videostate = VideoState.ERROR;
        if (playerController != null) {
            playerController.hide();
        }
        if (mOnMediaPlayerListener != null) {
            mOnMediaPlayerListener.onError(PFPlayer.this, what, extra, MediaPlayerError.PANFRAME_ERROR);
        }
    }

    /**
     * The controllers get the control interface before the listener hears onPrepared, because the
     * listener enables them.
     */
    MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // The display is bound only at prepare time, so a surface passed to setSurface after
            // playVideo but before onPrepared is still the one used.
            mediaPlayer.setDisplay(mSurfaceView.getHolder());
            if (startTime > 0) {
                // This seek runs before the state turns PREPARED, so it skips seekTo() and its
                // onSeekStart. Its completion still reaches the listener through onSeekComplete.
                mediaPlayer.seekTo(startTime);
            }
            videostate = VideoState.PREPARED;
            mCanPause = mCanSeekBack = mCanSeekForward = true;
            // These calls must follow the PREPARED assignment, because tracks() returns an empty
            // array before a playback state and the languages would then not be applied.
            setAudioLanguage(mAudioLanguage);
            setSubtitleLanguage(mSubtitleLanguage);
            if (playerController != null) {
                playerController.setMediaPlayerControl(PFPlayer.this);
            }
            if (timeShiftPlayerUIController != null) {
                timeShiftPlayerUIController.setMediaPlayerControl(PFPlayer.this);
            }
            if (mOnMediaPlayerListener != null) {
                mOnMediaPlayerListener.onPrepared(PFPlayer.this);
            }
        }
    };

    @Override
    public void resume() {
        // Does nothing before PREPARED, after an error or once the player is released. From
        // PREPARED, PAUSED or PLAYBACK_COMPLETED it starts playback and marks PLAYING.
        if (isInPlaybackState()) {
            mediaPlayer.start();
            videostate = VideoState.PLAYING;
        }
    }

    @Override
    public void pause() {
        if (isInPlaybackState()) {
            mediaPlayer.pause();
            videostate = VideoState.PAUSED;
        }
    }

    @Override
    public void onPause() {
        pause();
    }

    @Override
    public void stop() {
        if (mediaPlayer != null) {
            // The MediaPlayer is kept but the state becomes IDLE, so resume and seekTo do nothing
            // until playVideo runs again.
            mediaPlayer.stop();
            videostate = VideoState.IDLE;
        }
    }

    @Override
    public void reset() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            videostate = VideoState.IDLE;
        }
    }

    @Override
    public void release() {
        if (mediaPlayer != null) {
            // Nulling the field is what makes later calls skip the player.
            mediaPlayer.release();
            mediaPlayer = null;
            videostate = VideoState.IDLE;
        }
    }

    @Override
    public void seekTo(int pos) {
        if (isInPlaybackState()) {
            // onSeekStart goes out before the seek starts, and the completion listener set in
            // playVideo sends the matching onSeekComplete.
            if (mOnMediaPlayerListener != null) {
                mOnMediaPlayerListener.onSeekStart(PFPlayer.this);
            }
            mediaPlayer.seekTo(pos);
        }
    }

    @Override
    public boolean isPlaying() {
        // Only resume sets PLAYING, so PREPARED, PAUSED and PLAYBACK_COMPLETED all count as not
        // playing.
        return isInPlaybackState() && videostate == VideoState.PLAYING;
    }

    @Override
    public boolean isInPlaybackState() {
        // Any state other than ERROR, IDLE and PREPARING counts as a playback state, as long as a
        // MediaPlayer exists.
        return mediaPlayer != null && videostate != VideoState.ERROR && videostate != VideoState.IDLE
                && videostate != VideoState.PREPARING;
    }

    @Override
    public int getPosition() {
        return isInPlaybackState() ? mediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * A positive duration from setDuration() takes precedence over the player's.
     */
    @Override
    public int getDuration() {
        if (isInPlaybackState()) {
            // For example, setDuration(60000) makes the bar show one minute whatever the stream
            // reports. A value of 0 or below falls back to MediaPlayer.getDuration().
            return duration > 0 ? duration : mediaPlayer.getDuration();
        }
        return 0;
    }

    @Override
    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    @Override
    public void setVideoPath(String url) {
        path = url;
    }

    @Override
    public String getVideoPath() {
        return path;
    }

    @Override
    public void setSurface(View av) {
        if (av instanceof SurfaceView) {
            // Views of other types are ignored, and the current SurfaceView is kept.
            mSurfaceView = (SurfaceView) av;
        }
    }

    @Override
    public View getSurface() {
        return mSurfaceView;
    }

    @Override
    public Object getBasePlayer() {
        // Null before the first playVideo and after release.
        return mediaPlayer;
    }

    @Override
    public void setPlayerController(ViewController controller) {
        // Only a LanlaZaPlayerUIController is kept; any other controller leaves the field
        // unchanged.
        if (controller instanceof LanlaZaPlayerUIController) {
            playerController = (LanlaZaPlayerUIController) controller;
        }
    }

    @Override
    public void setTimeShiftPlayerController(TimeShiftPlayerUIController controller) {
        timeShiftPlayerUIController = controller;
    }

    @Override
    public void setPlayerGesture(PlayerGesture gesture) {
        mPlayerGesture = gesture;
    }

    @Override
    public void setOnMediaPlayerListener(OnMediaPlayerListener mediaPlayerListener) {
        mOnMediaPlayerListener = mediaPlayerListener;
    }

    @Override
    public void onConfigurationChanged() {
        // Controls are hidden on a configuration change only while a MediaPlayer exists.
        if (mediaPlayer != null) {
            if (playerController != null) {
                playerController.hide();
            }
            if (timeShiftPlayerUIController != null) {
                timeShiftPlayerUIController.hide();
            }
        }
    }

    @Override
    public String getUniqueID() {
        return VideoPlayerFactory.getUniqueID(mContext, VideoPlayerFactory.DeviceType.MOBILE);
    }

    @Override
    public void setUserToken(String value) {
        userToken = value;
    }

    @Override
    public void setStoreFrontType(String value) {
    }

    @Override
    public void setSoftWare(boolean b) {
        isSoftWare = b;
    }

    @Override
    public void toggleMPS(boolean b) {
        isMPSOn = b;
    }

    @Override
    public void toggleDRM(boolean b) {
        isDRMOn = b;
    }

    @Override
    public void toggleVMXEnv(String dinamicEnv) {
        vmx_env = dinamicEnv;
    }

    @Override
    public long getCurrentDateTime() {
        // Device wall-clock time in milliseconds, not a time taken from the stream.
        return System.currentTimeMillis();
    }

    @Override
    public void setVideoAudioText(String audioLanguage, String subtitleLanguage) {
        // The languages are only stored here and take effect at the next onPrepared.
        mAudioLanguage = audioLanguage;
        mSubtitleLanguage = subtitleLanguage;
    }

    @Override
    public void setSubtitle(String value) {
        subtitlePath = value;
    }

    /**
     * "off" or null turns the embedded subtitle track off; another path is kept as the current
     * subtitle, since a flat MediaPlayer has no renderer for side-loaded files.
     */
    @Override
    public void switchSubtitle(String value) {
        subtitlePath = value;
        if (value == null || value.equals("off")) {
            setSubtitleLanguage("off");
        }
    }

    @Override
    public void setAudioLanguage(String value) {
        if (selectTrack(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO, value)) {
            mCurrentAudioLanguage = value;
        }
    }

    @Override
    public void setSubtitleLanguage(String value) {
        if ("off".equals(value)) {
            // Outside a playback state nothing is deselected, but the language is still recorded
            // as off below.
            if (isInPlaybackState()) {
                try {
                    int selected = mediaPlayer.getSelectedTrack(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE);
                    if (selected >= 0) {
                        mediaPlayer.deselectTrack(selected);
                    }
                } catch (RuntimeException e) {
                    Log.e(LOGTAG, "deselectTrack " + e);
                }
            }
            mCurrentSubtitleLanguage = value;
        } else if (selectTrack(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE, value)) {
            mCurrentSubtitleLanguage = value;
        }
    }

    @Override
    public List<String> getAudioLanguage() {
        return languages(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO);
    }

    @Override
    public List<String> getSubtitleLanguage() {
        return languages(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE);
    }

    @Override
    public String getCurrentAudioLanguage() {
        return mCurrentAudioLanguage;
    }

    @Override
    public String getCurrentSubtitleLanguage() {
        return mCurrentSubtitleLanguage;
    }

    private MediaPlayer.TrackInfo[] tracks() {
        if (isInPlaybackState()) {
            try {
                return mediaPlayer.getTrackInfo();
            } catch (RuntimeException e) {
                Log.e(LOGTAG, "getTrackInfo " + e);
            }
        }
        // Returns an empty array before preparation or when getTrackInfo throws, so languages()
        // and selectTrack() see no tracks in those cases.
        return new MediaPlayer.TrackInfo[0];
    }

    /**
     * Languages are listed in track order and repeat when two tracks share one. A track with no
     * language gives "und", as TrackInfo reports it.
     */
    private List<String> languages(int type) {
        List<String> languages = new ArrayList<String>();
        for (MediaPlayer.TrackInfo track : tracks()) {
            if (track.getTrackType() == type) {
                languages.add(track.getLanguage());
            }
        }
        return languages;
    }

    private boolean selectTrack(int type, String language) {
        MediaPlayer.TrackInfo[] tracks = tracks();
        // The array index is the track index that MediaPlayer.selectTrack expects. The first match
        // wins: with "eng" audio tracks at indexes 1 and 2, index 1 is selected.
        for (int i = 0; i < tracks.length; i++) {
            if (tracks[i].getTrackType() == type && tracks[i].getLanguage().equals(language)) {
                mediaPlayer.selectTrack(i);
                return true;
            }
        }
        return false;
    }

    @Override
    public AdaptivePlayer getPlayer() {
        return this;
    }

    @Override
    public void controlstart() {
        // The controllers go through resume and pause, so videostate stays in step with what they
        // do.
        resume();
    }

    @Override
    public void controlpause() {
        pause();
    }

    @Override
    public int getCurrentPosition() {
        return getPosition();
    }

    @Override
    public int getBufferPercentage() {
        return bufferPercentage;
    }

    @Override
    public boolean canPause() {
        return mCanPause;
    }

    @Override
    public boolean canSeekBackward() {
        return mCanSeekBack;
    }

    @Override
    public boolean canSeekForward() {
        return mCanSeekForward;
    }

    /**
     * A flat MediaPlayer knows no program date-time.
     */
    @Override
    public long getProgramTime() {
        return 0;
    }
}
