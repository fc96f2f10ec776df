package com.hzy.lib7z;

import android.content.res.AssetManager;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;

/**
 * Stand-in for the native 7z library (not served; see README): unpacks 7z archives with
 * commons-compress into the output folder, then calls onSucceed, or onError with a code
 * (1 unreadable archive, 2 bad entry path). Answers 0 on success, else the error code.
 */
public class Z7Extractor {

    public static int extract7z(String archivePath, String outDir, IExtractCallback callback, boolean overwriteOnly, boolean keepPaths) {
        File out = new File(outDir);
        try (SevenZFile archive = new SevenZFile(new File(archivePath))) {
            String root = out.getCanonicalPath() + File.separator;
            byte[] buf = new byte[16384];
            for (SevenZArchiveEntry entry; (entry = archive.getNextEntry()) != null; ) {
                File target = new File(out, entry.getName());
                if (!target.getCanonicalPath().startsWith(root)) return fail(callback, 2, "bad entry " + entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(target)) {
                    for (int n; (n = archive.read(buf)) > 0; ) os.write(buf, 0, n);
                }
            }
        } catch (IOException e) {
            return fail(callback, 1, String.valueOf(e.getMessage()));
        }
        if (callback != null) callback.onSucceed();
        return 0;
    }

    /** Copies the asset to a temporary file first, since 7z needs random access. */
    public static int extractAsset(AssetManager assets, String assetName, String outDir, IExtractCallback callback) {
        File tmp = new File(outDir, ".asset-" + new File(assetName).getName());
        try (InputStream in = assets.open(assetName)) {
            tmp.getParentFile().mkdirs();
            try (OutputStream os = new FileOutputStream(tmp)) {
                byte[] buf = new byte[16384];
                for (int n; (n = in.read(buf)) > 0; ) os.write(buf, 0, n);
            }
            return extract7z(tmp.getAbsolutePath(), outDir, callback, false, true);
        } catch (IOException e) {
            return fail(callback, 1, String.valueOf(e.getMessage()));
        } finally {
            tmp.delete();
        }
    }

    private static int fail(IExtractCallback callback, int code, String message) {
        if (callback != null) callback.onError(code, message);
        return code;
    }
}
