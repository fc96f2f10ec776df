/*
 * Stopwatch base that stamps startTime and reads AppContext.isNewUser() once, in the instance
 * initializer at construction. getElapsedMillis then returns milliseconds since startTime, so
 * reassigning startTime restarts the count.
 */
package quanodor;

public class ElapsedTimer {

    public long startTime;
    public long paused;
    public boolean newUser;
    // The funnel fields the billing reporters fill and send (BillingEventReporter).
    public boolean verified;
    public String fromSource;
    public String packageName;
    public String resultCode;
    public String contentId;
    public String currencyType;

    {
        paused = 0;
        startTime = System.currentTimeMillis();
        newUser = AppContext.isNewUser();
    }

    public long getElapsedMillis() {
        long current = System.currentTimeMillis() - startTime;
        return current;
    }

}
