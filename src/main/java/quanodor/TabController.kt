package quanodor

import android.app.Activity

/** What the home page shows on its bottom-tab message (1008). */
interface TabController {
    fun show(activity: Activity)
}
