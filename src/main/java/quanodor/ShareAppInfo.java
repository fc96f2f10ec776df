/*
 * Serializable record of one share target: the display name, the package and launcher activity
 * used to build a ComponentName, the preset and pinned flags, and an icon resource id.
 */
package quanodor;

import java.io.Serializable;

public class ShareAppInfo implements Serializable {

    /**
     * 应用名称.
     */
    private String appName;

    private String packageName;

    /**
     * 是否是系统应用.
     */
    private boolean systemApp;

    /**
     * Component launcher 名称.
     */
    private String launcherName;

    /**
     * 是否是预置
     */
    private boolean preset;

    /**
     * 是否是预置的钉住的
     */
    private boolean pinned;

    /**
     * ShareAppAdapter shows this resource for preset or pinned items. SquareShareAdapter uses it
     * in style 1 only when it is above 0, so the default of 0 means the app's own icon is loaded.
     */
    private int iconRes;

    public String getLauncherName() {
        return launcherName;
    }

    public void setLauncherName(String launcherName) {
        this.launcherName = launcherName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public boolean isPreset() {
        return preset;
    }

    public void setPreset(boolean preset) {
        this.preset = preset;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    @Override
    public String toString() {
        // Lists only name, package, system flag and launcher; preset, pinned and the icon id are
        // left out.
        return "PickShareAppInfo{" +
                ", appName='" + appName + '\'' +
                ", packageName='" + packageName + '\'' +
                ", isSystemApp=" + systemApp +
                ", launcherName='" + launcherName + '\'' +
                '}';
    }
}
