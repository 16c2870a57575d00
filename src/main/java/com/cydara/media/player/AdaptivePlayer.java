/*
 * Abstract base for a video player: subclasses supply loading, surface binding, playback, seeking,
 * audio and subtitle track selection, DRM and MPS toggles, and the reset, stop and release
 * lifecycle. Callers receive playback events through the OnMediaPlayerListener passed to
 * setOnMediaPlayerListener. The only state kept here is videostate, which getState returns.
 * setOffline, setStorePath, setVolume and setLive have empty bodies, so subclasses override them
 * only when they need that behaviour.
 */
package com.cydara.media.player;

import android.view.View;

import com.cydara.media.view.PlayerGesture;
import com.cydara.media.view.controller.ViewController;
import com.cydara.media.view.controller.impl.TimeShiftPlayerUIController;

import java.util.List;

public abstract class AdaptivePlayer {

    /**
     * Playback states a subclass can report; nothing in this class enforces an order of
     * transitions between them.
     */
    public static enum VideoState {
        ERROR,        IDLE, PREPARING, PREPARED, PLAYING, PAUSED, PLAYBACK_COMPLETED, SEEKING
    }
   /**
    * Starts as IDLE and is never written by this class, so getState keeps returning IDLE until a
    * subclass assigns a new value.
    */
   protected   VideoState    videostate    = VideoState.IDLE;

    public abstract void     setUserToken(String value);

    public abstract Object   getBasePlayer();

    public abstract void     setPlayerController(ViewController controller);

    public abstract String   getVideoPath();

    public abstract void     setSurface(View av);

    public abstract void     onPause();

    public abstract void     playVideo();

    public abstract boolean  isPlaying();

    public abstract void     seekTo(int i);

    public abstract int      getPosition();

    public abstract int      getDuration();

    public abstract void     onConfigurationChanged();

    public abstract void     setSoftWare(boolean b);

    public abstract View     getSurface();

    public abstract void     setOnMediaPlayerListener(OnMediaPlayerListener mediaPlayerListener);

    public abstract boolean  isInPlaybackState();

    public abstract String   getUniqueID();

    public abstract void     toggleMPS(boolean b);

    public abstract void     toggleDRM(boolean b);

    public abstract void     toggleVMXEnv(String dinamicEnv);

    public abstract long     getCurrentDateTime();

    public abstract void     setAudioLanguage(String value);

    public abstract void     setSubtitleLanguage(String value);

    public abstract List<String> getAudioLanguage();

    public abstract List<String> getSubtitleLanguage();

    public abstract void     setSubtitle(String value);

    public abstract String   getCurrentSubtitleLanguage();

    public abstract void     switchSubtitle(String value);

    public abstract String   getCurrentAudioLanguage();

    public abstract void     setVideoAudioText(String videoUrl, String position);

    public abstract void     setVideoPath(String url);

    public abstract void     pause();

    public abstract void     setDuration(int duration);

    public abstract void     resume();

    /**
     * An empty default, so calling it on a subclass that does not override it has no effect.
     */
    public void             setOffline(boolean value) {}

    public void             setStorePath(String value) {}

    public abstract void    setStoreFrontType(String value);

    public abstract void    reset();

    public abstract void    setStartTime(int startTime);

    public abstract void    stop();


    public abstract void    release();

    public abstract void    setTimeShiftPlayerController(TimeShiftPlayerUIController controller);

    public abstract void    setPlayerGesture(PlayerGesture gesture);

    public        void      setVolume(float mpsVolume){
        //default method do nothing,
    }

    /**
     * Like setVolume, an empty default, so live-mode handling exists only in subclasses that
     * override it.
     */
    public        void      setLive(boolean isLive){

    }

    public       VideoState getState() {
        return videostate;
    }



}
