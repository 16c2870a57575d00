// Stand-in: Google Mobile Ads' Ad Manager request (GMA <= 19): custom targeting and the publisher provided id.
package com.google.android.gms.ads.doubleclick;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class PublisherAdRequest {
    private final Map<String, String> customTargeting;
    private final String publisherProvidedId;

    private PublisherAdRequest(Builder builder) {
        customTargeting = Collections.unmodifiableMap(new LinkedHashMap<>(builder.customTargeting));
        publisherProvidedId = builder.publisherProvidedId;
    }

    /** Key to value, in the order they were added. */
    public Map<String, String> getCustomTargeting() {
        // The real request returns a Bundle here; this stub returns a read-only map, copied when
        // build() ran.
        return customTargeting;
    }

    public String getPublisherProvidedId() {
        return publisherProvidedId;
    }

    public static final class Builder {
        private final Map<String, String> customTargeting = new LinkedHashMap<>();
        private String publisherProvidedId;

        public Builder addCustomTargeting(String key, String value) {
            customTargeting.put(key, value);
            return this;
        }

        public Builder setPublisherProvidedId(String publisherProvidedId) {
            this.publisherProvidedId = publisherProvidedId;
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(this);
        }
    }
}
