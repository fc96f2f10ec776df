package quanodor;

/**
 * An app as a thumbnail source: an installed package, or an apk file that is not installed. The
 * cache key is the package name for the one and the apk path for the other.
 */
public class PackageModel {
    private final String packageName;
    private final String apkPath;
    private final boolean installed;

    public PackageModel(String packageName, String apkPath, boolean installed) {
        this.packageName = packageName;
        this.apkPath = apkPath;
        this.installed = installed;
    }

    public boolean isInstalled() {
        return installed;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getApkPath() {
        return apkPath;
    }

    public String getCacheKey() {
        return installed ? packageName : apkPath;
    }
}
