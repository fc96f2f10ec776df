/*
 * Shared click listener that accepts clicks and does nothing with them.
 */
package defPackage

import android.view.View

object BlankClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        // Do nothing
    }
}
