/*
 * Answers every request from one HTTP context on a free loopback port. The request path is
 * resolved under the folder, logged, read, rewritten and sent. The rewriting runs in a fixed
 * order: "{server}" first, then the live window. That way segment URIs that use "{server}" keep
 * the full URL inside the window. The window's clock is the started field, set once per instance,
 * so every window request against the same server moves in step. url reads the bound port, so it
 * works only after the constructor has created the server.
 */
package run;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves the files of one folder on a loopback port for the starts, and prints each request it answers.
 * A missing file answers 404. "{server}" in a served xml, json or m3u8 file is this server's URL. A playlist asked for
 * with "?window=N" is served as a live origin serves a recording: N of its segments (a segment with the tags before
 * it), moving on one segment a target duration since the server started.
 */
public final class Served {
    public final HttpServer server;
    /**
     * Field initializers run before the constructor body, so the clock starts just before the
     * server does. The window position counts whole target durations from here.
     */
    private final long started = System.currentTimeMillis();

    public Served(File folder) throws IOException {
        // Port 0 lets the system pick a free port; a backlog of 0 leaves the queue length to the
        // system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            File file = new File(folder, exchange.getRequestURI().getPath());
            System.out.println("[server] " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            if (file.getName().matches(".*\\.(xml|json|m3u8)")) {
                body = new String(body, "UTF-8").replace("{server}", url("")).getBytes("UTF-8");
            }
            String query = exchange.getRequestURI().getQuery();
            if (file.isFile() && query != null && query.startsWith("window=")) {
                body = window(new String(body, "UTF-8"), Integer.parseInt(query.substring(7))).getBytes("UTF-8");
            }
            // A length of -1 tells HttpServer there is no body. That covers a missing file (404)
            // and also an empty file that exists, which is sent as 200.
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    private String window(String playlist, int size) {
        StringBuilder head = new StringBuilder(), segment = new StringBuilder();
        List<String> segments = new ArrayList<>();
        int target = 1;
        for (String line : playlist.split("\n")) {
            if (line.startsWith("#EXT-X-TARGETDURATION:")) target = Integer.parseInt(line.substring(22).trim());
            if (line.startsWith("#EXT-X-MEDIA-SEQUENCE:")) continue;
            // A line belongs to the head only until the first segment starts. From then on every
            // line, tag or URI, goes to the current segment, and a URI line closes it. Tags after
            // the last URI never reach the output.
            boolean inHead = segments.isEmpty() && segment.length() == 0 && !line.matches("#(EXTINF|EXT-X-PROGRAM-DATE-TIME|EXT-X-DATERANGE).*");
            (inHead ? head : segment).append(line).append('\n');
            if (!inHead && !line.startsWith("#")) {
                segments.add(segment.toString());
                segment.setLength(0);
            }
        }
        // Example: target 2, 10 s since start, 20 segments and size 3. Then 10000/1000/2 = 5, and
        // min(5, 17) = 5, so segments 5 to 7 are served with media sequence 5. From 34 s on, the
        // window stays at 17.
        int first = (int) Math.min((System.currentTimeMillis() - started) / 1000 / target, segments.size() - size);
        return head + "#EXT-X-MEDIA-SEQUENCE:" + first + "\n" + String.join("", segments.subList(first, first + size));
    }

    /** The URL of a path under the served folder. */
    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + path;
    }
}
