/*
 * Keeps marked feeder records in one SQLite table whose text columns all come from COLUMNS, so the
 * create statement and InsertData's column mapping stay in step through that single array. Rows go
 * in with the status the caller passes. getUnsyncedRecords reads back those whose status is "0",
 * oldest first, and updateRecordStatus changes one row's status by its id. A change of schema
 * version drops the table and builds it again.
 */
package mpcz.ishms.in;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Local store of the feeders marked on mark_24_hrs. A row's status is 1 once the server has it,
 * 0 until NetworkStateChecker sends it.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "ims.db";
    private static final String TABLE_NAME = "marked_feeders";
    /** In the order of InsertData's parameters. */
    private static final String[] COLUMNS = {"status", "region_code", "region_name", "circle_code", "circle_name",
            "division_code", "division_name", "subdivision_code", "subdivision_name", "dc_code", "dc_name",
            "ss_code", "ss_name", "feeder_code", "feeder_name", "start_time", "end_time", "interruption_type",
            "uploaded_time", "survey_date", "tripping_type", "reason_type", "duration", "uploaded_by"};

    public DataBaseHelper(Context context) {
        // Version 1. Raising this number makes SQLite call onUpgrade on devices that already hold
        // the database.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every column is TEXT, status included. For example, the joined COLUMNS give "status
        // TEXT, region_code TEXT, …, uploaded_by TEXT" after the id and category columns.
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (id INTEGER PRIMARY KEY AUTOINCREMENT, category TEXT, "
                + String.join(" TEXT, ", COLUMNS) + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping the table removes every stored row, including rows still at status "0", before
        // the empty table is created again.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    public boolean InsertData(String status, String region_code, String region_name, String circle_code, String circle_name,
                              String division_code, String division_name, String subdivision_code, String subdivision_name,
                              String dc_code, String dc_name, String ss_code, String ss_name, String feeder_code, String feeder_name,
                              String start_time, String end_time, String interruption_type, String uploaded_time, String survey_date,
                              String tripping_type, String reason_type, String duration, String uploaded_by) {
        // values[i] is written to COLUMNS[i], so both arrays need the same 24 entries in the same
        // order. Reordering one without the other stores values under the wrong column names.
        String[] values = {status, region_code, region_name, circle_code, circle_name, division_code, division_name,
                subdivision_code, subdivision_name, dc_code, dc_name, ss_code, ss_name, feeder_code, feeder_name,
                start_time, end_time, interruption_type, uploaded_time, survey_date, tripping_type, reason_type,
                duration, uploaded_by};
        ContentValues contentValues = new ContentValues();
        for (int i = 0; i < COLUMNS.length; i++) {
            contentValues.put(COLUMNS[i], values[i]);
        }
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, so true means
        // the row was stored. A null argument is stored as SQL NULL.
        return getWritableDatabase().insert(TABLE_NAME, null, contentValues) != -1;
    }

    public Cursor getUnsyncedRecords() {
        // Status is stored as text, so the match is against the string "0". Ordering by the
        // autoincrement id returns rows in the order they were inserted.
        return getReadableDatabase().query(TABLE_NAME, null, "status = ?", new String[]{"0"}, null, null, "id");
    }

    public void updateRecordStatus(String id, int status) {
        ContentValues contentValues = new ContentValues();
        // Written as text so that getUnsyncedRecords' text match keeps working; status 1 is stored
        // as "1". An id that matches no row updates nothing, and no error is raised.
        contentValues.put("status", String.valueOf(status));
        getWritableDatabase().update(TABLE_NAME, contentValues, "id = ?", new String[]{id});
    }
}
