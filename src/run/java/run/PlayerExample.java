/*
 * Sorts -Dargs into four kinds: option names override the defaults, BundleKey constant values
 * become bundle extras, dotted names become system properties, and the rest are steps run in
 * order. The rows property and the content provider are set up before the factory is initialised
 * and the first fragment is hosted. PlayerHost then owns the shown fragment, the clock and view
 * lookups. Each step is followed by a 0.2 s settle and a control-bar print; at the end, playback
 * runs to a terminal status or the timeout, and the loopback server stops.
 */
package run;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cydara.media.constant.BundleKey;
import com.cydara.media.fragment.BaseVideoPlayerFragment;
import com.cydara.media.fragment.PlayerHost;
import com.cydara.media.fragment.VideoPlayerFactory;
import com.cydara.stb.sniper.SniperManager;
import com.cydara.stb.utils.UtilsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Player library example (see README): the fragment VideoPlayerFactory picks for the options, hosted in a
 * FragmentActivity, plays the URL while the steps run, until completion, a main-video error or the timeout;
 * prints every status callback and the control bar after each step, and what the player shows as it changes
 * (overlays, seeks, U-shape). Other BundleKey names given as options go into the bundle, names with a dot are the
 * player library's settings (system properties); the STB utils provider stand-in serves the rows of the `rows` file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayerHost.DeviceSurfaceView.class, PlayerHost.DeviceMediaPlayer.class})
public class PlayerExample {
    // Hosts the fragment, runs the main thread on its own clock and finds views by id name; it is
    // passed twice to the factory as well.
    private final PlayerHost host = new PlayerHost();
    // BundleKey values from -Dargs, kept in order and applied to every bundle that player builds,
    // including those for next steps.
    private final Map<String, String> extras = new LinkedHashMap<>();
    // Serves src/run/resources over loopback; relative paths in options and extras become its
    // URLs.
    private Served served;

