// Stand-in: IMA SDK settings (old v3 API): the publisher provided id sent with ad requests.
package com.google.ads.interactivemedia.v3.api;

public class ImaSdkSettings {
    private String ppid;

    /** The stand-in's ad UI shows no localized text. */
    public void setLanguage(String language) {
    }

    public void setPpid(String ppid) {
        this.ppid = ppid;
    }

    public String getPpid() {
        return ppid;
    }
}
