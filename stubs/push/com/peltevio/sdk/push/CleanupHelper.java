package com.peltevio.sdk.push;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import quanodor.PushDispatcher;

/**
 * Stand-in for the push SDK's message hub (the SDK is not served; see PushComponent): keeps the
 * dispatchers the app hands in (PushSdk.dispatch), which each delivered message goes to.
 */
public final class CleanupHelper {
    private static final CleanupHelper INSTANCE = new CleanupHelper();
    private final List<PushDispatcher> dispatchers = new CopyOnWriteArrayList<>();

    public static CleanupHelper getInstance() {
        return INSTANCE;
    }

    public void start() {
    }

    public void addDispatcher(PushDispatcher dispatcher) {
        if (dispatcher != null && !dispatchers.contains(dispatcher)) dispatchers.add(dispatcher);
    }

    public List<PushDispatcher> getDispatchers() {
        return dispatchers;
    }
}
