/*
 * Implements the settings string callback by ignoring every value.
 */
package com.belsaren.quanodor.free;

import defPackage.SettingsStore;

public class EmptyCallback implements SettingsStore.StringCallback {
    @Override
    public void onValue(String str) {
    }
}
