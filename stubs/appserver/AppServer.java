/*
 * Stand-in for the app server (appserver.example), which can't be reached here: a small HTTPS
 * server on this machine that does that server's work from a catalogue folder. The app's URLs
 * stay as they are; the JVM's proxy setting (https.proxyHost, https.proxyPort) points them at the
 * port that start() returns, which tunnels each CONNECT to the server. Its certificate for
 * appserver.example is made by the JDK's keytool at start; a client trusts it through
 * getClientSocketFactory().
 *
 * The folder holds catalogue.tsv, one app a line: category, name, store URL, icon file and an
 * optional special image file, tab-separated; lines starting with # are skipped. The image files
 * lie beside it.
 */
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import static java.nio.charset.StandardCharsets.UTF_8;

public class AppServer {

    private final File folder;
    private final List<String[]> apps = new ArrayList<>();
    private final List<Map<String, String>> views = Collections.synchronizedList(new ArrayList<>());
    private HttpsServer server;
    private ServerSocket tunnel;
    private SSLContext tls;

    public AppServer(File folder) throws IOException {
        this.folder = folder;
        for (String line : Files.readAllLines(new File(folder, "catalogue.tsv").toPath(), UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                apps.add(line.split("\t"));
            }
        }
    }

    /** Starts on free loopback ports and returns the tunnel's, for https.proxyPort. */
    public int start() throws Exception {
        File keys = File.createTempFile("appserver", ".p12");
        keys.delete();
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-alias", "appserver", "-keyalg", "RSA", "-dname", "CN=appserver.example",
                "-ext", "SAN=dns:appserver.example", "-validity", "1", "-storetype", "PKCS12",
                "-keystore", keys.getPath(), "-storepass", "appserver").inheritIO().start();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keys)) {
            store.load(in, "appserver".toCharArray());
        }
        keys.delete();
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(store, "appserver".toCharArray());
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(store);
        tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/api/view.php", this::view);
        server.createContext("/api/2018apps1.php", this::list);
        server.createContext("/api/images/", this::image);
        server.start();
        tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accepter = new Thread(this::acceptTunnels, "appserver-tunnel");
        accepter.setDaemon(true);
        accepter.start();
        return tunnel.getLocalPort();
    }

    public void stop() {
        try {
            tunnel.close();
        } catch (IOException ignored) {
        }
        server.stop(0);
    }

    /** Socket factory for clients, trusting this server's certificate. */
    public SSLSocketFactory getClientSocketFactory() {
        return tls.getSocketFactory();
    }

    /** Answers each proxy CONNECT, whatever host it names, with a pipe to the HTTPS server. */
    private void acceptTunnels() {
        while (!tunnel.isClosed()) {
            try {
                Socket client = tunnel.accept();
                InputStream in = client.getInputStream();
                // The CONNECT request ends with an empty line.
                for (int last = 0, matched = 0; matched < 4 && (last = in.read()) >= 0; ) {
                    matched = last == (matched % 2 == 0 ? '\r' : '\n') ? matched + 1 : 0;
                }
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(UTF_8));
                Socket target = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort());
                pipe(in, target);
                pipe(target.getInputStream(), client);
            } catch (IOException closed) {
            }
        }
    }

    private static void pipe(InputStream from, Socket to) {
        Thread copier = new Thread(() -> {
            try (Socket out = to) {
                from.transferTo(out.getOutputStream());
            } catch (IOException closed) {
            }
        }, "appserver-pipe");
        copier.setDaemon(true);
        copier.start();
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
        String images = "https://" + exchange.getRequestHeaders().getFirst("Host") + "/api/images/";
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
