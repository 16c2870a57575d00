/*
 * Hosts the player view the way React Native would. It puts a ReactApplicationContext on the
 * launched activity, takes the package's first view manager and native module, and registers an
 * RCTEventEmitter as the JS module so events meant for JS are collected. The props file is a JSON
 * array of steps run in order, each followed by a 0.2 s settle and a print. Before each settle,
 * PlayerHost is pointed at whatever fragment the wrapper holds, and listen wraps each new
 * fragment's callbacks once, so the printed state always follows the fragment in use.
 */
package run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.Intent;
import android.os.Looper;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * React Native host example (args: props JSON path, see README): as React Native, takes the app's ReactPackage,
 * creates the TVBNVideoPlayer view in the running MainActivity through the package's view manager, then runs the
 * file's steps in order: {"prop": value} calls that @ReactProp setter, {"wait": seconds},
 * {"logEvent": name, "params": {...}} calls the tracking module, {"click": id} is the user's click on the player's
 * view with that id name or on the interactive-live window with that id, {"drag": id, "to": fraction} drags the seek bar
 * inside the view with that id name to that fraction of its length, {"rotate": "landscape"|"portrait"} turns the
 * device (a configuration change), and the device steps of PlayerHost.device ({"network": false}, {"audioFocus":
 * "loss"}, ...) act as the system does. Prints after each step the events JS received, the player's status and
 * controller state and the data-layer pushes; the overlays as they change. "{server}" in the file is the loopback
 * server of src/run/resources.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayerHost.DeviceSurfaceView.class)
public class ReactNativeExample {
    /**
     * React tag given to createView; the events JS receives show it as #11.
     */
    private static final int VIEW_TAG = 11;
    private final PlayerHost host = new PlayerHost();
    private final RCTEventEmitter emitter = new RCTEventEmitter();
    private TVBPlayerWrapperLayout view;
    /**
     * The fragment that listen last hooked, so each fragment is wrapped only once.
     */
    private BaseVideoPlayerFragment listened;
    /**
     * Counts of emitter events and data-layer pushes already printed; each only grows, so every
     * item prints once.
     */
    private int printedEvents;
    private int printedPushes;
    private String windowsShown = "";

