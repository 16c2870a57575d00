/*
 * Drives the tracking agent through tag and macro calls on a Container built from two interval
 * settings, and checks what reaches a MockWebServer, the DataLayer and the log. Each test first
 * calls load, which installs the container and a fresh agent and then signals that the container
 * is ready. After that, tag and macro call straight into that container. Timed behaviour runs on
 * the main looper, so idle moves that clock forward instead of waiting. Pings are read back as a
 * set of request paths, and DataLayer pushes are filtered to the ones made since the test instance
 * was built.
 */
package com.cydara.iNews.Tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.cydara.iNews.SplashActivity;
import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class TrackingAgentTest {
    private final MockWebServer server = new MockWebServer();
    private final Application app = RuntimeEnvironment.getApplication();
    private final DataLayer dataLayer = TagManager.getInstance(app).getDataLayer();
    /**
     * Number of pushes already in the DataLayer when this test instance is made; events starts
     * after them, so only pushes made during this test are read.
     */
    private final int pushed = dataLayer.getPushes().size();
    private Container container;

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Order matters here: the holder and a new agent must be in place before onContainerAvailable
     * runs. Passing "" for both values gives a container with no heartbeat settings.
     */
    private void load(String sec, String min) {
        Map<String, String> values = new LinkedHashMap<>();
        values.put("sec_interval", sec);
        values.put("min_interval", min);
        container = new Container(values);
        ContainerHolder holder = new ContainerHolder(container);
        ContainerHolderSingleton.setContainerHolder(holder);
        SplashActivity.agent = new TVBMobileTrackingAgent(app);
        new ContainerLoadedCallback(app).onContainerAvailable(holder, "1");
    }

    /**
     * Copies the alternating key, value arguments into a LinkedHashMap, so iteration follows the
     * argument order; map("a", 1) gives {a=1}.
     */
    private static Map<String, Object> map(Object... pairs) {
        return new LinkedHashMap<>(DataLayer.mapOf(pairs));
    }

    /**
     * Fails with the tag name as the message when callTag returns false.
     */
    private void tag(String name, Object... pairs) {
        assertTrue(name, container.callTag(name, map(pairs)));
    }

    private Object macro(String name, Object... pairs) {
        return container.callMacro(name, map(pairs));
    }

    private void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Waits up to 5 s for each request; on a timeout takeRequest returns null and getPath throws,
     * which fails the test. Because the result is a set, equal paths such as a retried ping count
     * once.
     */
    private Set<String> requests(int count) throws Exception {
        Set<String> paths = new HashSet<>();
        for (int i = 0; i < count; i++) {
            paths.add(server.takeRequest(5, TimeUnit.SECONDS).getPath());
        }
        return paths;
    }

    /**
     * Collects the value under key from every push since pushed whose event equals the given name,
     * in push order; a push without that key adds null.
     */
    private List<Object> events(String event, String key) {
        List<Object> values = new ArrayList<>();
        for (Map<String, Object> push : dataLayer.getPushes().subList(pushed, dataLayer.getPushes().size())) {
            if (event.equals(push.get("event"))) values.add(push.get(key));
        }
        return values;
    }

    /**
     * Starts a video whose pings go to /v? on the server. The expected paths carry _ua and upid
     * first, then the s, p or e parameter, then t, which is elapsed seconds times timeMultiple (65
     * s gives t=65000), and last the query string set here, with "a b" sent as q=a+b.
     */
    private void startVideo() {
        tag("customVideoStart", "tvbTrackingDomain", server.url("/v?").toString(), "startType", "s=1", "playType", "p=1",
                "stopType", "e=1", "timeKey", "t", "timeMultiple", "1000", "_ua", "UA", "upid", "U");
        tag("setNewQueryString", "q", "a b");
    }

    @Test
    public void comScoreFunctionsDriveStreamingAnalytics() {
        load("", "");
        tag("comScore", "function", "start", "ns_st_ci", "v1");
        tag("comScore", "function", "play", "position", "5");
        tag("comScore", "function", "custom", "position", "7", "k", "x");
        List<String> logs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("comScore")) logs.add(item.msg);
        // The play notification carries the asset labels that were given to start.
        assertTrue(logs.toString(), logs.contains("notify play position=5 session={} asset={ns_st_ci=v1}"));
        assertTrue(logs.toString(), logs.get(logs.size() - 1).startsWith("notify custom position=7 labels={"));
        assertTrue(logs.get(logs.size() - 1).contains("k=x"));
    }

    @Test
    public void pageViewPingIsRetriedUntil200() throws Exception {
        load("", "");
        // A 500 and then a default 200: the same path arriving twice shows the ping was sent again
        // after the failure.
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse());
        tag("customPVTag", "tvbTrackingDomain", server.url("/pv?").toString(), "scn", "a b", "lang", "zh");
        assertEquals(new HashSet<>(Arrays.asList("/pv?scn=a+b&lang=zh")), requests(2));
    }

    @Test
    public void videoPingsAndHeartBeatsFollowTheContainerIntervals() throws Exception {
        // Heartbeats follow the sec_interval list: one at 2 s, then 3 s later at 5, and none after
        // that until finish pushes 65. A min_interval of 1 gives the play ping at one minute,
        // t=60000.
        load("2, 3", "1");
        startVideo();
        tag("customVideoPlay");
        idle(65);
        tag("customVideoFinish");
        Set<String> paths = requests(8);
        assertTrue(paths.toString(), paths.contains("/v?_ua=UA&upid=U&s=1&t=0&q=a+b"));
        assertTrue(paths.toString(), paths.contains("/v?_ua=UA&upid=U&p=1&t=60000&q=a+b"));
        assertTrue(paths.toString(), paths.contains("/v?_ua=UA&upid=U&e=1&t=65000&q=a+b"));
        assertEquals(Arrays.asList(2, 5, 65), events("sdkHeartBeat", "duration"));
        assertEquals(Arrays.asList(0, 65), events("sdkFuncCall", "duration"));
    }

    @Test
    public void pauseAndPlayWithinASecondCountPlayTimeOnce() throws Exception {
        // Play for 3 s, pause and play again at once, then play 7 s more. The end ping reports 3 +
        // 7 = 10 s, and the heartbeats fall at 5 and at the finish, 10.
        load("5", "");
        startVideo();
        tag("customVideoPlay");
        idle(3);
        tag("customVideoPause");
        tag("customVideoPlay");
        idle(7);
        tag("customVideoFinish");
        assertTrue(requests(3).contains("/v?_ua=UA&upid=U&e=1&t=10000&q=a+b"));
        assertEquals(Arrays.asList(5, 10), events("sdkHeartBeat", "duration"));
    }

    @Test
    public void containerWithoutHeartBeatValuesPausesAndPushesNoHeartBeat() throws Exception {
        load("", "");
        startVideo();
        tag("customVideoPlay");
        idle(3);
        tag("customVideoPause");
        tag("customVideoStop");
        assertEquals("/v?_ua=UA&upid=U&s=1&t=0&q=a+b", server.takeRequest(5, TimeUnit.SECONDS).getPath());
        assertEquals(Arrays.asList(), events("sdkHeartBeat", "duration"));
        assertEquals(Arrays.asList(), events("sdkFuncCall", "duration"));
    }

    @Test
    public void freeTimerAndMacros() {
        load("", "");
        tag("customTimerStart");
        idle(3);
        // customDuration counts whole seconds since start. customInterval returns the seconds
        // since it was last read, so a second read with no idle in between gives 0.
        assertEquals("3", macro("customDuration"));
        assertEquals("00:00:03", macro("customFormatDuration"));
        assertEquals("3", macro("customInterval"));
        assertEquals("0", macro("customInterval"));
        tag("customTimerStop");
        idle(2);
        // Stopping freezes the duration, so two more seconds leave it at 3.
        assertEquals("3", macro("customDuration"));
        // currentTime formats the present time with the given timeFormat pattern.
        assertEquals(new SimpleDateFormat("yyyy").format(new Date()), macro("currentTime", "timeFormat", "yyyy"));
    }

    @Test
    public void customEventPushesAndDispatchesAndScnNameLogsMatches() {
        load("", "");
        int dispatched = TagManager.getInstance(app).getDispatchCount();
        tag("customEvent", "event", "view", "screen", "home");
        // The tag's own pairs become the first push after pushed, and exactly one dispatch
        // follows.
        assertEquals(map("event", "view", "screen", "home"), dataLayer.getPushes().get(pushed));
        assertEquals(dispatched + 1, TagManager.getInstance(app).getDispatchCount());
        // datalayer holds the value, followed by pattern and result pairs. "news,list,1" matches
        // the regex "news,list,\\d+", so only "Hit" is logged.
        tag("dynamicScnName", "datalayer", "news,list,1", "news,list,\\d+", "Hit", "news,video", "Miss");
        assertEquals(1, ShadowLog.getLogsForTag("Result scnName").size());
        assertEquals("Hit", ShadowLog.getLogsForTag("Result scnName").get(0).msg);
    }
}
