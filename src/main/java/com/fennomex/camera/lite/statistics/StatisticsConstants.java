/*
 * Holds the integer event ids that CameraLogger.logBundle callers pass; EventReporter uses
 * XAL_SHOW and XAL_CLICK.
 */
package com.fennomex.camera.lite.statistics;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class StatisticsConstants {
    /**
     * Source retention keeps the annotation out of class files, while its fields are compile-time
     * int constants that callers inline.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Events {

        /**
         * The values are opaque ids; give any new one a value distinct from those here.
         */
        int XAL_ANALYTICS = 67247477;
        int XAL_SHOW = 67240565;
        int XAL_DOWNLOAD = 67240821;
        int XAL_HIDE = 67247733;
        int XAL_SHARE = 67241845;
        int XAL_OPERATION = 67244405;
        int XAL_CLICK = 67262581;
        int XAL_SELECT = 67300725;

        /**
         * 拍照那个tab的相机
         */
        int CAM_CAPTURE = 84043125;

        int CAMERA_GALLERY = 67273845;

        int PHOTO_TAKE = 67240053;

        /**
         * 拍照编辑创建事件
         */
        int PHOTO_EDIT = 67240309;

        /**
         * 拼图创建事件
         */
        int PHOTO_COLLAGE = 67298933;

        /**
         * 画面检测上报事件
         */
        int PHOTO_DETECTION = 67304309;


        /**
         * moment创建事件
         */
        int MOMENT_CRATE = 67276661;

        int DEVICE_INFO = 67274101;

        /**
         * 相机资源下发展示
         */
        int CAMERA_ASSET_SHOW = 67293557;

    }

}
