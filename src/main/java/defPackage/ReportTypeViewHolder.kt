/*
 * Holder whose itemView is always a ReportTypeView, which the adapter casts.
 */
package defPackage

import androidx.recyclerview.widget.RecyclerView

class ReportTypeViewHolder(itemView: ReportTypeView) : RecyclerView.ViewHolder(itemView)
