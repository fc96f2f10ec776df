/*
 * Pairs a drag state with the x position that produced it, both mutable. The companion helpers
 * overwrite both fields of a caller-held instance in place, so one object is kept and updated on
 * every move instead of a new one being built.
 */
package com.belsaren.quanodor.free.community.mp4trim

data class DraggingStateData(
    var draggingState: DraggingState,
    var motionX: Float
) {

    fun update(draggingState: DraggingState, motionX: Float) {
        this.draggingState = draggingState
        this.motionX = motionX
    }

    companion object {
        fun createDefault(): DraggingStateData {
            // Starts at NO_DRAGGING with the x position at 0.
            return DraggingStateData(DraggingState.NO_DRAGGING, 0f)
        }

        /**
         * Each helper copies only posX from the point; the y value is not used.
         */
        fun onDraggingLeft(motionEvent: FloatPoint, draggingStateData: DraggingStateData) {
            draggingStateData.update(DraggingState.DRAGGING_LEFT_TOGGLE, motionEvent.posX)
        }

        fun onDraggingRight(motionEvent: FloatPoint, draggingStateData: DraggingStateData) {
            draggingStateData.update(DraggingState.DRAGGING_RIGHT_TOGGLE, motionEvent.posX)
        }

        fun onDraggingConflict(motionEvent: FloatPoint, draggingStateData: DraggingStateData) {
            draggingStateData.update(DraggingState.DRAGGING_CONFLICT_TOGGLE, motionEvent.posX)
        }
    }
}
