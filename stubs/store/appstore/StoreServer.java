/*
 * Stand-in for the app store: a small HTTP server on 127.0.0.1 that answers the details page of
 * each package in a catalogue file ("package version" a line) with the version UpdateChecker reads.
 * A listed package gets 200, an unlisted one 404, a request without a package 400.
 *
 * Start: java stubs/store/appstore/StoreServer.java PORT CATALOGUE
 * Then point AppConfig.storeUrl at http://127.0.0.1:PORT/store/apps/details?id=
 */
package appstore;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class StoreServer {
    public static final String DETAILS_PATH = "/store/apps/details";

    /** Starts the store on 127.0.0.1 at the port (0: any free one) with the catalogue's packages. */
    public static HttpServer start(int port, Path catalogue) throws IOException {
        final Map<String, String> versions = new HashMap<>();
        for (String line : Files.readAllLines(catalogue, StandardCharsets.UTF_8)) {
            String[] parts = line.trim().split("\\s+", 2);
            if (!parts[0].isEmpty() && !parts[0].startsWith("#")) {
                versions.put(parts[0], parts.length > 1 ? parts[1] : "");
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(DETAILS_PATH, exchange -> {
            String packageName = queryParameter(exchange, "id");
            if (packageName == null || packageName.isEmpty()) {
                reply(exchange, 400, "No package named");
            } else if (!versions.containsKey(packageName)) {
                reply(exchange, 404, "Not found: " + packageName);
            } else {
                reply(exchange, 200, "<html><body><h1>" + packageName + "</h1>"
                        + "<div itemprop=\"softwareVersion\">" + versions.get(packageName) + "</div></body></html>");
            }
        });
        server.start();
        return server;
    }

    private static String queryParameter(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] keyValue = pair.split("=", 2);
                if (keyValue[0].equals(name) && keyValue.length == 2) {
                    return URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("Store on http://127.0.0.1:" + server.getAddress().getPort() + DETAILS_PATH + "?id=");
    }
}
