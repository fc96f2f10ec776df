/*
 * Mask animation modes, matched from upper-cased JSON names, with NONE when absent.
 */
package com.ellevan.bean

enum class AnimationMode{
    NONE,
    LEFT,
    RIGHT,
    TOP,
    BOTTOM,
    HORIZONTALCENTER,
    VERTICALCENTER
}
