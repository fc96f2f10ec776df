/*
 * Declares separate callbacks for a double click and a single click on a view.
 */
package defPackage

import android.view.View

interface DoubleClickListener {
    fun onDoubleClick(v: View?)
    fun onClick(v: View?)
}
