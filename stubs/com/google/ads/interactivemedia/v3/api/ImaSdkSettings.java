// Stand-in: IMA SDK settings (old v3 API): the ad UI language and the publisher provided id.
package com.google.ads.interactivemedia.v3.api;

public class ImaSdkSettings {
    private String language = "en";
    private String ppid;

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getLanguage() {
        return language;
    }

    public void setPpid(String ppid) {
        this.ppid = ppid;
    }

    public String getPpid() {
        return ppid;
    }
}
