/*
 * Lazily creates one single-thread executor that every caller shares, so submitted tasks run one
 * at a time in submission order.
 */
package com.fennomex.camera.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorProvider {

    private static ExecutorService executor;

    public synchronized static ExecutorService getExecutor() {

        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }

        return executor;
    }

}
