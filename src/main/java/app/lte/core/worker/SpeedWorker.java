package app.lte.core.worker;

import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fetches the client's location and the speed test server list, then sets ready. The service's
 * address is the "speedtest.url" system property, the public service by default.
 */
public class SpeedWorker extends Thread {
    public static final String DEFAULT_URL = "https://www.speedtest.net";

    /** Server id to its upload URL. */
    public HashMap<Integer, String> hosts = new HashMap<>();
    /** Server id to [lat, lon, location name, country, country code, sponsor, host:port]. */
    public HashMap<Integer, List<String>> hostLocations = new HashMap<>();
    public double latitude;
    public double longitude;
    public volatile boolean ready = false;

    @Override
    public void run() {
        // The property is read on each run, so it can be changed before a worker starts, as the
        // tests do.
        String baseUrl = System.getProperty("speedtest.url", DEFAULT_URL);
        try {
            // With no client element, get(0) throws and ready stays false.
            Map<String, String> client = readElements(baseUrl + "/speedtest-config.php", "client").get(0);
            // A missing or non-numeric lat or lon throws here and also leaves ready false.
            latitude = Double.parseDouble(client.get("lat"));
            longitude = Double.parseDouble(client.get("lon"));
            for (Map<String, String> server : readElements(baseUrl + "/speedtest-servers-static.php", "server")) {
                // One server without a numeric id aborts the whole loop. Servers read before it
                // stay in the maps, but ready stays false. A repeated id overwrites the earlier
                // entry.
                int id = Integer.parseInt(server.get("id"));
                hosts.put(id, server.get("url"));
                // This order must match the index layout documented on hostLocations.
                hostLocations.put(id, Arrays.asList(server.get("lat"), server.get("lon"), server.get("name"),
                        server.get("country"), server.get("cc"), server.get("sponsor"), server.get("host")));
            }
            // ready is volatile and written last, so a thread that sees true also sees the maps
            // and the coordinates.
            ready = true;
        } catch (Exception e) {
            Log.e("SpeedWorker", "Cannot reach the speed test service at " + baseUrl, e);
        }
    }

    /**
     * Returns the attributes of each element with the given name in the XML document at url.
     */
    private static List<Map<String, String>> readElements(String url, String name) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        List<Map<String, String>> elements = new ArrayList<>();
        try (InputStream in = connection.getInputStream()) {
            XmlPullParser parser = Xml.newPullParser();
            // A null encoding lets the parser take the encoding from the document itself.
            parser.setInput(in, null);
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // Only start tags with this exact name are kept. Their child elements are not, and
                // a repeated attribute name keeps its last value.
                if (event == XmlPullParser.START_TAG && name.equals(parser.getName())) {
                    Map<String, String> attributes = new HashMap<>();
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                    }
                    elements.add(attributes);
                }
            }
        } finally {
            connection.disconnect();
        }
        return elements;
    }
}
