package com.brimelio.barometer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * A view that displays the value in graphic and numeric format.
 *
 */
public class CustomDrawableView extends View {
    private static final String TAG = "BarometerView";
    private ShapeDrawable mDrawable;
    private Paint mPaint;
    private String[] mUnitStrings;

    /**
     * Needle angle in degrees past startDegree, not a pressure. It is set by setPressure.
     */
    private float x;
    private boolean xValid;
    
    /**
     * Angle of the recorded-value marker, on the same scale as x.
     */
    private float recordedValue;
    private boolean recordedValueValid;
    
    private int mOuterUnits;
    private int mInnerUnits;      
    private float mLowerBounds;
    private float mUpperBounds;
    
    public CustomDrawableView(Context context) {
        super(context);
        init();
    }

    public CustomDrawableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    protected void init() {
        mPaint = new Paint();
        mPaint.setARGB(255, 255, 255, 255);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(0.05f);
        xValid = false;
        recordedValueValid = false;
        mUnitStrings = getContext().getResources().getStringArray(R.array.listArray);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r;
        float right = getWidth();   
        float bottom = getHeight();
        float aspect;

        canvas.drawColor(Color.BLACK);
        
        // save the initial stroke width for later use
        float strokeWidth = mPaint.getStrokeWidth();
        
        // want to keep things square
        aspect = right/bottom;
        
        // draw centered on the canvas, assuming 0.5 < aspect < 2.0
        canvas.translate(0.5f*right, 0.5f*bottom);
        // Shrinks the longer side so the gauge stays round. 0.76 leaves room for labels outside
        // the arc. For a 1000x500 view, aspect is 2, so right and bottom both become 380.
        if (aspect >= 1.0f) {
            right = 0.76f*right/aspect;
            bottom = 0.76f*bottom;
        }
        else {
            right = 0.76f*right;
            bottom = 0.76f*bottom*aspect;
        }

        // r is the radius of the most outer part of the drawn arc
        r = right;
        
        // now base all scaling off of the bottom coordinate
        final int startDegree = 210;
        // Minor ticks start at 384-180 = 204 degrees. 106 of them 3 degrees apart reach 519, which
        // is 6 degrees before the first major tick at 210 and 9 past the last at 510.
        final int stopDegree = 384;
        final float majorTickEnd = 0.52f;
        final float majorTickStart = 0.50f;
        final float minorTickStart = 0.50f;
        final float textBase = 0.56f;
        final float arcThickness = 0.04f; 
        final float tickWidth = 0.01f;
        final float fontSize = 0.05f;

        mPaint.setARGB(255, 255, 255, 255);
        mPaint.setStrokeWidth(0.0f);
        
        // draw surrounding arc
        canvas.drawCircle(0.0f, 0.0f, 0.5f*r, mPaint);
        canvas.drawCircle(0.0f, 0.0f, (0.5f-arcThickness)*r, mPaint);       
        
        // draw minor tick marks (for hPa value)
        // rotate to starting position
        canvas.save();
        canvas.rotate(stopDegree-180);
        
        // fine adjust tick angle
        for (int i = 0; i < 106; i++) {
            canvas.drawLine(0.0f*r, -minorTickStart*bottom, 0.0f*r, (-minorTickStart+arcThickness)*bottom, mPaint);
            canvas.rotate(3.0f);
        }
        canvas.restore();

        // add text for major ticks (for hPa value)
        mPaint.setTextSize(fontSize*r);
       
        // draw major tick marks (for hPa value)
        canvas.save();
        canvas.rotate(startDegree);

        // 11 major ticks 30 degrees apart cover 300 degrees and label 10 equal steps. With bounds
        // 950 to 1050 the labels are 950, 960 ... 1050 hPa before unit conversion.
        for (int i=0; i<11; i++) {
            // custom tick length for editing
            mPaint.setStrokeWidth(tickWidth*r);
            canvas.drawLine(0.0f*r, -majorTickEnd*bottom, 0.0f*r, (-majorTickEnd+arcThickness)*bottom, mPaint);          
            // Restores the saved width so the label text is not drawn with the thick tick stroke.
            mPaint.setStrokeWidth(strokeWidth);            
            float value = UnitConversion.Convert(mLowerBounds+i*((mUpperBounds-mLowerBounds)/10.0f), mOuterUnits);
            canvas.drawText(""+value, 0.0f*r, -textBase*bottom, mPaint);            
            canvas.rotate(30.0f);
        }
        
        canvas.restore();
        
        // and finally the units label for outer scale
        canvas.drawText(mUnitStrings[mOuterUnits], 0.0f*r, textBase*bottom, mPaint);
        
        mPaint.setStrokeWidth(0.0f);
        
        // draw surrounding arcs (for second scale)
        canvas.drawCircle(0.0f, 0.0f, (0.49f-arcThickness)*r, mPaint);
        canvas.drawCircle(0.0f, 0.0f, (0.49f-arcThickness-arcThickness)*r, mPaint);         
        
        // draw minor tick marks
        canvas.save();
        canvas.rotate(stopDegree-180);
        final float sepFactor = 1.0f;
        for (int i = 0; i < 106; i++) {
            canvas.drawLine(0.0f*r, (-minorTickStart+arcThickness+sepFactor*0.01f)*bottom, 0.0f*r, (-minorTickStart+arcThickness+arcThickness+sepFactor*0.01f)*bottom, mPaint);
            canvas.rotate(3.0f);
        }
        canvas.restore();

        // add text for major ticks (for second scale)
        mPaint.setTextSize((fontSize/1.5f)*r);
       
        // draw major tick marks (for second scale)
        canvas.save();
        canvas.rotate(startDegree);

        // Same pressures as the outer scale, converted with mInnerUnits instead.
        for (int i=0; i<11; i++) {
            // custom tick length for editing
            mPaint.setStrokeWidth(tickWidth*r);
            canvas.drawLine(0.0f*r, (-majorTickStart+arcThickness+sepFactor*0.01f)*bottom, 0.0f*r, (-majorTickStart+arcThickness+arcThickness+sepFactor*0.01f+0.02f)*bottom, mPaint);          
            mPaint.setStrokeWidth(strokeWidth);            
            float value = UnitConversion.Convert(mLowerBounds+i*((mUpperBounds-mLowerBounds)/10.0f), mInnerUnits);
            canvas.drawText(""+value, 0.0f*r, (-majorTickStart+arcThickness+arcThickness+sepFactor*0.01f+0.06f)*bottom, mPaint);            
            canvas.rotate(30.0f);
        }
        
        canvas.restore();
        
        // and finally the units label for second scale
        canvas.drawText(mUnitStrings[mInnerUnits], 0.0f*r, (0.50f-(arcThickness+arcThickness+0.06f))*bottom, mPaint);

        
        // and finally, draw the pointer for this value
        if (xValid) {
            canvas.save();
            // Angle 0 lines up with the first major tick, so x = 0 points at the lower bound.
            canvas.rotate(startDegree+x);
            mPaint.setStrokeWidth(tickWidth*r);
            mPaint.setARGB(255, 255, 0, 0);
            canvas.drawLine(0.0f, 0.0f, 0.0f*r, -0.5f*bottom, mPaint);
            canvas.restore();
        }

        if (recordedValueValid) {
            canvas.save();
            canvas.rotate(startDegree+recordedValue);
            mPaint.setStrokeWidth(0.0f);
            mPaint.setARGB(255, 0, 0, 255);
            canvas.drawLine(0.0f, 0.0f, 0.0f*r, -majorTickEnd*bottom, mPaint);
            canvas.restore();
        }

        // make sure things get returned to how they were
        mPaint.setStrokeWidth(strokeWidth);       

    }


