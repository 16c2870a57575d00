/*
 * Checks the SCTE-35 decoder on one hand-built splice_info_section. decode turns a 0x-prefixed hex
 * string into a SpliceCommand, giving a SpliceInsert for command type 5 and a plain SpliceCommand
 * for another type. getDfnAndPartNumber reads that insert's unique_program_id as the dfn and its
 * avail_num as the part number. The second test pins the failure rules: unusable input decodes to
 * null, while a null command gives a result of zeros rather than null.
 */
package com.cydara.android.livead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cydara.android.livead.pojos.SpliceCommand;
import com.cydara.android.livead.pojos.SpliceInsert;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Scte35DecoderTest {
    // splice_info_section with a splice_insert: out of network, program splice with a PTS, 60 s break.
    private static final String SECTION = "0x"
            + "FC" + "3025"            // table_id; sap_type 3, section_length 37
            + "00" + "0000000000"      // protocol_version; not encrypted, pts_adjustment 0
            + "FF" + "FFF014" + "05"   // cw_index; tier, splice_command_length 20; splice_insert
            + "4800008F" + "7F"        // splice_event_id; not cancelled
            + "EF"                     // out_of_network, program_splice, duration, not immediate
            + "FE0A8750B4"             // splice_time: pts_time 0x0A8750B4
            + "FE005265C0"             // break_duration: auto_return, 5400000 ticks
            + "3039" + "02" + "03"     // unique_program_id 12345, avail_num 2, avails_expected 3
            + "0000" + "00000000";     // descriptor_loop_length, CRC_32

    @Test
    public void spliceInsertGivesDfnAndPartNumber() {
        SpliceInsert si = (SpliceInsert) Scte35Decoder.decode(SECTION);
        assertEquals(0x4800008FL, si.spliceEventId);
        assertTrue(si.outOfNetworkIndicator);
        assertEquals(Long.valueOf(0x0A8750B4L), si.ptsTime);
        assertEquals(Long.valueOf(5400000L), si.breakDuration);

        Scte35Decoder.LiveAdDecodeResult result = Scte35Decoder.getDfnAndPartNumber(si);
        assertEquals(Integer.valueOf(2), result.getPartNumber());
        assertEquals(Long.valueOf(12345L), result.getDfn());

        // Replacing this run of cw_index, tier and length bytes changes only the
        // splice_command_type byte, from 05 to 06; the rest of the section is unchanged.
        SpliceCommand timeSignal = Scte35Decoder.decode(SECTION.replace("FFF01405", "FFF01406"));
        assertFalse(timeSignal instanceof SpliceInsert);
        assertEquals(6, timeSignal.spliceCommandType);
    }

    @Test
    public void nullEmptyOrGarbageGiveNullAndAZeroResult() {
        // The cases are: no input, empty, prefix only, non-hex digits, hex without "0x", too short
        // for a header, a first byte of 00 in place of FC, and the section cut to 29 of its 40
        // bytes.
        for (String hex : new String[] {null, "", "0x", "0xZZ", "FC3025", "0xFC30", "0x00" + SECTION.substring(4),
                SECTION.substring(0, 60)}) {
            // The input is the assertion message, so a failing case names itself.
            assertNull(hex, Scte35Decoder.decode(hex));
        }
        Scte35Decoder.LiveAdDecodeResult result = Scte35Decoder.getDfnAndPartNumber(null);
        assertEquals(Integer.valueOf(0), result.getPartNumber());
        assertEquals(Long.valueOf(0L), result.getDfn());
    }
}
