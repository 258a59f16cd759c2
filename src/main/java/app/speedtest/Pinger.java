/*
 * Runs the system ping command on its own thread and reads its merged output line by line,
 * recording each reply's time and, from the closing summary line, the average round-trip time.
 * Callers poll done, which is set when run ends, including after a caught exception.
 */
package app.speedtest;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class Pinger extends Thread {
    public String host = "";
    public int count;
    public double lastTime = 0.0d;
    public double averageRtt = 0.0d;
    public boolean done = false;

    public Pinger(String host, int count) {
        this.host = host;
        this.count = count;
    }

    public void run() {
        Process proc = null;
        try {
            ProcessBuilder processBuilder = new ProcessBuilder(new String[]{"ping", "-c " + this.count, this.host});
            processBuilder.redirectErrorStream(true);
            proc = processBuilder.start();
            BufferedReader stdin = new BufferedReader(new InputStreamReader(proc.getInputStream()));
            while (true) {
                String s = stdin.readLine();
                if (s == null) {
                    break;
                }
                if (s.contains("icmp_seq")) {
                    // Takes the second-last space-separated token, e.g. "time=12.3" in "... ttl=57
                    // time=12.3 ms", giving 12.3.
                    this.lastTime = Double.parseDouble(s.split(" ")[s.split(" ").length - 2].replace("time=", ""));
                }
                if (s.startsWith("rtt ")) {
                    // In "rtt min/avg/max/mdev = 10.1/12.3/15.0/1.2 ms", piece 4 after splitting
                    // on slashes is the average, 12.3.
                    this.averageRtt = Double.parseDouble(s.split("/")[4]);
                    break;
                }
            }
            proc.waitFor();
            stdin.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Ends ping and closes its output when a line cannot be parsed.
            if (proc != null) {
                proc.destroy();
            }
        }
        this.done = true;
    }
}