    public void setPressure(float hPa) {
        if (hPa > 0.0f) {
            
            float overhang = (mUpperBounds-mLowerBounds)*0.05f; // keep a little gap so the needle doesn't totally disappear if it's off the scale
            // Clamps to 5% of the span beyond either end, then maps the span onto 300 degrees.
            // With 950 to 1050 the overhang is 5, so 1000 gives 150 degrees and 1200 clamps to
            // 1055, giving 315. The bounds must be set before this call.
            x = (Math.max(mLowerBounds-overhang, Math.min(hPa, mUpperBounds+overhang))-mLowerBounds)*3.0f*(100.0f/(mUpperBounds-mLowerBounds)); // map the range onto a 300 degree display
            
            xValid = true;
        } else {
            x = 0.0f;
            xValid = false;
        }
    }
    
    /**
     * Same mapping as setPressure. A value at or below zero hides the marker.
     */
    public void setRecordedValue(float hPa) { 
        if (hPa > 0.0f) {
            
            float overhang = (mUpperBounds-mLowerBounds)*0.05f; // keep a little gap so the needle doesn't totally disappear if it's off the scale
            recordedValue = (Math.max(mLowerBounds-overhang, Math.min(hPa, mUpperBounds+overhang))-mLowerBounds)*3.0f*(100.0f/(mUpperBounds-mLowerBounds)); // map the range onto a 300 degree display
            
            recordedValueValid = true;
        } else {
            recordedValue = 0.0f;
            recordedValueValid = false;
        }

    }
  
    /**
     * Used directly as an index into mUnitStrings in onDraw, so it must lie within
     * R.array.listArray.
     */
    public void setOuterUnits(int units) {
        mOuterUnits = units;
    }

    public void setInnerUnits(int units) {
        mInnerUnits = units;
    }    
    
    public void setLowerBounds(float value) {
        mLowerBounds = value;
    }
    
    public void setUpperBounds(float value) {
        mUpperBounds = value;
    }
    


}
