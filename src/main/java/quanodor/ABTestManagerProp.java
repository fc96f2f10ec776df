package quanodor;

import android.content.Context;

/**
 * The A/B test group of this install, from "ab_test.prop" (a delivered copy in the files
 * directory, else assets): the group tag that statistics carry. Without the file there is no
 * group and the tags are empty.
 */
public class ABTestManagerProp extends BaseConfig {
    private static volatile ABTestManagerProp instance;
    private String group = "";

    private ABTestManagerProp(Context context) {
        super(context, "ab_test.prop");
    }

    public static ABTestManagerProp getInstance(Context context) {
        if (instance == null) {
            synchronized (ABTestManagerProp.class) {
                if (instance == null) {
                    instance = new ABTestManagerProp(context.getApplicationContext());
                    instance.load();
                }
            }
        }
        return instance;
    }

    /** Reads the group again (the home page does so once its deferred start has run). */
    public void load() {
        group = getString("ab_group", "");
    }

    public String getGroup() {
        return group;
    }

    public String getGroupTag() {
        return group;
    }

    public String getAbTestTag() {
        return group;
    }
}
