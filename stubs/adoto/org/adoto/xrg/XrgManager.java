package org.adoto.xrg;

/**
 * Stand-in for the org.adoto "xrg" keep-alive SDK (not served): start marks it started; there is
 * no keep-alive service on this host.
 */
public final class XrgManager {
    private static volatile boolean started;

    private XrgManager() {
    }

    public static void start() {
        started = true;
    }

    public static boolean isStarted() {
        return started;
    }
}
