/*
 * Drives the barometer's main activity through Robolectric. Each test builds the activity, feeds
 * fake pressure events to its sensor manager and advances the main looper clock so the timed
 * refresh runs. It then checks the texts, views, stored rows, dialogs and graph drawing that
 * result. The helpers share the sensor and the controller kept in fields, so read, recreate and
 * the lifecycle calls all act on the activity the last start built. The sea-level pressure lives
 * in static UnitConversion state, so the test that changes it puts it back.
 */
package com.brimelio.barometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.preference.PreferenceScreen;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowSensor;

/** Runs the launcher activity as Robolectric starts it, with a pressure sensor added. */
@RunWith(RobolectricTestRunner.class)
public class BarometerAppActivityTest {

    /**
     * The one pressure sensor registered with the shadow sensor manager; read builds every event
     * for it, so the events reach the listeners registered for this sensor.
     */
    private Sensor sensor;
    /**
     * Kept so that recreate and the lifecycle steps in the settings test act on the last built
     * activity; after recreate, get() returns the new instance.
     */
    private ActivityController<BarometerAppActivity> controller;

    /**
     * Runs before each test builds its activity, so the system sensor manager already lists a
     * pressure sensor when the activity starts.
     */
    @Before
    public void addPressureSensor() {
        sensor = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(sensor);
    }

    /**
     * setup() runs create, start, postCreate, resume and visible, so the activity is on screen
     * before the test acts.
     */
    private BarometerAppActivity start() {
        controller = Robolectric.buildActivity(BarometerAppActivity.class).setup();
        return controller.get();
    }

    /**
     * Destroys the activity and rebuilds it from its saved state; callers must switch to the
     * returned instance because the old reference is the destroyed one.
     */
    private BarometerAppActivity recreate() {
        controller.recreate();
        return controller.get();
    }

    /**
     * Sends one event whose only value is hPa; the screen shows it only after the next timed
     * refresh, which tick drives.
     */
    private void read(BarometerAppActivity activity, float hPa) {
        shadowOf(activity.mSensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(sensor, new float[] {hPa}).build());
    }

