/*
 * Turns a hex-encoded SCTE-35 section into SpliceCommand objects. decode converts the text to
 * bytes and walks the header with the private bit reader Bits. It fully parses only splice_insert
 * and returns any other command type as a bare SpliceCommand. getDfnAndPartNumber then reduces a
 * SpliceInsert to the two numbers callers use; the class keeps no state, and every call builds its
 * own reader.
 */
package com.cydara.android.livead;

import com.cydara.android.livead.pojos.SpliceCommand;
import com.cydara.android.livead.pojos.SpliceInsert;

import java.util.Date;

/**
 * Reads the SCTE-35 splice_info_section of an ad break, given as "0x" and two hex digits a byte.
 */
public class Scte35Decoder {
    private static final String TAG = Scte35Decoder.class.getSimpleName();

    /**
     * dfn is the splice_insert's unique_program_id and the part number its avail_num; both are 0
     * when the break had no splice_insert.
     */
    public static class LiveAdDecodeResult {
        private final Integer mPartNumber;
        private final Long mDfn;
        /**
         * Never set by decode or getDfnAndPartNumber; callers fill it through setEndProgramDate.
         */
        private Date mEndProgramDate;

        LiveAdDecodeResult(int partNumber, long dfn) {
            mPartNumber = partNumber;
            mDfn = dfn;
        }

        public Integer getPartNumber() { return mPartNumber; }
        public Long getDfn() { return mDfn; }
        public Date getEndProgramDate() { return mEndProgramDate; }
        public void setEndProgramDate(Date endProgramDate) { mEndProgramDate = endProgramDate; }

        public String toString() {
            return "[LiveAdDecodeResult partNumber=" + mPartNumber + " dfn=" + mDfn + " endProgramDate=" + mEndProgramDate + "]";
        }
    }

    /**
     * Null, rather than an exception, for null, empty, malformed or encrypted input.
     */
    public static SpliceCommand decode(String hex) {
        try {
            // The length must be even so that "0x" plus digit pairs divides evenly; for example,
            // "0xFC30" passes.
            if (hex == null || !hex.toLowerCase().startsWith("0x") || hex.length() % 2 != 0) return null;
            // The "0x" prefix is dropped and every two digits make one byte, so "0xFC30", of
            // length 6, gives 2 bytes.
            byte[] data = new byte[(hex.length() - 2) / 2];
            for (int i = 0; i < data.length; i++) {
                int high = Character.digit(hex.charAt(2 + 2 * i), 16);
                int low = Character.digit(hex.charAt(3 + 2 * i), 16);
                // Character.digit returns -1 for a non-hex character, which rejects the whole
                // string.
                if (high < 0 || low < 0) return null;
                // The high digit fills the upper four bits; for example, 'F' and 'C' give (15 <<
                // 4) | 12 = 252.
                data[i] = (byte) ((high << 4) | low);
            }

            Bits bits = new Bits(data);
            if (bits.read(8) != 0xFC) return null; // table_id
            bits.read(4); // section_syntax_indicator, private_indicator, sap_type
            // The +3 counts the bytes up to and including section_length itself. A claimed length
            // longer than the data is rejected.
            if (bits.read(12) + 3 > data.length) return null; // section_length
            bits.read(8); // protocol_version
            if (bits.read(1) == 1) return null; // encrypted_packet
            // Fields are skipped strictly in order; the reader must stay aligned with the section
            // layout, or every later field shifts.
            bits.read(6 + 33 + 8); // encryption_algorithm, pts_adjustment, cw_index
            bits.read(12 + 12); // tier, splice_command_length
            // The header fields sum to 104 bits, so splice_command_type is read from byte 13.
            int type = (int) bits.read(8);
            if (type != SpliceCommand.SPLICE_INSERT) {
                SpliceCommand command = new SpliceCommand();
                command.spliceCommandType = type;
                return command;
            }

            SpliceInsert si = new SpliceInsert();
            si.spliceEventId = bits.read(32);
            si.spliceEventCancelIndicator = bits.read(1) == 1;
            // Skips the reserved bits after the cancel flag so that the next flags start on a byte
            // boundary.
            bits.read(7);
            // A cancelled event carries no further fields, so only its ID and cancel flag are set.
            if (!si.spliceEventCancelIndicator) {
                si.outOfNetworkIndicator = bits.read(1) == 1;
                boolean programSplice = bits.read(1) == 1;
                boolean hasDuration = bits.read(1) == 1;
                boolean immediate = bits.read(1) == 1;
                bits.read(4);
                // ptsTime is kept only for a program splice with a scheduled time; immediate
                // splices and component splices leave it null.
                if (programSplice && !immediate) si.ptsTime = readSpliceTime(bits);
                if (!programSplice) {
                    long componentCount = bits.read(8);
                    for (int i = 0; i < componentCount; i++) {
                        bits.read(8); // component_tag
                        // Component splice times are read only to move past them; their values are
                        // discarded.
                        if (!immediate) readSpliceTime(bits);
                    }
                }
                if (hasDuration) {
                    si.autoReturn = bits.read(1) == 1;
                    bits.read(6);
                    si.breakDuration = bits.read(33);
                }
                // unique_program_id is 16 bits, so the int holds 0 to 65535; avail_num and
                // avails_expected fit 0 to 255.
                si.uniqueProgramId = (int) bits.read(16);
                si.availNum = (int) bits.read(8);
                si.availsExpected = (int) bits.read(8);
            }
            return si;
        } catch (Exception e) {
            LogUtils.log(TAG, "decode " + hex + ": " + e);
            return null;
        }
    }

    public static LiveAdDecodeResult getDfnAndPartNumber(SpliceInsert si) {
        if (si == null) return new LiveAdDecodeResult(0, 0L);
        return new LiveAdDecodeResult(si.availNum, si.uniqueProgramId);
    }

    private static Long readSpliceTime(Bits bits) {
        // splice_time() takes 1 + 6 + 33 = 40 bits when the time is specified and 1 + 7 = 8 when
        // it is not, so both paths use whole bytes.
        if (bits.read(1) == 1) { // time_specified_flag
            bits.read(6);
            return bits.read(33);
        }
        bits.read(7);
        return null;
    }

    /**
     * Most significant bit first; reading past the end throws.
     */
    private static final class Bits {
        private final byte[] mData;
        private int mPosition = 0;

        Bits(byte[] data) {
            mData = data;
        }

        long read(int count) {
            long value = 0;
            for (int i = 0; i < count; i++, mPosition++) {
                // mPosition >> 3 picks the byte and 7 - (mPosition & 7) the bit within it, most
                // significant first; position 10 reads bit 5 of byte 1. Up to 64 bits fit the
                // long.
                value = (value << 1) | ((mData[mPosition >> 3] >> (7 - (mPosition & 7))) & 1);
            }
            return value;
        }
    }
}