    @Test
    public void run() throws Exception {
        Map<String, String> options = new LinkedHashMap<>();
        options.put("device", "MOBILE");
        options.put("drm", "PLAIN");
        options.put("quality", "QUALITY_1080P");
        options.put("live", "false");
        options.put("downloaded", "false");
        options.put("title", "Example");
        options.put("url", "vod/index.m3u8");
        options.put("timeout", "30");
        options.put("rows", "stb/utils.rows");
        List<String> keys = new ArrayList<>();
        // The values of BundleKey's public constants, read by reflection, decide which argument
        // names count as bundle extras.
        for (Field field : BundleKey.class.getFields()) keys.add((String) field.get(null));
        List<String> steps = new ArrayList<>();
        File folder = new File("src/run/resources");
        served = new Served(folder);
        for (String arg : System.getProperty("args", "").trim().split("\\s+")) {
            String name = arg.contains("=") ? arg.substring(0, arg.indexOf('=')) : arg;
            // Option names take precedence over bundle keys and dotted names; a dotted value goes
            // through served, so vod/x.m3u8 becomes a loopback URL.
            if (options.containsKey(name)) options.put(name, arg.substring(name.length() + 1));
            else if (keys.contains(name)) extras.put(name, arg.substring(name.length() + 1));
            else if (name.contains(".")) System.setProperty(name, served(arg.substring(name.length() + 1)));
            else if (!arg.isEmpty()) steps.add(arg);
        }
        // Set before setupContentProvider creates the provider that serves the rows of this file.
        System.setProperty(UtilsProvider.ROWS, new File(folder, options.get("rows")).getPath());
        Robolectric.setupContentProvider(UtilsProvider.class, "com.cydara.stb.utils.provider");

        host.print = true;
        host.watch = true;
        // The factory is given the device type before any fragment is requested from it.
        VideoPlayerFactory.init(VideoPlayerFactory.DeviceType.valueOf(options.get("device")));
        BaseVideoPlayerFragment fragment = player(null, options);
        System.out.println("fragment " + fragment.getClass().getName() + " for " + options);
        host.host(fragment);
        for (String step : steps) {
            System.out.println("> " + step);
            // This is the text after the first '='. For a step without one, indexOf is -1, so the
            // value is the whole step, as for tap.
            String value = step.substring(step.indexOf('=') + 1);
            if (step.startsWith("next=")) {
                Map<String, String> next = new LinkedHashMap<>(options);
                String[] parts = value.split(",");
                next.put("url", parts[0]);
                // next=live/x.m3u8,live=true copies the current options, sets url to live/x.m3u8
                // and live to true; each later part is split at its first '='.
                for (int i = 1; i < parts.length; i++) next.put(parts[i].split("=")[0], parts[i].substring(parts[i].indexOf('=') + 1));
                BaseVideoPlayerFragment shown = host.fragment;
                fragment = player(shown, next);
                System.out.println("  " + (fragment == shown ? "reused " : "new ") + fragment.getClass().getName() + " for " + next);
                // Only a new instance is hosted; a reused fragment stays attached where it is.
                if (fragment != shown) host.host(fragment);
            } else if (step.startsWith("wait=")) {
                host.settle(Double.parseDouble(value));
            } else if (step.startsWith("click=")) {
                View view = host.view(value);
                System.out.println("  " + (view != null && view.performClick() ? "clicked " : "no clickable view ") + value);
            } else if (step.equals("tap")) {
                host.tap();
            } else if (step.startsWith("key=")) {
                // keyCode turns the name into a code. The down event's result is printed, and an
                // up event built from it by changeAction completes the press.
                int code = keyCode(value);
                KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, code);
                System.out.println("  onkeyevent " + value + " (" + code + ") -> "
                        + fragment.onkeyevent(fragment.getView(), code, down));
                fragment.onkeyevent(fragment.getView(), code, KeyEvent.changeAction(down, KeyEvent.ACTION_UP));
            } else if (step.startsWith("drag=")) {
                host.drag(value.split(":")[0], Integer.parseInt(value.split(":")[1]));
            } else if (step.equals("swipe")) {
                host.swipe();
            } else if (step.startsWith("config=")) {
                // Cleared first so that only log lines from this update are printed below.
                ShadowLog.clear();
                RuntimeEnvironment.getApplication().sendBroadcast(new Intent().putExtra("dbUpdate", value)
                        .setClass(RuntimeEnvironment.getApplication(), SniperManager.UpdateReceiver.class));
                host.settle(0.1);
                for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SniperManager ")) System.out.println("  " + item.msg);
                System.out.println("  dpid=" + SniperManager.getDpid() + " ecid=" + SniperManager.getEcid()
                        + " version=" + SniperManager.getVersion());
            } else if (!host.device(step.split("=")[0], value)) {
                System.out.println("  unknown step " + step);
            }
            host.settle(0.2);
            printControlBar();
        }
        // Runs until either status line appears or timeout seconds (30 by default) pass.
        host.until(Double.parseDouble(options.get("timeout")), "status MAIN_VIDEO_COMPLETION", "status MAIN_VIDEO_ERROR");
        printControlBar();
        served.server.stop(0);
    }

    /** The factory's fragment for these options (the shown one, if it reuses it), with their bundle and the extras. */
    private BaseVideoPlayerFragment player(BaseVideoPlayerFragment shown, Map<String, String> options) {
        // The options are all strings, so live, drm and quality are parsed here; an unknown drm or
        // quality name makes valueOf throw.
        boolean live = Boolean.parseBoolean(options.get("live"));
        VideoPlayerFactory.DrmType drmType = VideoPlayerFactory.DrmType.valueOf(options.get("drm"));
        // A URL with a scheme is used as given; vod/index.m3u8 becomes a loopback URL of Served.
        String url = options.get("url").contains("://") ? options.get("url") : served.url(options.get("url"));
        Bundle bundle = PlayerHost.bundle(url, options.get("title"), live, drmType);
        for (Map.Entry<String, String> extra : extras.entrySet()) {
            String value = extra.getValue();
            // The type follows the key's existing bundle value or the text. A String[] value
            // splits on commas, 5 is an int, 5L a long, true a boolean, 'a/b' the string a/b left
            // unresolved, and anything else goes through served. The int test runs first, so a
            // number beyond the int range needs the L suffix.
            if (bundle.get(extra.getKey()) instanceof String[]) bundle.putStringArray(extra.getKey(), value.split(","));
            else if (value.matches("-?\\d+")) bundle.putInt(extra.getKey(), Integer.parseInt(value));
            else if (value.matches("-?\\d+L")) bundle.putLong(extra.getKey(), Long.parseLong(value.substring(0, value.length() - 1)));
            else if (value.matches("true|false")) bundle.putBoolean(extra.getKey(), Boolean.parseBoolean(value));
            else if (value.matches("'.*'")) bundle.putString(extra.getKey(), value.substring(1, value.length() - 1));
            else bundle.putString(extra.getKey(), served(value));
        }
        return VideoPlayerFactory.getPlayerInstance(shown, live, drmType, VideoPlayerFactory.QualityType.valueOf(options.get("quality")),
                Boolean.parseBoolean(options.get("downloaded")), bundle, host, host);
    }

    /** A relative path with '/' (e.g. vod/index.m3u8) as its served URL; anything else as it is. */
    private String served(String value) {
        return value.contains("/") && !value.startsWith("/") && !value.contains("://") ? served.url(value) : value;
    }

    /** RED, GREEN, YELLOW, BLUE (the PROG_ keys), another KeyEvent name without KEYCODE_, or a number. */
    private static int keyCode(String name) throws Exception {
        // RED gives KEYCODE_PROG_RED, DPAD_CENTER gives KEYCODE_DPAD_CENTER (23), and 23 is used
        // as it is; an unknown name makes getField throw NoSuchFieldException.
        if (name.matches("\\d+")) return Integer.parseInt(name);
        String field = (name.matches("RED|GREEN|YELLOW|BLUE") ? "KEYCODE_PROG_" : "KEYCODE_") + name;
        return KeyEvent.class.getField(field).getInt(null);
    }

    private void printControlBar() {
        StringBuilder bar = new StringBuilder("control bar:");
        for (String id : new String[]{"title", "position", "duration", "current_time", "position_over_duration",
                "current_date_time", "caption_text"}) {
            // Only views that are present and of the expected type are printed, so the bar shows
            // whatever the current layout holds.
            if (host.view(id) instanceof TextView) bar.append(' ').append(id).append('=').append(((TextView) host.view(id)).getText());
        }
        // While shown, the vr_mode icon is named by the resource entry its drawable was created
        // from.
        if (host.view("vr_mode") instanceof ImageView && host.view("vr_mode").isShown()) bar.append(" vr_mode=").append(host.view("vr_mode")
                .getResources().getResourceEntryName(shadowOf(((ImageView) host.view("vr_mode")).getDrawable()).getCreatedFromResId()));
        if (!host.inStreamCues().isEmpty()) bar.append(" in-stream cues=").append(host.inStreamCues());
        // Audio and subtitle print only during playback and once the fragment reports a non-empty
        // audio language, each as the fragment's value followed by its current one.
        if (host.fragment.getPlayer() != null && host.fragment.getPlayer().isInPlaybackState()
                && host.fragment.getAudioLanguage() != null && !host.fragment.getAudioLanguage().isEmpty()) bar.append(" audio=")
                .append(host.fragment.getAudioLanguage()).append(':').append(host.fragment.getCurrentAudioLanguage()).append(" subtitles=")
                .append(host.fragment.getSubtitleLanguage()).append(':').append(host.fragment.getCurrentSubtitleLanguage());
        if (host.view("octoshape_learn_more") != null) bar.append(" octoshape bar shown=").append(host.view("octoshape_learn_more").isShown());
        if (host.view("time_shift_icon") != null) bar.append(" time_shift_icon=").append(host.view("time_shift_icon").isShown());
        if (host.view("seekbar1") instanceof SeekBar) {
            SeekBar seekBar = (SeekBar) host.view("seekbar1");
            bar.append(" seekbar=").append(seekBar.getProgress()).append('/').append(seekBar.getMax());
        }
        System.out.println(bar);
    }
}
