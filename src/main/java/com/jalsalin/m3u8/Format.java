/*
 * The playlist format passed to PlaylistParser; extended M3U is the only value.
 */
package com.jalsalin.m3u8;

public enum Format {
    EXT_M3U
}
