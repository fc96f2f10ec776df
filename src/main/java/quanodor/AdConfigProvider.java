/*
 * Singleton that turns a placement string into its primary or fallback ad id by asking the ad
 * manager's provider for its ad data on every call, keeping no copy itself. Both getInstance
 * overloads share one lazily created instance, guarded by double-checked locking on the volatile
 * field.
 */
package quanodor;

import android.content.Context;

import com.fennomex.camera.lite.ad.AdManager;

public class AdConfigProvider {

    /**
     * Volatile so the double-checked locking below hands other threads a fully constructed
     * instance.
     */
    private static volatile AdConfigProvider instance;

    private AdConfigProvider () {

    }

    public String getAdId(String id) {
        String ret = AdManager.getProvider().getAdData().getAdId(id);
        return ret;
    }

    public String getFallbackAdId(String id) {
        String ret = AdManager.getProvider().getAdData().getFallbackAdId(id);
        return ret;
    }

    public static AdConfigProvider getInstance(Context context) {
        if(instance == null) {
            synchronized (AdConfigProvider.class) {
                if(instance == null) {
                    instance = new AdConfigProvider();
                }
            }
        }
        return instance;
    }

    public static AdConfigProvider getInstance() {
        if(instance == null) {
            synchronized (AdConfigProvider.class) {
                if(instance == null) {
                    instance = new AdConfigProvider();
                }
            }
        }
        return instance;
    }

}
