/*
 * Reads the device pressure sensor, adds a calibration offset from settings, and shows the result
 * on a gauge view, a graph view and two text panels. Sensor events only update m_hPa. A Handler
 * runnable samples that value every two seconds, stores it through GraphDBHelper and redraws the
 * views. A reference pressure can be recorded and cleared; it is kept in activity-private
 * preferences across restarts. onStart registers the listener and reapplies settings. onStop stops
 * the update loop, unregisters the listener and writes a -1000 gap marker to the history.
 */
package com.brimelio.barometer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewSwitcher;

public class BarometerAppActivity extends Activity implements SensorEventListener {

    private static final String TAG = "BarometerAppActivity";

    CustomDrawableView mCustomDrawableView;
    LineGraphView mGraphView;
    ViewSwitcher switcher;
    Button switchViewButton;
    Button recordButton;
    TextView currentPressureTextview;
    TextView recordedPressureTextview;
    
    protected int mSensorDelay = SensorManager.SENSOR_DELAY_NORMAL;
    protected SensorManager mSensorManager;
    private GraphDBHelper pressureData;

    private Handler mHandler = new Handler();
    /**
     * Absolute uptime in milliseconds of the next scheduled tick. It advances by mUpdateRate from
     * the start time, so ticks stay on a fixed grid. For example, a start at 5000 runs first at
     * about 5100, then at 7000 and 9000.
     */
    private long mNextUpdateTime = 0;
    private static final long mUpdateRate = 2000;
    /**
     * Null means no update loop is running. onSensorChanged starts one and onStop clears it.
     */
    Runnable mRunnable;
    
    /**
     * Latest calibrated reading. It stays 0 until the first sensor event, and recordPressure
     * relies on that.
     */
    float m_hPa = 0.0f;
    float m_sensorOffset = 0.0f;
    /**
     * Defaults only; getSettings overwrites both, always with upper = lower + 100.
     */
    float m_lowerBounds = 950f;
    float m_upperBounds = 1050f;
    
    /**
     * -1000 marks "nothing recorded". The views and recordPressure treat any value at or below
     * zero as no recording.
     */
    float mRecordedPressure = -1000.0f;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        // Get an instance of the SensorManager
        if (mSensorManager == null) {
            mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
        }
        
        currentPressureTextview = (TextView) findViewById(R.id.currentPressure);
        recordedPressureTextview = (TextView) findViewById(R.id.recordedPressure);
        
        mCustomDrawableView = (CustomDrawableView)findViewById(R.id.my_barometerview); 
        mGraphView = (LineGraphView)findViewById(R.id.my_barographview);
        switcher = (ViewSwitcher)findViewById(R.id.switcher);
        switchViewButton = (Button)findViewById(R.id.switchDisplayMode);
        
        int startDisplay = 0;
        
        // Child index 0 is the gauge and 1 is the graph, matching what onSaveInstanceState writes.
        if (savedInstanceState != null) {
            startDisplay = savedInstanceState.getInt("currentView");
            switcher.setDisplayedChild(startDisplay);
        }
        
        // The button label names the view the user would switch to, not the one shown.
        if (startDisplay == 0) {
            switchViewButton.setText(getString(R.string.displayAsGraph));            
        } else {
            switchViewButton.setText(getString(R.string.displayAsGauge));  
        }
        
        // restore any saved recorded pressure
        mRecordedPressure = getPreferences(MODE_PRIVATE).getFloat("recordedPressure", -1000.0f);
        // The bounds are not set yet at this point, so getSettings passes the value again in
        // onStart once the bounds are known.
        mCustomDrawableView.setRecordedValue(mRecordedPressure);
        mGraphView.setRecordedValue(mRecordedPressure);

        recordButton = (Button)findViewById(R.id.recordPressure);
        if (mRecordedPressure > 0.0f) {
            recordButton.setText(getString(R.string.clearRecordedPressure));
            displayValue(recordedPressureTextview, mRecordedPressure);
        } else {
            recordButton.setText(getString(R.string.recordCurrentPressure));
            recordedPressureTextview.setText(getString(R.string.noRecordedPressure));    
        }
        
