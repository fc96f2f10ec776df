/*
 * Thin wrapper over greenrobot's default EventBus. Objects marked Registrable subscribe and
 * unsubscribe through it. Events travel as EventMessage objects carrying an int code from
 * EventCodeConstants plus optional data. All calls share the one default bus, so a posted message
 * reaches every registered subscriber whose handler accepts EventMessage, and handlers tell events
 * apart by getCode.
 */
package com.fennomex.camera.lite.utils;

import org.greenrobot.eventbus.EventBus;

import java.lang.annotation.Documented;

public class EventBusUtils {

    /**
     * 注册事件
     *
     * @param registrable 注册目标实例
     */
    public static void register(Registrable registrable) {
        final EventBus eventBus = EventBus.getDefault();
        // EventBus throws if an object is registered twice, so with this check a repeated register
        // call does nothing.
        if (!eventBus.isRegistered(registrable)) {
            eventBus.register(registrable);
        }
    }

    /**
     * 解除注册事件
     *
     * @param registrable 注册目标实例
     */
    public static void unregister(Registrable registrable) {
        final EventBus eventBus = EventBus.getDefault();
        eventBus.unregister(registrable);
    }

    /**
     * 发送事件
     *
     * @param message 事件载荷
     * @param <T>     载荷数据类型
     */
    public static <T> void post(EventMessage<T> message) {
        EventBus.getDefault().post(message);
    }


    /**
     * 事件码
     */
    @Documented
    public @interface EventCodeConstants {
        /**
         * Each code is distinct; receivers compare getCode against these.
         */
        int MAKEUP_HAIR_COLOR = 0x0001;
        int MAKEUP_BLEND = 0x0002;
        int EXIT_APP = 0x0003;
        int UPDATE_PERMISSION_STATE = 0x0004;
        int SQUARE_EVENT_MOMENT_DELETED = 0x0005;
        int SQUARE_EVENT_MOMENT_UPLOAD_SUCCEED = 0x0006;

        int SQUARE_EVENT_MOMENT_LIKE_CHANGED = 0x0007;
        int SQUARE_EVENT_MATERIAL_LIKE_CHANGED = 0x0008;
        int SQUARE_EVENT_MATERIAL_DELETED = 0x0009;
        int SQUARE_EVENT_MATERIAL_UPLOAD_SUCCEED = 0x000A;
        int GALLERY_EVENT_IMAGE_DELETE = 0x000B;
        int SQUARE_EVENT_FOLLOWING = 0x000C;

        int STORY_EVENT_VIDEO_DOWNLOAD_COMPLETE = 0x000D;
        int UNLOCK_INS = 0X000F;
        int UNLOCK_TEMPLATE = 0X0010;

        int EVENT_TEMPLATE_USE_RECORD_INSERT = 0X0011;
        int EVENT_TEMPLATE_USE_RECORD_UPDATE = 0X0012;

        int COMMUNITY_PUBLISH_SUCCESS = 0x0013;
        int COMMUNITY_PUBLISH_FAIL = 0x0014;
        int COMMUNITY_PUBLISH_PROGRESS = 0x0015;
        int COMMUNITY_FOLLOW_STATE_CHANGE = 0x0016;
        int COMMUNITY_LIKE_STATE_CHANGE = 0x0017;
        int COMMUNITY_DELETE_COMMENT = 0x0018;

    }

    /**
     * 标识可注册EventBus的类
     */
    public interface Registrable {
    }

    /**
     * 事件载荷
     *
     * @param <T> 数据类型
     */
    public static class EventMessage<T> {
        /**
         * Set once in the constructor. The payload is null when the one-argument constructor is
         * used.
         */
        private final int code;
        private final T data;

        public EventMessage(@EventCodeConstants int code) {
            // Delegates with null data, so getData returns null for code-only events.
            this(code, null);
        }

        public EventMessage(@EventCodeConstants int code, T data) {
            this.code = code;
            this.data = data;
        }

        public int getCode() {
            return code;
        }

        public T getData() {
            return data;
        }

    }
}
