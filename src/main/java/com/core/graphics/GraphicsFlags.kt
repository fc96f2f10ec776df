package com.core.graphics

/**
 * Global graphics flag, off by default.
 */
class GraphicsFlags {
    companion object {

        private val enabled : Boolean = false

        /**
         * Always returns false, because enabled is a private val fixed at false.
         */
        fun isEnabled () : Boolean {
            return enabled
        }
    }
}
