package run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cydara.iNews.R;
import com.cydara.iNews.TVBPlayerWrapperLayout;
import com.cydara.iNews.TVBReactPackage;
import com.cydara.media.fragment.BaseVideoPlayerFragment;
import com.cydara.media.fragment.PlayerHost;
import com.cydara.media.info.InteractiveLiveInfo;
import com.cydara.media.player.AdaptivePlayer;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.google.android.gms.tagmanager.TagManager;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDisplayManager;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * React Native host example (args: props JSON path, see README): as React Native, takes the app's ReactPackage,
 * creates the TVBNVideoPlayer view in the running MainActivity through the package's view manager, then runs the
 * file's steps in order: {"prop": value} calls that @ReactProp setter, {"wait": seconds},
 * {"logEvent": name, "params": {...}} calls the tracking module, {"click": id} is the user's click on the player's
 * view with that id name or on the interactive-live window with that id, {"drag": id, "to": fraction} drags the seek bar
 * inside the view with that id name to that fraction of its length. Prints after each step the events JS received,
 * the player's status and the data-layer pushes. "{server}" in the file is the loopback server of src/run/resources.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayerHost.DeviceSurfaceView.class)
public class ReactNativeExample {
    private static final int VIEW_TAG = 11;
    private final PlayerHost host = new PlayerHost();
    private final RCTEventEmitter emitter = new RCTEventEmitter();
    private TVBPlayerWrapperLayout view;
    private BaseVideoPlayerFragment listened;
    private int printedEvents;
    private int printedPushes;
    private String windowsShown = "";
    private String overlaysShown = "";
    private NetworkInfo network;
    private int display;

    @Test
    public void run() throws Exception {
        String path = System.getProperty("args", "").trim();
        Served served = new Served(new File("src/run/resources"));
        String text = new String(Files.readAllBytes(Paths.get(path.isEmpty() ? "src/run/resources/react-native-props.json" : path)),
                "UTF-8").replace("{server}", served.url(""));

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        ReactApplicationContext reactContext = new ReactApplicationContext(activity);
        reactContext.onHostResume(activity);
        reactContext.registerJSModule(RCTEventEmitter.class, emitter);
        TVBReactPackage reactPackage = new TVBReactPackage();
        ViewManager manager = reactPackage.createViewManagers(reactContext).get(0);
        NativeModule module = reactPackage.createNativeModules(reactContext).get(0);
        view = (TVBPlayerWrapperLayout) manager.createView(VIEW_TAG, new ThemedReactContext(reactContext, activity));
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        System.out.println("view " + manager.getName() + " #" + VIEW_TAG + " in " + activity.getClass().getName()
                + ", module " + module.getName());

        for (JsonElement element : JsonParser.parseString(text).getAsJsonArray()) {
            JsonObject step = element.getAsJsonObject();
            System.out.println("> " + step);
            if (step.has("wait")) {
                settle(step.get("wait").getAsDouble());
            } else if (step.has("click")) {
                View clicked = click(step.get("click").getAsString());
                System.out.println("  " + (clicked != null && clicked.performClick() ? "clicked" : "nothing to click"));
            } else if (step.has("drag")) {
                SeekBar bar = host.view(step.get("drag").getAsString()).findViewById(R.id.seekbar1);
                SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
                listener.onStartTrackingTouch(bar);
                bar.setProgress((int) Math.round(bar.getMax() * step.get("to").getAsDouble()));
                listener.onProgressChanged(bar, bar.getProgress(), true);
                listener.onStopTrackingTouch(bar);
            } else if (step.has("logEvent")) {
                Map<String, Object> params = new Gson().fromJson(step.get("params"), Map.class);
                call(module, "logEvent", step.get("logEvent").getAsString(), Arguments.makeNativeMap(params));
            } else if (!device(step, activity)) {
                for (Map.Entry<String, JsonElement> prop : step.entrySet()) {
                    Object value = new Gson().fromJson(prop.getValue(), Object.class);
                    if (!hostStep(prop.getKey(), prop.getValue().isJsonObject() ? prop.getValue().getAsJsonObject() : null)) {
                        setProp(manager, prop.getKey(), value instanceof Map ? Arguments.makeNativeMap((Map<String, Object>) value) : value);
                    }
                }
                listen(view.wrapperFragment.fragment);
            }
            settle(0.2);
            print();
        }
        served.server.stop(0);
    }

    private void setProp(ViewManager manager, String name, Object value) throws Exception {
        for (Method method : manager.getClass().getMethods()) {
            ReactProp prop = method.getAnnotation(ReactProp.class);
            if (prop != null && prop.name().equals(name)) {
                method.invoke(manager, view, value);
                return;
            }
        }
        System.out.println("  no prop " + name);
    }

