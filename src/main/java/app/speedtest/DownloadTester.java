package app.speedtest;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the server's test images one after another for at most 10 seconds, keeping a live
 * rate and the final rate in Mbps, then sets finished. It shares round() and finished with the
 * upload test.
 */
public class DownloadTester extends SpeedTester {
    private static final String[] FILES = {"random350x350.jpg", "random500x500.jpg", "random750x750.jpg",
            "random1000x1000.jpg", "random1500x1500.jpg", "random2000x2000.jpg", "random2500x2500.jpg",
            "random3000x3000.jpg", "random3500x3500.jpg", "random4000x4000.jpg"};
    private static final double TIME_LIMIT_SECONDS = 10.0d;

    public long bytesReceived = 0;
    public double instantDownloadRate = 0.0d;
    public double finalDownloadRate = 0.0d;

    /**
     * baseUrl is the server's folder, ending in "/".
     */
    public DownloadTester(String baseUrl) {
        super(baseUrl);
    }

    /**
     * Megabits per second for the bytes received since startTime.
     */
    private double rateSince(long now) {
        // Bytes become megabits, divided by elapsed seconds. For example, 12,500,000 bytes over
        // 10,000 ms is 100 Mb / 10 s = 10 Mbps. At 0 ms elapsed the double division gives
        // Infinity, or NaN when no bytes have arrived.
        return ((double) this.bytesReceived * 8.0d / 1000000.0d) / ((now - this.startTime) / 1000.0d);
    }

    @Override
    public void run() {
        this.startTime = System.currentTimeMillis();
        byte[] buffer = new byte[65536];
        try {
            // The label lets the time limit leave both loops at once, so the remaining files are
            // skipped.
            download:
            for (String file : FILES) {
                HttpURLConnection connection = (HttpURLConnection) new URL(this.url + file).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                try (InputStream in = connection.getInputStream()) {
                    for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                        this.bytesReceived += n;
                        long now = System.currentTimeMillis();
                        this.instantDownloadRate = rateSince(now);
                        // The limit is checked only after a read returns, so a stalled read can
                        // run up to its 10 s timeout past the limit.
                        if ((now - this.startTime) / 1000.0d >= TIME_LIMIT_SECONDS) {
                            break download;
                        }
                    }
                } finally {
                    connection.disconnect();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The elapsed time here runs to the end of the test. If every file finishes before the
        // limit, it covers all ten downloads.
        this.finalDownloadRate = rateSince(System.currentTimeMillis());
        // Set even after an exception so anything polling finished does not wait forever.
        this.finished = true;
    }
}
