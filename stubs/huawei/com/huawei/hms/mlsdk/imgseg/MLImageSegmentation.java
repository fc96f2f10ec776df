package com.huawei.hms.mlsdk.imgseg;

import android.graphics.Bitmap;

/** Plain stand-in (see MLAnalyzerFactory): a segmentation result, the subject on a transparent ground. */
public class MLImageSegmentation {
    private final Bitmap foreground;

    MLImageSegmentation(Bitmap foreground) {
        this.foreground = foreground;
    }

    public Bitmap getForeground() {
        return foreground;
    }
}
