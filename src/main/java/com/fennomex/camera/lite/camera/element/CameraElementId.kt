/*
 * Integer IDs 20001 to 20009 for camera screen elements. Source retention keeps the annotation out
 * of compiled classes, so it only tags Int values in source.
 */
package com.fennomex.camera.lite.camera.element

/**
 * 定义摄像元件的ID
 */
@Retention(AnnotationRetention.SOURCE)
annotation class CameraElementId {
    /**
     * The values are consecutive, so a new element would take 20010.
     */
    companion object {
        //关闭按钮
        const val CLOSE = 20001

        //更多按钮
        const val MORE = 20002

        //翻转按钮
        const val TURN = 20003

        //滤镜按钮
        const val FILTER = 20004

        //闪光灯
        const val FLASH = 20005

        //定时器
        const val TIME = 20006

        //尺寸
        const val SIZE = 20007

        //辅助线
        const val LINE = 20008

        //相册
        const val GALLERY = 20009;
    }
}
