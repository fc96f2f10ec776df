package com.fennomex.camera.lite.utils;

/** The same toasts under the name some callers import. */
public class ToastUtils extends ToastUtils2 {
}
