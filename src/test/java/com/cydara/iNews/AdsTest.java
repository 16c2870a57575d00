/*
 * Drives the mobile player fragment end to end against one MockWebServer whose dispatcher plays
 * each remote part by path prefix. These parts are VAST tags, an 8 s MP4 creative, a VOD playlist,
 * a moving live playlist with an SCTE-35 break, the U-shape log sheet and creative, and a tag that
 * never answers. play records the start time that live() measures its window from, then hosts the
 * fragment in PlayerHost. liveAds sets breakSegment and the live-ad extras. Assertions read
 * PlayerHost's recorded event strings and the player's position, and path drains the server's
 * request log.
 */
package com.cydara.iNews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.cydara.android.livead.LiveAdSingleton;
import com.cydara.media.enums.DisplayStatus;
import com.cydara.media.enums.VideoPlayerUIComponent;
import com.cydara.media.fragment.BaseVideoPlayerFragment;
import com.cydara.media.fragment.PlayerHost;
import com.cydara.media.fragment.VideoPlayerFactory;
import com.cydara.timelogmanager.TimeLogManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.time.Instant;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

/** In-stream pre-roll, live mid-roll and U-shape ads of the mobile player, with the ad servers and live origin served. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayerHost.DeviceSurfaceView.class)
public class AdsTest {
    private static final long BASE = 1767261600000L; // program date of live segment 0
    // splice_insert of avail_num (part) 2, unique_program_id (dfn) 12345
    private static final String SCTE35 = "0xFC3025000000000000FFFFF014054800008F7FEFFE0A8750B4FE005265C0303902030000"
            + "00000000";
    private final MockWebServer server = new MockWebServer();
    private final PlayerHost host = new PlayerHost();
    /**
     * Reset by every play call; live() counts whole seconds since it to choose the window's first
     * segment.
     */
    private long started;
    /**
     * First segment of the break. The break covers it and the next two, so it ends at the date of
     * segment breakSegment + 3.
     */
    private int breakSegment;
    /**
     * When true, the first playlist that shows the break leaves out its end.
     */
    private boolean open;

    {
        // Set in an instance initializer, so the dispatcher is in place before any test asks the
        // server for a URL. It answers on the server's threads, which read started, breakSegment
        // and open.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if (path.startsWith("/live")) return new MockResponse().setBody(live());
                // A path containing "bad" points the media file at /none.mp4, which falls through
                // to the 404 at the end.
                if (path.startsWith("/vast")) return new MockResponse().setBody("<VAST version=\"3.0\"><Ad><InLine><Creatives><Creative>"
                        + "<Linear><Duration>00:00:08</Duration><MediaFiles><MediaFile type=\"video/mp4\">"
                        + server.url(path.contains("bad") ? "/none.mp4" : "/ad.mp4") + "</MediaFile></MediaFiles></Linear>"
                        + "</Creative></Creatives></InLine></Ad></VAST>");
                // The creative is only a header that states 8000 ms, matching the VAST duration of
                // 8 s.
                if (path.startsWith("/ad.mp4")) return new MockResponse().setBody(new Buffer().write(mp4(8000)));
                if (path.startsWith("/vod")) return new MockResponse().setBody("#EXTM3U\n#EXT-X-TARGETDURATION:2\n#EXTINF:2.0,\na.ts\n#EXT-X-ENDLIST\n");
                if (path.startsWith("/sheet")) return new MockResponse().setBody("{\"content\":[{\"dfn\":\"12345\",\"part_num\":\"2\",\"event_time\":1,\"action\":\"show\"}]}");
                if (path.startsWith("/gms")) return new MockResponse().setBody("{\"Headline\":\"Sale\"}");
                // NO_RESPONSE keeps the connection open without ever answering, so only the
                // player's own timeout ends the wait.
                if (path.startsWith("/slow")) return new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE);
                return new MockResponse().setResponseCode(404);
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        // The singletons are not rebuilt per test, so they are stopped here before the next test
        // builds its player.
        LiveAdSingleton.getInstance().stop();
        TimeLogManager.getInstance().stop();
        server.shutdown();
    }

    /** A live window of 4 one-second segments moving on each second; the break from breakSegment lasts 3 s, tagged while in the window
     *  (when open, with no duration and IN on its first refresh). */
    private String live() {
        // Example with breakSegment 5: at 2 s the window is s2 to s5 and the range tag sits on s5.
        // At 6 s the window is s6 to s9 and the tag moves to s6, the window's first segment. From
        // 8 s (first = breakSegment + 3) the tag is gone.
        int first = (int) ((System.currentTimeMillis() - started) / 1000);
        StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:1\n#EXT-X-MEDIA-SEQUENCE:" + first + "\n");
        for (int i = first; i < first + 4; i++) {
            // With open set, only the refresh with first = breakSegment - 3, when the break has
            // just entered the window, lacks DURATION and SCTE35-IN; every later refresh carries
            // both.
            if (i == Math.max(first, breakSegment) && first < breakSegment + 3) playlist.append("#EXT-X-DATERANGE:ID=\"b\",START-DATE=\"").append(Instant.ofEpochMilli(BASE + breakSegment * 1000L))
                    .append("\",SCTE35-OUT=").append(SCTE35).append(open && first < breakSegment - 2 ? "" : ",DURATION=3.0,SCTE35-IN=" + SCTE35).append('\n');
            // Segment i's program date is BASE plus i seconds, so a break starting at 5 ends at
            // BASE + 8000.
            playlist.append("#EXT-X-PROGRAM-DATE-TIME:").append(Instant.ofEpochMilli(BASE + i * 1000L)).append("\n#EXTINF:1.0,\ns").append(i).append(".ts\n");
        }
        return playlist.toString();
    }

    /** ftyp and a moov with an mvhd of this duration. */
    private static byte[] mp4(int ms) {
        // Box sizes: ftyp is 16 bytes (size, type, brand, minor version), and moov is 8 plus its
        // 28-byte mvhd (size, type, version and flags, two times, timescale 1000, duration), 52 in
        // all. With a timescale of 1000 the duration is ms/1000 seconds.
        ByteBuffer mp4 = ByteBuffer.allocate(52).putInt(16).put("ftypisom".getBytes()).putInt(0).putInt(36).put("moov".getBytes())
                .putInt(28).put("mvhd".getBytes()).putInt(0).putInt(0).putInt(0).putInt(1000).putInt(ms);
        return mp4.array();
    }

    private BaseVideoPlayerFragment play(String path, String adTag, Bundle extra) throws Exception {
        started = System.currentTimeMillis();
        // The third argument says whether extras were given; the live tests pass them and the
        // pre-roll tests do not.
        Bundle bundle = PlayerHost.bundle(server.url(path).toString(), "News", extra != null, VideoPlayerFactory.DrmType.PLAIN);
        // A missing ad tag is sent as an empty string rather than left out.
        bundle.putString("ad_tag", adTag == null ? "" : server.url(adTag).toString());
        if (extra != null) bundle.putAll(extra);
        VideoPlayerFactory.init(VideoPlayerFactory.DeviceType.MOBILE);
        BaseVideoPlayerFragment fragment = VideoPlayerFactory.getPlayerInstance(null, false, VideoPlayerFactory.DrmType.PLAIN,
                VideoPlayerFactory.QualityType.QUALITY_1080P, false, bundle, host, host);
        host.host(fragment);
        return fragment;
    }

    private Bundle liveAds(int breakAt) {
        breakSegment = breakAt;
        Bundle extra = new Bundle();
        extra.putBoolean("enable_livead", true);
        // The mid-roll tag is configured with dfn=7; the live break test checks what the request
        // actually carried.
        extra.putString("live_mr_adtag", server.url("/vast?cust_params=dfn%3D7").toString());
        extra.putString("ushape_ad_api", server.url("/sheet").toString());
        extra.putString("ushape_adunit", "/1/ushape");
        extra.putString("ushape_template", "99");
        // 1000 ms of display is the gap the U-shape test expects between show and hide.
        extra.putLong("ushape_display_time", 1000);
        // A system property points the U-shape creative request at /gms.
        System.setProperty("gms.ads.server", server.url("/gms").toString());
        return extra;
    }

    private String path(String prefix) throws InterruptedException {
        // takeRequest with a zero timeout returns null once no request is queued, so this never
        // blocks. The requests it reads are consumed, so a second call sees only later ones. It
        // returns the first path with the prefix, or null.
        for (RecordedRequest request; (request = server.takeRequest(0, TimeUnit.SECONDS)) != null; ) {
            if (request.getPath().startsWith(prefix)) return request.getPath();
        }
        return null;
    }

    @Test
    public void prerollPlaysOnPlayerAndReportsTrackingThenMainVideo() throws Exception {
        BaseVideoPlayerFragment fragment = play("/vod.m3u8", "/vast", null);
        assertTrue(host.until(5, "status IN_STREAM_AD_START"));
        // While the ad plays, the player holds the creative URL; after it, the player holds the
        // VOD URL again.
        assertTrue(fragment.getPlayer().getVideoPath().endsWith("/ad.mp4"));
        assertTrue(host.until(12, "status MAIN_VIDEO_START"));
        // limit(7) takes the first seven status and tracking events, which fixes their order from
        // the tag request to the main video start.
        assertEquals("[tracking ad IN_STREAM_ADS_DATA_REQUEST, tracking ad IN_STREAM_ADS_DATA_RESPONSE [true], "
                + "status IN_STREAM_AD_START, tracking ad IN_STREAM_ADS_EVENT_RESPONSE [true, 1, 1, 0, 8.0], status IN_STREAM_AD_END, "
                + "status IN_STRRAM_AD_SET_COMPLETED, status MAIN_VIDEO_START]", host.events.stream()
                .filter(e -> e.matches("(status|tracking ad).*")).limit(7).toList().toString());
        assertEquals(server.url("/vod.m3u8").toString(), fragment.getPlayer().getVideoPath());
    }

    @Test
    public void unreachableTagOrMediaFileGoesToMainVideo() throws Exception {
        // /missing falls through to 404, so the tag request fails and the main video starts after
        // a false data response.
        BaseVideoPlayerFragment fragment = play("/vod.m3u8", "/missing", null);
        assertTrue(host.until(5, "status MAIN_VIDEO_START"));
        assertTrue(host.events.contains("tracking ad IN_STREAM_ADS_DATA_RESPONSE [false]"));
        host.events.clear();
        Bundle next = PlayerHost.bundle(server.url("/vod2.m3u8").toString(), "Next", false, VideoPlayerFactory.DrmType.PLAIN);
        next.putString("ad_tag", server.url("/vast-bad").toString());
        // /vast-bad answers a VAST whose media file is missing. The error event naming the next
        // video must come before that video's start.
        fragment.updateVideo(next);
        assertTrue(host.until(8, "status MAIN_VIDEO_START"));
        assertTrue(host.events.toString(), host.events.indexOf("error IN_STRRAM_AD_ERROR [10011, " + server.url("/vod2.m3u8") + "]")
                < host.events.indexOf("status MAIN_VIDEO_START"));
        assertEquals(server.url("/vod2.m3u8").toString(), fragment.getPlayer().getVideoPath());
    }

    @Test
    public void adTagUnansweredFor15SecondsGoesToMainVideo() throws Exception {
        BaseVideoPlayerFragment fragment = play("/vod.m3u8", "/slow", null);
        // Main-looper time only: there is no main video after 13 s, and it starts within the next
        // second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
        assertFalse(host.events.contains("status MAIN_VIDEO_START"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(host.until(1, "status MAIN_VIDEO_START"));
        // No ad ever started, and the player ends on the VOD URL.
        assertFalse(host.events.toString(), host.events.toString().contains("IN_STREAM_AD_START"));
        assertEquals(server.url("/vod.m3u8").toString(), fragment.getPlayer().getVideoPath());
    }

    @Test
    public void liveBreakPausesMainVideoForMidrollThenSeeksPastIt() throws Exception {
        // breakAt 5 makes the break segments 5 to 7, ending at segment 8's date; the main video is
        // paused while the ad plays.
        BaseVideoPlayerFragment fragment = play("/live.m3u8", null, liveAds(5));
        assertTrue(host.until(12, "status IN_STREAM_AD_START"));
        assertFalse(fragment.getPlayer().isPlaying());
        // The request must carry cust_params with dfn and part set to x, not the dfn=7 configured
        // in liveAds.
        assertTrue(path("/vast").endsWith("cust_params=dfn%3Dx%26part%3Dx"));
        host.events.clear();
        assertTrue(host.until(12, "status IN_STRRAM_AD_SET_COMPLETED"));
        host.settle(0.3);
        // After settling, the main video plays again from past the break.
        assertTrue(fragment.getPlayer().isPlaying());
        // the break's end (segment 8) plus the 4.5 s the fragment adds
        assertEquals(BASE + 8000 + 4500, fragment.getPlayer().getCurrentDateTime(), 800);
    }

    @Test
    public void breakWithEndNotKnownYetPlaysMidrollOnceItIs() throws Exception {
        Throwable[] thrown = new Throwable[1];
        // Any thread that dies during the ad records its exception here; the handler is reset
        // before the check.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown[0] = e);
        // This test's first playlist with the break leaves out its end, which arrives on the next
        // refresh.
        open = true;
        BaseVideoPlayerFragment fragment = play("/live.m3u8", null, liveAds(5));
        assertTrue(host.until(12, "status IN_STREAM_AD_START"));
        assertTrue(host.until(12, "status IN_STRRAM_AD_SET_COMPLETED"));
        host.settle(0.3);
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertEquals(null, thrown[0]);
        // It resumes at the same point as a break whose end was known from the start.
        assertEquals(BASE + 8000 + 4500, fragment.getPlayer().getCurrentDateTime(), 800);
    }

    @Test
    public void endedBreakShowsLogSheetUShapeForDisplayTime() throws Exception {
        // breakAt 6 makes the break end at segment 9's date. The mid-roll is disabled, so the
        // break only feeds the U-shape and no ad starts.
        BaseVideoPlayerFragment fragment = play("/live.m3u8", null, liveAds(6));
        fragment.setUIStatus(VideoPlayerUIComponent.LIVE_MR, DisplayStatus.LIVE_MR_DISABLE);
        assertTrue(host.until(25, "action USHAPE_SHOW"));
        assertFalse(host.events.contains("status IN_STREAM_AD_START"));
        // the log sheet's event_time (1 s) after the break's end plus 4.5 s
        assertEquals(BASE + 9000 + 5500, fragment.getPlayer().getCurrentDateTime(), 800);
        View video = host.view("surface");
        // While the U-shape shows, the video is scaled to 0.75 and the creative is the one child
        // of fl_adplaceholder.
        assertEquals(0.75f, video.getScaleX(), 0);
        assertEquals(1, ((ViewGroup) host.view("fl_adplaceholder")).getChildCount());
        // part, dfn and action in the creative request come from the log sheet entry.
        assertTrue(path("/gms").contains("cust_params=part%3D2%26dfn%3D12345%26action%3Dshow"));
        assertTrue(host.until(2, "action USHAPE_HIDE"));
        // It hides 1 s after showing, per ushape_display_time, and then the scale and the
        // placeholder are restored.
        assertEquals(BASE + 9000 + 6500, fragment.getPlayer().getCurrentDateTime(), 800);
        assertEquals(1f, video.getScaleX(), 0);
        assertEquals(0, ((ViewGroup) host.view("fl_adplaceholder")).getChildCount());
    }
}
