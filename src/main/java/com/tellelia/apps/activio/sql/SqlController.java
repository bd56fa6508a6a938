/*
 * Stores heart-rate samples and per-session activity totals in a local SQLite database and reads
 * them back for display and summaries. Heart-rate rows are grouped by an Id value, so one
 * session's samples share an Id, and most readers select or delete by that Id. Each method opens
 * the database through the helper on demand, and the read methods close their cursors before
 * returning. Most methods catch exceptions and fall back to null, an empty string, -1 or no
 * action, while getLastRecordDateForTraningId, averagePulse and isTableEmpty let errors reach the
 * caller.
 */
package com.tellelia.apps.activio.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tellelia.apps.activio.model.HeartRateDataItem;
import com.tellelia.apps.activio.model.HeartRateItem;

import java.util.ArrayList;

public class SqlController extends SQLiteOpenHelper {

    /**
     * Fixes the file name and schema version 2; onUpgrade runs only when an existing file reports
     * a lower version.
     */
    public SqlController(Context applicationcontext) {
        super(applicationcontext, "database.db", null, 2);
    }

    public SqlController(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // A fresh install gets version-2 tables here directly, so onUpgrade is never run for it.
        String query = "CREATE TABLE HeartRate (Date TEXT , Rate INTEGER, Id INTEGER, ClassProfileId INTEGER)";
        String query2 = "CREATE TABLE StorageData (Steps INTEGER , Jumps INTEGER, Posture INTEGER , Distance INTEGER, startDate TEXT ,Id INTEGER)";
        database.execSQL(query);
        database.execSQL(query2);
    }


    @Override
    public void onUpgrade(SQLiteDatabase _db, int _oldVersion,
                          int _newVersion) {
        String query = "ALTER TABLE HeartRate ADD COLUMN ClassProfileId INTEGER;";
        String query2 = "ALTER TABLE StorageData ADD COLUMN ClassProfileId INTEGER;";
        _db.execSQL(query);
        _db.execSQL(query2);
    }

    /**
     * Appends one sample; any failure, such as a null item, is swallowed and nothing is written.
     */
    public void insertHeartRate(HeartRateItem queryValues) {
        try {
            SQLiteDatabase database = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("Rate", queryValues.getHeartRate());
            values.put("Date", queryValues.getData());
            values.put("Id", queryValues.getId());
            values.put("ClassProfileId", queryValues.getClassProfileId());

            database.insert("HeartRate", null, values);
        } catch (Exception e) {
        }
    }


    public void insertFullStorage(int Steps, int Jumps, int Posture, int Distance, String StartDate, int id) {
        try {
            SQLiteDatabase database = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("Steps", Steps);
            values.put("Jumps", Jumps);
            values.put("Posture", Posture);
            values.put("Distance", Distance);
            // Drops the last four characters before storing, e.g. "abcdefgh" is stored as "abcd";
            // a value shorter than four characters makes substring throw, so the row is skipped.
            values.put("startDate", StartDate.substring(0, StartDate.length() - 4));
            values.put("Id", id);
            database.insert("StorageData", null, values);
        } catch (Exception e) {
        }
    }

