package com.fennomex.camera.lite.guide.model;

import android.graphics.RectF;
import android.view.View;

// 高亮的一个区域
public interface Highlight {

    enum Shape{
        // 圆
        CIRCLE,
        // 长方形
        RECTANGLE,
        // 椭圆
        OVAL,
        // 圆角长方形
        ROUND_RECTANGLE
    }
    // 获取高亮区域
    RectF getRect(View relativeView);

    // 获取高亮的形状
    Shape getShape();

    // 高亮半径
    float getRadius();

    int getPadding();

    // 高亮的配置
    HighlightOptions getOptions();
}
