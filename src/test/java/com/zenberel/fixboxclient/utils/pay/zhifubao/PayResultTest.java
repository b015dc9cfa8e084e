/*
 * Parses one payment result string and checks that braces and semicolons inside a value don't cut
 * it short.
 */
package com.zenberel.fixboxclient.utils.pay.zhifubao;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PayResultTest {

    /**
     * A value may itself hold ";" and "}": it ends only before the next "key={" or at the end.
     */
    @Test
    public void parsesStatusAndResult() {
        // The result value holds both ";" and "a}b", so splitting at the first "}" or ";" would
        // cut it short.
        PayResult payResult = new PayResult("resultStatus={9000};memo={};result={partner=\"2088\";sign=\"a}b\"}");
        assertEquals("9000", payResult.getResultStatus());
        assertEquals("partner=\"2088\";sign=\"a}b\"", payResult.getResult());
    }
}