    /**
     * Advances the main looper's clock by millis and runs every posted task that falls due by
     * then.
     */
    private static void tick(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Builds a fresh menu, lets the activity inflate its items into it, selects itemId, then idles
     * so any dialog or activity start the selection posts has happened.
     */
    private static void choose(BarometerAppActivity activity, int itemId) {
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(itemId));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Counts rows stored in the last 3600 seconds; try-with-resources closes the cursor so
     * repeated counts don't leave it open.
     */
    private static int rows(Context context) {
        try (Cursor c = new GraphDBHelper(context).getData(3600)) {
            return c.getCount();
        }
    }

    private static String text(android.widget.TextView view) {
        return view.getText().toString();
    }

    @Test
    public void startsOnGaugeAndShowsReadingsOnEachTick() {
        BarometerAppActivity a = start();
        assertSame(a.mCustomDrawableView, a.switcher.getCurrentView());
        assertEquals("No recorded pressure", text(a.recordedPressureTextview));

        // Traced for 1000 hPa: 1000 / 1013.25 = 0.98692 atm, about 29.530 inHg and 750.06 Torr,
        // and 110.90 is the altitude against the 1013.25 sea-level pressure that the settings test
        // restores.
        read(a, 1000f);
        tick(100);
        String shown = text(a.currentPressureTextview);
        assertTrue(shown, shown.startsWith("hPa (millibars) = 1000.000000\natm = 0.98692"));
        assertTrue(shown, shown.contains("inHg = 29.52998"));
        assertTrue(shown, shown.contains("Torr (mmHg) = 750.06"));
        assertTrue(shown, shown.contains("  110.90"));
        // Each refresh stores the reading it shows, so one refresh gives one row.
        assertEquals(1, rows(a));

        // A new reading waits for the next refresh: 1800 ms later the text still shows 1000, but
        // by 1900 ms it shows 1010 and a second row exists.
        read(a, 1010f);
        tick(1800);
        assertTrue(text(a.currentPressureTextview).startsWith("hPa (millibars) = 1000.0"));
        tick(100);
        assertTrue(text(a.currentPressureTextview).startsWith("hPa (millibars) = 1010.0"));
        assertEquals(2, rows(a));
    }

    @Test
    public void switchButtonTogglesGaugeAndGraphAndSurvivesRecreate() {
        BarometerAppActivity a = start();
        a.switchViewButton.performClick();
        assertSame(a.mGraphView, a.switcher.getCurrentView());
        assertEquals("Show as gauge", text(a.switchViewButton));

        // Both the current view and the button label survive recreation, so the choice must be
        // carried in saved state.
        a = recreate();
        assertSame(a.mGraphView, a.switcher.getCurrentView());
        assertEquals("Show as gauge", text(a.switchViewButton));

        a.switchViewButton.performClick();
        assertSame(a.mCustomDrawableView, a.switcher.getCurrentView());
        assertEquals("Show as graph", text(a.switchViewButton));
    }

    @Test
    public void recordButtonStoresRestoresAndClearsTheReference() {
        BarometerAppActivity a = start();
        // With no reading yet, a click records nothing, and the label and reference text stay as
        // they were at start.
        a.recordButton.performClick();
        assertEquals("Record current pressure", text(a.recordButton));
        assertEquals("No recorded pressure", text(a.recordedPressureTextview));

        // No tick runs here, so the click records the latest sensor value, not the text on screen.
        read(a, 1000f);
        a.recordButton.performClick();
        assertEquals("Clear recorded pressure", text(a.recordButton));
        assertTrue(text(a.recordedPressureTextview).startsWith("hPa (millibars) = 1000.0"));

        // The recorded reference and the Clear label come back after recreation.
        a = recreate();
        assertEquals("Clear recorded pressure", text(a.recordButton));
        assertTrue(text(a.recordedPressureTextview).startsWith("hPa (millibars) = 1000.0"));

        // With a reference stored, the next click clears it even though a new reading has arrived.
        read(a, 1005f);
        a.recordButton.performClick();
        assertEquals("Record current pressure", text(a.recordButton));
        assertEquals("No recorded pressure", text(a.recordedPressureTextview));
    }

    @Test
    public void helpOpensTheHelpDialog() {
        BarometerAppActivity a = start();
        choose(a, R.id.help);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Help text will be added in a future version.",
                shadowOf(dialog).getMessage().toString());
    }

