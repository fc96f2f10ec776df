package com.huawei.hms.mlsdk.imgseg;

/** Plain stand-in (see MLAnalyzerFactory): the segmentation options. */
public class MLImageSegmentationSetting {
    public static class Factory {
        /**
         * Drops the type; HMS keeps it.
         */
        public Factory setAnalyzerType(int type) {
            return this;
        }

        public MLImageSegmentationSetting create() {
            return new MLImageSegmentationSetting();
        }
    }
}
