/*
 * Wraps the HMS ML face analyzer. detectFaces runs one synchronous analysis of a Bitmap and
 * returns the faces keyed in a SparseArray. extractLandmarks reduces one face's full point list to
 * a fixed set of 53 x/y pairs for the native aging code.
 */
package com.belsaren.quanodor.free.utils;

import android.graphics.Bitmap;
import android.util.SparseArray;

import com.huawei.hms.mlsdk.MLAnalyzerFactory;
import com.huawei.hms.mlsdk.common.MLFrame;
import com.huawei.hms.mlsdk.common.MLPosition;
import com.huawei.hms.mlsdk.face.MLFace;
import com.huawei.hms.mlsdk.face.MLFaceAnalyzer;
import com.huawei.hms.mlsdk.face.MLFaceAnalyzerSetting;

import java.io.IOException;
import java.util.List;

public class FaceDetector {
    public static SparseArray<MLFace> detectFaces(Bitmap bitmap) {
        // A new analyzer is built from these settings on every call and stopped before returning,
        // so no analyzer state is kept between calls.
        MLFaceAnalyzerSetting setting =
                new MLFaceAnalyzerSetting.Factory()
                        .setPerformanceType(1)
                        .setFeatureType(1)
                        .setKeyPointType(1)
                        .setShapeType(2)
                        .setPoseDisabled(false)
                        .create();

        MLFrame frame = MLFrame.fromBitmap(bitmap);
        MLFaceAnalyzer analyzer = MLAnalyzerFactory.getInstance().getFaceAnalyzer(setting);

        SparseArray<MLFace> faces = analyzer.analyseFrame(frame);

        // A failure to stop is only logged; the faces already found are still returned.
        try {
            analyzer.stop();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return faces;
    }

    public static float[] extractLandmarks(MLFace face) {
        // The 53 indices below, at 2 coordinates each, fill exactly 106 floats; for instance entry
        // 2, point 20, goes to positions 4 and 5.
        float[] landmarks = new float[106];
        // The point list must have more than 848 entries, the largest index used, or the lookup
        // fails.
        List<MLPosition> landmarksList = face.getAllPoints();
        // indices of the face points used as landmarks, stored as x/y pairs
        int[] landmarksIndex = {
                0, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100, 110, 120,
                140, 150, 160, 170, 180, 190, 200, 210, 220, 230, 240, 250, 260,
                845, 846, 723, 733, 743, 760, 770, 847, 848, 787, 797, 807, 825, 835,
                410, 445, 455,
                317, 382,
                525, 535, 540, 545, 557,
                465, 475, 485};

        for (int i = 0; i < landmarksIndex.length; ++i) {
            landmarks[i * 2] = landmarksList.get(landmarksIndex[i]).getX();
            landmarks[i * 2 + 1] = landmarksList.get(landmarksIndex[i]).getY();
        }
        return landmarks;
    }
}
