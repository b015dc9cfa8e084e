/*
 * Handles incoming SMS broadcasts. It rebuilds the messages from their raw PDUs, and only when the
 * first one comes from one fixed sender address does it pull the digits out of that message's
 * body. If those digits pass the number check, it posts them as a VerifyCodeEvent on the default
 * EventBus for whatever subscriber is waiting for the code.
 */
package com.zenberel.fixboxclient.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;

import com.zenberel.fixboxclient.bean.VerifyCodeEvent;
import com.zenberel.fixboxlib.utils.LogUtils;
import com.zenberel.fixboxlib.utils.StringUtils;

import de.greenrobot.event.EventBus;

public class SMSReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // SMS broadcasts carry the message as an array of raw PDUs under the "pdus" extra, and
        // each element is a byte array.
        Object[] pdus = (Object[]) intent.getExtras().get("pdus");
        if (pdus != null) {
            SmsMessage[] msg = new SmsMessage[pdus.length];
            for (int i = 0; i < pdus.length; i++) {
                msg[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
            }
            // Only the first message's sender and body are read, so any further PDUs are decoded
            // here but not used.
            if (msg[0].getOriginatingAddress().equals("10690000000000000")) {

                String msgBody = msg[0].getMessageBody();
                String msgNumber = StringUtils.getNumberFromString(msgBody);
                VerifyCodeEvent event = new VerifyCodeEvent();
                event.code = msgNumber;

                if (StringUtils.validateNumber(event.code)) {
                    LogUtils.LOGD("Test", event.code);

                    EventBus.getDefault().post(event);
                }
            }
        }
    }
}
