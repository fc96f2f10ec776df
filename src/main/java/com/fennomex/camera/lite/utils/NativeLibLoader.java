/*
 * Loads a native library by name. It falls back to a copy in the app's files dir or one extracted
 * from the APK when the device ABI is x86 or System.loadLibrary throws. The ABI is read once
 * through a reflective system property lookup and cached. loadLibraryFromFiles chains
 * findReadableFile, extractLibFromApk and the final load.
 */
package com.fennomex.camera.lite.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Load Native library
 */

public class NativeLibLoader {

    /**
     * Cached ABI string, null until the first getCpuAbi call.
     */
    private static String cpuAbi;

    public static boolean loadNativeLibrary(Context context, String libName) {
        boolean isLoaded = false;
        if (context != null) {
            // On x86 the system load is skipped and the file-based path runs directly. Elsewhere
            // that path is only the fallback after System.loadLibrary throws.
            if ("x86".equals(getCpuAbi())) {
                isLoaded = loadLibraryFromFiles(context, libName);
            } else {
                try {
                    System.loadLibrary(libName);
                    isLoaded = true;
                } catch (Throwable e) {
                    isLoaded = loadLibraryFromFiles(context, libName);
                }
            }
        }
        return isLoaded;
    }

    /**
     * Search order is the files dir under the mapped file name, then extraction from the APK to
     * getFileStreamPath, then plain System.loadLibrary if both give nothing. Returns false only
     * when that final load throws.
     */
    private static final boolean loadLibraryFromFiles(Context context, String libName) {
        boolean isLoaded = true;
        String mappedLibName = System.mapLibraryName(libName);
        String libraryPath = null;
        if (context.getFilesDir() != null) {
            libraryPath =
                    findReadableFile(mappedLibName, context.getFilesDir().getAbsolutePath());
        }
        if (TextUtils.isEmpty(libraryPath)) {
            libraryPath =
                    extractLibFromApk(
                            context.getApplicationInfo().publicSourceDir,
                            context.getFileStreamPath(mappedLibName).getAbsolutePath(),
                            mappedLibName);
        }
        try {
            if (TextUtils.isEmpty(libraryPath)) {
                System.loadLibrary(libName);
            } else {
                System.load(libraryPath);
            }
        } catch (Throwable e) {
            isLoaded = false;
        }
        return isLoaded;
    }

    private static String getCpuAbi() {
        if (cpuAbi != null) {
            return cpuAbi;
        }
        String abi = getSystemProperty("ro.product.cpu.abi");
        // An empty or unreadable property defaults to armeabi, which never matches the x86 check.
        if (TextUtils.isEmpty(abi)) {
            abi = "armeabi";
        }
        cpuAbi = abi;
        return abi;
    }

    static String extractLibFromApk(String apkPath, String destPath, String libName) {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(apkPath);
            File destFile = new File(destPath);
            // An existing copy is deleted, so the library is re-extracted on every call that
            // reaches here.
            if (destFile.exists()) {
                destFile.delete();
            }
            // The entry path always uses the folder named by getPreferredAbi, whatever ABI
            // getCpuAbi reported.
            String libPath = "lib/" + getPreferredAbi() + "/" + libName;
            ZipEntry libEntry = zipFile.getEntry(libPath);

            if (libEntry == null) {
                return null;
            }

            InputStream is = null;
            FileOutputStream fos = null;
            boolean result = false;
            try {
                is = zipFile.getInputStream(libEntry);
                fos = new FileOutputStream(destPath);
                byte[] buffer = new byte[4096];
                int nRead = 0;
                while ((nRead = is.read(buffer)) >= 0) {
                    fos.write(buffer, 0, nRead);
                }
                fos.flush();
                fos.close();
                fos = null;
                // make the new file readable and executable for all users
                destFile.setReadable(true, false);
                destFile.setExecutable(true, false);
                result = true;
            } catch (Exception e) {
                result = false;
            } finally {
                if (fos != null) {
                    fos.close();
                }
                if (is != null) {
                    is.close();
                }
            }

            // destPath is returned only after a full copy. null means a missing entry, an
            // unreadable APK or a copy error.
            if (result) {
                return destPath;
            }
            return null;
        } catch (Exception ignored) {
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException ignored) {
                }
            }
        }
        return null;
    }

    static String findReadableFile(String libName, String libSearchPath) {
        if (!TextUtils.isEmpty(libSearchPath)) {
            // The search path is split on colons, so several directories can be given, and the
            // first readable match wins.
            String[] files = libSearchPath.split(":");
            for (String f : files) {
                File file = new File(f, libName);
                if (file.canRead()) {
                    return file.getAbsolutePath();
                }
            }
        }
        return null;
    }

    /**
     * Reads a system property via reflection
     */
    private static String getSystemProperty(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        String resStr = null;
        try {
            // android.os.SystemProperties is not public API, so it is reached by reflection. Any
            // failure yields null.
            Class<?> propCls = Class.forName("android.os.SystemProperties");
            Method getMethod = propCls.getDeclaredMethod("get", String.class);
            getMethod.setAccessible(true);
            resStr = (String) getMethod.invoke(null, key);
        } catch (Throwable e) {
        }
        return resStr;
    }

    public static String getPreferredAbi() {
        return "armeabi-v7a";
    }
}
