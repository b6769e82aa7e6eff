package com.brimelio.barometer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * SQLite log of pressure readings, one row per insert, keyed by nothing but time.
 */
public class GraphDBHelper extends SQLiteOpenHelper {

  public static final String TAG = "GraphDBHelper";
  public static final String TABLE = "pressureValues";

  public GraphDBHelper(Context context) {
    // 1 is the version.
    super(context, "graph.db", null, 1);
  }

  // t is stored in seconds since the epoch
  @Override
  public void onCreate(SQLiteDatabase db) {
    // No key or index, so several rows may share the same second.
    String sql = "create table " + TABLE + " ( t integer, p float);";
    Log.v(TAG, "onCreate: executing:" + sql);
    db.execSQL(sql);
  }

  // returned t is the offset from now i.e. older values have more negative t
  public Cursor getData(double range) {
    SQLiteDatabase db = getReadableDatabase();
    // With a range of 3600, this returns rows from the last hour, newest first, with t running
    // from 0 down to -3600.
    long tnow = System.currentTimeMillis() / 1000;
    long ttooOld = tnow - (long) range;
    String sql = "select (t-" + tnow + ") as t,p from " + TABLE + " where t >= " + ttooOld + " order by t desc";
    // caller must close!
    return db.rawQuery(sql, null);
  }

  public void insert(float pressureValue) {
    SQLiteDatabase db = getWritableDatabase();
    ContentValues newValues = new ContentValues();
    // Whole seconds since the epoch.
    newValues.put("t", System.currentTimeMillis()/1000);
    newValues.put("p", pressureValue);
    db.insert(TABLE, null, newValues);
  }

  public void delete() {
    SQLiteDatabase db = getWritableDatabase();
    // Removes every row but keeps the table.
    db.delete(TABLE, null, null); // delete all rows
  }

  /**
   * Only version 1 exists, so nothing is migrated.
   */
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
    // v1 just created
    Log.v(TAG, "onUpgrade!? oldVersion:" + oldV + " newVersion:" + newV);
  }

}
