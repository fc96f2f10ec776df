/*
 * Integer ids for posted notifications; every value is distinct, so one kind never replaces
 * another kind's notification.
 */
package com.fennomex.camera.common.notify;

public @interface NotificationId {

    /**
     * 查看新照片
     */
    int NEWPHOTO_NOTIFICATION = 0x111;
    int SCREENSHOTS_NOTIFICATION = 0x112;
    int STORE_RECOMMEND = 0x110;

    /**
     * 社区-有新更新通知
     */
    int COMMUNITY_NEW_UPDATE = 0x114;
    /**
     * 社区-点赞通知
     */
    int COMMUNITY_PRAISE = 0x113;

}
