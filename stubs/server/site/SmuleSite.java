/*
 * Stand-in for the site www.smule.com, written from the app's calls only. It serves a folder of
 * recordings, one folder per key holding the recording's media files (.mp4 video, .m4a sound, a
 * .jpg or .png cover) and optionally title.txt and message.txt:
 *   GET /p/<key>/facebook_json  the recording's JSON, computed from what its folder holds
 *   GET /redir?e=1&url=<url>    a redirect to url
 *   GET /media/<key>/<file>     a media file, sent with its length
 * Anything else, an unknown key or a missing file is a 404. It speaks HTTPS with the certificate in
 * the given PKCS12 key store (the build makes one with keytool), on port 443 by default.
 *
 *   java stubs/server/site/SmuleSite.java <recordings folder> <key store> [password] [port]
 */
package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Start loads the PKCS12 store with the one password for both the store and its key, builds a TLS
 * context from it, and registers a single root handler that closes every exchange in a finally
 * block, then returns the running server so a caller can stop it. Handle picks a route by
 * splitting the path on slashes, so each route needs exactly four segments or the exact path
 * /redir, and anything unmatched falls through to the 404. The JSON is built by hand: field skips
 * null values and leaves a trailing comma that json strips before closing the braces.
 */
public final class SmuleSite {

    private final Path recordings;

    private SmuleSite(Path recordings) {
        this.recordings = recordings;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: SmuleSite <recordings folder> <key store> [password] [port]");
            System.exit(2);
        }
        String password = args.length > 2 ? args[2] : "changeit";
        int port = args.length > 3 ? Integer.parseInt(args[3]) : 443;
        start(Paths.get(args[0]), Paths.get(args[1]), password, port);
        System.out.println("Serving " + args[0] + " on port " + port);
    }

    public static HttpsServer start(Path recordings, Path keyStore, String password, int port) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore.toFile())) {
            store.load(in, password.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keys.init(store, password.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(keys.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        SmuleSite site = new SmuleSite(recordings);
        server.createContext("/", exchange -> {
            try {
                site.handle(exchange);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String[] parts = path.split("/");
        if (parts.length == 4 && parts[1].equals("p") && parts[3].equals("facebook_json")) {
            Path folder = recordings.resolve(parts[2]);
            if (Files.isDirectory(folder)) {
                String base = "https://" + exchange.getRequestHeaders().getFirst("Host") + "/media/" + parts[2] + "/";
                send(exchange, 200, "application/json", json(parts[2], folder, base).getBytes(StandardCharsets.UTF_8));
                return;
            }
        } else if (path.equals("/redir")) {
            String url = query(exchange.getRequestURI().getRawQuery(), "url");
            if (url != null) {
                exchange.getResponseHeaders().set("Location", url);
                exchange.sendResponseHeaders(302, -1);
                return;
            }
        } else if (parts.length == 4 && parts[1].equals("media")) {
            Path file = recordings.resolve(parts[2]).resolve(parts[3]);
            if (Files.isRegularFile(file)) {
                exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
                exchange.sendResponseHeaders(200, Files.size(file));
                try (OutputStream out = exchange.getResponseBody()) {
                    Files.copy(file, out);
                }
                return;
            }
        }
        send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
    }

    /** The performance fields the app reads; a media URL only for a file the folder holds. */
    private static String json(String key, Path folder, String base) throws IOException {
        StringBuilder json = new StringBuilder("{\"performance\":{");
        field(json, "title", text(folder.resolve("title.txt")));
        field(json, "message", text(folder.resolve("message.txt")));
        String video = media(folder, ".mp4");
        String sound = media(folder, ".m4a");
        String cover = media(folder, ".jpg");
        if (cover == null)
            cover = media(folder, ".png");
        field(json, "video_media_url", video == null ? null : base + video);
        field(json, "video_media_mp4_url", video == null ? null : base + video);
        field(json, "media_url", sound == null ? null : base + sound);
        field(json, "cover_url", cover == null ? null : base + cover);
        field(json, "web_url", "/p/" + key);
        field(json, "song_info_url", "/p/" + key + "/song");
        json.setLength(json.length() - 1);
        return json.append("}}").toString();
    }

    private static void field(StringBuilder json, String name, String value) {
        if (value == null)
            return;
        json.append('"').append(name).append("\":\"");
        for (char c : value.toCharArray()) {
            if (c == '"' || c == '\\')
                json.append('\\').append(c);
            else if (c < ' ')
                json.append(String.format("\\u%04x", (int) c));
            else
                json.append(c);
        }
        json.append("\",");
    }

    private static String text(Path file) throws IOException {
        return Files.isRegularFile(file) ? Files.readString(file).trim() : null;
    }

    private static String media(Path folder, String extension) throws IOException {
        try (Stream<Path> files = Files.list(folder)) {
            return files.map(file -> file.getFileName().toString())
                    .filter(name -> name.endsWith(extension)).sorted().findFirst().orElse(null);
        }
    }

    private static String query(String query, String name) {
        if (query == null)
            return null;
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "="))
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
        }
        return null;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
