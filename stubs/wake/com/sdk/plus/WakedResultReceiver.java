package com.sdk.plus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the wake-up SDK's result receiver (the SDK is not served): the SDK's broadcast
 * ACTION tells the app it was woken ("type", a WakedType name) or hands it its client id ("cid").
 */
public abstract class WakedResultReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.sdk.plus.action.WAKED_RESULT";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION.equals(intent.getAction())) return;
        String cid = intent.getStringExtra("cid");
        if (cid != null) {
            onReceivedCid(cid);
        } else {
            onWaked(WakedType.of(intent.getStringExtra("type")), context, intent);
        }
    }

    public abstract void onWaked(WakedType type, Context context, Intent intent);

    public abstract void onReceivedCid(String cid);
}
