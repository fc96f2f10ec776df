package org.hera.crash;

/** Stand-in: the app's say on an uncaught exception (see CrashReporter). */
public interface CrashHandler {
    enum Action {
        /** The crash is dropped and the thread ends quietly. */
        SKIP,
        /** The crash goes on to the default handler, which ends the app. */
        CONTINUE
    }

    Action onCrash(Thread thread, Throwable throwable);

    void onCrashHandled(CrashInfo info, Thread thread, Throwable throwable);
}
