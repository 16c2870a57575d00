/*
 * String helpers for writing playlist values.
 */
package com.jalsalin.m3u8;

import java.util.List;

public class WriteUtil {
    /**
     * "0x" followed by two upper-case digits a byte, so the string parses back to the same bytes.
     */
    public static String writeHexadecimal(List<Byte> bytes) {
        StringBuilder sb = new StringBuilder(bytes.size() * 2 + "0x".length());
        sb.append("0x");
        for (byte b : bytes) {
            // Masking with 0xFF keeps a negative byte to two digits, so -1 prints FF.
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
