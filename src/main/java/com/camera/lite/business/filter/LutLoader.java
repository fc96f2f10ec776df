/*
 * Loads a text lookup table from app assets or from a file and turns it into bytes. Both loaders
 * hand an InputStream to parseLut, which reads the declared size from the header and three floats
 * from each line after the data marker, then scales every float to a byte. The returned LutData
 * holds that size and the flat RGB byte array that LutFilter uploads as a 3D texture.
 */
package com.camera.lite.business.filter;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;

public class LutLoader {

    public static class LutData {
        int size;
        byte[] data;
    }

    public static LutData loadLutFromAssets(String assetsFilePath, Context context) {
        LutData lutData = null;
        try {
            InputStream inputStream = context.getAssets().open(assetsFilePath);
            lutData = parseLut(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return lutData;
    }

    public static LutData loadLutFromFile(File lutFile) {
        // Returns null for a null or missing file, and also when opening the stream fails.
        if (lutFile == null || !lutFile.exists()) return null;
        LutData lutData = null;
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(lutFile);
            lutData = parseLut(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return lutData;
    }

    /**
     * Never returns null: an empty stream, or one without the data marker, yields size 0 and an
     * empty array. A data line counts only if it splits into exactly three tokens on single
     * spaces, so tab- or double-space-separated lines are skipped. A token that is not a number
     * throws NumberFormatException, which the IOException handler does not catch, so it reaches
     * the caller.
     */
    public static LutData parseLut(InputStream stream) {
        LutData lutData = new LutData();
        InputStreamReader inputStream = null;
        BufferedReader bufReader = null;
        try {
            inputStream = new InputStreamReader(stream);
            bufReader = new BufferedReader(inputStream);
            String line;
            List<Float> points = new LinkedList<>();
            boolean isReadingData = false;
            while ((line = bufReader.readLine()) != null) {
                if (isReadingData) {
                    String[] nums = line.split(" ");
                    if (nums != null && nums.length == 3) {
                        points.add(Float.parseFloat(nums[0]));
                        points.add(Float.parseFloat(nums[1]));
                        points.add(Float.parseFloat(nums[2]));
                    }
                } else {
                    if ("#LUT data points".equals(line)) {
                        isReadingData = true;
                    }
                    // The size is read only before the marker, and only when exactly one value
                    // follows the key.
                    if (line.startsWith("LUT_3D_SIZE")) {
                        String[] strs = line.split(" ");
                        if (strs != null && strs.length == 2) {
                            lutData.size = Integer.parseInt(strs[1]);
                        }
                    }
                }
            }
            Float[] fixedPoints = new Float[points.size()];
            points.toArray(fixedPoints);
            lutData.data = new byte[fixedPoints.length];
            for (int i = 0; i < lutData.data.length; i++) {
                // Maps 0–1 to 0–255 by truncation: 0.5 gives 127, and 1.0 gives 255, stored as
                // byte -1 with bit pattern 0xFF.
                lutData.data[i] = (byte) (fixedPoints[i] * 255);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bufReader != null) {
                try {
                    bufReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return lutData;
    }
}
