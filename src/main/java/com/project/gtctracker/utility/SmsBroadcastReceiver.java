package com.project.gtctracker.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.project.gtctracker.event.EventBus;

/**
 * Receives the SMS that SmsRetriever hands over and passes its text to the activation page
 * through the SMS subject of the app's event bus.
 */
public class SmsBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction()) || extras == null)
            return;
        Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
        if (status != null && status.getStatusCode() == CommonStatusCodes.SUCCESS) {
            String message = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE);
            if (message != null)
                EventBus.getInstance().postSmsVerificationAction(message);
        }
    }
}
