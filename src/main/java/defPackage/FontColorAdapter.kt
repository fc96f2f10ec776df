/*
 * Shows colors as circle views and keeps a single selected position. Tapping an item moves the
 * selection and passes the tapped color to the listener, and selectColor can set the selection in
 * advance.
 */
package defPackage

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.apus.camera.text.R

class FontColorAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var selectedPosition = -1
    private var colors: ArrayList<Int>? = null
    private var fontColorSelectListener: OnIndexSelectListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return FontColorViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.font_color_item_view, parent, false))
    }

    override fun getItemCount(): Int {
        return colors?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is FontColorViewHolder) {
            val color = colors?.get(position)
            color?.let {
                holder.colorView?.setContentBackgroundColor(color)
            }
            holder.colorView?.isSelected = selectedPosition == position
            // The click listener captures the position it was bound at. The full rebind clears the
            // old highlight, so only one circle stays selected.
            holder.itemView.setOnClickListener {
                selectedPosition = position
                notifyDataSetChanged()
                if (color != null) {
                    fontColorSelectListener?.onIndexSelected(color)
                }
            }
        }
    }

    /**
     * Only swaps the list reference and rebinds nothing, so the new colors show after the next
     * notify or layout pass.
     */
    fun setColors(data: ArrayList<Int>) {
        colors?.clear()
        colors = data
    }

    class FontColorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val colorView: ColorCircleView?

        init {
            colorView = itemView.findViewById(R.id.tc_view)
        }
    }

    fun setFontColorSelectListener(fontColorSelectListener: OnIndexSelectListener) {
        this.fontColorSelectListener = fontColorSelectListener
    }

    /**
     * Highlights the first matching index; for example, colors [A, B, A] with A gives 0. With no
     * match the old selection stays, and views update only on the next bind.
     */
    fun selectColor(color: Int) {
        // itemCount is 0 while colors is null, so the !! below is reached only after a list has
        // been set.
        if (itemCount <= 0) {
            return
        }
        val list = colors!!
        for (index in 0 until list.size) {
            if (list[index] == color) {
                selectedPosition = index
                break
            }
        }
    }

}
