/*
 * Reads an HLS playlist line by line in one pass, keeping pending state between a tag and the URI
 * line it describes. #EXT-X-STREAM-INF marks the next URI as a variant and the whole file as a
 * master playlist. Otherwise each URI line closes a segment, which takes the last #EXTINF duration
 * and a program date-time, either its own or carried forward from the previous segment. Helpers
 * parse attribute lists, numbers, dates and hex strings, and throw ParseException with the whole
 * line. parse reads the stream to its end, so one parser serves one call.
 */
package com.jalsalin.m3u8;

import com.jalsalin.m3u8.data.DateRange;
import com.jalsalin.m3u8.data.MasterPlaylist;
import com.jalsalin.m3u8.data.MediaPlaylist;
import com.jalsalin.m3u8.data.Playlist;
import com.jalsalin.m3u8.data.PlaylistData;
import com.jalsalin.m3u8.data.TrackData;
import com.jalsalin.m3u8.data.TrackInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.datatype.DatatypeFactory;

/**
 * Reads the tags the live ad break tracker uses: variants of a master playlist, and target duration,
 * media sequence, segments with their program date-time, #EXT-X-DATERANGE and #EXT-X-ENDLIST of a
 * media playlist. Other tags are skipped (LENIENT).
 */
public class PlaylistParser {
    private final BufferedReader mReader;
    /**
     * Created by parseDate on first use and reused for every later date.
     */
    private DatatypeFactory mDatatypeFactory;

    public PlaylistParser(InputStream inputStream, Format format, Encoding encoding, ParsingMode parsingMode) {
        // Wraps the stream once in the encoding's charset; parse then reads it to the end.
        mReader = new BufferedReader(new InputStreamReader(inputStream, Charset.forName(encoding.value)));
    }

