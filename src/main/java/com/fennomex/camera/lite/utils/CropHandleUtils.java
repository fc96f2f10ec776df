/*
 * Maps a touch point to the part of an on-screen crop rectangle it grabs, and computes the offset
 * from the touch to that part's anchor so a drag can keep the grab point stable. findHandle tests
 * corners first, then edges, then the interior. getHandleOffset takes the handle findHandle
 * returned, together with the same rectangle.
 */
package com.fennomex.camera.lite.utils;

import android.graphics.PointF;

import quanodor.CropHandle;

public class CropHandleUtils {
    public static CropHandle findHandle(float x, float y, float leftXInScreen, float topYInScreen, float rightXInScreen, float bottomYInScreen, float handleRadius) {
        // Starts at infinity so the first corner always becomes the nearest. The strict < below
        // keeps the earlier corner on equal distances.
        float minLength = Float.POSITIVE_INFINITY;
        CropHandle handle = null;
        float length = GeometryUtils.getDistance(x, y, leftXInScreen, topYInScreen);
        if (length < minLength) {
            minLength = length;
            handle = CropHandle.TOP_LEFT;
        }
        length = GeometryUtils.getDistance(x, y, rightXInScreen, topYInScreen);
        if (length < minLength) {
            minLength = length;
            handle = CropHandle.TOP_RIGHT;
        }
        length = GeometryUtils.getDistance(x, y, leftXInScreen, bottomYInScreen);
        if (length < minLength) {
            minLength = length;
            handle = CropHandle.BOTTOM_LEFT;
        }
        length = GeometryUtils.getDistance(x, y, rightXInScreen, bottomYInScreen);
        if (length < minLength) {
            minLength = length;
            handle = CropHandle.BOTTOM_RIGHT;
        }
        // Corners beat edges. With rect left 100, top 100, right 300, bottom 200 and radius 20, a
        // touch at (105, 190) is about 11.2 from the bottom-left corner, so BOTTOM_LEFT wins even
        // though it is also near the left edge.
        if (minLength <= handleRadius) {
            return handle;
        }
        // Reached only when no corner is within the radius. A touch at (200, 110) on that
        // rectangle is at least 100.5 from each corner but 10 from the top edge, so it gets TOP.
        if (isOnHorizontalEdge(x, y, leftXInScreen, rightXInScreen, topYInScreen, handleRadius)) {
            return CropHandle.TOP;
        }
        if (isOnHorizontalEdge(x, y, leftXInScreen, rightXInScreen, bottomYInScreen, handleRadius)) {
            return CropHandle.BOTTOM;
        }
        if (isOnVerticalEdge(x, y, leftXInScreen, topYInScreen, bottomYInScreen, handleRadius)) {
            return CropHandle.LEFT;
        }
        if (isOnVerticalEdge(x, y, rightXInScreen, topYInScreen, bottomYInScreen, handleRadius)) {
            return CropHandle.RIGHT;
        }
        // Inside points farther than the radius from every edge get CENTER. Points beyond every
        // band and outside the rectangle get null.
        if (isInsideRect(x, y, leftXInScreen, topYInScreen, rightXInScreen, bottomYInScreen)) {
            return CropHandle.CENTER;
        }
        return null;
    }

    /**
     * Stores in outOffset the vector from the touch to the handle's anchor. Edge handles leave the
     * other axis at 0. CENTER uses the midpoint, so rect 100,100,300,200 touched at (180, 140)
     * gives (20, 10).
     */
    public static void getHandleOffset(CropHandle handle, float x, float y, float leftXInScreen, float topYInScreen, float rightXInScreen, float bottomYInScreen, PointF outOffset) {
        float offsetX = 0.0f;
        float offsetY = 0.0f;
        switch (handle) {
            case TOP_LEFT:
                offsetX = leftXInScreen - x;
                offsetY = topYInScreen - y;
                break;
            case TOP_RIGHT:
                offsetX = rightXInScreen - x;
                offsetY = topYInScreen - y;
                break;
            case BOTTOM_LEFT:
                offsetX = leftXInScreen - x;
                offsetY = bottomYInScreen - y;
                break;
            case BOTTOM_RIGHT:
                offsetX = rightXInScreen - x;
                offsetY = bottomYInScreen - y;
                break;
            case TOP:
                offsetY = topYInScreen - y;
                break;
            case BOTTOM:
                offsetY = bottomYInScreen - y;
                break;
            case LEFT:
                offsetX = leftXInScreen - x;
                break;
            case RIGHT:
                offsetX = rightXInScreen - x;
                break;
            case CENTER:
                offsetX = ((leftXInScreen + rightXInScreen) / 2.0f) - x;
                offsetY = ((topYInScreen + bottomYInScreen) / 2.0f) - y;
                break;
        }
        outOffset.x = offsetX;
        outOffset.y = offsetY;
    }

    private static boolean isOnHorizontalEdge(float x, float y, float leftXInScreen, float rightXInScreen, float targetY, float handleRadius) {
        return x > leftXInScreen && x < rightXInScreen && Math.abs(y - targetY) <= handleRadius;
    }

    private static boolean isOnVerticalEdge(float x, float y, float targetX, float topYInScreen, float bottomYInScreen, float handleRadius) {
        return Math.abs(x - targetX) <= handleRadius && y > topYInScreen && y < bottomYInScreen;
    }

    private static boolean isInsideRect(float x, float y, float leftXInScreen, float topYInScreen, float rightXInScreen, float bottomYInScreen) {
        return x >= leftXInScreen && x <= rightXInScreen && y >= topYInScreen && y <= bottomYInScreen;
    }
}
