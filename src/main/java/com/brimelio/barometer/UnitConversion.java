/*
 * Converts hPa readings to other pressure units and estimates altitude from a stored sea-level
 * pressure.
 */
package com.brimelio.barometer;

public class UnitConversion {
	public static final int UnitsMillibars = 0;
	public static final int UnitsATM = 1;
	public static final int UnitsINHG = 2;
	public static final int UnitsTORR = 3;
	
	private static final float[] conversionConstant = {1.0f, 0.0009869232f, 0.02952998f, 0.7500616f};
	private static float pressureAtSealevel = 1013.25f;
	
	public static float Convert(float hPa, int newUnit) {
		// newUnit indexes the factor table, so it must be one of the four Units constants.
		return conversionConstant[newUnit] * hPa;
	}

	public static void SetPressureAtSealevel(float hPa) {
		pressureAtSealevel = hPa;
	}
	
	public static float GetPressureAtSealevel() {
		return pressureAtSealevel;
	}
	
	public static float ToAltitude(float hPa) {
        final float exponent = 1/5.255f;
        // Uses the standard barometric formula, so a reading equal to the reference gives 0
        // metres.
        return 44330*(1-(float)Math.pow(hPa/pressureAtSealevel,exponent));
	}
}
