/*
 * Shows a fixed list of local templates, each with an icon loaded through Glide and a date label,
 * and tracks one selected row. Tapping a row records its position, notifies the click lambda, then
 * rebinds every row so the selected one shows the obscuration overlay instead of its date.
 */
package quanodor

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.ptu.photoeditor.R
import com.fennomex.camera.lite.toWebpUrl

class LocalTemplateAdapter(private val context: Context, private val items: List<LocalTemplateBean>?, private val clickListener: (template: LocalTemplateBean) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * -1 means no row is selected, so every row shows its date at first.
     */
    private var selectedPosition = -1
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_local_template, parent, false)
        return LocalTemplateViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is LocalTemplateViewHolder) {
            // Both visibilities are set on every bind because holders are recycled between
            // selected and unselected rows.
            if (selectedPosition == position) {
                holder.obscurationView.visibility = View.VISIBLE
                holder.dateView.visibility = View.GONE
            } else {
                holder.obscurationView.visibility = View.GONE
                holder.dateView.visibility = View.VISIBLE
            }
            // The !! relies on getItemCount returning 0 for a null list, so no bind happens in
            // that case.
            items!![position].let { bean ->
                holder.dateView.text = bean.date ?: ""
                Glide.with(context).load(toWebpUrl(bean.name)).into(holder.iconView)

                holder.itemView.setOnClickListener {
                    // position is captured at bind time; the full refresh below is what clears the
                    // overlay from the previously selected row.
                    selectedPosition = position
                    clickListener.invoke(bean)
                    notifyDataSetChanged()
                }
            }
        }
    }

    class LocalTemplateViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val iconView: ImageView = view.findViewById(com.ellevan.edit.R.id.iv_icon_view)
        val obscurationView: View = view.findViewById(com.ellevan.edit.R.id.obscuration_view)
        val dateView: TextView = view.findViewById(com.ellevan.edit.R.id.tv_date)
    }
}
