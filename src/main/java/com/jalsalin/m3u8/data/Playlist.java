/*
 * Result of PlaylistParser.parse. For an extended file the parser sets exactly one of the master
 * and media parts, and for any other file it sets neither. Check hasMasterPlaylist or
 * hasMediaPlaylist first, because the getters return null for the part that is missing.
 */
package com.jalsalin.m3u8.data;

/**
 * A file without the #EXTM3U header is not extended and holds neither playlist.
 */
public class Playlist {
    private final MasterPlaylist mMasterPlaylist;
    private final MediaPlaylist mMediaPlaylist;
    private final boolean mIsExtended;

    public Playlist(MasterPlaylist masterPlaylist, MediaPlaylist mediaPlaylist, boolean isExtended) {
        mMasterPlaylist = masterPlaylist;
        mMediaPlaylist = mediaPlaylist;
        mIsExtended = isExtended;
    }

    public boolean isExtended() {
        return mIsExtended;
    }

    public boolean hasMasterPlaylist() {
        return mMasterPlaylist != null;
    }

    public MasterPlaylist getMasterPlaylist() {
        return mMasterPlaylist;
    }

    public boolean hasMediaPlaylist() {
        return mMediaPlaylist != null;
    }

    public MediaPlaylist getMediaPlaylist() {
        return mMediaPlaylist;
    }
}