    /**
     * Checks that the latest dialog is the delete confirmation, clicks the positive or negative
     * button whose text equals label, then idles so the click's work runs.
     */
    private static void answer(String label) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete the whole pressure history?", shadowOf(dialog).getMessage().toString());
        for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            if (label.equals(dialog.getButton(which).getText().toString())) {
                dialog.getButton(which).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deleteHistoryDeletesOnYesAndKeepsOnNo() {
        BarometerAppActivity a = start();
        // A second helper on the same context writes to the database that the activity's delete
        // clears.
        GraphDBHelper db = new GraphDBHelper(a);
        db.insert(1000f);
        db.insert(1001f);

        choose(a, R.id.delete);
        answer("No");
        assertEquals(2, rows(a));

        choose(a, R.id.delete);
        answer("Yes");
        assertEquals(0, rows(a));
    }

    @Test
    public void settingsOpenPreferencesAndApplyWhenTheScreenStartsAgain() {
        BarometerAppActivity a = start();
        // Selecting settings only starts Preferences; the test builds that activity from the
        // captured intent to check that its screen has exactly these six keys.
        choose(a, R.id.settings);
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(Preferences.class.getName(), started.getComponent().getClassName());
        PreferenceScreen screen =
                Robolectric.buildActivity(Preferences.class, started).setup().get().getPreferenceScreen();
        assertEquals(6, screen.getPreferenceCount());
        for (String key : new String[] {"compensation", "sealevelpressure", "lowerBounds",
                "outerUnits", "innerUnits", "graphRange"}) {
            assertNotNull(key, screen.findPreference(key));
        }

        // The finally block restores the static sea-level pressure even if an assertion fails,
        // because the sealevelpressure setting changes it for later tests.
        try {
            PreferenceManager.getDefaultSharedPreferences(a).edit()
                    .putString("compensation", "2.5").putString("sealevelpressure", "1000")
                    .putString("lowerBounds", "900").putString("outerUnits", "2")
                    .putString("graphRange", "600").commit();
            // Pausing, stopping, restarting and resuming the same activity makes it read the
            // settings again without rebuilding it.
            controller.pause().stop().restart().resume();
            read(a, 1000f);
            tick(100);
            String shown = text(a.currentPressureTextview);
            // Compensation adds 2.5 to the 1000 hPa reading, giving 1002.5; against 1000 hPa at
            // sea level that lies below sea level, at about -21.
            assertTrue(shown, shown.startsWith("hPa (millibars) = 1002.500000"));
            assertTrue(shown, shown.contains("  -21.0"));

            // A compensation that is not a number acts as zero rather than keeping the earlier
            // 2.5, so the 1000 reading shows unchanged.
            PreferenceManager.getDefaultSharedPreferences(a).edit()
                    .putString("compensation", "abc").commit();
            controller.pause().stop().restart().resume();
            read(a, 1000f);
            tick(100);
            assertTrue(text(a.currentPressureTextview).startsWith("hPa (millibars) = 1000.000000"));
        } finally {
            UnitConversion.SetPressureAtSealevel(1013.25f);
        }
    }

    @Test
    public void graphLabelsItsAxisInTheChosenUnitsAndLeavesGapsInTheHistory() {
        // outerUnits is set before the activity starts so the graph picks it up; the expected
        // labels 1.0362694 and 0.93757707 equal 1050 and 950 hPa divided by 1013.25, that is, atm.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("outerUnits", "2").commit();
        BarometerAppActivity a = start();
        GraphDBHelper db = new GraphDBHelper(a);
        long now = System.currentTimeMillis() / 1000;
        // The five rows run from 50 to 10 seconds ago, 10 s apart, with a -1000 reading in the
        // middle.
        float[] pressures = {1000f, 1005f, -1000f, 1010f, 1015f};
        for (int i = 0; i < pressures.length; i++) {
            db.getWritableDatabase().execSQL("insert into " + GraphDBHelper.TABLE + " values (?, ?)",
                    new Object[] {now - 50 + 10 * i, pressures[i]});
        }
        final Cursor[] used = new Cursor[1];
        // Wraps the data source to capture the cursor the graph fetches, so the test can check
        // afterwards that it was closed.
        a.mGraphView.setDataSource(new GraphDBHelper(a) {
            @Override
            public Cursor getData(double range) {
                return used[0] = super.getData(range);
            }
        });
        a.switchViewButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Canvas canvas = new Canvas(Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888));
        a.mGraphView.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
            labels.add(drawn.getDrawnTextEvent(i).text);
        }
        // The first text drawn is the top axis label.
        assertEquals(" 1.0362694", labels.get(0));
        assertTrue(labels.toString(), labels.contains(" 0.93757707"));
        assertTrue(labels.toString(), labels.contains("1 minute "));

        // Only lines that change in both x and y are counted, which leaves out horizontal and
        // vertical axis or grid lines. The plot joins 1000 to 1005 and 1010 to 1015 but draws
        // nothing across the -1000 row, so the count is two.
        int segments = 0;
        for (int i = 0; i < drawn.getLinePaintHistoryCount(); i++) {
            ShadowCanvas.LinePaintHistoryEvent line = drawn.getDrawnLine(i);
            if (line.startX != line.stopX && line.startY != line.stopY) {
                segments++;
            }
        }
        assertEquals(2, segments);
        assertTrue(used[0].isClosed());
    }
}
