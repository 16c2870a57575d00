/*
 * Runs LiveAdBreakLib against HLS playlists served by a MockWebServer and records each callback as
 * a short string. The tests check the ad breaks it reports, the init details, refreshes, redirects
 * to a master playlist and two error cases. Each test queues its responses, starts a library and
 * waits until a given number of events has been recorded.
 */
package com.cydara.liveadbreaklib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class LiveAdBreakLibTest {
    private final MockWebServer server = new MockWebServer();
    /**
     * Appended to by the library callbacks while start polls its size from the test thread.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    @After
    public void tearDown() throws Exception {
        // Stops every library before the server shuts down.
        LiveAdBreakLib.stopAll();
        server.shutdown();
    }

    /**
     * Builds three 2 s segments numbered from seq, so the playlist spans 6000 ms. The program date
     * time is 10:00:00 for seq 10 and 10:00:02 for seq 11; only single-digit seconds come out
     * right, so seq must stay between 10 and 14. ended adds ENDLIST.
     */
    private static String media(int seq, String dateRanges, boolean ended) {
        StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:7\n#EXT-X-TARGETDURATION:1\n#EXT-X-MEDIA-SEQUENCE:" + seq
                + "\n#EXT-X-PROGRAM-DATE-TIME:2024-05-01T10:00:0" + (seq - 10) * 2 + ".000Z\n" + dateRanges);
        for (int i = seq; i < seq + 3; i++) sb.append("#EXTINF:2.0,\ns").append(i).append(".ts\n");
        return sb.append(ended ? "#EXT-X-ENDLIST\n" : "").toString();
    }

    /**
     * start must be a single digit; end is the attribute text that decides where the break ends.
     */
    private static String range(String id, int start, String end) {
        return "#EXT-X-DATERANGE:ID=\"" + id + "\",START-DATE=\"2024-05-01T10:00:0" + start + ".000Z\"," + end + ",SCTE35-OUT=0xFC01\n";
    }

    private LiveAdBreakLib start(String path, int count) throws Exception {
        LiveAdBreakLib lib = new LiveAdBreakLib();
        lib.start(server.url(path).toString(), null, new LiveAdBreakLib.Callback() {
            public void onInitReady(boolean isLive, long length) { events.add("init " + isLive + " " + length); }
            public void onLiveAdBreaks(List<LiveAdBreakLib.LiveAdBreak> abl) {
                List<String> breaks = new ArrayList<>();
                for (LiveAdBreakLib.LiveAdBreak b : abl) {
                    // Times are reduced modulo 60000 to milliseconds within the minute, so
                    // 10:00:01 reads as 1000.
                    breaks.add(b.getDateRangeId() + " " + b.getStartProgramDate().getTime() % 60000 + "-"
                            + b.getEndProgramDate().getTime() % 60000 + " " + b.getScte35In());
                }
                events.add("breaks " + breaks);
            }
            public void onError(LiveAdBreakLib.ERROR err, String msg) { events.add("error " + err); }
            public void onWarning(LiveAdBreakLib.WARNING wrn, String msg) { }
        });
        // Returns once count events have arrived or after 10 s of real time, whichever comes
        // first; the tests then assert on whatever arrived.
        for (long end = System.currentTimeMillis() + 10000; events.size() < count && System.currentTimeMillis() < end; ) {
            // Refreshes are delayed on the looper clock; move it along with real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        return lib;
    }

    @Test
    public void liveMediaPlaylistReportsSortedBreaksAndRefreshes() throws Exception {
        String b1 = range("b1", 1, "END-DATE=\"2024-05-01T10:00:03.000Z\",SCTE35-IN=0xfc0a");
        // b2 ends at its start plus DURATION: 4000 + 2500 = 6500.
        String b2 = range("b2", 4, "DURATION=2.5");
        // b2 is listed before b1 in the playlist, yet both reports put b1 first.
        server.enqueue(new MockResponse().setBody(media(10, b2 + b1, false)));
        // If a refresh times out, the library needs another response, so extra copies are queued.
        for (int i = 0; i < 3; i++) { // spares for a refresh that times out
            server.enqueue(new MockResponse().setBody(media(11, b1 + b2 + range("b3", 7, "PLANNED-DURATION=1"), false)));
        }
        LiveAdBreakLib lib = start("/live.m3u8", 3);

        // END-DATE gives b1 its end of 3000, and SCTE35-IN comes back in upper case.
        assertEquals("breaks [b1 1000-3000 0xFC0A, b2 4000-6500 null]", events.get(0));
        assertEquals("init true 6000", events.get(1));
        // b3 ends at 7000 plus its PLANNED-DURATION of 1 s.
        assertEquals("breaks [b1 1000-3000 0xFC0A, b2 4000-6500 null, b3 7000-8000 null]", events.get(2));
        LiveAdBreakLib.stopAll();
        assertTrue(lib.isStopped());
    }

    @Test
    public void masterPlaylistBehindRedirectLeadsToItsFirstVariant() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(302).setHeader("Location", "/hls/master.m3u8"));
        server.enqueue(new MockResponse().setBody("#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=800000\nmedia/index.m3u8\n"));
        server.enqueue(new MockResponse().setBody(media(10, range("b1", 2, "DURATION=1"), true)));
        start("/live", 2);

        // ENDLIST makes isLive false, while the three 2 s segments still give a length of 6000.
        assertEquals("[breaks [b1 2000-3000 null], init false 6000]", events.toString());
        server.takeRequest();
        server.takeRequest();
        // The variant's relative URI resolves against the redirected master location, not against
        // /live.
        assertEquals("/hls/media/index.m3u8", server.takeRequest().getPath());
    }

    @Test
    public void httpErrorAndPlaylistWithoutHeaderAreReported() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404));
        server.enqueue(new MockResponse().setBody("<html>not a playlist</html>"));
        // The 404 is reported as an HTTP error and stops that library. A body without the #EXTM3U
        // header is reported as not being an extended playlist.
        LiveAdBreakLib missing = start("/missing.m3u8", 1);
        start("/page.html", 2);

        assertEquals("[error INITIAL_PLAYLIST_DOWNLOAD_HTTP_ERROR, error INITIAL_PLAYLIST_NOT_EXTENDED_PLAYLIST]", events.toString());
        assertTrue(missing.isStopped());
    }
}
