/*
 * Logs a wake_up statistics event for each wake the SDK reports. The event is tagged with the wake
 * type and whether the wake came soon after CameraApp.registerWakeTime.
 */
package com.belsaren.quanodor.free.wakeup;

import android.content.Context;
import android.content.Intent;

import com.sdk.plus.WakedResultReceiver;
import com.sdk.plus.WakedType;
import com.belsaren.quanodor.free.CameraApp;
import com.fennomex.camera.lite.statistics.StatisticsEvents;

public class MyWakedReceiver extends WakedResultReceiver {

    @Override
    public void onWaked(WakedType type, final Context context, final Intent intent) {
        long waketime = (System.currentTimeMillis() - CameraApp.registerWakeTime);
        String wakeUpAppAlive = "0";
        // Only a positive gap under 15000 ms counts as alive: 8000 ms gives "1", while 20000 ms or
        // a negative gap gives "0".
        if (waketime > 0 && waketime < 15 * 1000L) {
            wakeUpAppAlive = "1";
        }
        StatisticsEvents.trackContentLog("wake_up", type.toString(), wakeUpAppAlive);
    }

    @Override
    public void onReceivedCid(String cid) {

    }
}