    @Test
    public void run() throws Exception {
        String path = System.getProperty("args", "").trim();
        Served served = new Served(new File("src/run/resources"));
        // Every {server} in the file becomes the loopback base URL before parsing, so steps can
        // name served files; with no -Dargs the default props file is read.
        String text = new String(Files.readAllBytes(Paths.get(path.isEmpty() ? "src/run/resources/react-native-props.json" : path)),
                "UTF-8").replace("{server}", served.url(""));

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        Activity activity = controller.get();
        host.watch = true;
        ReactApplicationContext reactContext = new ReactApplicationContext(activity);
        // Resuming the React context with the activity makes it the current activity for modules
        // and view managers created from that context.
        reactContext.onHostResume(activity);
        // Registered before the view exists, so every event it emits lands in emitter.
        reactContext.registerJSModule(RCTEventEmitter.class, emitter);
        TVBReactPackage reactPackage = new TVBReactPackage();
        // The package's first view manager and first native module are taken as the player view's
        // manager and the tracking module.
        ViewManager manager = reactPackage.createViewManagers(reactContext).get(0);
        NativeModule module = reactPackage.createNativeModules(reactContext).get(0);
        // The manager creates the wrapper layout, which is then added full size to the activity's
        // content root so it is laid out and measured.
        view = (TVBPlayerWrapperLayout) manager.createView(VIEW_TAG, new ThemedReactContext(reactContext, activity));
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        System.out.println("view " + manager.getName() + " #" + VIEW_TAG + " in " + activity.getClass().getName()
                + ", module " + module.getName());

        // The file must hold a top-level array of objects. A step's kind is the first key found in
        // the order wait, click, drag, logEvent, rotate; anything else is treated as props.
        for (JsonElement element : JsonParser.parseString(text).getAsJsonArray()) {
            JsonObject step = element.getAsJsonObject();
            System.out.println("> " + step);
            if (step.has("wait")) {
                settle(step.get("wait").getAsDouble());
            } else if (step.has("click")) {
                View clicked = click(step.get("click").getAsString());
                System.out.println("  " + (clicked != null && clicked.performClick() ? "clicked" : "nothing to click"));
            } else if (step.has("drag")) {
                // seekbar1 is looked up inside the view with the given id name, so the same drag
                // works for any control bar that holds one.
                SeekBar bar = host.view(step.get("drag").getAsString()).findViewById(R.id.seekbar1);
                SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
                listener.onStartTrackingTouch(bar);
                // The listener callbacks run in a user's order around setProgress. With max 1000
                // and to 0.25, the progress becomes 250, reported with fromUser true.
                bar.setProgress((int) Math.round(bar.getMax() * step.get("to").getAsDouble()));
                listener.onProgressChanged(bar, bar.getProgress(), true);
                listener.onStopTrackingTouch(bar);
            } else if (step.has("logEvent")) {
                // Gson reads params into a map, and makeNativeMap turns it into the map type that
                // React methods take.
                Map<String, Object> params = new Gson().fromJson(step.get("params"), Map.class);
                call(module, "logEvent", step.get("logEvent").getAsString(), Arguments.makeNativeMap(params));
            } else if (step.has("rotate")) {
                // A copy of the current configuration, so only the orientation differs in the
                // change passed to the controller.
                Configuration config = new Configuration(activity.getResources().getConfiguration());
                config.orientation = step.get("rotate").getAsString().equals("landscape")
                        ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
                controller.configurationChange(config);
            } else {
                for (Map.Entry<String, JsonElement> prop : step.entrySet()) {
                    // A primitive value is first offered as a device step; only when
                    // PlayerHost.device declines it does it become a prop.
                    if (prop.getValue().isJsonPrimitive() && host.device(prop.getKey(), prop.getValue().getAsString())) continue;
                    // Gson yields doubles for numbers, lists for arrays and maps for objects; maps
                    // become native maps before the setter gets them.
                    Object value = new Gson().fromJson(prop.getValue(), Object.class);
                    setProp(manager, prop.getKey(), value instanceof Map ? Arguments.makeNativeMap((Map<String, Object>) value) : value);
                }
                // A prop may create or replace the player fragment, so its callbacks are hooked
                // after every prop step.
                listen(view.wrapperFragment.fragment);
            }
            settle(0.2);
            print();
        }
        served.server.stop(0);
    }

    private void setProp(ViewManager manager, String name, Object value) throws Exception {
        // The first public method whose @ReactProp name matches is invoked with the view and the
        // value; if none matches, only a note is printed.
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
        // Every @ReactMethod with this name is invoked, not just the first; if none matches,
        // nothing happens.
        for (Method method : module.getClass().getMethods()) {
            if (method.isAnnotationPresent(ReactMethod.class) && method.getName().equals(name)) {
                method.invoke(module, args);
            }
        }
    }

