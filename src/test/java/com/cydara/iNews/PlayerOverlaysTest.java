/*
 * Tests the mobile player against a MockWebServer that serves a one-segment 90-second VOD
 * playlist, or, for paths under /beat, a JSON heart beat status read from the volatile beat field.
 * Each test first changes the shared bundle, starts playback through play(), then drives one
 * system input: a heart beat reply, the clock, a connectivity broadcast, a display change or an
 * audio focus change. It then checks the player, its views or the events PlayerHost recorded.
 * playNext reloads the same fragment with the same bundle, so a changed beat or display state is
 * seen on the next load.
 */
package com.cydara.iNews;

import static com.cydara.media.fragment.VideoPlayerFactory.DrmType.PLAIN;
import static com.cydara.media.fragment.VideoPlayerFactory.QualityType.QUALITY_1080P;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cydara.media.api.MediaAPI;
import com.cydara.media.fragment.BaseVideoPlayerFragment;
import com.cydara.media.fragment.PlayerHost;
import com.cydara.media.fragment.VideoPlayerFactory;
import com.cydara.media.manager.NetworkConnectivityManager;

import io.flutter.embedding.engine.FlutterEngineCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Heart beat, watermark, network overlay, mirroring block and audio focus of the mobile player. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayerHost.DeviceSurfaceView.class)
public class PlayerOverlaysTest {
    private final MockWebServer server = new MockWebServer();
    private final PlayerHost host = new PlayerHost();
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Volatile because the dispatcher reads it on the server's thread while the test thread
     * changes it between loads.
     */
    private volatile String beat = "OK";
    /**
     * Built once from the server URL. Tests add keys before play(), and playNext passes this same
     * instance, so those keys stay in force for every later load.
     */
    private final Bundle bundle = PlayerHost.bundle(server.url("/vod.m3u8").toString(), "Title", false, PLAIN);
    private BaseVideoPlayerFragment fragment;

