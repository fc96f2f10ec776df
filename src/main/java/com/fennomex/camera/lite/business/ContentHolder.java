/*
 * Process-wide holder for one current item. Each setter clears both slots first, so at most one of
 * the request and the bundle is non-null at any time.
 */
package com.fennomex.camera.lite.business;

import quanodor.StoreRequest;

public class ContentHolder {
    private static StoreRequest currentRequest;
    private static SquareBundle currentBundle;

    public static void clear() {
        currentRequest = null;
        currentBundle = null;
    }

    public static void setCurrentBundle(SquareBundle bundle) {
        clear();
        currentBundle = bundle;
    }

    public static void setCurrentRequest(StoreRequest request) {
        clear();
        currentRequest = request;
    }

    public static StoreRequest getCurrentRequest() {
        return currentRequest;
    }

    public static SquareBundle getCurrentBundle() {
        return currentBundle;
    }
}
