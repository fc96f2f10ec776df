/*
 * Lists the drag states: left, right or conflicting toggle, none, and ended.
 */
package com.belsaren.quanodor.free.community.mp4trim

enum class DraggingState {
    DRAGGING_LEFT_TOGGLE,
    DRAGGING_RIGHT_TOGGLE,
    DRAGGING_CONFLICT_TOGGLE,
    NO_DRAGGING,
    DRAGGING_END,
    ;

}
