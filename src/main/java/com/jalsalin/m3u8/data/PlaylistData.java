/*
 * One variant of a master playlist, holding the trimmed URI line that follows #EXT-X-STREAM-INF.
 */
package com.jalsalin.m3u8.data;

public class PlaylistData {
    private final String mUri;

    public PlaylistData(String uri) {
        mUri = uri;
    }

    public String getUri() {
        return mUri;
    }
}
