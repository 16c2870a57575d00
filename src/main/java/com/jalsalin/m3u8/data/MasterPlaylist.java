/*
 * Holds the variant URIs of a master playlist in file order, as PlaylistParser collected them.
 */
package com.jalsalin.m3u8.data;

import java.util.List;

public class MasterPlaylist {
    private final List<PlaylistData> mPlaylists;

    public MasterPlaylist(List<PlaylistData> playlists) {
        mPlaylists = playlists;
    }

    public List<PlaylistData> getPlaylists() {
        return mPlaylists;
    }
}