    private static void call(NativeModule module, String name, Object... args) throws Exception {
        for (Method method : module.getClass().getMethods()) {
            if (method.isAnnotationPresent(ReactMethod.class) && method.getName().equals(name)) {
                method.invoke(module, args);
            }
        }
    }

    /** Runs the main thread for this long on a clock following real time (PlayerHost), once the player exists. */
    private void settle(double seconds) throws InterruptedException {
        host.fragment = view.wrapperFragment.fragment;
        if (host.fragment != null) {
            for (double left = seconds; left > 0; left -= 0.1) {
                host.settle(Math.min(left, 0.1));
                overlays();
            }
        } else {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Device steps, as the system acts: {"network": false|true} the active network goes or comes back (a connectivity
     * broadcast), {"hdmi": true|false} an HDMI plug broadcast, {"display": true|false} a second display is added or
     * removed, {"audioFocus": "loss"|"loss_transient"|"gain"} the focus holder is told of the change.
     */
    private boolean device(JsonObject step, Context context) throws Exception {
        if (step.has("network")) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (network == null) network = manager.getActiveNetworkInfo();
            shadowOf(manager).setActiveNetworkInfo(step.get("network").getAsBoolean() ? network : null);
            context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        } else if (step.has("hdmi")) {
            context.sendBroadcast(new Intent("android.intent.action.HDMI_PLUGGED").putExtra("state", step.get("hdmi").getAsBoolean()));
        } else if (step.has("display")) {
            if (step.get("display").getAsBoolean()) display = ShadowDisplayManager.addDisplay("w720dp-h1280dp");
            else ShadowDisplayManager.removeDisplay(display);
        } else if (step.has("audioFocus")) {
            int change = AudioManager.class.getField("AUDIOFOCUS_" + step.get("audioFocus").getAsString().toUpperCase()).getInt(null);
            shadowOf((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener.onAudioFocusChange(change);
        } else {
            return false;
        }
        return true;
    }

    /**
     * {"settings": {name: value}} sets those system properties (the player library's settings); {"arguments": {key: value}},
     * after the props of its step, puts those keys into the player's arguments before it starts, as a host app's own
     * player bundle would (booleans, strings, numbers as int, "key:long" as long, arrays as string arrays).
     */
    private boolean hostStep(String name, JsonObject values) {
        if (!name.equals("settings") && !name.equals("arguments") || values == null) return false;
        Bundle arguments = name.equals("arguments") ? view.wrapperFragment.fragment.getArguments() : null;
        for (Map.Entry<String, JsonElement> entry : values.entrySet()) {
            String key = entry.getKey().replace(":long", "");
            if (entry.getValue().isJsonArray()) {
                arguments.putStringArray(key, new Gson().fromJson(entry.getValue(), String[].class));
                continue;
            }
            JsonPrimitive value = entry.getValue().getAsJsonPrimitive();
            if (arguments == null) System.setProperty(key, value.getAsString());
            else if (value.isBoolean()) arguments.putBoolean(key, value.getAsBoolean());
            else if (value.isString()) arguments.putString(key, value.getAsString());
            else if (entry.getKey().endsWith(":long")) arguments.putLong(key, value.getAsLong());
            else arguments.putInt(key, value.getAsInt());
        }
        return true;
    }

    /** Prints the watermark and no-network overlays shown over the player when they change. */
    private void overlays() {
        if (host.fragment.getView() == null) return;
        View watermark = host.view("watermark_text");
        ArrayList<View> offline = new ArrayList<>();
        host.fragment.getView().findViewsWithText(offline, host.fragment.getString(R.string.no_network), View.FIND_VIEWS_WITH_TEXT);
        String shown = ((watermark != null && watermark.isShown() ? "watermark '" + ((TextView) watermark).getText() + "'" : "")
                + (offline.isEmpty() ? "" : " no-network")).trim();
        if (!shown.equals(overlaysShown)) {
            System.out.println("  overlays: " + ((overlaysShown = shown).isEmpty() ? "none" : shown) + " (position " + host.fragment.getPosition() + " ms)");
        }
    }

    /**
     * Prints the player's ad, U-shape and error callbacks to the wrapper fragment as they come (JS hears only some),
     * then passes each on; and, while the main video plays, each seek and each U-shape change of the video's size.
     */
    private void listen(BaseVideoPlayerFragment fragment) {
        if (fragment == null || fragment == listened) return;
        if (listened == null) new Handler(Looper.getMainLooper()).post(watch);
        listened = fragment;
        Object wrapper = view.wrapperFragment;
        Object proxy = Proxy.newProxyInstance(BaseVideoPlayerFragment.class.getClassLoader(), new Class<?>[]{
                BaseVideoPlayerFragment.TvbPlayerLifeCycleListener.class, BaseVideoPlayerFragment.TvbPlayerTrackingController.class},
                (self, method, args) -> {
                    String line = args == null ? "" : method.getName() + (args.length > 1 ? " " + args[0] : "") + " "
                            + Arrays.deepToString((Object[]) args[args.length - 1]);
                    if (line.matches("(onTvbPlayerError|doTvbInStreamAd|\\w+ (\\w*AD_|ADS|USHAPE|HEART_BEAT)).*")) {
                        System.out.println("  wrapper <- " + line + " (position " + fragment.getPosition() + " ms" + date() + ")");
                    }
                    return method.invoke(wrapper, args);
                });
        fragment.setListener((BaseVideoPlayerFragment.Listener) proxy, (BaseVideoPlayerFragment.Listener) proxy);
    }

    private final Runnable watch = new Runnable() {
        private String path;
        private long position = -1, time;
        private String shape = "full size";

        @Override
        public void run() {
            AdaptivePlayer player = listened.getView() == null ? null : listened.getPlayer();
            if (player != null) {
                long now = SystemClock.uptimeMillis(), expected = position + now - time;
                if (position > 0 && player.isPlaying() && player.getVideoPath() != null && player.getVideoPath().equals(path)
                        && Math.abs(player.getPosition() - expected) > 1500) {
                    System.out.println("  seek " + position + " -> " + player.getPosition() + " ms" + date());
                }
                path = player.getVideoPath();
                position = player.getPosition();
                time = now;
                View video = host.view("surface");
                String shown = video.getScaleX() < 1 ? "video at " + Math.round(video.getScaleX() * 100) + "%, "
                        + ((ViewGroup) host.view("fl_adplaceholder")).getChildCount() + " ad view in fl_adplaceholder" : "full size";
                if (!shown.equals(shape)) System.out.println("  u-shape: " + (shape = shown) + date());
            }
            new Handler(Looper.getMainLooper()).postDelayed(this, 200);
        }
    };

    /** The live player's program date-time, if it has one. */
    private String date() {
        long date = listened.getPlayer() == null ? 0 : listened.getPlayer().getCurrentDateTime();
        return date < 1000000000000L ? "" : " at " + LocalTime.ofInstant(Instant.ofEpochMilli(date), ZoneOffset.UTC).withNano(0);
    }

    private View click(String id) {
        View clicked = host.fragment == null ? null : host.view(id);
        ViewGroup windows = host.fragment == null ? null : (ViewGroup) host.view("middle");
        for (int i = 0; clicked == null && windows != null && i < windows.getChildCount(); i++) {
            if (((InteractiveLiveInfo) windows.getChildAt(i).getTag()).getId().equals(id)) clicked = windows.getChildAt(i);
        }
        return clicked;
    }

    private void print() {
        List<RCTEventEmitter.Event> events = emitter.events;
        for (; printedEvents < events.size(); printedEvents++) {
            RCTEventEmitter.Event e = events.get(printedEvents);
            System.out.println("  js <- #" + e.targetTag() + " " + e.eventName() + " " + e.event());
        }
        BaseVideoPlayerFragment fragment = view.wrapperFragment.fragment;
        if (fragment != null && fragment.getPlayer() != null) {
            StringBuilder status = new StringBuilder("  player: " + fragment.getClass().getSimpleName()
                    + " " + fragment.getPlayer().getVideoPath() + " playing=" + fragment.getPlayer().isPlaying()
                    + " " + fragment.getPosition() + "/" + fragment.getPlayer().getDuration() + " ms");
            for (String id : new String[]{"title", "setting_quality", "setting_audio", "setting_subtitle", "message"}) {
                if (host.view(id) instanceof TextView) status.append(' ').append(id).append('=').append(((TextView) host.view(id)).getText());
            }
            System.out.println(status);
            StringBuilder windows = new StringBuilder();
            ViewGroup middle = (ViewGroup) host.view("middle");
            for (int i = 0; i < middle.getChildCount(); i++) {
                View w = middle.getChildAt(i);
                windows.append("  window ").append(((InteractiveLiveInfo) w.getTag()).getId()).append(" at ").append(w.getLeft())
                        .append(',').append(w.getTop()).append(' ').append(w.getWidth()).append('x').append(w.getHeight())
                        .append(" of ").append(middle.getWidth()).append('x').append(middle.getHeight()).append('\n');
            }
            if (!windows.toString().equals(windowsShown)) System.out.print(windowsShown = windows.toString());
        } else if (fragment != null) {
            System.out.println("  player: released");
        }
        TagManager tagManager = TagManager.getInstance(null);
        List<Map<String, Object>> pushes = tagManager.getDataLayer().getPushes();
        for (; printedPushes < pushes.size(); printedPushes++) {
            System.out.println("  data layer <- " + pushes.get(printedPushes) + ", dispatches " + tagManager.getDispatchCount());
        }
    }
}
