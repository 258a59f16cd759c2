/*
 * Shows saved speed-test results as a list of rows and lets the user delete them all. onCreate has
 * DatabaseHelper create the database, opens it, reads the date, ping, down and up columns of the
 * history table into four parallel lists, reverses them, and inflates one row view per entry,
 * padding to ten rows. The database handle stored on dbHelper is shared with the clear-history
 * dialog, which deletes every row and recreates the activity, and with onDestroy, which closes it.
 * The menu hides the clear action whenever the date list is empty.
 */
package com.alpha.lte4h.activities;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import b.q.z;

import app.lte.core.DatabaseHelper;
import app.speedtest.ui.SpeedHistoryViewToggler;

import com.alpha.lte4h.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class SpeedHistoryActivity extends AppCompatActivity {
    public DatabaseHelper dbHelper;

    /**
     * Parallel lists: index i in each of the four refers to the same history row, so they must
     * always be filled and reordered together.
     */
    public List<Long> dates;
    public List<String> pings;
    public List<String> downloads;
    public List<String> uploads;

    public AdView adView;
    public LinearLayout historyList;

    /**
     * Starting the lists empty keeps them non-null until onCreate replaces them.
     */
    public SpeedHistoryActivity() {
        dates = new ArrayList<>();
        pings = new ArrayList<>();
        downloads = new ArrayList<>();
        uploads = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_history);
        historyList = findViewById(R.id.historyListView);

        this.dbHelper = new DatabaseHelper(this);

        // A failed create is only logged, and execution continues to the open call below.
        try {
            Log.v("SpeedHistoryActivity", "Copying the database");
            this.dbHelper.createDatabase();
        } catch (IOException e) {
            Log.v("SpeedHistoryActivity", "Unable to create database");
        }

        // Flag 0 is SQLiteDatabase.OPEN_READWRITE, so the same handle can later run the DELETE
        // from the clear dialog.
        this.dbHelper.database = SQLiteDatabase.openDatabase(DatabaseHelper.databasePath, null, 0);
        Log.v("4G LOGGER in DBH", "Database Opened");

        ArrayList<Long> dateList = new ArrayList<>();
        // Each column comes from its own full-table query; the lists are paired by position, which
        // relies on all four queries returning the history rows in the same order.
        Cursor dateCursor = this.dbHelper.database.rawQuery("SELECT date FROM history", null);
        while (dateCursor.moveToNext()) {
            dateList.add(dateCursor.getLong(dateCursor.getColumnIndex("date")));
        }
        dateCursor.close();
        dates = dateList;

        ArrayList<String> pingList = new ArrayList<>();
        Cursor pingCursor = this.dbHelper.database.rawQuery("SELECT ping FROM history", null);
        while (pingCursor.moveToNext()) {
            pingList.add(pingCursor.getString(pingCursor.getColumnIndex("ping")));
        }
        pingCursor.close();
        pings = pingList;

        ArrayList<String> downList = new ArrayList<>();
        Cursor downCursor = this.dbHelper.database.rawQuery("SELECT down FROM history", null);
        while (downCursor.moveToNext()) {
            downList.add(downCursor.getString(downCursor.getColumnIndex("down")));
        }
        downCursor.close();
        downloads = downList;

        ArrayList<String> upList = new ArrayList<>();
        Cursor upCursor = this.dbHelper.database.rawQuery("SELECT up FROM history", null);
        while (upCursor.moveToNext()) {
            upList.add(upCursor.getString(upCursor.getColumnIndex("up")));
        }
        upCursor.close();
        uploads = upList;

        // Reversing all four lists the same way keeps the pairing intact while the rows appear in
        // the reverse of query order.
        Collections.reverse(dates);
        Collections.reverse(pings);
        Collections.reverse(downloads);
        Collections.reverse(uploads);

        // When this is true the banner at the end of onCreate is never requested and adView stays
        // null, which the lifecycle methods check for.
        boolean adsDisabled = z.a(this);

        historyList.removeAllViews();

        // always show at least 10 rows
        int loop;
        // With 3 saved results the first branch gives 3 + 7 = 10 rows, of which rows 3 to 9 keep
        // the layout's default text; with 25 results the else branch gives 25.
        if (dates.size() < 10) {
            loop = dates.size() + (10 - dates.size());
        } else {
            loop = dates.size();
        }

        for (int i = 0; i < loop; i++) {
            View view = getLayoutInflater().inflate(R.layout.list_item_history, null);
            TextView tvDate = view.findViewById(R.id.textDate);
            TextView tvPing = view.findViewById(R.id.textPing);
            TextView tvDown = view.findViewById(R.id.textDown);
            TextView tvUp = view.findViewById(R.id.textUp);

            // Only indexes backed by data get text, so padding rows never read past the lists.
            if (i < dates.size()) {
                long time = dates.get(i);
                Date itemDate = new Date(time);

                // The pattern puts the date and the 12-hour time with its AM/PM marker on two
                // lines, formatted in the device's default locale.
                tvDate.setText(new SimpleDateFormat("dd-MMM-yyyy\nhh:mm a").format(itemDate));
                // Stored values are printed unchanged with the unit on a second line, so a ping of
                // 23 shows as 23, a line break, then ms.
                tvPing.setText(String.format("%s\nms", pings.get(i)));
                tvDown.setText(String.format("%s\nMbps", downloads.get(i)));
                tvUp.setText(String.format("%s\nMbps", uploads.get(i)));
            }

            historyList.addView(view);
        }

        if (!adsDisabled) {
            adView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

            adView.setAdListener(new SpeedHistoryViewToggler(this));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.action_clear:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.do_u_want_to_clear_history);
                // Yes deletes every history row through the handle opened in onCreate, then
                // recreate() reruns onCreate, so the list rebuilds as ten blank rows and the clear
                // action is hidden.
                builder.setPositiveButton(getString(R.string.yes), (dialog, which) -> {
                    this.dbHelper.database.execSQL("DELETE FROM history");
                    recreate();
                });
                // No only dismisses the dialog; nothing is deleted.
                builder.setNegativeButton(getString(R.string.no), (dialog, which) -> {
                });
                builder.create().show();

                // Returning true marks the item handled without waiting for the dialog's answer.
                return true;

            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_speed_history, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        // Closes the handle opened in onCreate, which the clear dialog also uses.
        this.dbHelper.database.close();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // adView is only assigned when ads are enabled, so the null checks here and in onResume
        // skip the ad calls otherwise.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem clearItem = menu.findItem(R.id.action_clear);

        // After a clear, recreate() leaves dates empty, so the action disappears until new results
        // exist.
        if (dates.isEmpty()) {
            clearItem.setVisible(false);
        } else {
            clearItem.setVisible(true);
        }

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }
}
