/*
 * Returns 1 for the two from-end mode names and 0 for any other string.
 */
package com.ellevan.bean

object TextAnimationModes {
    fun isFromEndMode(textAnimationMode: String): Int {
        return when (textAnimationMode) {
            "hideFromEnd", "showFromEnd" -> 1
            "hideFromStart", "showFromStart" -> 0
            else -> 0
        }
    }
}
