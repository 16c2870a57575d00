// Stand-in: IMA SDK's video ad player interface (old v3 API), implemented by the app's player.
package com.google.ads.interactivemedia.v3.api.player;

public interface VideoAdPlayer {
    void playAd();

    void loadAd(String url);

    void stopAd();

    void pauseAd();

    void resumeAd();

    void addCallback(VideoAdPlayerCallback callback);

    void removeCallback(VideoAdPlayerCallback callback);

    VideoProgressUpdate getAdProgress();

    interface VideoAdPlayerCallback {
        void onPlay();

        void onVolumeChanged(int volume);

        void onPause();

        void onResume();

        void onEnded();

        void onError();
    }
}
