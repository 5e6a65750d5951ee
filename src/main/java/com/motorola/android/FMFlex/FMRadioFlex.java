/*
 * Reads configuration values by name from a single-table SQLite store that is opened once through
 * a lazily built singleton. The constructor opens the database through DatabaseHelper; if opening
 * ran onCreate (first creation, or an upgrade that drops and recreates the table), the static flag
 * mNewDbCreated tells it to fill the new table through OverlayHelper. The typed getters are static
 * and read through the shared static mDb. Until getInstance has opened the database, they return
 * only their defaults: false, 0, 0 or null.
 */
package com.motorola.android.FMFlex;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.motorola.android.customization.OverlayHelper;

public class FMRadioFlex {
    private static final String TAG = "fmrafioflex";
    /**
     * Owns the open-helper; the database it opens is kept in the static mDb so the static getters
     * can reach it.
     */
    private DatabaseHelper mOpenHelper;
    private static final String FLEX_DATABASE = "fmradioconfig.db";
    private static final String FLEX_TABLE = "fmrafioflex";
    public static int DATABASE_VERSION = 1;
    private static FMRadioFlex mInstance = null;
    private static SQLiteDatabase mDb = null;
    /**
     * Set by onCreate while getWritableDatabase runs, then read and cleared by the constructor
     * straight afterwards.
     */
    private static boolean mNewDbCreated = false;

    private FMRadioFlex(Context ctx) {
        try {
            Log.d(TAG, "Constructing FMRadioFlex instance ....mNewDbCreated:" + mNewDbCreated);
            mOpenHelper = new DatabaseHelper(ctx);
            // Opening may run onCreate or onUpgrade synchronously, which is what sets
            // mNewDbCreated before the check below.
            mDb = mOpenHelper.getWritableDatabase();
            if(mNewDbCreated == true) {
                Log.d(TAG, "Populating database....");
                OverlayHelper oh = new OverlayHelper(ctx);
                // TAG holds the same text as FLEX_TABLE, so this passes the table name along with
                // the new database.
                oh.apply(mDb, TAG);
                // reset it to false since a new DB is created
                mNewDbCreated = false;
            }
        } catch(Exception e) {
            // Failures are only printed, so getInstance still stores the instance; if opening
            // failed, mDb stays null and every getter returns its default.
            e.printStackTrace();
        }
    }

    public static FMRadioFlex getInstance(Context ctx) {

        // Only the first caller's Context is used; later calls get the same instance whatever
        // Context they pass.
        if(mInstance  == null) {
            Log.d(TAG, "Creating FMRadioFlex instance ....");
            mInstance = new FMRadioFlex(ctx);
        }
        Log.d(TAG, "Returning FMRadioFlex instance ....");
        return mInstance;
    }

    /**
     * Returns the value column for the matching name, or null when the database is not open, no
     * row matches, or the query throws SQLiteException.
     */
    synchronized private static String getValue(String name) {
        String value = null;
        Cursor c = null;

        if (mDb != null) {
            try {
                c = mDb.query(FLEX_TABLE, new String[] {
                        "value"
                }, "name=?", new String[] {
                        String.valueOf(name)
                }, null, null, null);

                // name is the primary key, so at most one row comes back.
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    value = c.getString(0);
                    Log.i(TAG, "read flex from db, " + name + " = " + value);
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
                value = null;
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return value;
    }

    public static boolean getBooleanValue(String name) {
        String value = getValue(name);
        // parseBoolean gives true only for "true" in any letter case; a missing key (null) or any
        // other text gives false.
        return Boolean.parseBoolean(value);
    }

    public static int getIntValue(String name) {
        String value = getValue(name);
        int result = 0;
        try {
            // A missing key (null) or non-integer text throws NumberFormatException and leaves 0;
            // for example "12" gives 12 but "1.5" gives 0.
            result = Integer.parseInt(value);
        } catch (NumberFormatException e) {
        }
        return result;
    }

    public static String getStringValue(String name) {
        return getValue(name);
    }

    public static float getFloatValue(String name) {
        String value = getValue(name);
        float result = 0;
        try {
            // Catches Exception because parseFloat(null) throws NullPointerException rather than
            // NumberFormatException; in both cases the result stays 0.
            result = Float.parseFloat(value);
        } catch (Exception e) {
        }
        return result;
    }

    @Override
    protected void finalize() throws Throwable {
        Log.i(TAG, "finalized, close the db");
        if (mDb != null) {
            mDb.close();
        }
        super.finalize();
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, FLEX_DATABASE, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.d(TAG, "Creating config.db for the first time");
            // Tells the constructor that the table is empty and must be filled.
            mNewDbCreated = true;
            db.execSQL("CREATE TABLE " + FLEX_TABLE + " (name TEXT PRIMARY KEY, value TEXT);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion
                    + ", which will destroy all old data");
            // Drops every stored value; onCreate then recreates the table and sets the flag, so
            // the constructor fills it again.
            db.execSQL("DROP TABLE IF EXISTS " + FLEX_TABLE);
            onCreate(db);
        }
    }
}