    @Before
    public void setUp() {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Any path not under /beat, including the segment a.ts, gets the playlist text.
                // TARGETDURATION 90 with one 90.0 segment and ENDLIST gives a 90-second VOD, long
                // enough to reach the one-minute watermark.
                return new MockResponse().setBody(request.getPath().startsWith("/beat") ? "{\"status\":\"" + beat + "\"}"
                        : "#EXTM3U\n#EXT-X-TARGETDURATION:90\n#EXTINF:90.0,\na.ts\n#EXT-X-ENDLIST\n");
            }
        });
        // A player of an earlier test may have left the manager listening in that test's Application.
        ReflectionHelpers.setStaticField(NetworkConnectivityManager.class, "instance", null);
        // Runs after the singleton reset, so the factory starts each test as a mobile player with
        // no listener left over.
        VideoPlayerFactory.init(VideoPlayerFactory.DeviceType.MOBILE);
    }

    @After
    public void tearDown() throws Exception {
        FlutterEngineCache.getInstance().clear();
        System.clearProperty(MediaAPI.HEART_BEAT_URL_PROPERTY);
        server.shutdown();
    }

    private void play() throws Exception {
        fragment = VideoPlayerFactory.getPlayerInstance(null, false, PLAIN, QUALITY_1080P, false, bundle, host, host);
        host.host(fragment);
        // The test fails unless PlayerHost records MAIN_VIDEO_START within 3 seconds. The
        // half-second settle lets playback advance before the test asserts anything.
        assertTrue(host.until(3, "status MAIN_VIDEO_START"));
        host.settle(0.5);
    }

    private void playNext() {
        // Passing the current fragment as the first argument loads the bundle into that fragment,
        // which is why the tests keep reading the fragment field afterwards.
        VideoPlayerFactory.getPlayerInstance(fragment, false, PLAIN, QUALITY_1080P, false, bundle);
    }

    @Test
    public void heartBeatKeepsPlayingOnOkAndStopsOnKickOutOrUsageLimit() throws Exception {
        System.setProperty(MediaAPI.HEART_BEAT_URL_PROPERTY, server.url("/beat").toString());
        bundle.putBoolean("heartbeat_enable", true);
        play();
        RecordedRequest request;
        // Skips playlist and segment requests until the first /beat request arrives. takeRequest
        // returns null after its 3-second timeout, so a beat that never comes ends in a
        // NullPointerException rather than a failed assertion.
        do request = server.takeRequest(3, TimeUnit.SECONDS); while (!request.getPath().startsWith("/beat"));
        // The query carries the member token, the uuid and an interval of 300000 ms, which is five
        // minutes.
        assertEquals("/beat?member_token=member-token&uuid=uuid&interval=300000", request.getPath());
        host.settle(0.5);
        assertTrue(fragment.getPlayer().isPlaying());
        // For each non-OK status the bundle is reloaded so that a new beat reads it. The test
        // expects the action HEART_BEAT_<status> and a player that has been released to null.
        for (String status : new String[]{"KICK_OUT", "USAGE_EXCEED_LIMIT"}) {
            beat = status;
            playNext();
            assertTrue(host.until(3, "action HEART_BEAT_" + status));
            assertNull(fragment.getPlayer());
        }
    }

    @Test
    public void unreachableHeartBeatLeavesPlaybackGoing() throws Exception {
        MockWebServer gone = new MockWebServer();
        gone.start();
        System.setProperty(MediaAPI.HEART_BEAT_URL_PROPERTY, gone.url("/beat").toString());
        // The server is started only to get a real port, then shut down, so the URL points at
        // nothing that is listening.
        gone.shutdown();
        bundle.putBoolean("heartbeat_enable", true);
        play();
        // Polls for up to 30 × 0.1 s = 3 s until a log line ends with "status = UNKNOWN".
        for (int i = 0; i < 30 && ShadowLog.getLogs().stream().noneMatch(l -> l.msg.endsWith("status = UNKNOWN")); i++) host.settle(0.1);
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.endsWith("status = UNKNOWN")));
        assertTrue(fragment.getPlayer().isPlaying());
    }

    @Test
    public void watermarkShowsTheMemberTokenAtOneMinuteForFifteenSeconds() throws Exception {
        bundle.putBoolean("watermark_enable", true);
        // Starting at 58000 ms puts the one-minute mark 2 s into playback. play() settles only 0.5
        // s, so the watermark is still hidden at the next check.
        bundle.putInt("start_time", 58000);
        play();
        TextView text = (TextView) host.view("watermark_text");
        assertFalse(text.isShown());
        // Polls for up to 40 × 0.1 s = 4 s, enough to cover the remaining 1.5 s.
        for (int i = 0; i < 40 && !text.isShown(); i++) host.settle(0.1);
        assertTrue(text.isShown());
        assertEquals("member-token", text.getText().toString());
        // A position of 60 whole seconds shows the watermark appeared at the one-minute mark.
        assertEquals(60, fragment.getPosition() / 1000);
        // Still shown after 14 s and hidden after 1 s more, which pins the display window to 15 s
        // at one-second resolution.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
        assertTrue(text.isShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(text.isShown());
    }

    @Test
    public void losingTheConnectionShowsTheNoNetworkOverlayAndRegainingItHidesIt() throws Exception {
        play();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        ArrayList<View> shown = new ArrayList<>();
        // Null simulates losing the connection. The original network then restores it, and each
        // change is broadcast and settled before the overlay is looked up.
        for (NetworkInfo info : new NetworkInfo[]{null, network}) {
            shadowOf(manager).setActiveNetworkInfo(info);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            host.settle(0.2);
            shown.clear();
            fragment.getView().findViewsWithText(shown, app.getString(R.string.no_network), View.FIND_VIEWS_WITH_TEXT);
            // The overlay is found by its localized text, and it must be present exactly when
            // there is no active network.
            assertEquals(info == null, !shown.isEmpty());
        }
    }

    @Test
    public void hdmiOrASecondDisplayStopsAVideoWhoseDrmIsBlockedWithError10006() throws Exception {
        // "plain" names the PLAIN DRM type that the bundle uses, so this video is on the block
        // list.
        bundle.putStringArray("block_mirroring_list", new String[]{"plain"});
        play();
        app.sendBroadcast(new Intent("android.intent.action.HDMI_PLUGGED").putExtra("state", true));
        assertTrue(host.until(2, "error MAIN_VIDEO_ERROR [10006, "));
        assertNull(fragment.getPlayer());

        // Events are cleared so that the next wait can only match an error raised by the second
        // display.
        host.events.clear();
        // After a second display is added, the reload keeps a player but must not let it play.
        ShadowDisplayManager.addDisplay("w720dp-h1280dp");
        playNext();
        assertTrue(host.until(3, "error MAIN_VIDEO_ERROR [10006, "));
        assertFalse(fragment.getPlayer().isPlaying());
    }

    @Test
    public void losingAudioFocusPausesTheMainVideoAndRegainingItResumes() throws Exception {
        play();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The listener registered by play() is taken from the shadow and called directly to
        // simulate focus changes.
        AudioManager.OnAudioFocusChangeListener holder = shadowOf(audio).getLastAudioFocusRequest().listener;
        holder.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        // A transient loss pauses playback, so the position read here must not move during the
        // next half second.
        int paused = fragment.getPosition();
        host.settle(0.5);
        assertEquals(paused, fragment.getPosition());
        holder.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        host.settle(0.5);
        assertTrue(fragment.getPlayer().isPlaying() && fragment.getPosition() > paused);
        // A permanent loss pauses at once and abandons focus with the same listener that requested
        // it.
        holder.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(fragment.getPlayer().isPlaying());
        assertSame(holder, shadowOf(audio).getLastAbandonedAudioFocusListener());
        // The prefix "status MAIN_VIDEO_P" keeps only PAUSE and PLAY events, which must alternate
        // pause, play, pause.
        assertEquals("[status MAIN_VIDEO_PAUSE, status MAIN_VIDEO_PLAY, status MAIN_VIDEO_PAUSE]",
                host.events.stream().filter(e -> e.startsWith("status MAIN_VIDEO_P")).collect(Collectors.toList()).toString());
    }
}
