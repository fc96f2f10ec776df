/*
 * Two values, LEFT and RIGHT, naming a side.
 */
package com.belsaren.quanodor.free.community.mp4trim

enum class TrimSide {
    LEFT, RIGHT;
}
