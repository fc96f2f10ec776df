/*
 * Shows community templates as thumbnails, loading only the first image's small URL through Glide,
 * and marks one row selected through the obscuration view's selected state. A tap stores the
 * previous selection in pendingPosition, selects the tapped row and notifies the click lambda.
 * commitSelection then sets selectedPosition to that stored value. For example, with row 2
 * selected, tapping row 5 selects 5 and stores 2, and commitSelection selects 2 again.
 */
package quanodor

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.ptu.photoeditor.R
import com.belsaren.quanodor.free.community.bean.CommunityContent
import com.fennomex.camera.lite.toWebpUrl

class RemakeTemplateAdapter(private val context: Context, private val clickListener: (template: CommunityContent) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var items: List<CommunityContent>? = null
    private var selectedPosition = -1
    /**
     * Holds the selection that was in effect before the latest tap, or -1 if there was none.
     */
    private var pendingPosition = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_remake_template, parent, false)
        return RemakeTemplateViewHolder(view)
    }

    fun setItems(items: List<CommunityContent>?) {
        this.items = items
        notifyDataSetChanged()
    }

    fun commitSelection() {
        selectedPosition = pendingPosition
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is RemakeTemplateViewHolder) {
            // Set on every bind so a recycled holder does not keep another row's selected state.
            holder.obscurationView.isSelected = selectedPosition == position
            items?.let {
                val content = it[position]
                if (!content.imageList.isNullOrEmpty()) {
                    content.imageList?.get(0)?.let { image ->
                        Glide.with(context).load(toWebpUrl(image.getSmallUrl())).into(holder.iconView)
                    }
                }
                holder.itemView.setOnClickListener {
                    // Each tap overwrites pendingPosition, so commitSelection only returns to the
                    // selection just before the last tap.
                    pendingPosition = selectedPosition
                    selectedPosition = position
                    clickListener.invoke(content)
                    notifyDataSetChanged()
                }
            }
        }
    }

    class RemakeTemplateViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val iconView: ImageView = view.findViewById(com.ellevan.edit.R.id.iv_icon_view)
        val obscurationView: View = view.findViewById(com.ellevan.edit.R.id.obscuration_view)
    }
}
