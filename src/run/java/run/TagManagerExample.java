/*
 * Runs a scripted Tag Manager session under Robolectric and prints everything it causes. A local
 * HttpServer answers every request 200 with no body and logs it, and the beacon URL-prefix system
 * properties are pointed at it. The JSON file's values build a Container held in
 * ContainerHolderSingleton. A tracking agent is set on SplashActivity, and the loaded callback
 * runs before any call. The calls then run in file order. After each one, printDataLayer reports
 * only what is new, using printed and dispatched as cursors shared across all calls.
 */
package run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.provider.Settings;

import com.cydara.iNews.SplashActivity;
import com.cydara.iNews.Tracking.ContainerHolderSingleton;
import com.cydara.iNews.Tracking.ContainerLoadedCallback;
import com.cydara.iNews.Tracking.TVBMobileTrackingAgent;
import com.cydara.mobile.tracking.manager.ComScoreTrackingManager;
import com.cydara.mobile.tracking.manager.NielsenTrackingManager;
import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.TagManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Tag Manager example (args: container JSON path [advertising id]). Acts as Tag Manager: the file's "values" are the
 * container's strings; ContainerLoadedCallback gets the container, then the "calls" run in order:
 * {"tag"|"macro": name, "parameters": {...}}, {"wait": seconds of play time},
 * {"beacon": "nielsenPage"|"nielsenVideo"|"comScorePage"|"comScoreVideo", "args": [...]}.
 * "{server}" in the file is a loopback receiver, which prints the pings and beacons it gets. Printed too: data-layer
 * pushes, dispatches and the log (comScore calls, ping responses, scnName).
 */
@RunWith(RobolectricTestRunner.class)
public class TagManagerExample {
    /**
     * Index of the next data-layer push to print; every push below it has already been printed.
     */
    private int printed;
    /**
     * Dispatch count last reported, so only the growth since the previous print is shown.
     */
    private int dispatched;

