/*
 * Plain holder filled by Scte35Decoder.decode. For a cancelled event only spliceEventId and
 * spliceEventCancelIndicator are set; the other fields keep their defaults.
 */
package com.cydara.android.livead.pojos;

/**
 * splice_insert() (splice_command_type 5). Times are 90 kHz ticks; null when absent.
 */
public class SpliceInsert extends SpliceCommand {
    public long spliceEventId;
    public boolean spliceEventCancelIndicator;
    public boolean outOfNetworkIndicator;
    public Long ptsTime;
    public Long breakDuration;
    public boolean autoReturn;
    public int uniqueProgramId;
    public int availNum;
    public int availsExpected;

    public SpliceInsert() {
        spliceCommandType = SPLICE_INSERT;
    }
}
