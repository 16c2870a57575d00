/*
 * Checked exception that PlaylistParser.parse throws after reading the whole playlist.
 */
package com.jalsalin.m3u8;

/**
 * A playlist that parsed but cannot be used, such as a media playlist without a target duration.
 */
public class PlaylistException extends Exception {
    public PlaylistException(String message) {
        super(message);
    }
}
