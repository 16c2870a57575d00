// Stand-in: IMA SDK's ads loader (old v3 API). requestAds fetches the ad tag URL over HTTP and reads the VAST
// answer (following wrappers): its linear ads make an AdsManager for the loaded listeners; an unreachable tag gives
// FAILED_TO_REQUEST_ADS, an empty or unreadable answer UNKNOWN_AD_RESPONSE. Listeners are called on the main thread.
package com.google.ads.interactivemedia.v3.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

public class AdsLoader {
    private static final int MAX_WRAPPERS = 5;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new CopyOnWriteArrayList<>();
    private final List<AdsLoadedListener> loadedListeners = new CopyOnWriteArrayList<>();
    private final ImaSdkSettings settings;

    AdsLoader(Context context, ImaSdkSettings settings) {
        this.settings = settings;
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void removeAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.remove(listener);
    }

    public void addAdsLoadedListener(AdsLoadedListener listener) {
        loadedListeners.add(listener);
    }

    public void removeAdsLoadedListener(AdsLoadedListener listener) {
        loadedListeners.remove(listener);
    }

    /** A VAST answer carries no post-roll, so the end of content starts no ad. */
    public void contentComplete() {
    }

    public void requestAds(final AdsRequest request) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Ad> ads = new ArrayList<>();
                AdError error = null;
                try {
                    readVast(tagUrl(request.getAdTagUrl()), ads, 0);
                    // An empty answer, or one with no linear ad, is reported as
                    // UNKNOWN_AD_RESPONSE (1010), while the IMA SDK reports an empty VAST answer
                    // as VAST_EMPTY_RESPONSE (1009).
                    if (ads.isEmpty()) {
                        error = new AdError(AdError.AdErrorCode.UNKNOWN_AD_RESPONSE, "No linear ad in the VAST response");
                    }
                } catch (IOException e) {
                    error = new AdError(AdError.AdErrorCode.FAILED_TO_REQUEST_ADS, "Ad tag request failed: " + e);
                } catch (Exception e) {
                    error = new AdError(AdError.AdErrorCode.UNKNOWN_AD_RESPONSE, "Unreadable VAST response: " + e);
                }
                final AdError result = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            for (AdErrorEvent.AdErrorListener listener : errorListeners) {
                                listener.onAdError(new AdErrorEvent(result));
                            }
                            return;
                        }
                        AdsManager manager = new AdsManager(ads, request);
                        for (AdsLoadedListener listener : loadedListeners) {
                            listener.onAdsManagerLoaded(new AdsManagerLoadedEvent(manager));
                        }
                    }
                });
            }
        }, "AdsLoader").start();
    }

    private String tagUrl(String url) throws IOException {
        if (TextUtils.isEmpty(url)) {
            throw new IOException("No ad tag URL");
        }
        if (TextUtils.isEmpty(settings.getPpid())) {
            return url;
        }
        return url + (url.indexOf('?') < 0 ? "?" : url.endsWith("&") ? "" : "&") + "ppid=" + URLEncoder.encode(settings.getPpid(), "UTF-8");
    }

    /** Adds the linear ads of the answer at url: the pod (ads with a sequence, in order) or else the first ad. */
    private void readVast(String url, List<Ad> ads, int depth) throws Exception {
        byte[] body = fetch(url);
        if (body.length == 0) {
            return;
        }
        Element vast = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(body)).getDocumentElement();
        NodeList adNodes = vast.getElementsByTagName("Ad");
        List<Element> pod = new ArrayList<>();
        for (int i = 0; i < adNodes.getLength(); i++) {
            Element ad = (Element) adNodes.item(i);
            if (!ad.getAttribute("sequence").isEmpty()) {
                pod.add(ad);
            }
        }
        pod.sort((a, b) -> Integer.parseInt(a.getAttribute("sequence").trim()) - Integer.parseInt(b.getAttribute("sequence").trim()));
        if (pod.isEmpty() && adNodes.getLength() > 0) {
            pod.add((Element) adNodes.item(0));
        }
        for (Element ad : pod) {
            String wrapped = text(ad, "VASTAdTagURI");
            // Once MAX_WRAPPERS levels deep, a further wrapper is read as if it were inline, while
            // the IMA SDK fails the request with VAST_TOO_MANY_REDIRECTS (302).
            if (wrapped != null && depth < MAX_WRAPPERS) {
                readVast(wrapped, ads, depth + 1);
                continue;
            }
            NodeList linears = ad.getElementsByTagName("Linear");
            if (linears.getLength() == 0) {
                continue;
            }
            Element linear = (Element) linears.item(0);
            Ad item = new Ad(seconds(text(linear, "Duration")), linear.hasAttribute("skipoffset"));
            NodeList files = linear.getElementsByTagName("MediaFile");
            for (int i = 0; i < files.getLength(); i++) {
                Element file = (Element) files.item(i);
                item.mediaFiles.add(new String[]{file.getAttribute("type"), file.getTextContent().trim()});
            }
            ads.add(item);
        }
    }

    private static String text(Element parent, String tag) {
        NodeList nodes = parent.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
    }

    /** "HH:MM:SS[.mmm]" to seconds; 0 when missing. */
    private static double seconds(String time) {
        if (time == null || time.isEmpty()) {
            return 0;
        }
        double total = 0;
        for (String part : time.split(":")) {
            total = total * 60 + Double.parseDouble(part);
        }
        return total;
    }

    private static byte[] fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(8000);
        connection.setReadTimeout(8000);
        try {
            int code = connection.getResponseCode();
            if (code >= 400) {
                throw new IOException("HTTP " + code);
            }
            try (InputStream in = connection.getInputStream()) {
                return in.readAllBytes();
            }
        } finally {
            connection.disconnect();
        }
    }

    public interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent event);
    }
}
