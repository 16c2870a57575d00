// Stand-in: IMA SDK's ads manager (old v3 API). It plays the loaded VAST pod through the app's VideoAdPlayer
// (loadAd(media file URL), playAd) and turns the player's callbacks into ad events; while an ad plays it polls the
// ad progress and shows an "Ad n/m" countdown in the ad UI container.
package com.google.ads.interactivemedia.v3.api;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdsManager {
    private static final long POLL_MS = 250;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new CopyOnWriteArrayList<>();
    private final List<AdEvent.AdEventListener> eventListeners = new CopyOnWriteArrayList<>();
    private final List<Ad> ads;
    private final AdDisplayContainer container;
    private VideoAdPlayer player;
    private TextView label;
    private int current = -1;
    private boolean started;
    private boolean paused;
    private boolean discarded;
    private boolean done;

    private final VideoAdPlayer.VideoAdPlayerCallback callback = new VideoAdPlayer.VideoAdPlayerCallback() {
        @Override
        public void onPlay() {
            if (!playing()) {
                return;
            }
            if (!started) {
                started = true;
                fire(AdEvent.AdEventType.STARTED);
                handler.post(poll);
            } else if (paused) {
                onResume();
            }
        }

        @Override
        public void onVolumeChanged(int volume) {
        }

        @Override
        public void onPause() {
            if (playing() && started && !paused) {
                paused = true;
                fire(AdEvent.AdEventType.PAUSED);
            }
        }

        @Override
        public void onResume() {
            if (playing() && paused) {
                paused = false;
                fire(AdEvent.AdEventType.RESUMED);
            }
        }

        @Override
        public void onEnded() {
            if (playing()) {
                fire(AdEvent.AdEventType.COMPLETED);
                playNext();
            }
        }

        @Override
        public void onError() {
            if (playing()) {
                String url = ads.get(current).mediaUrl;
                close();
                error(new AdError(AdError.AdErrorCode.VIDEO_PLAY_ERROR, "Ad playback failed: " + url));
            }
        }
    };

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            if (!playing() || player == null) {
                return;
            }
            VideoProgressUpdate progress = player.getAdProgress();
            if (label != null && progress != VideoProgressUpdate.VIDEO_TIME_NOT_READY) {
                AdPodInfo pod = ads.get(current).podInfo;
                label.setText("Ad " + pod.getAdPosition() + "/" + pod.getTotalAds() + "  "
                        + (int) Math.ceil(progress.getDuration() - progress.getCurrentTime()) + "s");
            }
            handler.postDelayed(this, POLL_MS);
        }
    };

    AdsManager(List<Ad> ads, AdsRequest request) {
        this.ads = new ArrayList<>(ads);
        this.container = request.getAdDisplayContainer();
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void addAdEventListener(AdEvent.AdEventListener listener) {
        eventListeners.add(listener);
    }

    /** Keeps the ads with a media file of an accepted type, then reports LOADED (or an error if none is left). */
    public void init(AdsRenderingSettings settings) {
        List<String> mimeTypes = settings == null ? null : settings.getMimeTypes();
        List<Ad> playable = new ArrayList<>();
        double total = 0;
        for (Ad ad : ads) {
            for (String[] file : ad.mediaFiles) {
                if (mimeTypes == null || mimeTypes.contains(file[0])) {
                    ad.mediaUrl = file[1];
                    playable.add(ad);
                    total += ad.duration;
                    break;
                }
            }
        }
        ads.clear();
        ads.addAll(playable);
        for (int i = 0; i < ads.size(); i++) {
            ads.get(i).podInfo = new AdPodInfo(ads.size(), i + 1, total);
        }
        player = container == null ? null : container.getPlayer();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (done) {
                    return;
                }
                if (ads.isEmpty() || player == null) {
                    done = true;
                    error(new AdError(AdError.AdErrorCode.VAST_LINEAR_ASSET_MISMATCH, "No playable media file in the ad response"));
                    return;
                }
                player.addCallback(callback);
                fire(AdEvent.AdEventType.LOADED, ads.get(0));
            }
        });
    }

    public void start() {
        if (done || current >= 0) {
            return;
        }
        if (discarded) {
            end();
            return;
        }
        fire(AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED, ads.get(0));
        playNext();
    }

    public void skip() {
        // Any ad with a skipoffset can be skipped at once here, while the IMA SDK ignores skip
        // until the skip offset has been reached.
        if (playing() && ads.get(current).isSkippable()) {
            player.stopAd();
            fire(AdEvent.AdEventType.SKIPPED);
            playNext();
        }
    }

    public void discardAdBreak() {
        if (playing()) {
            player.stopAd();
            end();
        } else {
            discarded = true;
        }
    }

    /** The pod of a VAST answer is a pre-roll, at 0 s. */
    public List<Float> getAdCuePoints() {
        return Collections.singletonList(0f);
    }

    public void destroy() {
        done = true;
        handler.removeCallbacks(poll);
        removeLabel();
        final VideoAdPlayer adPlayer = player;
        if (adPlayer != null) {
            // Posted: destroy may run inside the player's own callback loop.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    adPlayer.removeCallback(callback);
                }
            });
        }
        eventListeners.clear();
        errorListeners.clear();
    }

    private boolean playing() {
        return !done && current >= 0 && current < ads.size();
    }

    private void playNext() {
        handler.removeCallbacks(poll);
        current++;
        started = false;
        paused = false;
        if (current >= ads.size()) {
            end();
            return;
        }
        showLabel();
        player.loadAd(ads.get(current).mediaUrl);
        player.playAd();
    }

    /** Hands the screen back to the content and closes the pod. */
    private void end() {
        close();
        fire(AdEvent.AdEventType.CONTENT_RESUME_REQUESTED, null);
        fire(AdEvent.AdEventType.ALL_ADS_COMPLETED, null);
    }

    private void close() {
        handler.removeCallbacks(poll);
        removeLabel();
        current = ads.size();
        done = true;
    }

    private void fire(AdEvent.AdEventType type) {
        fire(type, ads.get(current));
    }

    private void fire(AdEvent.AdEventType type, Ad ad) {
        AdEvent event = new AdEvent(type, ad);
        for (AdEvent.AdEventListener listener : eventListeners) {
            listener.onAdEvent(event);
        }
    }

    private void error(AdError error) {
        for (AdErrorEvent.AdErrorListener listener : errorListeners) {
            listener.onAdError(new AdErrorEvent(error));
        }
    }

    private void showLabel() {
        ViewGroup parent = container.getAdContainer();
        if (parent == null) {
            return;
        }
        if (label == null) {
            label = new TextView(parent.getContext());
            label.setTextColor(Color.WHITE);
            label.setBackgroundColor(0x99000000);
            label.setPadding(12, 6, 12, 6);
            parent.addView(label, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        label.setText("Ad " + (current + 1) + "/" + ads.size());
    }

    private void removeLabel() {
        if (label != null && label.getParent() instanceof ViewGroup) {
            ((ViewGroup) label.getParent()).removeView(label);
        }
        label = null;
    }
}
