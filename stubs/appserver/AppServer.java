/*
 * Stand-in for the app server (appserver.example), which can't be reached here: a small HTTP
 * server on this machine that does that server's work from a catalogue folder. The app's URLs
 * stay as they are; the JVM's proxy setting (http.proxyHost, http.proxyPort) points them here.
 *
 * The folder holds catalogue.tsv, one app a line: category, name, store URL, icon file and an
 * optional special image file, tab-separated; lines starting with # are skipped. The image files
 * lie beside it.
 */
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import static java.nio.charset.StandardCharsets.UTF_8;

public class AppServer {

    private final File folder;
    private final List<String[]> apps = new ArrayList<>();
    private final List<Map<String, String>> views = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;

    public AppServer(File folder) throws IOException {
        this.folder = folder;
        for (String line : Files.readAllLines(new File(folder, "catalogue.tsv").toPath(), UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                apps.add(line.split("\t"));
            }
        }
    }

    /** Starts on a free loopback port and returns it. */
    public int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/view.php", this::view);
        server.createContext("/api/2018apps1.php", this::list);
        server.createContext("/api/images/", this::image);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The form fields of each view post received, in order. */
    public List<Map<String, String>> getViews() {
        return views;
    }

    private void view(HttpExchange exchange) throws IOException {
        views.add(form(new String(exchange.getRequestBody().readAllBytes(), UTF_8)));
        reply(exchange, 200, "text/plain", "OK".getBytes(UTF_8));
    }

    /** The apps of the asked category, less the asking package, as the app list XML. */
    private void list(HttpExchange exchange) throws IOException {
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        String images = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/api/images/";
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<apps>\n");
        for (String[] app : apps) {
            String appPackage = form(URI.create(app[2]).getRawQuery()).get("id");
            if (app[0].equals(query.get("cat")) && !Objects.equals(query.get("p"), appPackage)) {
                xml.append("<app><appname>").append(escape(app[1]))
                        .append("</appname><appurl>").append(escape(app[2]))
                        .append("</appurl><iconurl>").append(escape(images + app[3])).append("</iconurl>");
                if (app.length > 4 && !app[4].isEmpty()) {
                    xml.append("<special>").append(escape(images + app[4])).append("</special>");
                }
                xml.append("</app>\n");
            }
        }
        reply(exchange, 200, "text/xml; charset=utf-8", xml.append("</apps>\n").toString().getBytes(UTF_8));
    }

    /** Serves the image files that the catalogue names, and no others. */
    private void image(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/api/images/".length());
        for (String[] app : apps) {
            for (int i = 3; i < app.length; i++) {
                if (app[i].equals(name)) {
                    reply(exchange, 200, "image/png", Files.readAllBytes(new File(folder, name).toPath()));
                    return;
                }
            }
        }
        reply(exchange, 404, "text/plain", "Not found".getBytes(UTF_8));
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (encoded != null) {
            for (String pair : encoded.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    fields.put(URLDecoder.decode(pair.substring(0, equals), UTF_8), URLDecoder.decode(pair.substring(equals + 1), UTF_8));
                }
            }
        }
        return fields;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
