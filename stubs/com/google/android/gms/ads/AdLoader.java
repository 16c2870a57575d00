// Stand-in: Google Mobile Ads' ad loader (GMA <= 19) for custom template native ads. loadAd GETs the ad server
// (system property "gms.ads.server") with the ad unit, template, ppid and custom targeting; the JSON object
// answered holds the ad's assets by name (an http(s) value is an image asset, downloaded then). Unset (no request)
// or unreachable -> onAdFailedToLoad(ERROR_CODE_NETWORK_ERROR); empty or no JSON object -> ERROR_CODE_NO_FILL.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AdLoader {
    public static final String SERVER_PROPERTY = "gms.ads.server";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final String adUnitId;
    private final String templateId;
    private final NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener loadedListener;
    private final AdListener adListener;
    private volatile boolean loading;

    private AdLoader(Builder builder) {
        context = builder.context;
        adUnitId = builder.adUnitId;
        templateId = builder.templateId;
        loadedListener = builder.loadedListener;
        adListener = builder.adListener;
    }

    public boolean isLoading() {
        return loading;
    }

    public void loadAd(final PublisherAdRequest request) {
        loading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                TemplateAd ad = null;
                int error = AdRequest.ERROR_CODE_NO_FILL;
                try {
                    String body = new String(fetch(requestUrl(request)), "UTF-8").trim();
                    if (body.startsWith("{")) {
                        ad = new TemplateAd(new JSONObject(body));
                    }
                } catch (IOException e) {
                    error = AdRequest.ERROR_CODE_NETWORK_ERROR;
                } catch (Exception e) {
                    error = AdRequest.ERROR_CODE_INTERNAL_ERROR;
                }
                final TemplateAd result = ad;
                final int errorCode = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loading = false;
                        if (result != null && loadedListener != null) {
                            loadedListener.onCustomTemplateAdLoaded(result);
                        } else if (adListener != null) {
                            adListener.onAdFailedToLoad(result != null ? AdRequest.ERROR_CODE_INVALID_REQUEST : errorCode);
                        }
                    }
                });
            }
        }, "AdLoader").start();
    }

    private String requestUrl(PublisherAdRequest request) throws IOException {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null) {
            throw new IOException(SERVER_PROPERTY + " not set");
        }
        Uri.Builder url = Uri.parse(server).buildUpon()
                .appendQueryParameter("iu", adUnitId)
                .appendQueryParameter("tmpl", templateId);
        if (request != null) {
            if (!TextUtils.isEmpty(request.getPublisherProvidedId())) {
                url.appendQueryParameter("ppid", request.getPublisherProvidedId());
            }
            StringBuilder params = new StringBuilder();
            for (Map.Entry<String, String> entry : request.getCustomTargeting().entrySet()) {
                params.append(params.length() > 0 ? "&" : "").append(entry.getKey()).append('=').append(entry.getValue());
            }
            if (params.length() > 0) {
                url.appendQueryParameter("cust_params", params.toString());
            }
        }
        return url.build().toString();
    }

    private static byte[] fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(8000);
        connection.setReadTimeout(8000);
        try {
            if (connection.getResponseCode() >= 400) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                return in.readAllBytes();
            }
        } finally {
            connection.disconnect();
        }
    }

    /** The loaded ad: its asset names and its images, read from the JSON answer. */
    private class TemplateAd implements NativeCustomTemplateAd {
        private final List<String> names = new ArrayList<>();
        private final Map<String, NativeAd.Image> images = new LinkedHashMap<>();

        TemplateAd(JSONObject assets) throws IOException {
            for (Iterator<String> keys = assets.keys(); keys.hasNext(); ) {
                String name = keys.next();
                String value = assets.optString(name);
                names.add(name);
                if (value.startsWith("http://") || value.startsWith("https://")) {
                    byte[] bytes = fetch(value);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    if (bitmap == null) {
                        throw new IllegalStateException("Not an image: " + value);
                    }
                    images.put(name, new LoadedImage(new BitmapDrawable(context.getResources(), bitmap)));
                }
            }
        }

        @Override
        public NativeAd.Image getImage(String assetName) {
            return images.get(assetName);
        }

        @Override
        public List<String> getAvailableAssetNames() {
            return names;
        }

        @Override
        public void recordImpression() {
            if (adListener != null) {
                adListener.onAdImpression();
            }
        }
    }

    private static class LoadedImage extends NativeAd.Image {
        private final Drawable drawable;

        LoadedImage(Drawable drawable) {
            this.drawable = drawable;
        }

        @Override
        public Drawable getDrawable() {
            return drawable;
        }
    }

    public static class Builder {
        private final Context context;
        private final String adUnitId;
        private String templateId;
        private NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener loadedListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.context = context;
            this.adUnitId = adUnitId;
        }

        /**
         * The click listener is ignored here; the real loader keeps it and calls onCustomClick
         * when the ad reports a click on one of its named assets.
         */
        public Builder forCustomTemplateAd(String templateId,
                                           NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener loadedListener,
                                           NativeCustomTemplateAd.OnCustomClickListener clickListener) {
            this.templateId = templateId;
            this.loadedListener = loadedListener;
            return this;
        }

        public Builder withAdListener(AdListener adListener) {
            this.adListener = adListener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
