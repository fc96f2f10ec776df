package quanodor

import com.belsaren.quanodor.free.square.bean.Mission

/** The square's page (SquareMainActivity) and its list (SquareAdapter). */
interface SquareContract {
    /** The taps on the square's rows: a mission of the missions header, and the post cards' taps. */
    interface ItemListener : ArtifactContract {
        fun onMissionClick(mission: Mission)
    }
}
