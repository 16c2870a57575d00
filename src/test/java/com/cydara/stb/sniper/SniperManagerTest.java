/*
 * Checks that SniperManager's update receiver reloads dpid, ecid and version from the utils
 * content provider. The provider reads its rows from a temp file named by a system property, so
 * the test changes the rows by rewriting that file.
 */
package com.cydara.stb.sniper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.cydara.stb.utils.UtilsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SniperManagerTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private void update(String what) {
        // Sent explicitly to the receiver class; the main looper is then idled so the receiver has
        // run before the caller asserts.
        app.sendBroadcast(new Intent().setClass(app, SniperManager.UpdateReceiver.class).putExtra("dbUpdate", what));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theUpdateBroadcastReadsTheStbProviderAndAProviderWithoutRowsGivesEmptyValues() throws Exception {
        File rows = File.createTempFile("utils", ".rows");
        System.setProperty(UtilsProvider.ROWS, rows.getPath());
        Robolectric.setupContentProvider(UtilsProvider.class, "com.cydara.stb.utils.provider");
        update("resource");
        update("config");
        // An empty rows file leaves all three values as empty strings.
        assertEquals("", SniperManager.getDpid() + SniperManager.getEcid() + SniperManager.getVersion());

        // One key, a tab and a value on each line.
        Files.write(rows.toPath(), ("dpid\tDP-1\necid\tEC-2\nversion\t3.4.2\nconfig\t{\"region\":\"HK\"}\n").getBytes());
        update("config");
        assertEquals("DP-1 EC-2 3.4.2", SniperManager.getDpid() + " " + SniperManager.getEcid() + " " + SniperManager.getVersion());
        rows.delete();
    }
}
