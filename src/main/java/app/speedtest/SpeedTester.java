/*
 * Measures upload throughput by running four upload workers against one URL and dividing the
 * kilobytes they add to a shared static counter by the elapsed time. run resets that counter and
 * the start time, so calculateSpeed gives a live reading only once run has begun; time and
 * speedInMbps hold the final result when finished is true.
 */
package app.speedtest;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SpeedTester extends Thread {
    // Kilobytes transferred so far by all workers.
    public static int kilobytesUploaded = 0;
    public long startTime;
    public String url = "";
    public double time = 0.0d;
    public boolean finished = false;
    public double elapsedTimeInSec = 0.0d;
    public double speedInMbps = 0.0d;

    public SpeedTester(String url) {
        this.url = url;
    }

    public double getSpeed() {
        return round(this.speedInMbps, 2);
    }

    /**
     * Rounds half-up through BigDecimal, e.g. 4.8372 to two places gives 4.84; a NaN or infinite
     * value makes BigDecimal throw, so the result is 0.0.
     */
    public final double round(double value, int places) {
        if (places < 0) {
            throw new IllegalArgumentException();
        }
        try {
            BigDecimal bd = new BigDecimal(value);
            bd = bd.setScale(places, RoundingMode.HALF_UP);
            return bd.doubleValue();
        } catch (Exception e) {
            return 0.0d;
        }
    }

    public double calculateSpeed() {
        double speed = 0;
        try {
            if (kilobytesUploaded >= 0) {
                elapsedTimeInSec = (System.currentTimeMillis() - this.startTime) / 1000.0d;
                // Kilobytes over 1000 times 8 gives megabits, e.g. 6000 KB in 10 s is 4.8 Mbps;
                // zero elapsed seconds gives an infinite or NaN value that round turns into 0.0.
                speed = round(((((double) kilobytesUploaded) / 1000.0d) * 8.0d) / elapsedTimeInSec, 2);
            }
            return speed;
        } catch (Exception ex) {
            return speed;
        }
    }

    public void run() {
        try {
            int i;
            URL url = new URL(this.url);
            kilobytesUploaded = 0;
            this.startTime = System.currentTimeMillis();
            ExecutorService executor = Executors.newFixedThreadPool(4);
            for (i = 0; i < 4; i++) {
                executor.execute(new UploadWorker(url));
            }
            executor.shutdown();
            // shutdown only stops new tasks, so this polls every 100 ms until all four workers,
            // each posting for 10 seconds, have returned.
            while (!executor.isTerminated()) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ignored) {
                }
            }
            long stopTime = System.currentTimeMillis();
            long threadTime = stopTime - this.startTime;
            this.time = ((double) threadTime) / 1000.0d;
            this.speedInMbps = ((((double) kilobytesUploaded) / 1000.0d) * 8.0d) / this.time;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        this.finished = true;
    }
}
