package quanodor;

import android.content.Context;
import com.belsaren.quanodor.free.CameraApp;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * Base URL of the app's server. It comes from the system property {@code app.server.url}, else
 * from the first line of {@code server_url.txt} in the app's files dir, else the server stand-in
 * on this machine (stubs/server, port 8765). It always ends with '/'.
 */
public class ApiConfig {

    public static final String PROPERTY = "app.server.url";
    public static final String FILE_NAME = "server_url.txt";
    private static final String LOCAL = "http://127.0.0.1:8765/";

    public static String getBaseUrl() {
        String url = System.getProperty(PROPERTY);
        if (url == null || url.isEmpty()) url = readFile();
        if (url == null || url.isEmpty()) url = LOCAL;
        return url.endsWith("/") ? url : url + "/";
    }

    private static String readFile() {
        Context context = CameraApp.getGlobalContext();
        if (context == null) return null;
        File file = new File(context.getFilesDir(), FILE_NAME);
        if (!file.isFile()) return null;
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line = reader.readLine();
            return line == null ? null : line.trim();
        } catch (Exception e) {
            return null;
        }
    }

    public static String baseUrl() {
        return getBaseUrl();
    }

    public static String getServerHost() {
        return getBaseUrl();
    }

    public static String getHost() {
        return getBaseUrl();
    }

    public static String getApiHost() {
        return getBaseUrl();
    }

    public static String getAltApiHost() {
        return getBaseUrl();
    }

    public static String getVerificationUrl() {
        return getBaseUrl() + "verification.html";
    }

    public static String verificationUrl() {
        return getVerificationUrl();
    }
}
