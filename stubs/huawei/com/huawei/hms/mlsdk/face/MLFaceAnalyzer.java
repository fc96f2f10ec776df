package com.huawei.hms.mlsdk.face;

import android.util.SparseArray;
import com.huawei.hms.mlsdk.common.MLFrame;
import java.io.IOException;

/** Plain stand-in (see MLAnalyzerFactory): finds no face. */
public class MLFaceAnalyzer {
    public SparseArray<MLFace> analyseFrame(MLFrame frame) {
        return new SparseArray<>();
    }

    public void stop() throws IOException {
    }
}
