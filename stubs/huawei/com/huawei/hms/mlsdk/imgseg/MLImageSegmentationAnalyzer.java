package com.huawei.hms.mlsdk.imgseg;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.mlsdk.common.MLFrame;

/** Plain stand-in (see MLAnalyzerFactory): segmentation is not available. */
public class MLImageSegmentationAnalyzer {
    public Task<MLImageSegmentation> asyncAnalyseFrame(MLFrame frame) {
        return Task.failed(new UnsupportedOperationException("image segmentation is not available"));
    }

    public void stop() {
    }
}
