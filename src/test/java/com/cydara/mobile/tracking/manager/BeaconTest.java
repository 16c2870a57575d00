/*
 * Checks the ComScore and Nielsen beacons that the tracking managers send, by pointing their URL
 * prefixes at a local MockWebServer through system properties before any test runs. Each beacon is
 * taken off the server in the order it was sent, and its path is compared.
 */
package com.cydara.mobile.tracking.manager;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import com.cydara.iNews.Tracking.TVBMobileTrackingAgent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class BeaconTest {
    private static final MockWebServer server = new MockWebServer();

    @BeforeClass
    public static void pointBeaconsAtServer() throws Exception {
        server.start();
        System.setProperty("COMSCORE_URL_PREFIX", server.url("/c?c1=1").toString());
        System.setProperty("NIELSEN_URL_PREFIX", server.url("/n?ci=").toString());
        System.setProperty("NIELSEN_URL_VIDEO_PREFIX", server.url("/nv?ci=").toString());
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.shutdown();
    }

    private static String path() throws Exception {
        // Waits up to 5 s for the next request; when none comes, takeRequest returns null and the
        // test fails here.
        return server.takeRequest(5, TimeUnit.SECONDS).getPath();
    }

    @Test
    public void beaconsCarryTheAdvertisingIdOrMarkItsAbsence() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComScoreTrackingManager.videoTracking(app, "3", "4", "5", "6");
        String path = path();
        // No advertising_id has been set yet, so id is empty and cc is 1.
        assertTrue(path, path.equals("/c?c1=1&c2=1000001&c3=3&c4=4&c5=5&c6=6&id=&cc=1"));

        Settings.Secure.putString(app.getContentResolver(), "advertising_id", "ad-1");
        NielsenTrackingManager.pageTracking(app, "g", "s");
        path = path();
        // With an advertising id, the id is sent and cc becomes 0; rnd is matched as any number.
        assertTrue(path, path.matches("/n\\?ci=tvb-production&cg=g&si=s&rnd=\\d+&id=ad-1&cc=0"));

        // isTesting is set only around this call, where it replaces ci, and is cleared afterwards
        // so that later beacons carry the production value.
        TVBMobileTrackingAgent.isTesting = "T";
        NielsenTrackingManager.videoTracking(app, "g", "dav0", "ep", 9);
        TVBMobileTrackingAgent.isTesting = "";
        path = path();
        assertTrue(path, path.matches("/nv\\?ci=T&cg=g&tl=dav0-ep&rnd=\\d+&id=ad-1&cc=0"));
    }
}
