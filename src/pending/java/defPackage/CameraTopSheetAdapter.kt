/*
 * Binds ToolbarItemState items into square cells for a horizontal top sheet. setElementWidth must
 * be called before cells are created, because createItemView sizes each view from it. bindItemView
 * applies horizontalMargin on each bind. A payload bind can refresh only the element view and skip
 * the base adapter's full bind.
 */
package defPackage

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ptu.photoeditor.R
import com.fennomex.camera.base.BaseListAdapter
import quanodor.cyk

internal class CameraTopSheetAdapter: BaseListAdapter() {
    private var elementWidth = 0
    private var horizontalMargin = 0

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        // Every holder must be a BaseViewHolder, or this cast throws.
        bindWithPayloads(holder as BaseViewHolder, position, payloads)
    }

    fun setElementWidth(width: Int) {
        elementWidth = width
    }

    fun setHorizontalMargin(margin: Int) {
        horizontalMargin = margin
    }

    fun bindWithPayloads(holder: BaseViewHolder, position: Int, payloads: MutableList<Any>) {
        val data = getItem(position) as ToolbarItemState?

        if (cyk.d(payloads) == 1 && data != null) {
            val elementHolder = holder as? ElementViewHolder
            elementHolder?.bindElement(data)
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    override fun bindItemView(viewHolder: BaseViewHolder, position: Int) {
        val data = getItem(position) as ToolbarItemState?

        if (data != null && viewHolder is ElementViewHolder) {
            // The start margin is always 0 and the end margin is twice the field, so a margin of 8
            // gives an end margin of 16.
            viewHolder.setItemMargins(0, horizontalMargin * 2)
            viewHolder.bindElement(data)
        }
    }

    override fun createItemView(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val layoutInflater = getLayoutInflater2(parent.context)
        val view = layoutInflater.inflate(R.layout.item_camera_top_sheet, parent, false)
        // Width and height both take elementWidth, which stays 0 until it is set.
        view.layoutParams.width = elementWidth
        view.layoutParams.height = elementWidth
        return ElementViewHolder(view)
    }

    class ElementViewHolder(itemView: View): BaseViewHolder(itemView) {
        private val elementView: CameraElementView? = itemView.findViewById(R.id.camera_element_view)

        fun bindElement(data: ToolbarItemState) {
            // Temp items keep their layout space while invisible, and they are still bound below.
            if (data.isTempData()) {
                elementView?.visibility = View.INVISIBLE
            } else {
                elementView?.visibility = View.VISIBLE
            }
            elementView?.run {
                setElementInfo(data)
                setIcon(data.getCurrentIconId())
            }
        }

        fun setItemMargins(leftMargin: Int, rightMargin: Int) {
            (itemView.layoutParams as? ViewGroup.MarginLayoutParams)?.run {
                marginStart = leftMargin
                marginEnd = rightMargin
            }
        }
    }
}
