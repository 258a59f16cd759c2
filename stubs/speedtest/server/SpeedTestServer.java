// Stand-in for the public speed-test service, which cannot be reached here: a small HTTP server on
// this machine with the JDK's com.sun.net.httpserver. It serves the client configuration (the
// client's location), a list of servers that all point back at itself, the download images, and
// takes uploads. Run it with the app's "speedtest.url" property set to its base URL.
package speedtest.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpeedTestServer {
    public static final String HOST_NAME = "localhost";
    /** Where the client is said to be. */
    public static final double CLIENT_LAT = 52.52;
    public static final double CLIENT_LON = 13.40;
    /** id, lat, lon, location name, country, country code, sponsor of each listed server. */
    public static final String[][] SERVERS = {
            {"1", "48.86", "2.35", "Paris", "France", "FR", "Loopback Paris"},
            {"2", "52.37", "4.90", "Amsterdam", "Netherlands", "NL", "Loopback Amsterdam"},
            {"3", "40.71", "-74.01", "New York", "United States", "US", "Loopback New York"},
    };
    private static final Pattern IMAGE = Pattern.compile("/speedtest/random(\\d+)x(\\d+)\\.jpg");

    private final HttpServer server;
    private final ExecutorService executor = Executors.newFixedThreadPool(8);

    public SpeedTestServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(HOST_NAME, port), 0);
        server.setExecutor(executor);
        // The client ip attribute holds the host name, where the real service gives an address.
        server.createContext("/speedtest-config.php", exchange -> send(exchange, 200,
                String.format("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<settings><client ip=\"%s\" lat=\"%s\" lon=\"%s\" isp=\"Loopback\"/></settings>\n",
                        HOST_NAME, CLIENT_LAT, CLIENT_LON).getBytes(StandardCharsets.UTF_8)));
        server.createContext("/speedtest-servers-static.php", exchange -> send(exchange, 200, serverList().getBytes(StandardCharsets.UTF_8)));
        server.createContext("/speedtest/", this::serveFile);
    }

    public String baseUrl() {
        return "http://" + HOST_NAME + ":" + server.getAddress().getPort();
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * Every entry uploads to this server. Its host is given with port 8080 as the public list
     * gives it; the app strips that port and pings the host name alone.
     */
    private String serverList() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<settings><servers>\n");
        for (String[] entry : SERVERS) {
            xml.append(String.format("<server url=\"%s/speedtest/upload.php\" lat=\"%s\" lon=\"%s\" name=\"%s\" country=\"%s\" cc=\"%s\" sponsor=\"%s\" id=\"%s\" host=\"%s:8080\"/>\n",
                    baseUrl(), entry[1], entry[2], entry[3], entry[4], entry[5], entry[6], entry[0], HOST_NAME));
        }
        return xml.append("</servers></settings>\n").toString();
    }

    /** GET randomWxH.jpg gives W x H bytes; POST upload.php takes the body and answers its size. */
    private void serveFile(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Matcher image = IMAGE.matcher(path);
        if (path.equals("/speedtest/upload.php") && exchange.getRequestMethod().equals("POST")) {
            long size = 0;
            byte[] buffer = new byte[65536];
            try (InputStream in = exchange.getRequestBody()) {
                for (int n = in.read(buffer); n != -1; n = in.read(buffer)) size += n;
            }
            send(exchange, 200, ("size=" + size).getBytes(StandardCharsets.UTF_8));
        } else if (image.matches()) {
            // The body is W x H filler bytes, not a JPEG: random350x350.jpg sends 122,500 bytes.
            long size = Long.parseLong(image.group(1)) * Long.parseLong(image.group(2));
            byte[] chunk = new byte[65536];
            Arrays.fill(chunk, (byte) 0x5A);
            exchange.sendResponseHeaders(200, size);
            try (OutputStream out = exchange.getResponseBody()) {
                for (long left = size; left > 0; left -= chunk.length) out.write(chunk, 0, (int) Math.min(left, chunk.length));
            } catch (IOException closedByClient) {
                // The app stops reading when its time is up.
            }
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Serves on the given port (8080 by default) until stopped. */
    public static void main(String[] args) throws IOException {
        SpeedTestServer server = new SpeedTestServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.start();
        System.out.println("Speed test stand-in at " + server.baseUrl() + " (run the app with -Dspeedtest.url=" + server.baseUrl() + ")");
    }
}
