// Stand-in: IMA SDK's rendering settings (old v3 API): the media MIME types the app's player accepts.
package com.google.ads.interactivemedia.v3.api;

import java.util.List;

public class AdsRenderingSettings {
    private List<String> mimeTypes;

    public void setMimeTypes(List<String> mimeTypes) {
        this.mimeTypes = mimeTypes;
    }

    public List<String> getMimeTypes() {
        return mimeTypes;
    }
}
