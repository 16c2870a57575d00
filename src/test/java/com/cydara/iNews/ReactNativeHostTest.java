/*
 * Drives TVBPlayerViewManager and TVBNTrackingManager, both taken from TVBReactPackage, with a
 * ReactApplicationContext over a started MainActivity. A recording RCTEventEmitter stands in for
 * JS. The server returns a VOD playlist of 2.0 s + 1.5 s = 3.5 s, or, for paths under /sub, a
 * WEBVTT cue "Hi" covering 0–2 s. The view is created with tag 7 and added to the content view.
 * After a config call, host.fragment is pointed at the wrapper's fragment so that host.view and
 * playing() reach its views and player. JS traffic is checked by event name and count through
 * names().
 */
package com.cydara.iNews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydara.iNews.Tracking.TVBNTrackingManager;
import com.cydara.media.fragment.LanlaZaPlayerFragment;
import com.cydara.media.fragment.PlayerHost;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.NoSuchKeyException;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.google.android.gms.tagmanager.TagManager;
import com.lanlaza.nexplayerengine.NexCaptionPainter;

import io.flutter.embedding.engine.FlutterEngineCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The player view and tracking module as React Native runs them: through TVBReactPackage in the real MainActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayerHost.DeviceSurfaceView.class)
public class ReactNativeHostTest {
    private final MockWebServer server = new MockWebServer();
    private final PlayerHost host = new PlayerHost();
    private final RCTEventEmitter js = new RCTEventEmitter();
    private MainActivity activity;
    private TVBPlayerViewManager manager;
    private TVBNTrackingManager module;
    private TVBPlayerWrapperLayout view;

