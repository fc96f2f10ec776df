package com.fennomex.camera.lite.utils;

/** The screen helpers under the name some callers import. */
public class ScreenSizeUtils extends quanodor.ScreenUtils {
}
