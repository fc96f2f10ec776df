/*
 * Declares a single getter that returns a timestamp as a Long.
 */
package com.belsaren.quanodor.ugc.bean

interface Timestamped {
    fun getTimestamp(): Long
}