    public Playlist parse() throws IOException, ParseException, PlaylistException {
        String line = mReader.readLine();
        // If the first line, after trimming, is not exactly #EXTM3U, the result is an empty
        // playlist marked not extended rather than an error. An empty stream gives the same
        // result.
        if (line == null || !line.trim().equals("#EXTM3U")) {
            return new Playlist(null, null, false);
        }

        List<PlaylistData> variants = new ArrayList<PlaylistData>();
        List<TrackData> tracks = new ArrayList<TrackData>();
        List<DateRange> dateRanges = new ArrayList<DateRange>();
        boolean isMaster = false;
        boolean isStreamInf = false;
        boolean isOngoing = true;
        // -1 marks that no #EXT-X-TARGETDURATION was seen. The media sequence defaults to 0 when
        // its tag is absent.
        int targetDuration = -1;
        int mediaSequenceNumber = 0;
        TrackInfo trackInfo = null;
        Date programDateTime = null;
        // The date the next segment starts at, from the previous segment's date and duration.
        Date nextDateTime = null;

        while ((line = mReader.readLine()) != null) {
            line = line.trim();
            // Blank lines are skipped so they cannot close a segment.
            if (line.isEmpty()) continue;

            if (!line.startsWith("#")) {
                // A URI after #EXT-X-STREAM-INF is a variant and every other URI is a segment, so
                // a master playlist's variant URIs never become tracks.
                if (isStreamInf) {
                    variants.add(new PlaylistData(line));
                    isStreamInf = false;
                } else {
                    // A segment's own date-time wins; otherwise it inherits the running date.
                    // Example: a segment dated 10:00:00 with #EXTINF:6.0 sets the next start to
                    // 10:00:06, so an undated segment after it gets 10:00:06. If that one lasts
                    // 4.5 s, the segment after it gets 10:00:10.5.
                    Date date = (programDateTime != null) ? programDateTime : nextDateTime;
                    tracks.add(new TrackData(trackInfo, date));
                    // A segment with no #EXTINF adds 0 ms. The chain stays null until the first
                    // #EXT-X-PROGRAM-DATE-TIME appears.
                    nextDateTime = (date != null) ? new Date(date.getTime() + ((trackInfo != null) ? trackInfo.duration : 0)) : null;
                    // Both pending values are cleared, so each applies only to this one segment.
                    trackInfo = null;
                    programDateTime = null;
                }
                continue;
            }

            // Splits at the first colon only, because values such as dates contain colons. A tag
            // with no colon gets an empty value.
            int colon = line.indexOf(':');
            String tag = (colon < 0) ? line : line.substring(0, colon);
            String value = (colon < 0) ? "" : line.substring(colon + 1);

            switch (tag) {
                case "#EXT-X-STREAM-INF":
                    // One stream-inf is enough to make the whole result a master playlist, and any
                    // media tags read alongside it are then dropped.
                    isMaster = true;
                    isStreamInf = true;
                    break;
                case "#EXT-X-TARGETDURATION":
                    // The cast truncates fractions, so 6.9 becomes 6.
                    targetDuration = (int) parseNumber(value, line);
                    break;
                case "#EXT-X-MEDIA-SEQUENCE":
                    mediaSequenceNumber = (int) parseNumber(value, line);
                    break;
                case "#EXTINF":
                    // Only the text before the first comma is the duration, and the title after it
                    // is ignored. For example, #EXTINF:5.005,title gives 5005 ms.
                    trackInfo = new TrackInfo(Math.round(parseNumber(value.split(",", 2)[0], line) * 1000));
                    break;
                case "#EXT-X-PROGRAM-DATE-TIME":
                    // Applies only to the next segment URI. A second date-time before that URI
                    // replaces the first.
                    programDateTime = parseDate(value, line);
                    break;
                case "#EXT-X-DATERANGE":
                    dateRanges.add(parseDateRange(value, line));
                    break;
                case "#EXT-X-ENDLIST":
                    isOngoing = false;
                    break;
                default:
                    break;
            }
        }

        if (isMaster) {
            return new Playlist(new MasterPlaylist(variants), null, true);
        }
        // Only media playlists need a target duration; a file with a stream-inf returns before
        // this check.
        if (targetDuration < 0) {
            throw new PlaylistException("media playlist without #EXT-X-TARGETDURATION");
        }
        return new Playlist(null, new MediaPlaylist(tracks, dateRanges, targetDuration, mediaSequenceNumber, isOngoing), true);
    }

    /**
     * Durations are decimal seconds and become ms; unknown attributes other than X-* are skipped.
     */
    private DateRange parseDateRange(String value, String line) throws ParseException {
        // Attributes are applied in playlist order. A name that appears twice keeps its last
        // value, because the map holds one entry per name.
        DateRange.Builder builder = new DateRange.Builder();
        Map<String, String> clientAttributes = new HashMap<String, String>();

        for (Map.Entry<String, String> attribute : parseAttributes(value, line).entrySet()) {
            String v = attribute.getValue();
            switch (attribute.getKey()) {
                case "ID": builder.withID(v); break;
                case "CLASS": builder.withClass(v); break;
                case "START-DATE": builder.withStartDate(parseDate(v, line)); break;
                case "END-DATE": builder.withEndDate(parseDate(v, line)); break;
                // DURATION=30.5 becomes 30500 ms, and PLANNED-DURATION is converted the same way.
                case "DURATION": builder.withDuration(Math.round(parseNumber(v, line) * 1000)); break;
                case "PLANNED-DURATION": builder.withPlannedDuration(Math.round(parseNumber(v, line) * 1000)); break;
                case "SCTE35-CMD": builder.withScte35Cmd(parseHexadecimal(v, line)); break;
                case "SCTE35-OUT": builder.withScte35Out(parseHexadecimal(v, line)); break;
                case "SCTE35-IN": builder.withScte35In(parseHexadecimal(v, line)); break;
                // Any value other than exactly YES, including lower-case yes, means false.
                case "END-ON-NEXT": builder.withEndOnNext("YES".equals(v)); break;
                default:
                    // Names without the X- prefix fall through here and are dropped.
                    if (attribute.getKey().startsWith("X-")) clientAttributes.put(attribute.getKey(), v);
                    break;
            }
        }
        return builder.withClientAttributes(clientAttributes).build();
    }

