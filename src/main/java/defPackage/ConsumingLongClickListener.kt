/*
 * Shared long-click listener that reports every long press as handled without acting on it.
 */
package defPackage

import android.view.View

object ConsumingLongClickListener : View.OnLongClickListener {
    override fun onLongClick(v: View): Boolean = true
}
