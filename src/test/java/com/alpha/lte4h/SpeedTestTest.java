/*
 * Exercises the speed test and history screens against a local SpeedTestServer started on a free
 * port before each test and stopped after it. The server's base URL goes into the speedtest.url
 * system property, through which the screen finds its server list and test endpoints. The test and
 * worker threads run off the main thread, so idleUntil alternates main-looper idling with yielding
 * until a condition holds or a timeout passes. History tests write rows straight into the database
 * file before building the history activity.
 */
package com.alpha.lte4h;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;

import app.lte.core.DatabaseHelper;
import app.speedtest.SpeedTester;

import com.alpha.lte4h.activities.SpeedHistoryActivity;
import com.alpha.lte4h.activities.SpeedTestActivity;

import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import speedtest.server.SpeedTestServer;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestTest {
    /**
     * A new server is created and stopped around each test, so no server state carries over
     * between tests.
     */
    private SpeedTestServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; baseUrl then reports the address actually
        // bound.
        server = new SpeedTestServer(0);
        server.start();
        System.setProperty("speedtest.url", server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * UI updates posted from worker threads run only when the main looper is idled, so each pass
     * idles and yields. The final idle runs anything posted after the condition turned true, such
     * as the last label change.
     */
    private static void idleUntil(BooleanSupplier done, long timeoutMillis) {
        for (long end = SystemClock.uptimeMillis() + timeoutMillis; !done.getAsBoolean() && SystemClock.uptimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(SpeedTestActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void fullRunMeasuresAndRecordsOneHistoryRow() {
        SpeedTestActivity activity = Robolectric.buildActivity(SpeedTestActivity.class).setup().get();
        // A TextWatcher records every hostInfo value in order, since the label changes several
        // times before the run ends and only the last value stays visible.
        List<String> hostLabels = new ArrayList<>();
        ((TextView) activity.findViewById(R.id.hostInfo)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) { hostLabels.add(s.toString()); }
        });
        activity.findViewById(R.id.startButton).performClick();
        // While the test runs, the start button reads as an abort button.
        assertEquals(activity.getString(R.string.abort), text(activity, R.id.startButton));
        // A full run against the local server can take a while, so it gets up to 90 seconds.
        idleUntil(() -> !activity.testRunning, 90000);

        assertEquals(activity.getString(R.string.selecting_server_ping), hostLabels.get(0));
        // The second label names the selected host and its distance in kilometres; the decimals
        // vary, so a regex checks the shape and the 57x range.
        assertTrue(hostLabels.get(1), hostLabels.get(1).matches("Host location: Amsterdam \\[Distance: 57\\d\\.\\d+ km]"));
        assertEquals(activity.getString(R.string.finished), text(activity, R.id.hostInfo));
        assertEquals(activity.getString(R.string.restart_test), text(activity, R.id.startButton));
        assertTrue(text(activity, R.id.pingTextView).matches("\\d+\\.\\d\\d ms"));
        assertTrue(text(activity, R.id.downloadTextView).matches("\\d+\\.\\d\\d Mbps"));
        assertTrue(text(activity, R.id.uploadTextView).matches("\\d+\\.\\d\\d Mbps"));

        // A completed run adds exactly one history row, whose stored values are the displayed
        // numbers without their units.
        Cursor rows = activity.dbHelper.database.rawQuery("SELECT ping, down, up FROM history", null);
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        assertEquals(text(activity, R.id.pingTextView), rows.getString(0) + " ms");
        assertEquals(text(activity, R.id.downloadTextView), rows.getString(1) + " Mbps");
        assertEquals(text(activity, R.id.uploadTextView), rows.getString(2) + " Mbps");
    }

    @Test
    public void secondPressAbortsWithoutUsableHost() {
        ActivityController<SpeedTestActivity> controller = Robolectric.buildActivity(SpeedTestActivity.class).setup();
        SpeedTestActivity activity = controller.get();
        // With field 6 of every server list entry put into hostSet, the run finds no usable host
        // and reports a host location problem.
        for (String[] entry : SpeedTestServer.SERVERS) activity.hostSet.add(entry[6]);
        Button start = activity.findViewById(R.id.startButton);
        start.performClick();
        idleUntil(() -> !activity.testThread.isAlive(), 20000);
        assertEquals(activity.getString(R.string.problem_in_getting_host_loc), text(activity, R.id.hostInfo));

        // A second press after the failed lookup stops the test and recreates the activity; the
        // controller then holds a new instance whose button reads begin test.
        start.performClick();
        assertFalse(activity.testRunning);
        shadowOf(Looper.getMainLooper()).idle();
        SpeedTestActivity restarted = controller.get();
        assertNotSame(activity, restarted);
        assertEquals(activity.getString(R.string.begin_test), text(restarted, R.id.startButton));
    }

    @Test
    public void noReachableServerShowsNoConnection() throws Exception {
        // With the server stopped, every connection to its address is refused.
        server.stop();
        // Each refused upload prints its stack trace: keep them out of the report.
        PrintStream err = System.err;
        System.setErr(new PrintStream(OutputStream.nullOutputStream()));
        // A SpeedTester upload against the stopped server runs alongside the activity, to show it
        // also ends on its own deadline.
        SpeedTester upload = new SpeedTester(server.baseUrl() + "/speedtest/upload.php");
        upload.start();
        SpeedTestActivity activity = Robolectric.buildActivity(SpeedTestActivity.class).setup().get();
        // Waits up to ten seconds for the worker started during setup before pressing start.
        activity.speedWorker.join(10000);
        activity.findViewById(R.id.startButton).performClick();
        // The task waits a minute for the server list before it gives up.
        activity.testThread.join(70000);
        upload.join(20000);
        System.setErr(err);
        assertTrue("the upload ends at its deadline", upload.finished);
        shadowOf(Looper.getMainLooper()).idle();
        // With no server reachable the run ends with a no-connection toast, a restart button and
        // speedWorker cleared to null.
        assertEquals(activity.getString(R.string.no_connection), ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.restart_test), text(activity, R.id.startButton));
        assertNull(activity.speedWorker);
    }

    @Test
    public void oneWorkerAtATimeAndAbortStopsTheTest() throws Exception {
        // The socket never accepts or answers, so requests to it hang instead of failing fast;
        // try-with-resources closes it when the test ends.
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty("speedtest.url", "http://localhost:" + silent.getLocalPort());
            ActivityController<SpeedTestActivity> controller = Robolectric.buildActivity(SpeedTestActivity.class).create();
            SpeedTestActivity activity = controller.get();
            // The worker created in onCreate is kept to show that later start, pause and resume
            // calls reuse it instead of starting another.
            Thread worker = activity.speedWorker;
            controller.start().resume().pause().resume();
            assertSame(worker, activity.speedWorker);
            Button start = activity.findViewById(R.id.startButton);
            start.performClick();
            Thread test = activity.testThread;
            // A second press while running aborts, and the test thread must end within two seconds
            // even though the server never answers.
            start.performClick();
            test.join(2000);
            assertFalse(test.isAlive());
        }
    }

    @Test
    public void speedToAngleFollowsTheDialsBands() {
        // Speeds in Mbps paired with their expected dial angles; the first argument is null, and
        // speedToAngle returns these angles without it.
        double[] speeds = {0.5, 5, 20, 40, 75, 150};
        int[] angles = {15, 60, 120, 165, 210, 240};
        for (int i = 0; i < speeds.length; i++) {
            assertEquals("speed " + speeds[i], angles[i], SpeedTestActivity.speedToAngle(null, speeds[i]));
        }
    }

    /**
     * Creates the database through DatabaseHelper, then opens the file directly with flags 0
     * (read-write) to insert rows.
     */
    private static void addHistory(int rows) throws Exception {
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        helper.createDatabase();
        helper.database = android.database.sqlite.SQLiteDatabase.openDatabase(DatabaseHelper.databasePath, null, 0);
        for (int i = 0; i < rows; i++) {
            // Row i gets ping "1"+i, down "2"+i and up "3"+i, dated i minutes after the first, so
            // a higher i is newer.
            helper.database.execSQL("INSERT INTO history(date,ping,down,up) VALUES(?,?,?,?)", new Object[] {1700000000000L + i * 60000L, "1" + i, "2" + i, "3" + i});
        }
        helper.database.close();
    }

    private static String cell(SpeedHistoryActivity activity, int row, int id) {
        return ((TextView) activity.historyList.getChildAt(row).findViewById(id)).getText().toString();
    }

    /**
     * Builds a detached menu and runs the activity's create and prepare callbacks to read whether
     * the clear item is visible.
     */
    private static boolean clearOffered(SpeedHistoryActivity activity) {
        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu.findItem(R.id.action_clear).isVisible();
    }

    @Test
    public void historyListsNewestFirstPaddedToTen() throws Exception {
        addHistory(2);
        ActivityController<SpeedHistoryActivity> controller = Robolectric.buildActivity(SpeedHistoryActivity.class).setup();
        SpeedHistoryActivity activity = controller.get();
        // Two rows are padded to ten with placeholder rows that show "-".
        assertEquals(10, activity.historyList.getChildCount());
        // Newest first: row 0 is i=1 with ping "11", row 1 is i=0 with down "20", and row 2 is
        // padding.
        assertEquals("11\nms", cell(activity, 0, R.id.textPing));
        assertEquals("20\nMbps", cell(activity, 1, R.id.textDown));
        assertEquals("-", cell(activity, 2, R.id.textUp));
        assertTrue(clearOffered(activity));

        shadowOf(activity).clickMenuItem(R.id.action_clear);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity = controller.get();
        assertEquals(0, activity.dbHelper.database.rawQuery("SELECT * FROM history", null).getCount());
        assertEquals("-", cell(activity, 0, R.id.textPing));
        assertFalse(clearOffered(activity));
    }

    @Test
    public void historyShowsEveryRowPastTen() throws Exception {
        addHistory(12);
        SpeedHistoryActivity activity = Robolectric.buildActivity(SpeedHistoryActivity.class).setup().get();
        // With more than ten rows there is no padding and every row is listed.
        assertEquals(12, activity.historyList.getChildCount());
        // Row 0 is i=11, so "1"+11 gives "111"; row 11 is i=0, giving "10".
        assertEquals("111\nms", cell(activity, 0, R.id.textPing));
        assertEquals("10\nms", cell(activity, 11, R.id.textPing));
    }
}
