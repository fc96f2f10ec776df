/*
 * Reads a text asset, opened with SettingsStore.openAssetStream, into one String, and returns null
 * when no stream comes back or reading throws.
 */
package quanodor;

import defPackage.SettingsStore;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AssetTextReader {

    /**
     * 通过路径读取到
     * @param path 路径
     * @return 返回读取的字符串
     */
    public static String readText(String path) {
        InputStream inputStream = SettingsStore.openAssetStream(path);
        if (inputStream == null) {
            return null;
        }
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder sb = new StringBuilder();
            String line;
            // readLine drops the line terminators and none are added back, so the lines are joined
            // with nothing between them.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