    /** Runs the main thread for this long on a clock following real time (PlayerHost), once the player exists. */
    private void settle(double seconds) throws InterruptedException {
        // Refreshed each time because the wrapper can swap its fragment; before a fragment exists,
        // only the main looper's due work runs.
        host.fragment = view.wrapperFragment.fragment;
        if (host.fragment != null) {
            host.settle(seconds);
        } else {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Prints the player's ad, U-shape and error callbacks to the wrapper fragment as they come (JS hears only some),
     * then passes each on.
     */
    private void listen(BaseVideoPlayerFragment fragment) {
        // Returns at once for null or for the fragment already wrapped, so repeated prop steps do
        // not hook it again.
        if (fragment == null || fragment == listened) return;
        listened = fragment;
        Object wrapper = view.wrapperFragment;
        Object proxy = Proxy.newProxyInstance(BaseVideoPlayerFragment.class.getClassLoader(), new Class<?>[]{
                BaseVideoPlayerFragment.TvbPlayerLifeCycleListener.class, BaseVideoPlayerFragment.TvbPlayerTrackingController.class},
                (self, method, args) -> {
                    // The line is the method name, the first argument when there are two or more,
                    // and the last argument taken as an array, in deepToString form.
                    String line = args == null ? "" : method.getName() + (args.length > 1 ? " " + args[0] : "") + " "
                            + Arrays.deepToString((Object[]) args[args.length - 1]);
                    // Printed are the error and in-stream ad callbacks by name, and any call whose
                    // first argument begins with ADS, USHAPE or HEART_BEAT or has AD_ in its
                    // leading word.
                    if (line.matches("(onTvbPlayerError|doTvbInStreamAd|\\w+ (\\w*AD_|ADS|USHAPE|HEART_BEAT)).*")) {
                        System.out.println("  wrapper <- " + line + " (position " + fragment.getPosition() + " ms" + host.date() + ")");
                    }
                    // Every call, printed or not, is passed on to the wrapper fragment unchanged,
                    // so the wrapper receives every callback it would otherwise get.
                    return method.invoke(wrapper, args);
                });
        fragment.setListener((BaseVideoPlayerFragment.Listener) proxy, (BaseVideoPlayerFragment.Listener) proxy);
    }

    private View click(String id) {
        // The id name is tried in the player view first, then as the id of an interactive-live
        // window in the middle container; with no player both are null.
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
        // A fragment without a player prints released instead of its status.
        if (fragment != null && fragment.getPlayer() != null) {
            StringBuilder status = new StringBuilder("  player: " + fragment.getClass().getSimpleName()
                    + " " + fragment.getPlayer().getVideoPath() + " playing=" + fragment.getPlayer().isPlaying()
                    + " " + fragment.getPosition() + "/" + fragment.getPlayer().getDuration() + " ms");
            for (String id : new String[]{"title", "setting_quality", "setting_audio", "setting_subtitle", "message"}) {
                if (host.view(id) instanceof TextView) status.append(' ').append(id).append('=').append(((TextView) host.view(id)).getText());
            }
            System.out.println(status);
            // what orientation, playerSizeState and a rotation change: full screen, and touch (off in the mini player)
            System.out.println("  controller: full screen=" + ReflectionHelpers.getField(fragment, "isFullScreen") + " ("
                    + host.view("fullscreen").getContentDescription() + " button), touch="
                    + ReflectionHelpers.getField(fragment, "mTouchEnable"));
            StringBuilder windows = new StringBuilder();
            ViewGroup middle = (ViewGroup) host.view("middle");
            for (int i = 0; i < middle.getChildCount(); i++) {
                View w = middle.getChildAt(i);
                windows.append("  window ").append(((InteractiveLiveInfo) w.getTag()).getId()).append(" at ").append(w.getLeft())
                        .append(',').append(w.getTop()).append(' ').append(w.getWidth()).append('x').append(w.getHeight())
                        .append(" of ").append(middle.getWidth()).append('x').append(middle.getHeight()).append('\n');
            }
            // The listing prints only when it differs from the last one printed, which it then
            // replaces.
            if (!windows.toString().equals(windowsShown)) System.out.print(windowsShown = windows.toString());
        } else if (fragment != null) {
            System.out.println("  player: released");
        }
        TagManager tagManager = TagManager.getInstance(null);
        // Pushes beyond printedPushes are new since the last print; each is shown with the
        // dispatch count at print time.
        List<Map<String, Object>> pushes = tagManager.getDataLayer().getPushes();
        for (; printedPushes < pushes.size(); printedPushes++) {
            System.out.println("  data layer <- " + pushes.get(printedPushes) + ", dispatches " + tagManager.getDispatchCount());
        }
    }
}