    /**
     * NAME=value pairs separated by commas; a quoted value may hold commas and loses its quotes.
     */
    private static Map<String, String> parseAttributes(String value, String line) throws ParseException {
        Map<String, String> attributes = new LinkedHashMap<String, String>();
        // i is where the current name starts. Each pass reads one NAME=value pair and moves i past
        // the comma that ends it, so a trailing comma simply ends the loop.
        int i = 0;
        while (i < value.length()) {
            int equals = value.indexOf('=', i);
            // A dangling name with no equals sign after the last comma rejects the whole list.
            if (equals < 0) throw new ParseException(ParseException.Type.INVALID_ATTRIBUTE_LIST, line);
            int end;
            // A value that opens with a quote runs to the next quote, so commas inside it stay in
            // the value. For example, ID="a,b",DURATION=10 gives ID a,b and DURATION 10.
            if (value.startsWith("\"", equals + 1)) {
                end = value.indexOf('"', equals + 2);
                if (end < 0) throw new ParseException(ParseException.Type.INVALID_ATTRIBUTE_LIST, line);
                attributes.put(value.substring(i, equals).trim(), value.substring(equals + 2, end));
                // Resumes at the first comma after the closing quote; any text between the quote
                // and that comma is dropped.
                end = value.indexOf(',', end);
            } else {
                end = value.indexOf(',', equals);
                // An unquoted value ends at the next comma, or at the end of the text, and is
                // trimmed.
                attributes.put(value.substring(i, equals).trim(), value.substring(equals + 1, (end < 0) ? value.length() : end).trim());
            }
            // No further comma means this was the last attribute.
            if (end < 0) break;
            i = end + 1;
        }
        return attributes;
    }

    private static double parseNumber(String value, String line) throws ParseException {
        try {
            // Accepts anything Double.parseDouble does, so 6, 6.0 and 1e1 all pass.
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            throw new ParseException(ParseException.Type.INVALID_NUMBER, line);
        }
    }

    /**
     * ISO-8601 with a time zone, as in 2024-05-01T10:00:00.000Z or 2024-05-01T18:00:00+08:00.
     */
    private Date parseDate(String value, String line) throws ParseException {
        try {
            if (mDatatypeFactory == null) mDatatypeFactory = DatatypeFactory.newInstance();
            return mDatatypeFactory.newXMLGregorianCalendar(value.trim()).toGregorianCalendar().getTime();
        } catch (Exception e) {
            // Every failure, including a factory that cannot be created, becomes INVALID_DATE with
            // the whole line.
            throw new ParseException(ParseException.Type.INVALID_DATE, line);
        }
    }

    private static List<Byte> parseHexadecimal(String value, String line) throws ParseException {
        // The value needs a 0x prefix in either case and an even length, so the digits come in
        // pairs. For example, 0x1A2B gives the bytes 0x1A and 0x2B, 0x1A2 is rejected, and a bare
        // 0x gives an empty list.
        if (!value.toLowerCase().startsWith("0x") || value.length() % 2 != 0) {
            throw new ParseException(ParseException.Type.INVALID_HEXADECIMAL, line);
        }
        List<Byte> bytes = new ArrayList<Byte>();
        // Each pair is read as the high nibble then the low one. A character that is not a hex
        // digit in either place rejects the value.
        for (int i = 2; i < value.length(); i += 2) {
            int high = Character.digit(value.charAt(i), 16);
            int low = Character.digit(value.charAt(i + 1), 16);
            if (high < 0 || low < 0) throw new ParseException(ParseException.Type.INVALID_HEXADECIMAL, line);
            bytes.add((byte) ((high << 4) | low));
        }
        return bytes;
    }
}
