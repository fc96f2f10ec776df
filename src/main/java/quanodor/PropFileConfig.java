package quanodor;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Settings read from a ".prop" (java.util.Properties) file: the copy under the app's files folder
 * when there is one, else the one shipped in assets, else none, so every getter gives its default.
 */
public class PropFileConfig {
    private final Properties properties = new Properties();

    protected PropFileConfig(Context context, String fileName) {
        File local = new File(context.getFilesDir(), fileName);
        try (InputStream in = local.exists() ? new FileInputStream(local) : context.getAssets().open(fileName)) {
            properties.load(in);
        } catch (IOException ignored) {
            // no file: the defaults apply
        }
    }

    /** The value under key, or def when it is missing or not a number. */
    public int getInt(String key, int def) {
        String value = properties.getProperty(key);
        if (value == null) {
            return def;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
