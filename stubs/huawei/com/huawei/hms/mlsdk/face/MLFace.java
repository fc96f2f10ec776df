package com.huawei.hms.mlsdk.face;

import com.huawei.hms.mlsdk.common.MLPosition;
import java.util.ArrayList;
import java.util.List;

/** Plain stand-in (see MLAnalyzerFactory): a face's points. */
public class MLFace {
    private final List<MLPosition> points = new ArrayList<>();

    public List<MLPosition> getAllPoints() {
        return points;
    }
}
