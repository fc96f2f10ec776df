/*
 * Holds a list row with nothing to bind beyond its inflated view.
 */
package quanodor

import android.view.View
import com.fennomex.camera.base.BaseListAdapter.BaseViewHolder

class BlankViewHolder(view: View) : BaseViewHolder(view)
