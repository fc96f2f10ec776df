package defPackage;

import java.io.Serializable;

/**
 * Stand-in for the crash reporter's upload record (see org.hera.crash.CrashReporter): one crash,
 * handed to HeraCrashService as "upload_bean". A non-null forceTag skips the hourly limit.
 */
public class CrashUploadBean implements Serializable {
    public String forceTag;
    public String appName;
    public String versionName;
    public int versionCode;
    public String channel;
    public String threadName;
    public String stackTrace;
    public long time;
}
