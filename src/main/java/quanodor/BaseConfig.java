package quanodor;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * A key=value settings file (".prop"): the copy under the app's files directory when there is
 * one (a delivered or local setting), else the one shipped in assets, else no values. The files
 * copy is read again when it changes.
 */
public class BaseConfig {
    private final Context context;
    private final String fileName;
    private final String charset;
    private Properties properties;
    private long loadedStamp = Long.MIN_VALUE;

    public BaseConfig(Context context, String fileName) {
        this(context, fileName, "utf-8");
    }

    public BaseConfig(Context context, String fileName, String charset) {
        this.context = context;
        this.fileName = fileName;
        this.charset = charset;
    }

    private synchronized Properties properties() {
        File file = new File(context.getFilesDir(), fileName);
        long stamp = file.exists() ? file.lastModified() + file.length() : -1;
        if (properties == null || stamp != loadedStamp) {
            Properties loaded = new Properties();
            try (InputStream in = file.exists() ? new FileInputStream(file) : context.getAssets().open(fileName)) {
                loaded.load(new InputStreamReader(in, charset));
            } catch (Exception ignored) {
                // no such file: every value takes its default
            }
            properties = loaded;
            loadedStamp = stamp;
        }
        return properties;
    }

    public String getString(String key, String defaultValue) {
        return properties().getProperty(key, defaultValue);
    }

    public String getProperty(String key, String defaultValue) {
        return getString(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        try {
            return Integer.parseInt(getString(key, "").trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public long getLong(String key, long defaultValue) {
        try {
            return Long.parseLong(getString(key, "").trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
