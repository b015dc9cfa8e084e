/*
 * Scans the raw answer once with FIELD and keeps only resultStatus and result. Other keys such as
 * memo are matched but dropped, and a key that is missing leaves its field null.
 */
package com.zenberel.fixboxclient.utils.pay.zhifubao;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝支付结果: parses the raw answer "resultStatus={..};memo={..};result={..}". A value ends at
 * the "}" that is followed by the next "key={" or by the end, so it may hold ";" and "}" itself.
 */
public class PayResult {
    /**
     * The lazy .*? stops at the first "}" that the lookahead accepts. In result={a};b}};memo={}
     * the value of result is a};b}. DOTALL lets a value run across lines.
     */
    private static final Pattern FIELD = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;\\w+=\\{|$)", Pattern.DOTALL);

    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        Matcher matcher = FIELD.matcher(rawResult);
        while (matcher.find()) {
            if (matcher.group(1).equals("resultStatus")) {
                resultStatus = matcher.group(2);
            } else if (matcher.group(1).equals("result")) {
                result = matcher.group(2);
            }
        }
    }

    /**
     * 9000 paid, 8000 being confirmed, anything else failed.
     */
    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
