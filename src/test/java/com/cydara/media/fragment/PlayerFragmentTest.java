/*
 * Checks how VideoPlayerFactory chooses a player fragment and where it sends the two listeners,
 * then plays a short VOD playlist through the LanlaZa and native fragments inside a PlayerHost.
 * play initialises the factory for a device before every choice, because the choice depends on the
 * device. It then hosts the fragment so the host records its status, action and error events, and
 * the tests wait on those events and read the hosted views.
 */
package com.cydara.media.fragment;

import static com.cydara.media.fragment.VideoPlayerFactory.DeviceType.MOBILE;
import static com.cydara.media.fragment.VideoPlayerFactory.DeviceType.STB;
import static com.cydara.media.fragment.VideoPlayerFactory.DeviceType.TABLET;
import static com.cydara.media.fragment.VideoPlayerFactory.DrmType.MPS;
import static com.cydara.media.fragment.VideoPlayerFactory.DrmType.PLAIN;
import static com.cydara.media.fragment.VideoPlayerFactory.DrmType.VMX;
import static com.cydara.media.fragment.VideoPlayerFactory.QualityType.QUALITY_1080P;
import static com.cydara.media.fragment.VideoPlayerFactory.QualityType.QUALITY_4K;
import static com.cydara.media.fragment.VideoPlayerFactory.QualityType.QUALITY_VR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayerHost.DeviceSurfaceView.class, PlayerHost.DeviceMediaPlayer.class})
public class PlayerFragmentTest {
    private final MockWebServer server = new MockWebServer();
    private final PlayerHost host = new PlayerHost();

