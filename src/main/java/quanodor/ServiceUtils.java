/*
 * Android package and service lookups that report failure as false or null instead of throwing.
 */
package quanodor;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

public class ServiceUtils {

    /**
     * True only if the named package declares a service with exactly this class name that is
     * exported, enabled and requires no permission.
     */
    public static boolean isServiceExported(Context context, String packageName, String serviceName) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SERVICES);
            ServiceInfo[] infos = packageInfo.services;
            for (ServiceInfo info : infos) {
                if (info.exported && info.enabled) {
                    boolean isOfPermission = null != info.permission;
                    if (!isOfPermission) {
                        if (info.name.equals(serviceName)) {
                            return true;
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The system service of that name, or null when the context cannot give it.
     */
    public static Object getSystemService(Context context, String name) {
        try {
            return context.getSystemService(name);
        } catch (Exception e) {
            return null;
        }
    }
}
