/*
 * Subclasses the SDK screen saver activity, adding and overriding nothing.
 */
package com.belsaren.quanodor.free.activity;

import com.augeapps.locker.sdk.ScreenSaverActivity;

public class JoanActivity extends ScreenSaverActivity {
}
