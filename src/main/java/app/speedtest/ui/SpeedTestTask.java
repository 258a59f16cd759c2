/*
 * Runs a whole speed test on a worker thread and sends every view change to the UI thread through
 * runOnUiThread. It first waits up to about 60 seconds for the activity's speedWorker to report
 * ready. It then picks the nearest host that is not already in the activity's hostSet, using the
 * worker's host and location maps. Next it polls the ping, download and upload testers one after
 * another, showing live values on the meter needle and the text fields. When all three are done it
 * writes the results as a row of the history table.
 */
package app.speedtest.ui;

import android.location.Location;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.speedtest.DownloadTester;
import app.speedtest.Pinger;
import app.speedtest.SpeedTester;

import com.alpha.lte4h.R;
import com.alpha.lte4h.activities.SpeedTestActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class SpeedTestTask implements Runnable {
	public final SpeedTestActivity activity;
	public final TextView hostText;
	public final Button restartButton;
	public ImageView barImageView;
	public TextView pingTextView;
	public TextView downloadTextView;
	public TextView uploadTextView;
	public TextView meterTextView;
	public final DecimalFormat decimalFormat;
	/**
	 * Formatted results, set on the UI thread by the runnables below and read by the history
	 * insert at the end; a stage whose value was zero leaves its field unchanged.
	 */
	public String pingResult;
	public String downloadResult;
	public String uploadResult;
	public RotateAnimation needleAnimation;

	/**
	 * Looks up the meter and result views with findViewById, so the activity's layout must already
	 * be set when this is built; otherwise these fields are null.
	 */
	public SpeedTestTask(SpeedTestActivity activity, TextView hostText, Button restartButton, DecimalFormat decimalFormat) {
		this.activity = activity;
		this.hostText = hostText;
		this.restartButton = restartButton;
		this.decimalFormat = decimalFormat;

		this.barImageView = this.activity.findViewById(R.id.barImageView);
		this.pingTextView = this.activity.findViewById(R.id.pingTextView);
		this.downloadTextView = this.activity.findViewById(R.id.downloadTextView);
		this.uploadTextView = this.activity.findViewById(R.id.uploadTextView);
		this.meterTextView = this.activity.findViewById(R.id.meterTextView);
	}

	@Override
	public void run() {
		this.activity.runOnUiThread(new PingTextUpdater(this.hostText));
		boolean serverOK = true;
		// 600 polls of 100 ms give the worker about 60 seconds to become ready before the test is
		// reported as having no connection.
		int wait = 10 * 60;
		while (!this.activity.speedWorker.ready) {
			wait--;
			try {
				Thread.sleep(100);
			} catch (InterruptedException ignored) {
				// The test was aborted or its screen closed.
				return;
			}
			if (wait <= 0) {
				serverOK = false;
				break;
			}
		}

		// On timeout the restart button is re-enabled and the activity's speedWorker is set to
		// null before returning.
		if (!serverOK) {
			this.activity.runOnUiThread(() -> {
				Toast.makeText(this.activity.getApplicationContext(), R.string.no_connection, Toast.LENGTH_LONG).show();
				this.restartButton.setEnabled(true);
				this.restartButton.setText(R.string.restart_test);
			});
			this.activity.speedWorker = null;
			return;
		}

		/* Initialization after receiving the host and location information */
		final List<String> hostInfo;
		final String host;
		// Both maps are keyed by the same host id; in each location list, 0 is latitude, 1
		// longitude, 2 the text shown as host location, 5 a value checked against hostSet and 6
		// the ping address.
		HashMap<Integer, String> hosts = this.activity.speedWorker.hosts;
		HashMap<Integer, List<String>> hostLoc = this.activity.speedWorker.hostLocations;
		double currentLat = this.activity.speedWorker.latitude;
		double currentLon = this.activity.speedWorker.longitude;
		Double distance;
		/* Upper bound in meters for the search of the nearest host */
		Double minDistance = 1.9349458E7;
		double nearestDistance = 0.0;
		int serverID = 0;

		for (int host_id : hosts.keySet()) {
			// Hosts whose index-5 value is already in the activity's hostSet are left out of the
			// search.
			if (!this.activity.hostSet.contains(hostLoc.get(host_id).get(5))) {
				/* For finding the nearest host to get the best state for network speed */
				Location startPoint = new Location("Source");
				startPoint.setLatitude(currentLat);
				startPoint.setLongitude(currentLon);

				final List<String> hostInfoll = hostLoc.get(host_id);
				Location endPoint = new Location("Dest");
				endPoint.setLatitude(Double.parseDouble(hostInfoll.get(0)));
				endPoint.setLongitude(Double.parseDouble(hostInfoll.get(1)));

				distance = Double.valueOf(startPoint.distanceTo(endPoint));

				// The comparison is strict, so on equal distances the first host met in keySet
				// order wins; if no host beats the bound, serverID stays 0.
				if (minDistance > distance) {
					nearestDistance = distance;
					minDistance = nearestDistance;
					serverID = host_id;
				}
			}
		}
		host = hosts.get(serverID);
		hostInfo = hostLoc.get(serverID);

		// When serverID has no location entry, as when no host was picked and there is no id 0,
		// the error text is shown and the test stops.
		if (hostInfo == null) {
			this.activity.runOnUiThread(new HostErrorUpdater(this.hostText));
			return;
		}

		final double hostDistance = nearestDistance;
		// Distance is shown in kilometers with up to two decimals, e.g. 12345.6 m becomes 12.35
		// km.
		this.activity.runOnUiThread(() -> hostText.setText(String.format(this.activity.getString(R.string.host_location) +
						": %s [" + this.activity.getString(R.string.distance) + ": %s km]", hostInfo.get(2),
				new DecimalFormat("#.##").format(hostDistance / 1000.0))));

		/* Run the test */
		this.activity.runOnUiThread(() -> {
			this.pingTextView.setText("... ms");
			this.downloadTextView.setText("... Mbps");
			this.uploadTextView.setText("... Mbps");
		});
		List<Double> instPing = new ArrayList<>();
		List<Double> instDownload = new ArrayList<>();
		List<Double> instUpload = new ArrayList<>();

		Boolean pingTestStarted = false;
		Boolean pingTestFinished = false;
		Boolean downloadTestStarted = false;
		Boolean downloadTestFinished = false;
		Boolean uploadTestStarted = false;
		Boolean uploadTestFinished = false;

		Pinger pingTest = new Pinger(hostInfo.get(6).replace(":8080", ""), 2);
		DownloadTester downloadTest = new DownloadTester(host.replace(host.split("/")[host.split("/").length - 1], ""));
		SpeedTester uploadTest = new SpeedTester(host);

		// The started flags make each stage begin only after the previous one has finished. The
		// finished flags are set near the end of a pass, so a stage's final value is shown one
		// pass after it is done. The exit check reads uploadTest.finished directly.
		while (true) {
			if (!pingTestStarted) {
				pingTest.start();
				pingTestStarted = true;
			}
			if (pingTestFinished && !downloadTestStarted) {
				downloadTest.start();
				downloadTestStarted = true;
			}
			if (downloadTestFinished && !uploadTestStarted) {
				uploadTest.start();
				uploadTestStarted = true;
			}

			// While pinging, each pass shows the tester's last sample; once done, the average
			// round-trip time replaces it, and an average of zero is only logged.
			if (pingTestFinished) {
				if (pingTest.averageRtt == 0) {
					System.out.println("Ping error...");
				} else {
					this.activity.runOnUiThread(() -> {
						pingResult = decimalFormat.format(pingTest.averageRtt);
						this.pingTextView.setText(pingResult + " ms");
					});
				}
			} else {
				instPing.add(pingTest.lastTime);
				this.activity.runOnUiThread(() -> {
					pingResult = decimalFormat.format(pingTest.lastTime);
					this.pingTextView.setText(pingResult + " ms");
				});
			}

			// Download is shown only after ping has finished; while it runs, each pass moves the
			// needle and meter to the instant rate, and once finished its final rate is shown,
			// with a rounded zero only logged.
			if (pingTestFinished) {
				if (downloadTestFinished) {
					if (downloadTest.round(downloadTest.finalDownloadRate, 2) == 0) {
						System.out.println("Download error...");
					} else {
						this.activity.runOnUiThread(() -> {
							this.downloadResult = decimalFormat.format(downloadTest.round(downloadTest.finalDownloadRate, 2));
							this.downloadTextView.setText(downloadResult + " Mbps");
						});
					}
				} else {
					double instantRate = downloadTest.instantDownloadRate;
					instDownload.add(instantRate);
					// currentAngle is set here on the worker thread. The UI runnable copies it
					// into lastAngle after starting the animation, so the next 100 ms
					// rotation starts from the angle where this one ends.
					SpeedTestActivity.currentAngle = SpeedTestActivity.speedToAngle(this.activity, instantRate);
					this.activity.runOnUiThread(() -> {
						this.needleAnimation = new RotateAnimation(SpeedTestActivity.lastAngle, SpeedTestActivity.currentAngle,
								Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
								0.5f);
						this.needleAnimation.setInterpolator(new LinearInterpolator());
						this.needleAnimation.setDuration(100);
						this.barImageView.startAnimation(this.needleAnimation);
						this.meterTextView.setText(decimalFormat.format(downloadTest.instantDownloadRate));
						SpeedTestActivity.lastAngle = SpeedTestActivity.currentAngle;
					});
				}
			}

			if (downloadTestFinished) {
				if (uploadTestFinished) {
					if (uploadTest.getSpeed() == 0) {
						System.out.println("Upload error...");
					} else {
						this.activity.runOnUiThread(() -> {
							this.uploadResult = decimalFormat.format(uploadTest.getSpeed());
							this.uploadTextView.setText(uploadResult + " Mbps");
						});
					}
				} else {
					// Upload mirrors the download branch, taking a fresh calculateSpeed sample for
					// the needle angle on each pass.
					double currentSpeed = uploadTest.calculateSpeed();
					instUpload.add(currentSpeed);
					SpeedTestActivity.currentAngle = SpeedTestActivity.speedToAngle(this.activity, currentSpeed);
					this.activity.runOnUiThread(() -> {
						this.needleAnimation = new RotateAnimation(SpeedTestActivity.lastAngle, SpeedTestActivity.currentAngle,
								Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
								0.5f);
						this.needleAnimation.setInterpolator(new LinearInterpolator());
						this.needleAnimation.setDuration(100);
						this.barImageView.startAnimation(this.needleAnimation);
						this.meterTextView.setText(decimalFormat.format(uploadTest.calculateSpeed()));
						SpeedTestActivity.lastAngle = SpeedTestActivity.currentAngle;
					});
				}
			}
			// The finishing runnable resets the meter, shows the final upload speed, re-enables
			// restart and clears testRunning before the loop exits.
			if (pingTestFinished && downloadTestFinished && uploadTest.finished) {
				this.activity.runOnUiThread(() -> {
					this.meterTextView.setText("0.00");
					this.uploadResult = decimalFormat.format(uploadTest.getSpeed());
					this.uploadTextView.setText(uploadResult + " Mbps");
					this.restartButton.setEnabled(true);
					this.hostText.setText(R.string.finished);
					this.restartButton.setText(R.string.restart_test);

					this.activity.testRunning = false;
					// The row stores the current time in epoch milliseconds and the three
					// formatted strings from the result fields.
					long time = new Date().getTime();
					this.activity.dbHelper.database.execSQL(String.format("INSERT INTO history(date,ping,down,up) VALUES('%d','%s','%s','%s');",
							time, this.pingResult, this.downloadResult, this.uploadResult));
				});
				break;
			}

			if (pingTest.done) {
				pingTestFinished = true;
			}
			if (downloadTest.finished) {
				downloadTestFinished = true;
			}
			if (uploadTest.finished) {
				uploadTestFinished = true;
			}

			// Passes are 300 ms apart while the ping is running and 100 ms apart otherwise; an
			// interrupt ends the task without touching the UI.
			if (pingTestStarted && !pingTestFinished) {
				try {
					Thread.sleep(300);
				} catch (InterruptedException ignored) {
					return;
				}
			} else {
				try {
					Thread.sleep(100);
				} catch (InterruptedException ignored) {
					return;
				}
			}
		}
	}
}