    @Test
    public void run() throws Exception {
        // The "args" property is split on whitespace. args[0] is the JSON path, and args[1], when
        // present, is the advertising id.
        String[] args = System.getProperty("args", "").trim().split("\\s+");
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            System.out.println("[server] " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
            // -1 sends no body, and closing the exchange ends it at once, so every ping gets only
            // a 200 status.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // All three prefixes are set before the container, agent and beacons below run, so each of
        // them sees the loopback receiver.
        System.setProperty("COMSCORE_URL_PREFIX", base + "/comscore/p?c1=1");
        System.setProperty("NIELSEN_URL_PREFIX", base + "/nielsen/page?ci=");
        System.setProperty("NIELSEN_URL_VIDEO_PREFIX", base + "/nielsen/video?ci=");
        // Sends android.util.Log output to stdout, so it interleaves with the printed lines in the
        // order things happen.
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        if (args.length > 1) {
            // Stored in Settings.Secure under "advertising_id"; without a second argument the key
            // is left unset.
            Settings.Secure.putString(app.getContentResolver(), "advertising_id", args[1]);
        }

        // The placeholder is replaced in the raw text before parsing, so it works in any string of
        // the file, values and call parameters alike.
        String text = new String(Files.readAllBytes(Paths.get(args[0])), "UTF-8").replace("{server}", base);
        JsonObject json = JsonParser.parseString(text).getAsJsonObject();
        Map<String, String> values = new HashMap<>();
        for (Map.Entry<String, JsonElement> value : json.getAsJsonObject("values").entrySet()) {
            // getAsString needs each value to be a JSON primitive; numbers and booleans are stored
            // as their text.
            values.put(value.getKey(), value.getValue().getAsString());
        }
        ContainerHolder holder = new ContainerHolder(new Container(values));
        // The holder goes into the singleton and the agent is set before the callback runs, so
        // both are in place when it handles the container.
        ContainerHolderSingleton.setContainerHolder(holder);
        SplashActivity.agent = new TVBMobileTrackingAgent(app);
        new ContainerLoadedCallback(app).onContainerAvailable(holder, json.get("version").getAsString());
        System.out.println("[container] version " + json.get("version").getAsString() + " values " + values);

        for (JsonElement element : json.getAsJsonArray("calls")) {
            JsonObject call = element.getAsJsonObject();
            // LinkedHashMap keeps the parameters in file order, so the printed map matches the
            // file; every parameter value is passed on as a string.
            Map<String, Object> parameters = new LinkedHashMap<>();
            if (call.has("parameters")) {
                for (Map.Entry<String, JsonElement> p : call.getAsJsonObject("parameters").entrySet()) {
                    parameters.put(p.getKey(), p.getValue().getAsString());
                }
            }
            // A call is a tag if it has "tag", else a macro, else a wait. Anything else is taken
            // as a beacon and must carry "beacon" and "args".
            if (call.has("tag")) {
                System.out.println("[tag] " + call.get("tag").getAsString() + " " + parameters);
                holder.getContainer().callTag(call.get("tag").getAsString(), parameters);
            } else if (call.has("macro")) {
                String name = call.get("macro").getAsString();
                System.out.println("[macro] " + name + " = " + holder.getContainer().callMacro(name, parameters));
            } else if (call.has("wait")) {
                System.out.println("[wait] " + call.get("wait").getAsInt() + " s");
                for (int s = 0; s < call.get("wait").getAsInt(); s++) {
                    // Each step moves the main looper's clock on by one second, runs what falls
                    // due, then prints. For example, {"wait": 3} gives three such steps and three
                    // chances to print.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                    printDataLayer();
                    // The 100 ms real sleep lets threads outside the looper, such as the HTTP
                    // ones, run before the next step.
                    Thread.sleep(100);
                }
            } else {
                List<String> a = new ArrayList<>();
                call.getAsJsonArray("args").forEach(arg -> a.add(arg.getAsString()));
                System.out.println("[beacon] " + call.get("beacon").getAsString() + " " + a);
                beacon(app, call.get("beacon").getAsString(), a);
            }
            // Printing after every call also catches pushes and dispatches that the call itself
            // caused while it ran.
            printDataLayer();
            Thread.sleep(100);
        }
        // A last real second lets late requests reach the receiver and be logged; stop(0) then
        // closes it without waiting.
        Thread.sleep(1000);
        server.stop(0);
    }

    private void printDataLayer() {
        TagManager tagManager = TagManager.getInstance(null);
        List<Map<String, Object>> pushes = tagManager.getDataLayer().getPushes();
        // Prints from printed onward, so each push is shown once as long as the list only grows.
        for (; printed < pushes.size(); printed++) {
            System.out.println("[dataLayer] push " + pushes.get(printed));
        }
        // Example: with dispatched at 2 and a count of 5, this prints "dispatch x3" and moves
        // dispatched to 5.
        if (tagManager.getDispatchCount() != dispatched) {
            System.out.println("[tagManager] dispatch x" + (tagManager.getDispatchCount() - dispatched));
            dispatched = tagManager.getDispatchCount();
        }
    }

    private static void beacon(Application app, String name, List<String> a) {
        // Arguments are positional. The first case reads two, the second four with the last parsed
        // as an int, the third none and the fourth four. A name that matches no case does nothing.
        switch (name) {
            case "nielsenPage":
                NielsenTrackingManager.pageTracking(app, a.get(0), a.get(1));
                break;
            case "nielsenVideo":
                NielsenTrackingManager.videoTracking(app, a.get(0), a.get(1), a.get(2), Integer.parseInt(a.get(3)));
                break;
            case "comScorePage":
                ComScoreTrackingManager.pageTracking(app);
                break;
            case "comScoreVideo":
                ComScoreTrackingManager.videoTracking(app, a.get(0), a.get(1), a.get(2), a.get(3));
                break;
        }
    }
}
