/*
 * Installs, on API 25 and lower, a Handler.Callback on the main thread's ActivityThread handler
 * through reflection, so that before some main-thread messages are handled the Runnables waiting
 * in QueuedWork's static finisher queue are dropped. installHandlerHook is the entry point and
 * does nothing when the hook.prop switch is off. Reflection failures are printed and swallowed,
 * leaving the app running without the hook. The callback hands off to QueuedWorkCleaner, which
 * finds the queue once and reuses it for every later message.
 */
package com.belsaren.quanodor.free;

import android.os.Build;
import android.os.Handler;
import android.os.Message;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.ConcurrentLinkedQueue;

import quanodor.AppContext;

public class ActivityThreadHook {

    // 在部分主线程消息处理前清空 QueuedWork 中等待的任务
    private static class MainThreadMessageCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            // Clearing happens before the message is handled; returning false then lets the main
            // Handler process the message as usual, while 134 returns true so its own
            // handleMessage never runs.
            switch (msg.what) {
                case 103:
                case 104:
                    QueuedWorkCleaner.clearPendingWork("STOP_ACTIVITY");
                    break;
                case 116:
                    QueuedWorkCleaner.clearPendingWork("STOP_SERVICE");
                    break;
                case 115:
                    QueuedWorkCleaner.clearPendingWork("SERVICE_ARGS");
                    break;
                case 134:
                    // 直接消费该消息，不再交给主线程 Handler 处理
                    return true;
                case 137:
                    QueuedWorkCleaner.clearPendingWork("SLEEPING");
                    break;
            }

            return false;
        }
    }

    public static void installHandlerHook() {
        if (!isHookEnabled()) {
            return;
        }
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            try {
                Class<?> activityThreadClass =
                        Class.forName("android.app.ActivityThread");
                // currentActivityThread is static, so invoke takes null as the receiver.
                Object activityThread = activityThreadClass.getDeclaredMethod("currentActivityThread").invoke(null);

                // 替换主线程 Handler 的 mCallback
                Field mainHandlerField = activityThreadClass.getDeclaredField("mH");
                mainHandlerField.setAccessible(true);
                Handler mainHandler = (Handler) mainHandlerField.get(activityThread);
                Field mCallbackField = Handler.class.getDeclaredField("mCallback");
                mCallbackField.setAccessible(true);
                // Setting mCallback replaces whatever callback the handler already had instead of
                // chaining to it.
                mCallbackField.set(mainHandler, new MainThreadMessageCallback());
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    private static class QueuedWorkCleaner {

        static boolean initialized = false;
        static String queuedWorkClassName = "android.app.QueuedWork";
        static String pendingFinishersFieldName = "sPendingWorkFinishers";
        static ConcurrentLinkedQueue<Runnable> pendingFinishers;

        public static void clearPendingWork(String where) {
            if (!initialized) {
                resolvePendingFinishers();
                // Marked initialized even when reflection failed, so lookup is tried at most once
                // and a failed lookup leaves pendingFinishers null, making every later clear a
                // no-op.
                initialized = true;
            }
            if (pendingFinishers != null) {
                pendingFinishers.clear();
            }
        }

        static void resolvePendingFinishers() {
            try {
                Class<?> clz = Class.forName(queuedWorkClassName);
                Field field = clz.getDeclaredField(pendingFinishersFieldName);
                if (field != null) {
                    field.setAccessible(true);
                    // The field is static, so get takes null as the instance.
                    pendingFinishers = (ConcurrentLinkedQueue<Runnable>) field.get(null);
                }
            } catch (Exception e) {
                // 反射失败时忽略
            }
        }
    }

    private static boolean isHookEnabled() {
        // Passes "1" as the default, so the hook is on unless hook_e is set to another value.
        String value = AppContext.getPropValue("hook.prop", "hook_e", "1");
        return value.equals("1");
    }
}
