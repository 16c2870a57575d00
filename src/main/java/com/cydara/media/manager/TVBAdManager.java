/*
 * Singleton that requests U-shape display ads through the Google Mobile Ads library and lays the
 * player out around them. initAd must come first, with the ad unit, template and base targeting;
 * setPpid adds an optional publisher id. Each loadAd call builds one request from the base
 * targeting plus the slot keys, calls onAdStartLoad, and passes the loaded NativeCustomTemplateAd
 * to onAdReady. The player reports its output rectangle through setOutputPos, and changePlayerSize
 * uses it as the pivot when it shrinks the renderer and fills the placeholder with the ad image.
 */
package com.cydara.media.manager;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;

/**
 * U-shape display ads: loads a native custom-template ad for a log-sheet slot and shows it by
 * shrinking the video towards the top-right corner of its output area, the ad's image filling
 * the placeholder behind it.
 */
public class TVBAdManager {
    private static final String TAG = "TVBAdManager";

    /**
     * Share of the output area the video keeps while a U-shape ad shows.
     */
    private static final float USHAPE_VIDEO_SCALE = 0.75f;

    public interface Callback {
        void onAdStartLoad();

        void onAdReady(NativeCustomTemplateAd adData);
    }

    /**
     * Built once from the first caller's application context; contexts passed to later getInstance
     * calls are ignored.
     */
    private static TVBAdManager instance;

    private final Context mContext;
    private String adUnitId;
    private String templateId;
    private Bundle customTargeting;
    private String ppid;
    /**
     * The most recent loader, kept so the next loadAd can check whether it is still loading.
     */
    private AdLoader adLoader;
    /**
     * Empty until setOutputPos is called; while it is empty, changePlayerSize pivots on the
     * renderer's own top-right corner.
     */
    private final Rect outputRect = new Rect();

    private TVBAdManager(Context context) {
        mContext = context;
    }

    public static synchronized TVBAdManager getInstance(Context context) {
        if (instance == null) {
            instance = new TVBAdManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Ad unit, template and the custom targeting sent with every request.
     */
    public void initAd(String adUnitId, String templateId, Bundle customTargeting) {
        this.adUnitId = adUnitId;
        this.templateId = templateId;
        this.customTargeting = customTargeting;
    }

    public void setPpid(String ppid) {
        this.ppid = ppid;
    }

    /**
     * Requests the ad of one log-sheet slot (part, dfn, action targeting). Unless force is set, a
     * request still in flight is left alone. Without an ad unit nothing is requested.
     */
    public void loadAd(boolean force, String partNum, String dfn, String action, final Callback callback) {
        if (TextUtils.isEmpty(adUnitId) || TextUtils.isEmpty(templateId)) {
            Log.e(TAG, "loadAd(): no ad unit or template");
            return;
        }
        // Without force, a request still in flight wins and this call returns without any
        // callback. With force, adLoader is replaced by a new loader.
        if (!force && adLoader != null && adLoader.isLoading()) {
            return;
        }
        PublisherAdRequest.Builder request = new PublisherAdRequest.Builder();
        if (customTargeting != null) {
            for (String key : customTargeting.keySet()) {
                // Every targeting value is sent as text: an int 3 becomes "3", and a null value
                // becomes "null".
                request.addCustomTargeting(key, String.valueOf(customTargeting.get(key)));
            }
        }
        // Null slot values are left out rather than sent empty.
        if (partNum != null) {
            request.addCustomTargeting("part", partNum);
        }
        if (dfn != null) {
            request.addCustomTargeting("dfn", dfn);
        }
        if (action != null) {
            request.addCustomTargeting("action", action);
        }
        if (!TextUtils.isEmpty(ppid)) {
            request.setPublisherProvidedId(ppid);
        }
        adLoader = new AdLoader.Builder(mContext, adUnitId)
                .forCustomTemplateAd(templateId, new NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener() {
                    @Override
                    public void onCustomTemplateAdLoaded(NativeCustomTemplateAd ad) {
                        if (callback != null) {
                            callback.onAdReady(ad);
                        }
                    }
                }, null)
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        Log.e(TAG, "onAdFailedToLoad(): " + errorCode);
                    }
                }).build();
        // onAdStartLoad is called before the request starts, so the caller always hears it before
        // any onAdReady.
        if (callback != null) {
            callback.onAdStartLoad();
        }
        adLoader.loadAd(request.build());
    }

    /**
     * The video's output rectangle inside the renderer, as the player lays it out.
     */
    public void setOutputPos(int left, int top, int width, int height) {
        // Stored as edges: left 100, top 50, width 800 and height 450 give right 900 and bottom
        // 500.
        outputRect.set(left, top, left + width, top + height);
    }

    /**
     * show: the ad's first image asset fills the placeholder and the renderer is scaled down about
     * the output area's top-right corner. Otherwise the renderer is restored and the placeholder
     * emptied.
     */
    public void changePlayerSize(View renderer, ViewGroup placeholder, NativeCustomTemplateAd ad, boolean show) {
        if (show) {
            Drawable drawable = null;
            // Takes the first asset name that yields an image with a drawable; assets that give no
            // image or no drawable are passed over.
            for (String name : ad.getAvailableAssetNames()) {
                NativeAd.Image image = ad.getImage(name);
                if (image != null && image.getDrawable() != null) {
                    drawable = image.getDrawable();
                    break;
                }
            }
            // The placeholder is cleared first, so showing twice leaves one ad view, not two
            // stacked.
            placeholder.removeAllViews();
            ImageView adView = new ImageView(placeholder.getContext());
            adView.setScaleType(ImageView.ScaleType.FIT_XY);
            adView.setImageDrawable(drawable);
            placeholder.addView(adView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // An impression is recorded on every call with show set, not only the first.
            ad.recordImpression();
            boolean hasOutput = !outputRect.isEmpty();
            // Scaling about the output's top-right corner keeps that corner fixed. With right 900
            // and top 50, scale 0.75 moves the output's left edge from 100 to 900 - 800 × 0.75 =
            // 300 and its bottom from 500 to 50 + 450 × 0.75 = 387.5. That frees a band on the
            // left and below for the ad.
            renderer.setPivotX(hasOutput ? outputRect.right : renderer.getWidth());
            // With no output rect, the renderer's own top-right corner, (width, 0), is used
            // instead.
            renderer.setPivotY(hasOutput ? outputRect.top : 0);
            renderer.setScaleX(USHAPE_VIDEO_SCALE);
            renderer.setScaleY(USHAPE_VIDEO_SCALE);
        } else {
            // Only the scale is restored. The pivot stays where it was, which has no visible
            // effect at scale 1.
            renderer.setScaleX(1f);
            renderer.setScaleY(1f);
            placeholder.removeAllViews();
        }
    }
}
