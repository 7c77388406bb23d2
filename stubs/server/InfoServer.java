// Stand-in for the maker's version-info web server: answers "?p=info_get" with {"ver":..,"versionCode":..}.
// Run: java stubs/server/InfoServer.java PORT VER VERSIONCODE   (listens on 127.0.0.1 only)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class InfoServer {

    /** Starts the server on 127.0.0.1; port 0 picks a free port (see getAddress().getPort()). */
    public static HttpServer start(int port, String ver, int versionCode) throws IOException {
        String json = "{\"ver\":\"" + escape(ver) + "\",\"versionCode\":" + versionCode + "}";
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                if ("GET".equals(exchange.getRequestMethod())
                        && hasInfoGet(exchange.getRequestURI().getRawQuery())) {
                    send(exchange, 200, "application/json", json);
                } else {
                    send(exchange, 404, "text/plain; charset=utf-8", "not found\n");
                }
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 3) {
            System.err.println("usage: java InfoServer.java PORT VER VERSIONCODE");
            System.exit(2);
        }
        int port = Integer.parseInt(args[0]);
        String ver = args[1];
        int versionCode = Integer.parseInt(args[2]);
        HttpServer server = start(port, ver, versionCode);
        System.out.println("info server on http://localhost:" + server.getAddress().getPort()
                + "/ ver=" + ver + " versionCode=" + versionCode);
    }

    /** True when the query has the parameter p=info_get. */
    private static boolean hasInfoGet(String query) {
        if (query == null) {
            return false;
        }
        for (String pair : query.split("&")) {
            if (pair.equals("p=info_get")) {
                return true;
            }
        }
        return false;
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String escape(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
