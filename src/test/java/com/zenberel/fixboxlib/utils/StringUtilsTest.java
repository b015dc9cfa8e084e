/*
 * Plain JUnit checks of StringUtils helpers against fixed inputs and outputs.
 */
package com.zenberel.fixboxlib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringUtilsTest {

    @Test
    public void rateBecomesStarsOutOfFive() {
        // The rate maps straight onto five stars, so 100 gives 5, 60 gives 3 and 0 gives 0, which
        // is rate / 20.
        assertEquals(5, StringUtils.getNumStar(100));
        assertEquals(3, StringUtils.getNumStar(60));
        assertEquals(0, StringUtils.getNumStar(0));
    }

    @Test
    public void tenNumberKeepsTheServiceKind() {
        // tenNumber returns 1 and 2 unchanged.
        assertEquals(1, StringUtils.tenNumber(1));
        assertEquals(2, StringUtils.tenNumber(2));
    }

    @Test
    public void smsCodeIsFoundAndValidated() {
        // The six-digit run is taken from the message, and the single 5 later in the text is not.
        String code = StringUtils.getNumberFromString("【修一修】您的验证码为482913，5分钟内有效");
        assertEquals("482913", code);
        assertTrue(StringUtils.validateNumber(code));
        // A message that holds only the single digit 5 gives a result that validateNumber rejects.
        assertFalse(StringUtils.validateNumber(StringUtils.getNumberFromString("请在5分钟内完成")));
    }

    @Test
    public void dateAndDistanceForDisplay() {
        // convertDate keeps only the date part. convertDistance rounds 1234.6 up to 1235 and drops
        // the decimal.
        assertEquals("2016-03-01", StringUtils.convertDate("2016-03-01 10:20:30"));
        assertEquals("1235", StringUtils.convertDistance("1234.6"));
    }
}
