/*
 * A click listener whose onClick does nothing, which leaves the tapped view clickable.
 */
package defPackage

import android.view.View

internal object SwallowClickListener : View.OnClickListener {
    override fun onClick(view: View?) {
        // swallow the click
    }
}
