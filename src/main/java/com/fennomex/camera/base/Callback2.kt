/*
 * A callback with one no-argument execute method.
 */
package com.fennomex.camera.base

interface Callback2 {
    fun execute()
}
