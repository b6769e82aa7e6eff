/*
 * Checks GraphDBHelper on its own against the Robolectric database. Rows are written with raw SQL
 * as (time in seconds, pressure) and read back through getData, and then the test confirms that
 * delete empties the table.
 */
package com.brimelio.barometer;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GraphDBHelperTest {

    @Test
    public void getDataKeepsTheRangeNewestFirstAndDeleteEmptiesTheTable() {
        GraphDBHelper db = new GraphDBHelper(RuntimeEnvironment.getApplication());
        long now = System.currentTimeMillis() / 1000;
        // The rows are 120, 30 and 10 seconds old, so a 60-second range keeps only the last two,
        // newest first.
        for (long[] row : new long[][] {{now - 120, 990}, {now - 30, 1000}, {now - 10, 1010}}) {
            db.getWritableDatabase().execSQL("insert into " + GraphDBHelper.TABLE + " values (?, ?)",
                    new Object[] {row[0], row[1]});
        }

        try (Cursor c = db.getData(60)) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            // The t column comes back as the row's age relative to now, in negative seconds; the
            // delta of 1 covers the clock crossing a second between the insert and the query.
            assertEquals(-10, c.getLong(c.getColumnIndex("t")), 1);
            assertEquals(1010f, c.getFloat(c.getColumnIndex("p")), 0f);
            c.moveToNext();
            assertEquals(-30, c.getLong(c.getColumnIndex("t")), 1);
            assertEquals(1000f, c.getFloat(c.getColumnIndex("p")), 0f);
        }

        db.delete();
        // A range of 1e9 seconds would take in every row, so a count of zero shows the table is
        // empty.
        try (Cursor c = db.getData(1e9)) {
            assertEquals(0, c.getCount());
        }
    }
}
