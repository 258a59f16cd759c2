/*
 * Sets the held TextView's text to the selecting-server ping string resource each time it runs.
 */
package app.speedtest.ui;

import android.widget.TextView;

import com.alpha.lte4h.R;

public final class PingTextUpdater implements Runnable {
    private final TextView textView;

    public final void run() {
        this.textView.setText(R.string.selecting_server_ping);
    }

    public PingTextUpdater(TextView textView) {
        this.textView = textView;
    }
}
