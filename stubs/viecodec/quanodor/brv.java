/*
 * Holds a source video's path and the application context taken from the given context.
 */
package quanodor;

import android.content.Context;

/** STAND-IN (see com.vie.codec.a): a source video file. */
public class brv {
    private final Context context;
    private final String path;

    public brv(Context context, String path) {
        this.context = context.getApplicationContext();
        this.path = path;
    }

    public String a() {
        return path;
    }

    public Context b() {
        return context;
    }
}
