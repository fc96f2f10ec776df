/*
 * Copies named assets from the nc_ml asset folder into a directory under the app's files dir,
 * renaming some on the way, and returns that directory's path. Existing destination files are
 * skipped, so repeated calls copy only what is missing.
 */
package com.fennomex.camera.lite.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ModelAssetCopier {
    public static String copyModelAssets(Context context, String dstDirName, String[] files){
        String dstPath = context.getFilesDir().getAbsolutePath() + "/" + dstDirName;
        File dstFile = new File(dstPath);
        if (!dstFile.isDirectory()){
            dstFile.mkdirs();
        }

        try {
            for (String assetName : files) {
                String dstFileName = dstPath + "/" + assetName;
                // the copy may be stored under a different name than the asset
                String fileName = assetName;
                // String.replace rewrites every occurrence, not only the leading one. For example,
                // ncml_a.param is stored as ncnn_a.param, yet the asset is still opened under its
                // original name.
                if (assetName.startsWith("ncml")){
                    String ncnnName = assetName.replace("ncml", "ncnn");
                    dstFileName = dstPath + "/" + ncnnName;
                    fileName = ncnnName;
                }
                if (fileName.startsWith("fe_lm")){
                    String landmarkName = fileName.replace("fe_lm", "facelandmark");
                    dstFileName = dstPath + "/" + landmarkName;
                    fileName = landmarkName;
                }
                File file = new File(dstFileName);
                if (!file.exists()) {
                    InputStream is = context.getAssets().open("nc_ml/" + assetName);
                    // Writing to a .tmp sibling and then renaming means the existence check above
                    // only sees fully copied files.
                    File tmpFile = new File(dstPath + "/" + fileName + ".tmp");
                    FileOutputStream fos = new FileOutputStream(tmpFile);

                    byte[] buffer = new byte[1024];
                    int byteCount=0;
                    while((byteCount=is.read(buffer))!=-1) {
                        fos.write(buffer, 0, byteCount);
                    }
                    fos.close();
                    is.close();
                    // A failed rename, like any IOException, stops the loop for the remaining
                    // assets. The directory path is still returned.
                    if (!tmpFile.renameTo(file)) {
                        tmpFile.delete();
                        throw new IOException("rename failed: " + dstFileName);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return dstPath;
    }
}
