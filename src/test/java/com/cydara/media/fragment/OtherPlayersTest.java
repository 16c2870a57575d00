/*
 * Plays the STB, VR and Octoshape fragments, and live time-shift on STB and mobile, inside a
 * PlayerHost. Each test builds a bundle, has VideoPlayerFactory choose a fragment for a device and
 * quality, hosts it, and then drives it with remote keys, taps, drags, swipes or a broadcast.
 * Results are read from the events the host records, from the fragment's position and player
 * state, and from the text and visibility of views looked up by id name. host.settle and
 * host.until let time pass between steps.
 */
package com.cydara.media.fragment;

import static com.cydara.media.fragment.VideoPlayerFactory.DeviceType.MOBILE;
import static com.cydara.media.fragment.VideoPlayerFactory.DeviceType.STB;
import static com.cydara.media.fragment.VideoPlayerFactory.DrmType.PLAIN;
import static com.cydara.media.fragment.VideoPlayerFactory.QualityType.QUALITY_1080P;
import static com.cydara.media.fragment.VideoPlayerFactory.QualityType.QUALITY_4K;
import static com.cydara.media.fragment.VideoPlayerFactory.QualityType.QUALITY_VR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydara.media.display.HdmiListener;
import com.cydara.media.manager.NetworkConnectivityManager;
import com.cydara.media.player.octoshape.OctoshapePlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Date;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/** The STB, VR and Octoshape players and live time-shift, on the player library example's inputs served on loopback. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayerHost.DeviceSurfaceView.class, PlayerHost.DeviceMediaPlayer.class})
public class OtherPlayersTest {
    private final MockWebServer server = new MockWebServer();
    private final PlayerHost host = new PlayerHost();

    {
        // Maps each request path onto a file under src/run/resources and replaces every {server}
        // in it with the server's base URL, so playlists and ad tags can point back at this
        // server; a missing file gives 404. ISO-8859-1 turns each byte into one char and back
        // again, so non-ASCII bytes such as UTF-8 subtitle text pass through unchanged.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    String body = new String(Files.readAllBytes(Paths.get("src/run/resources" + request.getRequestUrl().encodedPath())),
                            StandardCharsets.ISO_8859_1).replace("{server}", server.url("").toString());
                    return new MockResponse().setBody(new Buffer().writeString(body, StandardCharsets.ISO_8859_1));
                } catch (IOException e) {
                    return new MockResponse().setResponseCode(404);
                }
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    // Live bundles get a duration of 120000 ms, and all others get 0.
    private Bundle bundle(String path, boolean live) {
        Bundle bundle = PlayerHost.bundle(server.url(path).toString(), "Title", live, PLAIN);
        bundle.putInt("duration", live ? 120000 : 0);
        return bundle;
    }

    // The host is passed as both the lifecycle and the tracking listener, so both kinds of
    // callback reach it.
    private BaseVideoPlayerFragment play(VideoPlayerFactory.DeviceType device, VideoPlayerFactory.QualityType quality,
                                         boolean downloaded, Bundle bundle) throws Exception {
        VideoPlayerFactory.init(device);
        BaseVideoPlayerFragment fragment = VideoPlayerFactory.getPlayerInstance(null, bundle.getBoolean("is_live"), PLAIN,
                quality, downloaded, bundle, host, host);
        host.host(fragment);
        return fragment;
    }

    // Every key sent here must make onkeyevent return false; settle then gives the player the
    // given number of seconds to react.
    private void key(int code, double settle) throws Exception {
        assertFalse(host.fragment.onkeyevent(host.fragment.getView(), code, new KeyEvent(KeyEvent.ACTION_DOWN, code)));
        host.settle(settle);
    }

    private String text(String id) {
        return ((TextView) host.view(id)).getText().toString();
    }

    @Test
    public void stbRemoteKeysPauseResumeSeekAndStopTheNativePlayerWhileOtherKeysAndAMissingSubtitleFileDoNothing() throws Exception {
        Bundle bundle = bundle("/vod/index.m3u8", false);
        // No such file exists, so the dispatcher answers 404 for this subtitle.
        bundle.putString("subtitle", server.url("/vod/missing.vtt").toString());
        assertTrue(play(STB, QUALITY_4K, false, bundle) instanceof NativePlayerFragment);
        assertTrue(host.until(3, "status MAIN_VIDEO_PLAY"));
        host.settle(2);
        // The missing subtitle leaves the caption empty without stopping playback.
        assertEquals("", text("caption_text"));
        // PROG_RED toggles: this press pauses and the next one resumes.
        key(KeyEvent.KEYCODE_PROG_RED, 0.5);
        int paused = host.fragment.getPosition();
        assertTrue(host.events.contains("status MAIN_VIDEO_PAUSE"));
        int events = host.events.size();
        // MENU is not acted on: no event is added and the position stays put.
        key(KeyEvent.KEYCODE_MENU, 0.5);
        assertEquals(events, host.events.size());
        assertEquals(paused, host.fragment.getPosition());
        key(KeyEvent.KEYCODE_PROG_RED, 0.2);
        assertTrue(host.fragment.getPlayer().isPlaying());
        // On this VOD stream PROG_YELLOW is recorded as a seek to 0, and PROG_GREEN then ends
        // playback.
        key(KeyEvent.KEYCODE_PROG_YELLOW, 0);
        assertTrue(host.until(3, "action SEEK_TO [0]"));
        key(KeyEvent.KEYCODE_PROG_GREEN, 0.2);
        assertTrue(host.events.contains("status MAIN_VIDEO_END"));
        assertFalse(host.fragment.getPlayer().isInPlaybackState());
    }

    @Test
    public void stbTracksFollowTheBundleLanguagesAndInStreamWebVttShowsOnTheSurface() throws Exception {
        Bundle bundle = bundle("/vod/master.m3u8", false);
        bundle.putString("audio_language", "en");
        bundle.putString("subtitle_language", "zh");
        BaseVideoPlayerFragment fragment = play(STB, QUALITY_4K, false, bundle);
        // Each selection is reported with a track index, a MIME type and the language requested in
        // the bundle.
        assertTrue(host.until(5, "device select [3, text/vtt, zh]"));
        assertTrue(host.events.contains("device select [2, audio/mp4a-latm, en]"));
        assertEquals("en", fragment.getCurrentAudioLanguage());
        host.settle(0.5);
        // The expected text is a cue from the zh WebVTT track selected above.
        assertEquals("今日全港學校停課。", host.inStreamCues());

    }

    @Test
    public void stbSideLoadedWebVttCuesShowOverTheVideo() throws Exception {
        Bundle bundle = bundle("/vod/index.m3u8", false);
        bundle.putString("subtitle", server.url("/vod/en.vtt").toString());
        play(STB, QUALITY_4K, false, bundle);
        assertTrue(host.until(3, "status MAIN_VIDEO_PLAY"));
        // After 1 s the first side-loaded cue is on screen, and 3.5 s later the second one is.
        host.settle(1);
        assertEquals("Good evening.", text("caption_text"));
        host.settle(3.5);
        assertEquals("Here is the news.", text("caption_text"));
    }

    @Test
    public void stbTimeShiftKeysGoBehindLiveWithTheIconFromAMinuteAndBackToLive() throws Exception {
        // STB live at 4K with no DRM goes to LanlaZaPlayerFragment, which counts as ready once the
        // tracking event for a prepared video arrives.
        assertTrue(play(STB, QUALITY_4K, false, bundle("/live/index.m3u8", true)) instanceof LanlaZaPlayerFragment);
        assertTrue(host.until(3, "tracking video [video prepared]"));
        host.settle(1);
        // Each PROG_YELLOW moves 30 s further behind live, first to -00:3x and then to -01:0x. The
        // time-shift icon appears only at the second step, a minute back.
        key(KeyEvent.KEYCODE_PROG_YELLOW, 2.5);
        assertTrue(text("position_over_duration").startsWith("-00:3"));
        // the live edge (12:02:00 at the start, UTC) less 30 s
        assertEquals(new SimpleDateFormat("HH:mm").format(Date.from(Instant.parse("2024-05-01T12:01:30Z"))), text("current_date_time"));
        assertFalse(host.view("time_shift_icon").isShown());
        key(KeyEvent.KEYCODE_PROG_YELLOW, 2.5);
        assertTrue(text("position_over_duration").startsWith("-01:0"));
        assertTrue(host.view("time_shift_icon").isShown());
        // PROG_GREEN returns to the live edge, restores the Live label and hides the icon.
        key(KeyEvent.KEYCODE_PROG_GREEN, 2.5);
        assertEquals("Live", text("position_over_duration"));
        assertFalse(host.view("time_shift_icon").isShown());
    }

    @Test
    public void stbStreamThatCannotBeReadEndsInAMainVideoError() throws Exception {
        play(STB, QUALITY_4K, false, bundle("/vod/missing.m3u8", false));
        // Only the code and the start of the detail list are matched.
        assertTrue(host.until(3, "error MAIN_VIDEO_ERROR [100104, "));
    }

    @Test
    public void mobileTimeShiftFollowsTheBarBehindLiveAndBack() throws Exception {
        play(MOBILE, QUALITY_1080P, false, bundle("/live/index.m3u8", true));
        assertTrue(host.until(3, "tracking video [video prepared]"));
        host.settle(3.5);
        // The tap brings up the controls so that seekbar1 can be dragged.
        host.tap();
        host.drag("seekbar1", 4000);
        assertTrue(host.events.contains("action TIME_SHIFT_SEEKBAR_BACKWARD_DETECTED [72000, true]"));
        host.settle(4);
        assertTrue(host.view("time_shift_icon").isShown());
        host.tap();
        host.drag("seekbar1", 10000);
        assertTrue(host.events.contains("action TIME_SHIFT_SEEKBAR_FORWARD_DETECTED [0, false]"));
        assertEquals("Live", text("position_over_duration"));
    }

    @Test
    public void vrPlaysAfterItsPrerollInCardboardModeAndStopsWhenMirroredOverHdmi() throws Exception {
        Bundle bundle = bundle("/vod/index.m3u8", false);
        bundle.putString("ad_tag", server.url("/ads/vast.xml").toString());
        bundle.putInt("vr_mode", 1);
        bundle.putStringArray("block_mirroring_list", new String[]{"plain"});
        // A player of an earlier test may have left the manager listening in that test's Application.
        ReflectionHelpers.setStaticField(NetworkConnectivityManager.class, "instance", null);
        assertTrue(play(MOBILE, QUALITY_VR, false, bundle) instanceof PanFramePlayerFragment);
        // The ad_tag preroll must end before the main video plays, and the event order below
        // confirms that the ad started first.
        assertTrue(host.until(5, "status IN_STREAM_AD_END"));
        assertTrue(host.until(2, "status MAIN_VIDEO_PLAY"));
        assertTrue(host.events.indexOf("status IN_STREAM_AD_START") < host.events.indexOf("status MAIN_VIDEO_START"));
        host.settle(3);
        // A swipe hides the VR mode button. A tap brings it back, and its drawable is identified
        // by the resource it was created from.
        host.swipe();
        host.settle(0.2);
        assertFalse(host.view("vr_mode").isShown());
        host.tap();
        host.settle(0.2);
        assertEquals("btn_vr_360icon", RuntimeEnvironment.getApplication().getResources().getResourceEntryName(
                shadowOf(((ImageView) host.view("vr_mode")).getDrawable()).getCreatedFromResId()));
        // A full pause, stop, start and resume cycle happens before the broadcast, so the
        // mirroring check runs on a restarted fragment.
        host.fragment.onPause();
        host.fragment.onStop();
        host.fragment.onStart();
        host.fragment.onResume();
        // With "plain" in block_mirroring_list, an HDMI-plugged broadcast must end playback with
        // an error.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(HdmiListener.ACTION_HDMI_PLUGGED)
                .putExtra(HdmiListener.EXTRA_HDMI_PLUGGED_STATE, true));
        assertTrue(host.until(2, "error MAIN_VIDEO_ERROR [10006]"));
    }

    @Test
    public void octoshapePlaysDownloadedLiveAfterItsOptionalPrerollAndItsBarShows() throws Exception {
        Bundle bundle = bundle("/live/index.m3u8", true);
        bundle.putString("preroll_ad_tag", server.url("/ads/vast.xml").toString());
        // Downloaded live content on MOBILE at 1080P with no DRM goes to OctoshapePlayerFragment.
        // Its preroll is read from preroll_ad_tag, not from ad_tag.
        assertTrue(play(MOBILE, QUALITY_1080P, true, bundle) instanceof OctoshapePlayerFragment);
        assertTrue(host.until(5, "status IN_STREAM_AD_END"));
        host.settle(1);
        assertTrue(host.fragment.getPlayer() instanceof OctoshapePlayer);
        assertTrue(host.fragment.getPlayer().isPlaying());
        host.tap();
        host.settle(0.2);
        // The learn-more view comes up together with the controls after the tap.
        assertTrue(host.view("octoshape_learn_more").isShown());
    }

    @Test
    public void octoshapePrerollPlaysWithoutAdError() throws Exception {
        Bundle bundle = bundle("/live/index.m3u8", true);
        bundle.putString("preroll_ad_tag", server.url("/ads/vast.xml").toString());
        play(MOBILE, QUALITY_1080P, true, bundle);
        assertTrue(host.until(5, "status IN_STREAM_AD_END"));
        host.settle(1);
        // The whole event list serves as the failure message, so a failure shows which ad error
        // arrived.
        assertFalse(host.events.toString(), host.events.toString().contains("AD_ERROR"));
    }

    @Test
    public void octoshapeWithoutPrerollShowsItsBar() throws Exception {
        play(MOBILE, QUALITY_1080P, true, bundle("/live/index.m3u8", true));
        host.settle(2);
        assertTrue(host.fragment.getPlayer() instanceof OctoshapePlayer);
        assertTrue(host.fragment.getPlayer().isPlaying());
        host.tap();
        host.settle(0.2);
        assertTrue(host.view("octoshape_learn_more").isShown());
    }
}
