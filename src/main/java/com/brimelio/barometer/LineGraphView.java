/*
 * Draws a pressure history graph on a black canvas by mapping data coordinates to pixels through
 * per-axis scales and a translation. Time is on x and pressure in hPa is on y. Callers set the
 * window with setRange, setLowerBounds and setUpperBounds, and choose display units with setUnits.
 * setDataSource must be called before the first draw, because onDraw queries it for samples. Each
 * draw paints grid lines, axis labels, the sampled trace in red and, when one is set, a blue line
 * at the recorded pressure.
 */
package com.brimelio.barometer;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.util.AttributeSet;
import android.view.View;

public class LineGraphView extends View {
	private static final String TAG = "LineGraphView";
	private Paint mPaint;
	private ShapeDrawable mDrawable;

	private float xmin = 0.0f;
	private float xmax = 24.0f;
	private float ymin = 950.0f;
	private float ymax = 1050.0f;
	private float recordedValue;
	private boolean recordedValueValid;
	private int mUnits;
	private GraphDBHelper pressureData;

	public LineGraphView(Context context) {
		super(context);
		init();
	}

	public LineGraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	protected void init() {
		mPaint = new Paint();

		mPaint.setARGB(255, 255, 255, 255);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setAntiAlias(true);
		mPaint.setTextAlign(Paint.Align.LEFT);
		mPaint.setTextSize(10);
		recordedValueValid = false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float x, y;

		// Scales convert data units to pixels; a range of 24 on a 480-pixel width gives xscale 20,
		// and the translation then moves x = -24 to pixel 0.
		float xscale = getWidth() / (xmax - xmin);
		float yscale = getHeight() / (ymax - ymin);
		canvas.translate(-xmin * xscale, -ymin * yscale);
		canvas.drawColor(Color.BLACK);

		// Draw hour lines
		mPaint.setARGB(255, 255, 255, 255);
		for (x = (float)Math.floor(xmax); x >= xmin; x -= 3600)
			canvas.drawLine(x * xscale, ymin * yscale, x * xscale,
					ymax * yscale, mPaint);

		// Draw y-axis legend
		mPaint.setTextAlign(Paint.Align.LEFT);
		// The y range is split into ten bands, and label text is 40% of one band's pixel height.
		float dy = (ymax - ymin)/10.0f;
		mPaint.setTextSize(dy*.4f*yscale);
		for (y = (float)Math.floor(ymax); y >= ymin; y -= dy) {
			// Pressure is flipped within the window so that higher values sit nearer the top,
			// since canvas y grows downward.
			float yy = ymin - y + ymax;
			canvas.drawLine(xmin * xscale, yy * yscale, xmax * xscale, yy * yscale, mPaint);
			canvas.drawText(" " + UnitConversion.Convert(y, mUnits), xmin * xscale, (yy - 4.0f/yscale) * yscale, mPaint);
		}

		// Draw x-axis legend
		mPaint.setTextAlign(Paint.Align.RIGHT);
		String xUnits = "Unknown Units";
		String[] graphRangeValues = getContext().getResources().getStringArray(R.array.graphRangeValues);
		String[] graphRangeArray = getContext().getResources().getStringArray(R.array.graphRangeArray);
		// Picks the display label whose numeric value equals the current range span.
		for (int i = 0; i < graphRangeValues.length; i++) {
			String s = graphRangeValues[i];
			if (Float.valueOf(s) == -xmin) {
				xUnits = graphRangeArray[i];
				break;
			}
		}
		canvas.drawText(xUnits + " ", xmax * xscale, (ymax - 4.0f/yscale) * yscale, mPaint);
		
		// Draw pressure history
		float oldStrokeWidth = mPaint.getStrokeWidth();
		mPaint.setARGB(255, 255, 0, 0);
		mPaint.setStrokeWidth(4);
		// Samples cover the visible span, and at least two rows are needed to draw a segment.
		Cursor c = pressureData.getData(xmax - xmin);
		final int tColumn = c.getColumnIndex("t");
		final int pColumn = c.getColumnIndex("p");
		if (c.getCount() > 1) {
			float oldX = 0, oldY = 0;
			c.moveToFirst();
			oldX = c.getFloat(tColumn);
			oldY = c.getFloat(pColumn);

			while (c.moveToNext()) {
				x = c.getFloat(tColumn);
				y = c.getFloat(pColumn);
				// Readings at or below -1000 mark gaps, so any segment touching one is skipped.
				if ((y > -1000.0f) && (oldY > -1000.0f))
				canvas.drawLine(oldX * xscale, (ymin - oldY + ymax) * yscale, x * xscale, (ymin - y + ymax) * yscale, mPaint);  
				oldX = x;
				oldY = y;
			}
		}
		c.close();
		
		// Draw a line at the recorded value
		if (recordedValueValid) {
			mPaint.setARGB(255, 0, 0, 255);
			mPaint.setStrokeWidth(2);
			y = ymin - recordedValue + ymax;
			canvas.drawLine(xmin * xscale, y * yscale, xmax * xscale, y * yscale, mPaint);
		}
		
		// The paint is reused across draws, so its stroke width is restored here.
		mPaint.setStrokeWidth(oldStrokeWidth);
	}

	public void setRecordedValue (float hPa) {
		// Non-positive values clear the reference line.
		if (hPa > 0.0f) {
			recordedValue = hPa;
			recordedValueValid = true;
		} else {
			recordedValue = 0.0f;
			recordedValueValid = false;
		}
	}
	
	public void setDataSource(GraphDBHelper dbHelper) {
		pressureData = dbHelper;
	}

	public void setUnits(int units) {
		mUnits = units;
	}

	public void setLowerBounds(float value) {
		ymin = value;
	}

	public void setUpperBounds(float value) {
		ymax = value;
	}

	/**
	 * The time window always ends at 0 and reaches back by value.
	 */
	public void setRange(float value) {
		xmax = 0.0f;
		xmin = -value;
	}
}
