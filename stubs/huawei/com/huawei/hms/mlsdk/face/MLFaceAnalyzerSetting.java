package com.huawei.hms.mlsdk.face;

/** Plain stand-in (see MLAnalyzerFactory): the face analyzer's options. */
public class MLFaceAnalyzerSetting {
    /**
     * The setters drop their values, where ML Kit's factory keeps them for the analyzer.
     */
    public static class Factory {
        public Factory setPerformanceType(int type) {
            return this;
        }

        public Factory setFeatureType(int type) {
            return this;
        }

        public Factory setKeyPointType(int type) {
            return this;
        }

        public Factory setShapeType(int type) {
            return this;
        }

        public Factory setPoseDisabled(boolean disabled) {
            return this;
        }

        public MLFaceAnalyzerSetting create() {
            return new MLFaceAnalyzerSetting();
        }
    }
}
