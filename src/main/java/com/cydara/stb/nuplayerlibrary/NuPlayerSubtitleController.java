/*
 * Attaches a WebVTT subtitle controller to a MediaPlayer, draws its output over an HYSurfaceView,
 * and reports the languages of the selected subtitle and audio tracks. setSubtitleAnchor must run
 * before show or hide do anything. reset detaches the controller, so both become no-ops again.
 */
package com.cydara.stb.nuplayerlibrary;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.SubtitleController;
import android.media.WebVttRenderer;

public class NuPlayerSubtitleController {
    private Context mContext;
    private MediaPlayer mediaPlayer;
    private HYSurfaceView mSurfaceView;
    private SubtitleController controller;

    public NuPlayerSubtitleController(Context ctx,
                             MediaPlayer player,
                             HYSurfaceView sfv){
        mContext = ctx;
        mediaPlayer = player;
        mSurfaceView = sfv;
    }

    public void setSubtitleAnchor(){
        if (mediaPlayer != null) {
            // The controller takes its timing from the player's media time provider, so cues
            // follow playback.
            controller = new SubtitleController(mContext,
                    mediaPlayer.getMediaTimeProvider(), mediaPlayer);
            controller.registerRenderer(new WebVttRenderer(mContext));
            mediaPlayer.setSubtitleAnchor(controller, mSurfaceView);
        }
    }

    public String getCurrentSubtitleLanguage(){
        if(mediaPlayer != null) {
            // Looks up the selected subtitle track, then checks that the index is in range and
            // that the track really is a subtitle before reading its language; a negative index or
            // a mismatched type gives null.
            int index = mediaPlayer.getSelectedTrack(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE);
            MediaPlayer.TrackInfo[] trackInfos = mediaPlayer.getTrackInfo();

            System.err.println("getCurrentSubtitleLanguage index" + index);
            System.err.println("getCurrentSubtitleLanguage trackInfos" + trackInfos.length);

            if (index >= 0 &&
                    trackInfos.length > index &&
                    trackInfos[index].getTrackType() ==
                            MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE) {
                return trackInfos[index].getLanguage();
            }
        }

        return null;
    }

    public String getCurrentAudioLanguage(){
        if(mediaPlayer != null) {
            // The same checks as the subtitle lookup, applied to the selected audio track.
            int index = mediaPlayer.getSelectedTrack(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO);
            MediaPlayer.TrackInfo[] trackInfos = mediaPlayer.getTrackInfo();

            System.err.println("getCurrentAudioLanguage index" + index);
            System.err.println("getCurrentAudioLanguage trackInfos" + trackInfos.length);

            if (index >= 0 &&
                    trackInfos.length > index &&
                    trackInfos[index].getTrackType() ==
                            MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                return trackInfos[index].getLanguage();
            }
        }

        return null;
    }


    public void show(){
        if(controller != null) {
            // The view is made visible and redrawn before the controller shows cues; hide does the
            // same steps in reverse order.
            mSurfaceView.setSubtitleVisible(true);
            mSurfaceView.postInvalidate();
            controller.show();
        }
    }

    public void hide(){
        if(controller != null) {
            controller.hide();
            mSurfaceView.setSubtitleVisible(false);
            mSurfaceView.postInvalidate();
        }
    }

    public void reset(){
        if(controller != null) {
            // Clearing the field makes show and hide ignore calls until setSubtitleAnchor creates
            // a new controller.
            controller.reset();
            controller = null;
        }
    }
}
