/*
 * Runs the TimeLogManager singleton in each mode against a log sheet served by MockWebServer. The
 * listener records each callback as a line and acknowledges load and show back to the manager with
 * loadAded and showAding. The video time provider returns videoTime, which the tests move to
 * trigger scheduling, and the tests then wait for a line count with await and compare the lines.
 */
package com.cydara.timelogmanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class TimeLogManagerTest {
    private static final long END = 1714557600000L; // program date the u-shape's break ended
    /**
     * Two rows for dfn 12345 part 2, at event times 10 and 5, and one row for another dfn.
     */
    private static final String SHEET = "{\"content\":["
            + "{\"dfn\":\"12345\",\"part_num\":\"2\",\"event_time\":10,\"action\":\"late\"},"
            + "{\"dfn\":\"12345\",\"part_num\":\"2\",\"event_time\":5,\"action\":\"early\"},"
            + "{\"dfn\":\"999\",\"part_num\":\"1\",\"event_time\":1,\"action\":\"other\"}]}";

    private final MockWebServer server = new MockWebServer();
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final TimeLogManager manager = TimeLogManager.getInstance();
    /**
     * Volatile, so a read from any thread sees the test's latest write; it is -1 until a test sets
     * it.
     */
    private volatile long videoTime = -1;

    @After
    public void tearDown() throws Exception {
        // The manager is a singleton shared by all tests, so it is stopped after each one.
        manager.stop();
        server.shutdown();
    }

    private void start(TimeLogManager.TimeLogMode mode, MockResponse sheet) {
        server.enqueue(sheet);
        manager.setTimeLogListener(new TimeLogManager.TimeLogListener() {
            public void onRefreshComplete() { events.add("refreshed"); }
            public void onRefreshError(TimeLogManager.Error error) { events.add("error " + error); }
            public void onLoadAd(String partNum, String dfn, String action) {
                events.add("load " + partNum + " " + dfn + " " + action);
                manager.loadAded();
            }
            public void onShowAd() {
                events.add("show");
                manager.showAding();
            }
            public void onLoadLiveAd() { events.add("loadLive"); }
            // Times are recorded relative to END, e.g. a start at END + 104000 is written as
            // 104000.
            public void onShowLiveAd(long start, long end, boolean isMidroll) { events.add("showLive " + (start - END) + " " + (end - END) + " " + isMidroll); }
            public void onFinishedAd() { events.add("finished"); }
            public void onFinishedLiveAd(long end, long offset) { }
        });
        manager.setVideoTimeProvider(new TimeLogManager.VideoTimeProvider() {
            public long getVideoTime() { return videoTime; }
            public boolean canShowLiveAd() { return true; }
        });
        manager.setMode(mode);
        // The wait is for one new line, refreshed or an error, so the test's next step comes after
        // the sheet has been handled.
        int before = events.size();
        manager.start(RuntimeEnvironment.getApplication(), server.url("/logsheet.json").toString());
        await(before + 1);
    }

    private void await(int count) {
        // Idles the main looper every 20 ms until count lines exist or 8 s pass; a timeout just
        // returns, and the assertion then shows what arrived.
        for (long end = System.currentTimeMillis() + 8000; events.size() < count && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { return; }
        }
    }

    @Test
    public void scteModeSchedulesTheSheetRowsOfTheUShapeThenTheLiveAd() {
        start(TimeLogManager.TimeLogMode.SCTE, new MockResponse().setBody(SHEET));
        // Only rows for part 2 and dfn 12345 apply; by video time END + 5000 the test expects the
        // early row (event time 5) to be loaded and shown, and never the late row or dfn 999.
        manager.updateUshapeContent(2, 12345, END);
        videoTime = END + 5000;
        await(3);
        // A live ad from 104 s to 134 s after END: loadLive is expected by 100 s, and showLive
        // once the video reaches the start.
        manager.updateLiveAd(END + 104000, END + 134000, 0, false);
        videoTime = END + 100000;
        await(4);
        videoTime = END + 104000;
        await(5);
        assertEquals(Arrays.asList("refreshed", "load 2 12345 early", "show", "loadLive", "showLive 104000 134000 false"), events);
    }

    @Test
    public void nonScteModeShowsAfterEachInterval() {
        start(TimeLogManager.TimeLogMode.NON_SCTE, new MockResponse().setBody(SHEET));
        // With a single interval entry, the test expects a load with x placeholders for part, dfn
        // and action, then a show.
        manager.setInterval(new int[] {1});
        await(3);
        assertEquals(Arrays.asList("refreshed", "load x x x", "show"), events);
    }

    @Test
    public void vodModeShowsAtEachBreakPointPlusTheEventTime() {
        start(TimeLogManager.TimeLogMode.VOD, new MockResponse().setBody(SHEET));
        // A break point at 60000 ms with the video at 360000 ms; showAded then ends the ad with
        // finished.
        manager.setBreakPointList(new ArrayList<>(Arrays.asList(60000)));
        videoTime = 60000 + 300000;
        await(3);
        manager.showAded();
        assertEquals(Arrays.asList("refreshed", "load x x x", "show", "finished"), events);
    }

    @Test
    public void malformedSheetAndServerErrorAreReportedByKind() {
        // Each start awaits its own line: the truncated JSON gives GENERAL_ERROR and the 500
        // response gives NETWORK_ERROR.
        start(TimeLogManager.TimeLogMode.SCTE, new MockResponse().setBody("{\"content\":[{\"dfn\":"));
        start(TimeLogManager.TimeLogMode.SCTE, new MockResponse().setResponseCode(500));
        assertEquals(Arrays.asList("error GENERAL_ERROR", "error NETWORK_ERROR"), events);
    }
}
