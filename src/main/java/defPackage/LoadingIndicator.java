package defPackage;

/**
 * What shows that background work runs: started before the work, finished on the UI thread after it.
 */
public interface LoadingIndicator {
    void start();

    void finish();
}