        // Must exist before onStop or the first update tick, since both write to it.
        pressureData = new GraphDBHelper(this);
        mGraphView.setDataSource(pressureData);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.options_menu, menu);
        return true;
    }    
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
      boolean retVal = true;      
      switch (item.getItemId()) {
      case R.id.delete:
          deleteHistory();
        break;
      case R.id.settings:
        showSettings();
        break;
      case R.id.help:
        showHelp();
        break;
      default:
        retVal = super.onOptionsItemSelected(item);
        break;
      } 
      return retVal;
    }     
    
    @Override
    protected void onSaveInstanceState (Bundle outState) {
        //need to set which mode we are in...
        
        if (mCustomDrawableView == switcher.getCurrentView()) {
          outState.putInt("currentView", 0);
        } else {
          outState.putInt("currentView", 1);            
        }
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        
        // Clearing mRunnable lets the first sensor event after the next onStart build a new loop
        // with a fresh schedule.
        mHandler.removeCallbacks(mRunnable);
        mRunnable = null;
        
        // After unregistering, the -1000 row written below sits between the last reading and the
        // next start, which marks the gap in the history.
        if (mSensorManager != null) {
            // unregister listener
            mSensorManager.unregisterListener(this);
        }        
        
        // make sure the graph has a gap for the time when the app was off (or in the background)
        // TODO: verify this is working as expected
        pressureData.insert(-1000.0f);
    }

    @Override
    public void onStart() {
        super.onStart();
        
        if (mSensorManager != null) {
            Sensor sensor =
                mSensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
        
            // enable our sensor when the activity is started
            mSensorManager.registerListener(this, sensor, mSensorDelay);
        }
        
        // Runs on every start, so changes made in the Preferences activity take effect when the
        // user returns.
        getSettings();
    }
    
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_PRESSURE) {
            // latest sensor reading
            m_hPa =  m_sensorOffset + event.values[0]; // need to apply calibration offset here
            
            // make sure the UI elements are only updated as often as the period elapsed between calls to this thread
            // limit updates to once per mUpdateRate stated above
            if (mRunnable == null) {
                // The runnable reads m_hPa when it runs, not when the event arrives. Only the
                // newest reading at each tick is stored and shown, and readings in between are
                // dropped.
                mRunnable = new Runnable() {
                    public void run() {
                       setValue(m_hPa);
                       // Advancing from the previous target instead of the current time keeps the
                       // period at 2000 ms even if setValue is slow.
                       mNextUpdateTime = mNextUpdateTime + mUpdateRate;
                       mHandler.postAtTime(this,mNextUpdateTime);
                    }
                };
                mNextUpdateTime = SystemClock.uptimeMillis();
                // wait an initial 100 ms before sending any required UI updates.
                // after this, mRunnable will take care of calling itself every mUpdateRate given in here.
                mHandler.postDelayed(mRunnable, 100);
            }
        }
    }

    /**
     * Shows hPa plus its atm, inHg, Torr and standard-atmosphere altitude equivalents. Feet are
     * meters times 3.28084, so 100 m becomes 328.084 ft.
     */
    public void displayValue(TextView view, float hPa) {
        float atm = UnitConversion.Convert(hPa, UnitConversion.UnitsATM);
        float inhg = UnitConversion.Convert(hPa, UnitConversion.UnitsINHG);
        float torr = UnitConversion.Convert(hPa, UnitConversion.UnitsTORR);

        float meters = UnitConversion.ToAltitude(hPa);
        float feet = 3.28084f * meters; // international feet
        
         view.setText(String.format("hPa (millibars) = %f\natm = %f\ninHg = %f\nTorr (mmHg) = %f\naltitude (at standard temperature and pressure):\n  %f m\n  %f ft",
                 hPa,atm,inhg,torr,meters,feet));
   }    
    
    /**
     * Called on the Handler's thread every tick. The insert comes first so the graph, which reads
     * through its data source, can include the new row when it redraws.
     */
    public void setValue(float hPa) {
        // not sure if this actually results in a thread safe write to the database
        // TODO: double check this...
        pressureData.insert(hPa);
        mGraphView.invalidate();        
        mCustomDrawableView.setPressure(hPa);
        mCustomDrawableView.invalidate();
        displayValue(currentPressureTextview, hPa);
    }  
    
    /**
     * The label is set from the view shown before showNext. If the gauge is showing, the button
     * afterwards offers to return to the gauge.
     */
    public void switchDisplayMode(View view) {
        if (mCustomDrawableView == switcher.getCurrentView()) {
            switchViewButton.setText(getString(R.string.displayAsGauge));            
        } else {
            switchViewButton.setText(getString(R.string.displayAsGraph));            
        }
        
        switcher.showNext();
    }
    
    public void recordPressure(View view)  {
        if (m_hPa <= 0.0f) return;  // bail if there is no valid reading yet
        
        // Acts as a toggle: with nothing recorded it captures the current reading, otherwise it
        // resets to the -1000 sentinel.
        if (mRecordedPressure <= 0.0f) {
            mRecordedPressure = m_hPa;
            recordButton.setText(getString(R.string.clearRecordedPressure));            
            displayValue(recordedPressureTextview, mRecordedPressure);
        } else {
            mRecordedPressure = -1000.0f;
            recordButton.setText(getString(R.string.recordCurrentPressure));     
            recordedPressureTextview.setText(getString(R.string.noRecordedPressure));             
        }
        
        mCustomDrawableView.setRecordedValue(mRecordedPressure);
        mCustomDrawableView.invalidate();

        mGraphView.setRecordedValue(mRecordedPressure);
        mGraphView.invalidate();
       
        // Uses the same activity-private preferences and key that onCreate reads back.
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putFloat("recordedPressure", mRecordedPressure);
        editor.commit();
    }

    /**
     * Rows are removed only on YES. setCancelable(false) stops the dialog being dismissed without
     * choosing a button.
     */
    private void deleteHistory() {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);

      builder.setMessage(getString(R.string.deleteconfirm))
             .setCancelable(false)
             .setPositiveButton(getString(R.string.YES), new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int id) {
                    pressureData.delete();
                 }
             })
             .setNegativeButton(getString(R.string.NO), new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int id) {
                   dialog.cancel();
                 }
             });
      AlertDialog alert = builder.create();
      alert.show();
    }
 
    private void showSettings() {
      Intent settingsActivity = new Intent(getBaseContext(), Preferences.class);
      startActivity(settingsActivity);
    }

    private void showHelp() {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setMessage("Help text will be added in a future version.")
             .setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int id) {
                   dialog.cancel();
                 }
             });
      AlertDialog alert = builder.create();
      alert.show();
    }
    
    /**
     * Each preference is stored as a string and parsed here. A malformed value falls back to that
     * setting's default instead of failing the start.
     */
    private void getSettings() {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

      try {
        m_sensorOffset = Float.parseFloat(prefs.getString("compensation", "0"));
      } catch (Exception e) {
        m_sensorOffset = 0f;
      }

      try {
        // The default "-1" means unset, so the sea-level reference is passed to UnitConversion
        // only for values of zero or more.
        float sealevelhpa = Float.parseFloat(prefs.getString("sealevelpressure", "-1"));
        if (sealevelhpa >= 0.0) {
          UnitConversion.SetPressureAtSealevel(sealevelhpa);
        }
      } catch (Exception e) {
        // should maybe pull up the settings dialog...
      }
    
      try {
        m_lowerBounds = Float.parseFloat(prefs.getString("lowerBounds", "950"));
      } catch (Exception e) {
        m_lowerBounds = 950f;
      }
      // The scale always spans 100 hPa, for example 950 to 1050. The gauge then labels 11 major
      // ticks 10 hPa apart.
      m_upperBounds = m_lowerBounds + 100;
 
      int outerUnits = UnitConversion.UnitsMillibars;
      try {
        // Stored unit choices are 1-based and view indices 0-based, so "1" becomes 0. On a parse
        // failure outer stays hPa and inner stays inHg, the same as the defaults.
        outerUnits = Integer.parseInt(prefs.getString("outerUnits", "1"))-1;
      } catch (Exception e) {
      }

      int innerUnits = UnitConversion.UnitsINHG;
      try {
        innerUnits = Integer.parseInt(prefs.getString("innerUnits", "3"))-1;
      } catch (Exception e) {
      }      
      
      mCustomDrawableView.setOuterUnits(outerUnits);
      mCustomDrawableView.setInnerUnits(innerUnits);
      mCustomDrawableView.setLowerBounds(m_lowerBounds);
      mCustomDrawableView.setUpperBounds(m_upperBounds);
      mGraphView.setUnits(outerUnits);
      mGraphView.setLowerBounds(m_lowerBounds);
      mGraphView.setUpperBounds(m_upperBounds);
 
      int graphRange = 60;
      try {
        graphRange = Integer.parseInt(prefs.getString("graphRange", "60"));
      } catch (Exception e) {
      }
      mGraphView.setRange(graphRange);
 
      // Reapplied because the marker angle depends on the bounds just set. A recording of 1000
      // with bounds 950 to 1050 maps to (1000 − 950) × 3 × (100 / 100) = 150 degrees.
      mCustomDrawableView.setRecordedValue(mRecordedPressure);
      mGraphView.setRecordedValue(mRecordedPressure);
    }

}
