package app.speedtest;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UploadWorker extends Thread {
    public URL url;

    public UploadWorker(URL url) {
        this.url = url;
    }

    // Posts 150 KB chunks and adds them to the shared counter until 10 seconds have passed, whether
    // the requests succeed or fail.
    public void run() {
        // 153600 bytes is 150 × 1024, matching the 150 added to the shared kilobyte counter per
        // chunk.
        byte[] buffer = new byte[153600];
        long currentTimeInMillis = System.currentTimeMillis();
        // The deadline is checked before each request, so a worker can overrun 10 seconds by one
        // request.
        while (((double) (System.currentTimeMillis() - currentTimeInMillis)) / 1000.0d < 10.0d) {
            HttpURLConnection httpURLConnection = null;
            try {
                httpURLConnection = (HttpURLConnection) this.url.openConnection();
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
                DataOutputStream dataOutputStream = new DataOutputStream(httpURLConnection.getOutputStream());
                dataOutputStream.write(buffer, 0, 153600);
                dataOutputStream.flush();
                // Reading the response code waits for the server's answer, so a chunk is counted
                // only after a completed request.
                httpURLConnection.getResponseCode();
                // The four workers add to the one counter.
                synchronized (SpeedTester.class) {
                    SpeedTester.kilobytesUploaded += buffer.length / 1024;
                }
                dataOutputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Releases the connection after a failed request too.
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            }
        }
    }
}
