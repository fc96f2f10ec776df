/*
 * Returns a new NotNullVar, so each property gets its own stored value.
 */
package com.belsaren.quanodor.free.view

import kotlin.properties.ReadWriteProperty

object NotNullDelegates {
    fun <T> createDelegate(): ReadWriteProperty<Any?, T> {
        return NotNullVar<T>()
    }
}
