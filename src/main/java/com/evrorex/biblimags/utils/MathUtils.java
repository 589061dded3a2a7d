/*
 * Rounds a float by way of its shortest decimal string in BigDecimal, so half-up acts on the
 * printed digits and not on the binary value.
 */
package com.evrorex.biblimags.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class MathUtils {

    /**
     * Rounds half up to the given number of decimal places, for example round(1.005f, 2) = 1.01.
     */
    public static float round(float value, int places) {
        return new BigDecimal(Float.toString(value)).setScale(places, RoundingMode.HALF_UP).floatValue();
    }
}
