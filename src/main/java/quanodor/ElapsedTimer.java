package quanodor;

public class ElapsedTimer {

    public long startTime;
    public long paused;
    public boolean newUser;

    {
        // Runs on every construction, so timing starts when the object is created.
        paused = 0;
        startTime = System.currentTimeMillis();
        newUser = AppContext.isNewUser();
    }

    public long getElapsedMillis() {
        long current = System.currentTimeMillis() - startTime;
        return current;
    }

}