    @Before
    public void setUp() {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody(request.getPath().startsWith("/sub") ? "WEBVTT\n\n00:00.000 --> 00:02.000\nHi\n"
                        : "#EXTM3U\n#EXT-X-TARGETDURATION:2\n#EXTINF:2.0,\na.ts\n#EXTINF:1.5,\nb.ts\n#EXT-X-ENDLIST\n");
            }
        });
        activity = Robolectric.setupActivity(MainActivity.class);
        ReactApplicationContext context = new ReactApplicationContext(activity);
        // The context is resumed against the activity and given the recording emitter as its
        // RCTEventEmitter JS module, so events the view dispatches land in js.events.
        context.onHostResume(activity);
        context.registerJSModule(RCTEventEmitter.class, js);
        TVBReactPackage reactPackage = new TVBReactPackage();
        // get(0) depends on the order of the package's lists: the first view manager and the first
        // native module.
        manager = (TVBPlayerViewManager) reactPackage.createViewManagers(context).get(0);
        module = (TVBNTrackingManager) reactPackage.createNativeModules(context).get(0);
        // Tag 7 is the view id that every event reaching JS must carry.
        view = (TVBPlayerWrapperLayout) manager.createView(7, new ThemedReactContext(context, activity));
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        FlutterEngineCache.getInstance().clear();
    }

    private static ReadableMap map(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        // Arguments come in key, value pairs, and an odd count throws
        // ArrayIndexOutOfBoundsException. LinkedHashMap keeps insertion order.
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return Arguments.makeNativeMap(map);
    }

    private String url(String path) {
        return server.url(path).toString();
    }

    private ReadableMap config(String path) {
        // Carries every key setPlayerConfig reads, with adTag empty. Leaving one out throws
        // NoSuchKeyException, as the first test shows.
        return map("streamURL", url(path), "playerTitle", "News", "isLive", false, "isInteractiveLive", true,
                "shouldShowFullscreenBtn", false, "initialQualityName", "720p", "initialAudioName", "Yue",
                "initialSubtitleName", "Off", "adTag", "");
    }

    /** Settles until JS has received this event n times in all. */
    private void await(String event, int n) throws InterruptedException {
        // Settles for up to 100 × 0.1 s = 10 s. The assertion needs the exact count, so receiving
        // the event more than n times also fails.
        for (int i = 0; i < 100 && names().stream().filter(event::equals).count() < n; i++) host.settle(0.1);
        assertEquals(event, n, names().stream().filter(event::equals).count());
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (RCTEventEmitter.Event e : js.events) names.add(e.eventName());
        return names;
    }

    private LanlaZaPlayerFragment play() throws InterruptedException {
        manager.setPlayerConfig(view, config("/vod.m3u8"));
        // Set before waiting so that playing() and host.view lookups reach this fragment.
        host.fragment = view.wrapperFragment.fragment;
        await("onVideoStart", 1);
        return playing();
    }

    private LanlaZaPlayerFragment playing() throws InterruptedException {
        // Gives up after 10 s without failing, so callers assert isPlaying themselves.
        for (int i = 0; i < 100 && !host.fragment.getPlayer().isPlaying(); i++) host.settle(0.1);
        return (LanlaZaPlayerFragment) host.fragment;
    }

    private String text(String id) {
        return ((TextView) host.view(id)).getText().toString();
    }

    @Test
    public void playerConfigPlaysInContainerOnceAndMissingKeyBuildsNothing() throws Exception {
        ReadableMap noAdTag = map("streamURL", url("/x.m3u8"), "playerTitle", "News", "isLive", false,
                "isInteractiveLive", false, "shouldShowFullscreenBtn", false, "initialQualityName", "720p",
                "initialAudioName", "Yue", "initialSubtitleName", "Off");
        // Without adTag the config throws and no player is created, so the next call still builds
        // one.
        assertThrows(NoSuchKeyException.class, () -> manager.setPlayerConfig(view, noAdTag));
        assertFalse(view.wrapperFragment.playerAlreadyCreated());

        LanlaZaPlayerFragment fragment = play();
        assertEquals(R.id.fl_player_container, ((View) fragment.getView().getParent()).getId());
        assertEquals("News", text("title"));
        assertTrue(fragment.getPlayer().isPlaying());
        // A second config on a view that already plays is ignored: the fragment, the video path
        // and the single server request all stay unchanged.
        manager.setPlayerConfig(view, config("/other.m3u8"));
        host.settle(0.5);
        assertSame(fragment, view.wrapperFragment.fragment);
        assertEquals(url("/vod.m3u8"), fragment.getPlayer().getVideoPath());
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void updatesReloadUnderRememberedQualityAndRelabel() throws Exception {
        LanlaZaPlayerFragment fragment = play();
        // Each update carries its own URL, so the loaded path ends as the last stream given
        // (/en.m3u8) while all three labels change.
        manager.setUpdatedQuality(view, map("qualityName", "1080p", "streamURL", url("/hd.m3u8")));
        manager.setUpdatedAudio(view, map("audioName", "English", "streamURL", url("/en.m3u8")));
        manager.setUpdatedSubtitle(view, map("subtitleName", "Chinese", "url", url("/sub.vtt")));
        host.settle(0.5);
        assertEquals(List.of("1080p", "English", "Chinese"), List.of(text("setting_quality"), text("setting_audio"), text("setting_subtitle")));
        assertEquals(url("/en.m3u8"), fragment.getPlayer().getVideoPath());
        // After a bare stream update the quality label stays 1080p, which shows the quality chosen
        // earlier is kept.
        manager.setUpdatedStream(view, map("streamURL", url("/news.m3u8")));
        await("onVideoEnd", 3);
        assertTrue(playing().getPlayer().isPlaying());
        assertEquals("1080p", text("setting_quality"));
        assertEquals(url("/news.m3u8"), fragment.getPlayer().getVideoPath());
        List<String> paths = new ArrayList<>();
        while (server.getRequestCount() > paths.size()) paths.add(server.takeRequest().getPath());
        assertTrue(paths.toString(), paths.containsAll(List.of("/hd.m3u8", "/en.m3u8", "/sub.vtt", "/news.m3u8")));
    }

    @Test
    public void playNextVideoRetitlesAndLoadsInSamePlayer() throws Exception {
        LanlaZaPlayerFragment fragment = play();
        // playNextVideo reads qualityName, audioName and subtitleName, not the initial* keys that
        // config uses.
        manager.playNextVideo(view, map("playerTitle", "Next", "streamURL", url("/next.m3u8"), "qualityName", "480p",
                "audioName", "Yue", "subtitleName", "Off", "adTag", ""));
        await("onVideoStart", 2);
        assertTrue(playing().getPlayer().isPlaying());
        assertSame(fragment, view.wrapperFragment.fragment);
        assertEquals("Next", text("title"));
        assertEquals("480p", text("setting_quality"));
        assertEquals(url("/next.m3u8"), fragment.getPlayer().getVideoPath());
    }

    @Test
    public void nextVideoWithoutSubtitleUrlShowsNoCaption() throws Exception {
        WritableMap config = (WritableMap) config("/vod.m3u8");
        config.putString("initialSubtitleUrl", url("/sub.vtt"));
        manager.setPlayerConfig(view, config);
        host.fragment = view.wrapperFragment.fragment;
        await("onVideoStart", 1);
        playing();
        // 1.2 s into playback falls inside the 0–2 s cue, so "Hi" should be painted.
        host.settle(1.2);
        assertEquals("Hi", ((NexCaptionPainter) host.view("caption_painter")).getCaptionString());
        manager.playNextVideo(view, map("playerTitle", "Next", "streamURL", url("/next.m3u8"), "qualityName", "480p",
                "audioName", "Yue", "subtitleName", "Off", "adTag", ""));
        await("onVideoStart", 2);
        playing();
        host.settle(1.2);
        // The next video gives no subtitle URL, so the caption from the first video must be
        // cleared.
        assertEquals("", ((NexCaptionPainter) host.view("caption_painter")).getCaptionString());
    }

    @Test
    public void interactiveLiveWindowsArePlacedByPercentAndClickReachesJs() throws Exception {
        manager.setInteractiveLiveInfo(view, map("errorMsg", "Pick one"));
        play();
        // performClick returns true only if a click listener ran. Here the info set before play()
        // has no windows, only a message.
        assertTrue(host.view("interactive_live_button_layout").performClick());
        // Positions are fractions of the window area, given as strings. For example, left 0.25,
        // top 0.5 and width 0.5 give a.getLeft() = width / 4, a.getTop() = height / 2 and
        // a.getWidth() = width / 2.
        manager.setInteractiveLiveInfo(view, map("validWindowsArr", List.of("a"), "errorMsg", "Pick one",
                "button", Map.of("a", Map.of("top", "0.5", "left", "0.25", "width", "0.5", "height", "0.25"))));
        host.settle(0.3);
        ViewGroup windows = (ViewGroup) host.view("middle");
        View a = windows.getChildAt(0);
        assertEquals(List.of(windows.getWidth() / 4, windows.getHeight() / 2, windows.getWidth() / 2),
                List.of(a.getLeft(), a.getTop(), a.getWidth()));
        assertEquals("Pick one", text("message"));
        a.performClick();
        await("onClickInteractiveLiveItem", 1);
        // The click payload holds only the window id.
        assertEquals("{winId=a}", js.events.get(js.events.size() - 1).event().toString());
    }

    @Test
    public void sizeOrientationAndRotationChangeControllerState() throws Exception {
        LanlaZaPlayerFragment fragment = play();
        manager.setPlayerSizeState(view, map("playerSizeState", "miniPlayer"));
        // The private mTouchEnable field is read by reflection: miniPlayer turns touch off and
        // full turns it back on.
        assertFalse(ReflectionHelpers.getField(fragment, "mTouchEnable"));
        manager.setPlayerSizeState(view, map("playerSizeState", "full"));
        assertTrue(ReflectionHelpers.getField(fragment, "mTouchEnable"));
        manager.setOrientation(view, "landscape");
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The configuration change is handed to the activity directly. In landscape, the
        // fullscreen button's description becomes R.string.reduce.
        activity.onConfigurationChanged(landscape);
        host.settle(0.2);
        assertEquals(activity.getString(R.string.reduce), host.view("fullscreen").getContentDescription());
        // Two size changes and the orientation change must be the last three events, in that
        // order.
        assertEquals(List.of("onPlayerSizeStateChanged", "onPlayerSizeStateChanged", "onOrientationChanged"),
                names().subList(names().size() - 3, names().size()));
    }

    @Test
    public void playerStatusAndActionsReachJsOnViewIdUnderExportedNames() throws Exception {
        play();
        // play_button_layout is clicked twice, which must give a pause and then a play. Each later
        // click maps to one named event, and the 3.5 s stream then runs to completion.
        for (String id : new String[]{"play_button_layout", "play_button_layout", "fullscreen", "close",
                "setting_button_layout", "setting_quality_layout", "setting_audio_layout", "setting_subtitle_layout"}) {
            host.view(id).performClick();
        }
        await("onVideoComplete", 1);
        assertEquals(List.of("onVideoAdsDataSendingRequest", "onVideoAdsResponseFail", "onVideoStart", "onVideoPause",
                "onVideoPlay", "onClickFullScreenBtn", "onClickDismiss", "onClickSettingBtn", "onClickQualityChange",
                "onClickAudioChange", "onClickSubtitleChange", "onVideoComplete"), names());
        for (RCTEventEmitter.Event e : js.events) {
            // Every event targets the view's tag 7 and uses a name the manager exports as a direct
            // event type.
            assertEquals(7, e.targetTag());
            assertTrue(manager.getExportedCustomDirectEventTypeConstants().containsKey(e.eventName()));
        }
    }

    @Test
    public void logEventPushesMapWithEventNameAndDispatches() {
        TagManager tagManager = TagManager.getInstance(activity);
        int dispatches = tagManager.getDispatchCount();
        // The map's own "event" value is replaced by the first argument "share", while the other
        // keys pass through. One call must add exactly one dispatch.
        module.logEvent("share", map("event", "fromJs", "ids", List.of("1", "2")));
        List<Map<String, Object>> pushes = tagManager.getDataLayer().getPushes();
        assertEquals(Map.of("event", "share", "ids", List.of("1", "2")), pushes.get(pushes.size() - 1));
        assertEquals(dispatches + 1, tagManager.getDispatchCount());
    }
}
