package defPackage

import android.view.View

/**
 * Does nothing. It is set as a click listener only so the view consumes taps.
 */
internal object ConsumeClickListener : View.OnClickListener {
    override fun onClick(view: View?) {
        // consume the click event
    }
}