    /**
     * The date argument must match the stored, already shortened startDate text exactly.
     */
    public ArrayList<HeartRateDataItem> getFullStorage(String date) {
        Cursor cursor = null;
        try {
            ArrayList<HeartRateDataItem> wordList;
            wordList = new ArrayList<HeartRateDataItem>();
            String selectQuery = "SELECT  Steps, Jumps, Posture, Distance, startDate FROM StorageData WHERE startDate=?";
            SQLiteDatabase database = this.getReadableDatabase();
            cursor = database.rawQuery(selectQuery, new String[]{date});
            cursor.moveToFirst();
            // The do-while reads the first row before checking for more, so no matching rows makes
            // getString throw, and the method returns null instead of an empty list.
            do {
                HeartRateDataItem heartRateDataItem = new HeartRateDataItem();

                heartRateDataItem.setSteps(Integer.parseInt(cursor.getString(0)));
                heartRateDataItem.setJumps(Integer.parseInt(cursor.getString(1)));
                // The Posture column is placed into the pushups field of the item.
                heartRateDataItem.setPushups(Integer.parseInt(cursor.getString(2)));
                heartRateDataItem.setDistance(Integer.parseInt(cursor.getString(3)));
                heartRateDataItem.setStartDate(cursor.getString(4));

                wordList.add(heartRateDataItem);
            } while (cursor.moveToNext());

            return wordList;
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Same row mapping as getFullStorage but over every stored row, again yielding null when the
     * table is empty.
     */
    public ArrayList<HeartRateDataItem> getFullStorageSummary() {
        ArrayList<HeartRateDataItem> wordList;
        Cursor cursor = null;
        try {
            wordList = new ArrayList<HeartRateDataItem>();
            String selectQuery = "SELECT  Steps, Jumps, Posture, Distance, startDate FROM StorageData";
            SQLiteDatabase database = this.getReadableDatabase();
            cursor = database.rawQuery(selectQuery, null);
            cursor.moveToFirst();
            do {
                HeartRateDataItem heartRateDataItem = new HeartRateDataItem();

                heartRateDataItem.setSteps(Integer.parseInt(cursor.getString(0)));
                heartRateDataItem.setJumps(Integer.parseInt(cursor.getString(1)));
                heartRateDataItem.setPushups(Integer.parseInt(cursor.getString(2)));
                heartRateDataItem.setDistance(Integer.parseInt(cursor.getString(3)));
                heartRateDataItem.setStartDate(cursor.getString(4));

                wordList.add(heartRateDataItem);
            } while (cursor.moveToNext());

            return wordList;
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the Date of the first row the cursor yields for that Id, or an empty string when
     * there is none or a query fails.
     */
    public String getFirstRecordDateForTraningId(int traningId) {

        String datefirstTraningId = "";
        Cursor cursor = null;
        try {
            String selectQuery = "SELECT Date FROM HeartRate WHERE Id =" + traningId;
            SQLiteDatabase database = this.getReadableDatabase();
            cursor = database.rawQuery(selectQuery, null);
            cursor.moveToFirst();
            datefirstTraningId = cursor.getString(0);
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return datefirstTraningId;
    }

    public int getFirstRecordId() {
        int firstTraningId = -1;
        Cursor cursor = null;
        try {
            String selectQuery = "SELECT * FROM HeartRate";
            SQLiteDatabase database = this.getReadableDatabase();
            cursor = database.rawQuery(selectQuery, null);
            cursor.moveToFirst();
            // With SELECT *, column 2 is Id, following the order Date, Rate, Id, ClassProfileId;
            // an empty table leaves -1.
            firstTraningId = cursor.getInt(2);
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return firstTraningId;
    }

    /**
     * Has no exception handling: if the Id has no rows, moveToLast fails and getString throws to
     * the caller.
     */
    public String getLastRecordDateForTraningId(int traningId) {
        String selectQuery = "SELECT Date FROM HeartRate WHERE Id =" + traningId;
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, null);
        cursor.moveToLast();
        String lastDate = cursor.getString(0);
        cursor.close();
        return lastDate;
    }

    public int averagePulse(int training_id) {
        // SQLite AVG yields a real value and getInt drops the fraction, e.g. rates 70 and 71 give
        // 70.5 and return 70.
        String selectQuery = "SELECT  AVG(Rate) FROM HeartRate WHERE Id =" + training_id;

        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, null);
        cursor.moveToFirst();
        int avgRate = cursor.getInt(0);
        cursor.close();

        return avgRate;
    }

    public String getPulsesForId(int training_id) {
        Cursor cursor = null;
        try {
            String pulses = "";
            // Column 1 of SELECT * is Rate.
            String selectQuery = "SELECT  * FROM HeartRate WHERE Id =" + training_id;
            SQLiteDatabase database = this.getReadableDatabase();
            cursor = database.rawQuery(selectQuery, null);
            cursor.moveToFirst();
            // skips the first row of the training
            cursor.move(1);
            do {
                pulses = pulses + cursor.getString(1);
                // The escaped literal adds the four characters backslash, r, backslash, n rather
                // than a real line break, and trim does not remove them.
                pulses = pulses + "\\r\\n";
            } while (cursor.moveToNext());
            // With a single row, the earlier move(1) leaves the cursor past the end, getString
            // throws, and the catch returns an empty string.
            return pulses.trim();
        } catch (Exception e) {
            return "";
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns every Rate for the Id in cursor order, unlike getPulsesForId which skips the first;
     * no rows or a non-numeric value gives null.
     */
    public ArrayList<Integer> getPulseArrayListForId(int training_id) {

        ArrayList<Integer> pulseArrayList;
        Cursor cursor = null;
        try {
            pulseArrayList = new ArrayList<>();
            String selectQuery = "SELECT  * FROM HeartRate WHERE Id =" + training_id;
            SQLiteDatabase database = this.getReadableDatabase();
            cursor = database.rawQuery(selectQuery, null);
            cursor.moveToFirst();
            do {
                pulseArrayList.add(Integer.parseInt(cursor.getString(1)));
            } while (cursor.moveToNext());
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return pulseArrayList;
    }

    /**
     * Removes only HeartRate samples for the Id; StorageData rows are left untouched, and failures
     * are ignored.
     */
    public void deleteWhereId(int id) {
        try {
            SQLiteDatabase database = this.getWritableDatabase();
            String WHERE_CLAUSE = "Id =" + id;
            database.delete("HeartRate", WHERE_CLAUSE, null);
        } catch (Exception e) {
        }
    }

    public boolean isTableEmpty() {
        String count = "SELECT * FROM HeartRate";
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(count, null);
        // The full query is run just to read the row count, and the cursor is closed on both
        // branches before returning.
        if (cursor.getCount() != 0) {
            if (!cursor.isClosed()) {
                cursor.close();
            }
            return false;
        } else {
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return true;
    }

    public void closeDatabase() {
        // Opens the database if it is not already open and then closes it; a later call from any
        // method reopens it through the helper.
        SQLiteDatabase database = this.getWritableDatabase();
        database.close();
    }
}
