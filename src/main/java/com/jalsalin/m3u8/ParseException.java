/*
 * Thrown when a tag value cannot be read. The message joins the failure type with the whole
 * offending line.
 */
package com.jalsalin.m3u8;

public class ParseException extends Exception {
    public enum Type {
        INVALID_ATTRIBUTE_LIST,
        INVALID_DATE,
        INVALID_HEXADECIMAL,
        INVALID_NUMBER
    }

    public final Type type;

    public ParseException(Type type, String line) {
        super(type + ": " + line);
        this.type = type;
    }
}
