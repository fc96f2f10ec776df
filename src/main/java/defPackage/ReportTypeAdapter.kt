/*
 * Binds a list of ReportBean items to ReportTypeView rows built in code, and draws each row as
 * selected or not from its isSelected flag. Taps are passed to the listener set here as the item's
 * type, not its position.
 */
package defPackage

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fennomex.camera.lite.materialugc.R

class ReportTypeAdapter : RecyclerView.Adapter<ReportTypeViewHolder>() {

    private var items: List<ReportBean>? = null
    private var itemClickListener: ((Int) -> Unit)? = null
    private var gradientBg = R.drawable.choose_item_select_bg

    override fun getItemCount(): Int {
        // A null list counts as empty.
        return if (items == null) {
            0
        } else items!!.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReportTypeViewHolder {
        val context = parent.getContext()
        val itemView = ReportTypeView(context)
        return ReportTypeViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ReportTypeViewHolder, position: Int) {
        val model = items?.get(position) ?: return
        val reportTypeView = holder.itemView as ReportTypeView
        reportTypeView.type = model.type
        reportTypeView.gradientBg = gradientBg
        reportTypeView.title = model.typeName

        if (model.isSelected) {
            reportTypeView.showSelected()
        } else {
            reportTypeView.showUnselected()
        }

        // Reassigned on every bind, so a listener set later reaches a row only when that row is
        // bound again.
        reportTypeView.itemClickListener = itemClickListener

    }

    /**
     * Does not refresh rows; the new background appears on the next bind.
     */
    fun setGradientBg(onGradientId: Int) {
        this.gradientBg = onGradientId
    }

    fun setItems(items: List<ReportBean>?) {
        this.items = items
        notifyDataSetChanged()
    }

    fun setItemClickListener(itemClickListener: ((Int) -> Unit)?) {
        this.itemClickListener = itemClickListener
    }

}
