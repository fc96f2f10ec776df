package quanodor

import android.view.View

/** A mission row in a resource list: its own view, and the row type it asks for. */
class MissionData(val view: View?, val mViewType: Int)
