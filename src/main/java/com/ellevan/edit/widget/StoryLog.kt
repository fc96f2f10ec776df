/*
 * Shared log tag and a compile-time debug switch.
 */
package com.ellevan.edit.widget

object StoryLog {
    const val TAG = "StoryTextView"
    const val isDebug = false
}
