/*
 * View exposing a mission list and an empty state.
 */
package quanodor

import com.belsaren.quanodor.free.square.bean.Mission

interface MissionListView {
    var missions: List<Mission>
    fun showEmpty()
}
