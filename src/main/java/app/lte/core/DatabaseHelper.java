package app.lte.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.IOException;

/**
 * Holds the speed test history database. createDatabase makes the file and its history table on
 * first use; the screens then open databasePath themselves into database.
 */
public class DatabaseHelper {
    public static String databasePath;
    public SQLiteDatabase database;

    public DatabaseHelper(Context context) {
        // The path is static so the screens can open the database without holding this helper.
        // Each construction overwrites it with the same path.
        databasePath = context.getDatabasePath("history.db").getPath();
    }

    public void createDatabase() throws IOException {
        File file = new File(databasePath);
        File folder = file.getParentFile();
        // mkdirs returns false for a folder that already exists, so an existing folder is checked
        // first and is not treated as an error.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Cannot create " + folder);
        }
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        try {
            // IF NOT EXISTS lets this run on every start without touching an existing history.
            db.execSQL("CREATE TABLE IF NOT EXISTS history(date INTEGER, ping TEXT, down TEXT, up TEXT)");
        } finally {
            // The handle is closed here because the screens open databasePath on their own.
            db.close();
        }
    }
}