    {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Two segments of 2.0 s and 1.5 s make a 3500 ms video; any other path gets 404.
                return request.getPath().equals("/vod.m3u8") ? new MockResponse().setBody("#EXTM3U\n#EXT-X-TARGETDURATION:2\n"
                        + "#EXTINF:2.0,\na.ts\n#EXTINF:1.5,\nb.ts\n#EXT-X-ENDLIST\n") : new MockResponse().setResponseCode(404);
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    // Always builds a non-live, unencrypted bundle titled "Title".
    private BaseVideoPlayerFragment play(VideoPlayerFactory.DeviceType device, VideoPlayerFactory.QualityType quality,
                                         String path) throws Exception {
        VideoPlayerFactory.init(device);
        BaseVideoPlayerFragment fragment = VideoPlayerFactory.getPlayerInstance(null, false, PLAIN, quality, false,
                PlayerHost.bundle(server.url(path).toString(), "Title", false, PLAIN), host, host);
        host.host(fragment);
        return fragment;
    }

    // Calls the overload without listeners and returns only the class of the chosen fragment.
    private static Class<?> pick(VideoPlayerFactory.DeviceType device, boolean live, VideoPlayerFactory.DrmType drm,
                                 VideoPlayerFactory.QualityType quality, boolean downloaded) {
        VideoPlayerFactory.init(device);
        return VideoPlayerFactory.getPlayerInstance(null, live, drm, quality, downloaded, new Bundle()).getClass();
    }

    @Test
    public void factoryPicksByTableAndSplitsListenersByType() {
        // Device, live flag, DRM, quality and downloaded flag all take part in the choice. VR
        // gives PanFrame on TABLET and for streamed MOBILE content but native on STB. MOBILE live,
        // downloaded and PLAIN gives Octoshape. VMX gives LanlaZa on MOBILE but native on STB live
        // at 1080P.
        assertEquals(LanlaZaPlayerFragment.class, pick(MOBILE, true, VMX, QUALITY_VR, true));
        assertEquals(PanFramePlayerFragment.class, pick(TABLET, false, PLAIN, QUALITY_VR, true));
        assertEquals(OctoshapePlayerFragment.class, pick(MOBILE, true, PLAIN, QUALITY_VR, true));
        assertEquals(PanFramePlayerFragment.class, pick(MOBILE, true, PLAIN, QUALITY_VR, false));
        assertEquals(NativePlayerFragment.class, pick(STB, true, VMX, QUALITY_1080P, false));
        assertEquals(LanlaZaPlayerFragment.class, pick(STB, true, PLAIN, QUALITY_4K, false));
        assertEquals(LanlaZaPlayerFragment.class, pick(STB, false, MPS, QUALITY_4K, false));
        assertEquals(LanlaZaPlayerFragment.class, pick(STB, false, PLAIN, QUALITY_1080P, false));
        assertEquals(NativePlayerFragment.class, pick(STB, false, PLAIN, QUALITY_VR, false));
        VideoPlayerFactory.init(MOBILE);
        // A previous fragment is not reused when only the downloaded flag changes: a streamed live
        // fragment followed by a downloaded request yields a new Octoshape fragment.
        BaseVideoPlayerFragment streamed = VideoPlayerFactory.getPlayerInstance(null, true, PLAIN, QUALITY_1080P, false, new Bundle());
        assertEquals(OctoshapePlayerFragment.class,
                VideoPlayerFactory.getPlayerInstance(streamed, true, PLAIN, QUALITY_1080P, true, new Bundle()).getClass());

        // The last two arguments are kept apart: the first becomes lifeCycleListener and the
        // second becomes trackingController.
        PlayerHost first = new PlayerHost();
        BaseVideoPlayerFragment fragment = VideoPlayerFactory.getPlayerInstance(null, false, PLAIN, QUALITY_4K, false,
                new Bundle(), first, host);
        assertSame(first, fragment.lifeCycleListener);
        assertSame(host, fragment.trackingController);
    }

    @Test
    public void lanlazaPlaysPausesAndResumesFromTheControlBarThenCompletesAndIsReusedForTheNextVideo() throws Exception {
        // A returning user: the one-time gesture hint, which takes the taps while shown, was seen before.
        Context app = RuntimeEnvironment.getApplication();
        // commit writes the flag synchronously, before the fragment is created and reads it.
        app.getSharedPreferences(app.getPackageName(), 0).edit().putBoolean("GESTURE_ICON_SHOW", true).commit();
        BaseVideoPlayerFragment fragment = play(MOBILE, QUALITY_1080P, "/vod.m3u8");
        assertTrue(fragment instanceof LanlaZaPlayerFragment);
        assertTrue(host.until(3, "status MAIN_VIDEO_START"));
        host.settle(1.2);
        // The tap brings up the control bar whose views are read below.
        host.tap();
        host.settle(0.3);
        assertEquals("Title", ((TextView) host.view("title")).getText().toString());
        // 3.5 s shows as 00:03, so the duration is cut down to whole seconds.
        assertEquals("00:03", ((TextView) host.view("duration")).getText().toString());
        // Takes the seconds from an mm:ss position. With integer division the check allows one
        // second below: at 1400 ms the expected value is 1 - 0.5 = 0.5, so 0 or 1 pass.
        int shown = Integer.parseInt(((TextView) host.view("position")).getText().toString().substring(3));
        assertEquals(fragment.getPosition() / 1000 - 0.5, shown, 0.5);
        // Progress times 3.5 must be within 1100 ms of the position, so the bar is scaled to this
        // 3500 ms video; at 1400 ms the progress is about 400.
        assertEquals(fragment.getPosition(), ((SeekBar) host.view("seekbar1")).getProgress() * 3.5, 1100);

        // The same layout toggles: the first click pauses and the second resumes. While paused,
        // the position must not move over 0.5 s.
        host.view("play_button_layout").performClick();
        int paused = fragment.getPosition();
        host.settle(0.5);
        assertEquals(paused, fragment.getPosition());
        host.view("play_button_layout").performClick();
        assertTrue(host.until(4, "status MAIN_VIDEO_COMPLETION"));
        // Each status change is recorded just before the matching button action.
        assertEquals("status MAIN_VIDEO_PAUSE", host.events.get(host.events.indexOf("action PAUSE_BUTTON_CLICKED") - 1));
        assertEquals("status MAIN_VIDEO_PLAY", host.events.get(host.events.indexOf("action PLAY_BUTTON_CLICKED") - 1));

        host.events.clear();
        Bundle next = PlayerHost.bundle(server.url("/vod.m3u8?next").toString(), "Next", false, PLAIN);
        // With the same device, quality and DRM, the factory returns the existing fragment and
        // loads the next URL in it. Changing the quality to 4K gives a new fragment.
        assertSame(fragment, VideoPlayerFactory.getPlayerInstance(fragment, false, PLAIN, QUALITY_1080P, false, next));
        assertTrue(host.until(3, "status MAIN_VIDEO_START"));
        assertTrue(requested("/vod.m3u8?next"));
        assertNotSame(fragment, VideoPlayerFactory.getPlayerInstance(fragment, false, PLAIN, QUALITY_4K, false, next));
    }

    // Drains requests already recorded, without waiting, until the path turns up; any request read
    // here is used up.
    private boolean requested(String path) throws InterruptedException {
        for (RecordedRequest request; (request = server.takeRequest(0, TimeUnit.SECONDS)) != null; ) {
            if (path.equals(request.getPath())) return true;
        }
        return false;
    }

    @Test
    public void lanlazaReportsABadUrlWithItsMappedCode() throws Exception {
        String url = server.url("/missing.m3u8").toString();
        play(MOBILE, QUALITY_1080P, "/missing.m3u8");
        assertTrue(host.until(3, "error MAIN_VIDEO_ERROR"));
        // The error carries code 10011 and the URL that failed.
        assertTrue(host.events.contains("error MAIN_VIDEO_ERROR [10011, " + url + "]"));
    }

    @Test
    public void nativePlayerPlaysThroughMediaPlayerToCompletion() throws Exception {
        BaseVideoPlayerFragment fragment = play(STB, QUALITY_4K, "/vod.m3u8");
        assertTrue(fragment instanceof NativePlayerFragment);
        assertTrue(host.until(3, "status MAIN_VIDEO_START"));
        host.settle(1);
        // After a second of play the position is past 500 ms, which shows the shadowed MediaPlayer
        // advances.
        assertTrue(fragment.getPosition() > 500);
        assertTrue(host.until(4, "status MAIN_VIDEO_COMPLETION"));
    }
}
