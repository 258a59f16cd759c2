/*
 * A Runnable meant for the UI thread that replaces the given TextView's text with the
 * host-location error string.
 */
package app.speedtest.ui;

import android.widget.TextView;

import com.alpha.lte4h.R;

public final class HostErrorUpdater implements Runnable {
    private final TextView hostLocationView;

    public HostErrorUpdater(TextView textView) {
        this.hostLocationView = textView;
    }

    @Override
    public final void run() {
        this.hostLocationView.setText(R.string.problem_in_getting_host_loc);
    }
}
