package run;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cydara.media.fragment.BaseVideoPlayerFragment;
import com.cydara.media.fragment.PlayerHost;
import com.cydara.media.fragment.VideoPlayerFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Player library example (see README): the fragment VideoPlayerFactory picks for the options, hosted in a
 * FragmentActivity, plays the URL while the steps run, until completion, a main-video error or the timeout;
 * prints every status callback and the control bar after each step.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayerHost.DeviceSurfaceView.class)
public class PlayerExample {
    private final PlayerHost host = new PlayerHost();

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
        List<String> steps = new ArrayList<>();
        for (String arg : System.getProperty("args", "").trim().split("\\s+")) {
            String name = arg.contains("=") ? arg.substring(0, arg.indexOf('=')) : arg;
            if (options.containsKey(name)) options.put(name, arg.substring(name.length() + 1));
            else if (!arg.isEmpty()) steps.add(arg);
        }
        Served served = new Served(new File("src/run/resources"));
        String url = options.get("url").contains("://") ? options.get("url") : served.url(options.get("url"));
        boolean live = Boolean.parseBoolean(options.get("live"));
        VideoPlayerFactory.DrmType drmType = VideoPlayerFactory.DrmType.valueOf(options.get("drm"));

        host.print = true;
        VideoPlayerFactory.init(VideoPlayerFactory.DeviceType.valueOf(options.get("device")));
        BaseVideoPlayerFragment fragment = VideoPlayerFactory.getPlayerInstance(null, live, drmType,
                VideoPlayerFactory.QualityType.valueOf(options.get("quality")), Boolean.parseBoolean(options.get("downloaded")),
                PlayerHost.bundle(url, options.get("title"), live, drmType), host, host);
        System.out.println("fragment " + fragment.getClass().getName() + " for " + options);
        host.host(fragment);
        for (String step : steps) {
            System.out.println("> " + step);
            String value = step.substring(step.indexOf('=') + 1);
            if (step.startsWith("wait=")) {
                host.settle(Double.parseDouble(value));
            } else if (step.startsWith("click=")) {
                View view = host.view(value);
                System.out.println("  " + (view != null && view.performClick() ? "clicked " : "no clickable view ") + value);
            } else if (step.equals("tap")) {
                host.tap();
            } else {
                System.out.println("  unknown step " + step);
            }
            host.settle(0.2);
            printControlBar();
        }
        host.until(Double.parseDouble(options.get("timeout")), "status MAIN_VIDEO_COMPLETION", "status MAIN_VIDEO_ERROR");
        printControlBar();
        served.server.stop(0);
    }

    private void printControlBar() {
        StringBuilder bar = new StringBuilder("control bar:");
        for (String id : new String[]{"title", "position", "duration", "current_time"}) {
            if (host.view(id) instanceof TextView) bar.append(' ').append(id).append('=').append(((TextView) host.view(id)).getText());
        }
        if (host.view("seekbar1") instanceof SeekBar) {
            SeekBar seekBar = (SeekBar) host.view("seekbar1");
            bar.append(" seekbar=").append(seekBar.getProgress()).append('/').append(seekBar.getMax());
        }
        System.out.println(bar);
    }
}
