/*
 * The parsing mode passed to the PlaylistParser constructor.
 */
package com.jalsalin.m3u8;

/**
 * LENIENT skips tags the parser does not know.
 */
public enum ParsingMode {
    LENIENT
}
