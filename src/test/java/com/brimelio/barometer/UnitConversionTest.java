/*
 * Plain JVM checks of UnitConversion. 1013.25 hPa converts to 1 atm, 29.92 inHg and 760 Torr, and
 * altitude is zero at the current sea-level pressure, positive below it and negative above it.
 */
package com.brimelio.barometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UnitConversionTest {

    @Test
    public void convertsEachUnitAndTurnsPressureIntoAltitude() {
        assertEquals(1000f, UnitConversion.Convert(1000f, UnitConversion.UnitsMillibars), 0f);
        assertEquals(1f, UnitConversion.Convert(1013.25f, UnitConversion.UnitsATM), 1e-5f);
        assertEquals(29.92f, UnitConversion.Convert(1013.25f, UnitConversion.UnitsINHG), 1e-2f);
        assertEquals(760f, UnitConversion.Convert(1013.25f, UnitConversion.UnitsTORR), 1e-2f);

        // Reads the current sea-level value instead of assuming one, since it is static and
        // settable.
        float sealevel = UnitConversion.GetPressureAtSealevel();
        assertEquals(0f, UnitConversion.ToAltitude(sealevel), 1e-3f);
        assertTrue(UnitConversion.ToAltitude(sealevel - 10f) > 80f);
        assertTrue(UnitConversion.ToAltitude(sealevel + 10f) < 0f);
    }
}
