/*
 * Playback controls the UI controllers use. Positions and durations are int milliseconds, as in
 * MediaController.MediaPlayerControl, and getPlayer exposes the full AdaptivePlayer behind the
 * controls.
 */
package com.cydara.media.player;

/**
 * Control surface the UI controllers drive. Modelled on MediaController.MediaPlayerControl, with
 * start and pause named controlstart and controlpause so they do not clash with AdaptivePlayer.
 */
public interface MediaPlayerControl {

    AdaptivePlayer getPlayer();

    void    controlstart();

    void    controlpause();

    int     getDuration();

    int     getCurrentPosition();

    void    seekTo(int pos);

    boolean isPlaying();

    int     getBufferPercentage();

    boolean canPause();

    boolean canSeekBackward();

    boolean canSeekForward();

    long    getProgramTime();
}
