/*
 * Holds one transform matrix per sticker, starting as identity, which subclasses read through
 * getMatrix to place what they draw. It also declares the Position flag constants, kept only in
 * source.
 */
package com.ellevan.edit.widget;

import android.graphics.Matrix;
import android.graphics.RectF;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class BaseStickerFunction{

    private final float[] matrixValues = new float[9];

    private final float[] mappedPoints = new float[2 * 4];
    private final float[] tempPoint = new float[2];
    private final float[] srcPoints = new float[8];
    private final float[] dstPoints = new float[8];
    private final RectF mappedBounds = new RectF();

    /**
     * Returns the held instance itself, not a copy, so changing it moves every later draw that
     * concatenates it.
     */
    public Matrix getMatrix() {
        return matrix;
    }

    //Matrix 有多种构建类型，空参的构造函数创建一个单一对象(identity)
    // 单一对象的意思就是没有任何变化。
    // 当用一个单一对象 M 应用到一个点 pt 上时：
    //  M( pt ) == pt
    private final Matrix matrix = new Matrix();

    /**
     * Each Position value is a distinct bit, so positions can be OR-ed together; for example, TOP
     * | LEFT gives 0x0006.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Position{

        int CENTER = 0x0001;
        int TOP = 0x0002;
        int LEFT = 0x0004;
        int RIGHT = 0x0008;
        int BOTTOM = 0x0010;
        int RANDOM = 0x0020;
    }
}
