package com.motorola.android.customization;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Stand-in for the phone's device overlay, which carries the carrier's configuration values.
 * Here the overlay is a file of name=value lines, named by the system property
 * fmradio.overlay; without that property there are no values.
 */
public class OverlayHelper {

    public static final String PROPERTY_OVERLAY_FILE = "fmradio.overlay";

    public OverlayHelper(Context context) {
    }

    /**
     * Inserts each name=value line of the overlay into the name/value table.
     */
    public void apply(SQLiteDatabase db, String table) throws IOException {
        String path = System.getProperty(PROPERTY_OVERLAY_FILE);
        if (path == null) {
            return;
        }
        BufferedReader reader = new BufferedReader(new FileReader(path));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                int eq = line.indexOf('=');
                if (eq > 0) {
                    ContentValues values = new ContentValues();
                    values.put("name", line.substring(0, eq).trim());
                    values.put("value", line.substring(eq + 1).trim());
                    db.insert(table, null, values);
                }
            }
        } finally {
            reader.close();
        }
    }
}
