package com.huawei.hms.mlsdk.imgseg;

import android.graphics.Bitmap;

/** Plain stand-in (see MLAnalyzerFactory): a segmentation result. */
public class MLImageSegmentation {
    public Bitmap getForeground() {
        return null;
    }
}
