/*
 * Directions an inner animation can move or zoom, matched from JSON mode names.
 */
package com.ellevan.bean

enum class AnimationDirection {
    NONE,
    ZOOMIN,
    ZOOMOUT,
    LEFT,
    RIGHT,
    TOP,
    BOTTOM
}
