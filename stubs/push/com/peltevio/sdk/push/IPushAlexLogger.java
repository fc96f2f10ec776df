package com.peltevio.sdk.push;

import android.os.Bundle;

/** Stand-in for the push SDK's event logger hook (the SDK is not served; see PushComponent). */
public interface IPushAlexLogger {
    void log(int eventId, Bundle bundle);
}
