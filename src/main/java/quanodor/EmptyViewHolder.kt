/*
 * Holds a list row that binds no data; only the inflated view is kept.
 */
package quanodor

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class EmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
