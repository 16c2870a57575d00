/*
 * NSPlayer subclass that rejects links whose scheme is SCHEME_OCTOSHAPE before NSPlayer sees them,
 * and adds a pause for the learn-more page. It keeps its own copy of the media listener, which the
 * overridden setter also passes on to NSPlayer, so playVideo can report the early error itself.
 * Everything else is NSPlayer's behaviour.
 */
package com.cydara.media.player.octoshape;

import android.content.Context;
import android.net.Uri;

import com.cydara.media.PlayerFragmentFactory;
import com.cydara.media.player.MediaPlayerError;
import com.cydara.media.player.OnMediaPlayerListener;
import com.cydara.media.player.lanlaza.NSPlayer;
import com.cydara.media.view.controller.impl.OctoshapePlayerUIController;

/**
 * Plays downloaded live streams on the NexPlayer renderer. An "octoshape:" link needs Octoshape's
 * own client to turn it into a playable stream and fails with INITIALIZATION_ERROR_OCTOSHAPE when
 * there is none; http(s) links play as NSPlayer plays them.
 */
public class OctoshapePlayer extends NSPlayer {

    private OctoshapePlayerUIController playerController;

    private OnMediaPlayerListener mOnMediaPlayerListener;

    public OctoshapePlayer(Context context, OctoshapePlayerUIController controller) {
        super(context);
        playerController = controller;
    }

    @Override
    public void setOnMediaPlayerListener(OnMediaPlayerListener l) {
        super.setOnMediaPlayerListener(l);
        mOnMediaPlayerListener = l;
    }

    @Override
    public void playVideo() {
        String path = getVideoPath();
        // The scheme comparison is case-sensitive. A null path skips the check and goes straight
        // to NSPlayer.
        if (path != null && PlayerFragmentFactory.SCHEME_OCTOSHAPE.equals(Uri.parse(path).getScheme())) {
            // Any stream still held from an earlier call is released before the error is reported.
            release();
            videostate = VideoState.ERROR;
            if (mOnMediaPlayerListener != null) {
                // The same error constant goes in both the what and type arguments, with extra set
                // to 0.
                mOnMediaPlayerListener.onError(this, MediaPlayerError.INITIALIZATION_ERROR_OCTOSHAPE, 0,
                        MediaPlayerError.INITIALIZATION_ERROR_OCTOSHAPE);
            }
            return;
        }
        super.playVideo();
    }

    /**
     * The host shows the learn-more page; playback pauses meanwhile and the bar stays up to resume it.
     */
    public void onLearnMore() {
        pause();
        if (playerController != null) {
            playerController.show();
        }
    }
}
