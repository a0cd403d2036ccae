/*
 * Checks the serial rules of FGUtils.isValidFrigoglass and FGUtils.isWrongBTSN with sample inputs.
 * isValidFrigoglass returns a pair of a validity flag and the normalised serial. valid asserts
 * that the flag is true and the serial matches, while invalid asserts false and a null serial.
 * Every assertion message is the input, so a failure names the serial that broke the rule.
 */
package com.melretia.frigoglass.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The serial-number rules the cooler SN and BT SN screens validate with. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FGUtilsTest {

    private static void valid(String input, String expected) {
        Pair<Boolean, String> result = FGUtils.isValidFrigoglass(input);
        assertTrue(input, result.first);
        assertEquals(input, expected, result.second);
    }

    private static void invalid(String input) {
        Pair<Boolean, String> result = FGUtils.isValidFrigoglass(input);
        assertFalse(input, result.first);
        assertNull(input, result.second);
    }

    @Test
    public void prefixedCoolerSerialsAreCutAtTheirPrefixAndUpperCased() {
        valid("INIOT12345678", "INIOT12345678");
        // A prefix found later in the input cuts off whatever comes before it and upper-cases the
        // rest: xxiniot12345678 becomes INIOT12345678.
        valid("xxiniot12345678", "INIOT12345678");
        // INIOT needs eight digits after it, so seven fails.
        invalid("INIOT1234567");
        valid("ro123", "RO123");
        // A bare RO fails and so does a 19-digit tail, while ro123, with a three-digit tail, is
        // accepted and upper-cased.
        invalid("RO");
        invalid("RO1234567890123456789");
        valid("RU42", "RU42");
        valid("IN1234567890", "IN1234567890");
        // IN needs ten digits after it, so nine fails, and ID is accepted with ten.
        invalid("IN123456789");
        valid("ID1234567890", "ID1234567890");
    }

    @Test
    public void unprefixedSerialsGoDownTheManufacturerChain() {
        valid("A12345678901234", "A12345678901234");           // Klimasan
        valid("1234567890123456789012X", "1234567890123456789012X"); // UBC
        valid("123456789012", "123456789012");                 // Ugur
        valid("s12345678901234", "s12345678901234");           // Western keeps its case
        valid("V12345678901234567", "V12345678901234567");     // V: 18 characters
        // G12345678901234 and 12345 match no rule, and the empty string is rejected with a false
        // flag instead of an exception.
        invalid("G12345678901234");
        invalid("12345");
        invalid("");
    }

    @Test
    public void btSerialMustBeDigitsOnly() {
        // isWrongBTSN is true when any character is not a digit, and also for the empty string.
        assertFalse(FGUtils.isWrongBTSN("10000001"));
        assertTrue(FGUtils.isWrongBTSN("1000A001"));
        assertTrue(FGUtils.isWrongBTSN(""));
    }
}
