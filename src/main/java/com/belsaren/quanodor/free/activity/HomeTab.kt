/*
 * Lists four home tabs, whose ordinals run 0 to 3 in declaration order.
 */
package com.belsaren.quanodor.free.activity

enum class HomeTab {
    HOME,
    FEEDS,
    SUBSCRIBE,
    PROFILE
}
