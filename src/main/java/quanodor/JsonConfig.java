package quanodor;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * A JSON settings file: the copy under the app's files directory when there is one, else the one
 * shipped in assets, else empty. content holds its text.
 */
public class JsonConfig {
    protected String content;

    public JsonConfig(String fileName) {
        Context context = AppContext.getContext();
        File file = new File(context.getFilesDir(), fileName);
        try (InputStream in = file.exists() ? new FileInputStream(file) : context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            content = new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            content = "";
        }
    }
}
