package com.belsaren.quanodor.free;

import defPackage.Callbacks;

/**
 * No-op string callback for callers that require one but need no result.
 */
public class EmptyCallback implements Callbacks.StringCallback {
    @Override
    public void onValue(String str) {
    }
}
