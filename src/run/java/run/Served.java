package run;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Serves the files of one folder on a loopback port for the starts, and prints each request it answers.
 * A missing file answers 404; "{server}" in an XML file is this server's address.
 */
public final class Served {
    public final HttpServer server;

    public Served(File folder) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            File file = new File(folder, exchange.getRequestURI().getPath());
            System.out.println("[server] " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            if (file.getName().endsWith(".xml")) body = new String(body, "UTF-8").replace("{server}", url("").substring(0,
                    url("").length() - 1)).getBytes("UTF-8");
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** The URL of a path under the served folder. */
    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + path;
    }
}
