/*
 * A property delegate: reading before any non-null value is set throws IllegalStateException
 * naming the property, and only the first non-null assignment is kept.
 */
package com.belsaren.quanodor.free.view

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

internal class NotNullVar<T> : ReadWriteProperty<Any?, T> {
    private var value: T? = null
    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        return if (null != value) {
            value!!
        } else {
            throw IllegalStateException("${property.name} is not initialized!")
        }
    }

    override fun setValue(
        thisRef: Any?, property: KProperty<*>, value: T
    ) {
        // Later writes are ignored, and a null write leaves the property unset.
        if (null == this.value) {
            this.value = value
        }
    }
}
