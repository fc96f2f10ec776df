/*
 * Shows a list of colors as selectable swatches, marks the first one as default and highlights the
 * one at selectedPosition. A tap moves the highlight, redraws the list and passes the tapped color
 * value to the listener. selectColor sets the highlight from a color value without redrawing,
 * while clearSelection removes the highlight and redraws.
 */
package quanodor

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ellevan.edit.R
import com.ellevan.edit.widget.TextColorView
import defPackage.OnIndexSelectListener

class FontColorAdapter(private val mContext: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * A value of -1 means no swatch is highlighted.
     */
    var selectedPosition: Int = -1
    private var fontColorSelectListener: OnIndexSelectListener? = null
    private var colors: ArrayList<Int>? = null
    /**
     * Empties the previous list object before replacing it, so a caller still holding that list
     * sees it cleared.
     */
    fun setColors(data: ArrayList<Int>) {
        this.colors?.clear()
        this.colors = data
    }

    fun clearSelection() {
        selectedPosition = -1
        notifyDataSetChanged()
    }

    /**
     * Picks the first index whose color equals the argument, or -1 if there is none, so colors
     * [white, red, red] with red gives 1. No redraw is triggered here.
     */
    fun selectColor(color: Int) {
        if (itemCount <= 0) return
        selectedPosition = -1
        for (i in 0 until colors!!.size) {
            val c = colors!![i]
            if (c == color) {
                selectedPosition = i
                break
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_text_color, parent, false)
        return ColorViewHolder(view)
    }

    override fun getItemCount(): Int = colors?.size ?: 0

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ColorViewHolder) {
            val c = colors?.get(position)
            c?.let {
                holder.colorView?.setContentBackgroundColor(c)
            }
            holder.colorView?.setDefault(false)
            if (position == 0) {
                holder.colorView?.setDefault(true)
            }
            holder.colorView?.setSelected(selectedPosition == position)
            holder.itemView.setOnClickListener {
                // Tapping the swatch that is already selected does nothing, so the listener is not
                // called twice for the same color.
                if (selectedPosition == position) return@setOnClickListener
                selectedPosition = position
                notifyDataSetChanged()
                c?.let {
                    fontColorSelectListener?.onIndexSelected(c)
                }
            }
        }
    }

    fun setFontColorSelectListener(fontColorSelectListener: OnIndexSelectListener) {
        this.fontColorSelectListener = fontColorSelectListener
    }

    class ColorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val colorView: TextColorView? = itemView.findViewById(R.id.tc_view)
    }
}
