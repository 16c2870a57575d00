/*
 * Names the charset PlaylistParser uses to decode playlist bytes.
 */
package com.jalsalin.m3u8;

public enum Encoding {
    UTF_8("utf-8");

    public final String value;

    Encoding(String value) {
        this.value = value;
    }
}
