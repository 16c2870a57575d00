/*
 * Scte35Decoder returns this base type for commands it does not parse and SpliceInsert otherwise;
 * spliceCommandType tells them apart.
 */
package com.cydara.android.livead.pojos;

/**
 * The splice command of an SCTE-35 splice_info_section; types other than splice_insert keep only
 * their type.
 */
public class SpliceCommand {
    public static final int SPLICE_INSERT = 0x05;

    public int spliceCommandType;
}
