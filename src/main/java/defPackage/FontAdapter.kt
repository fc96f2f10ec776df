/*
 * Shows font file names as selectable rows, each drawn in its own typeface, and reports the chosen
 * typeface to a listener. setData supplies the names. onBindViewHolder strips the extension for
 * the label, highlights the row that matches the selected index and loads its typeface through
 * getTypeface. A row tap moves the selection, rebinds every row and passes the typeface and index
 * to OnFontSelectListener. The selected index is the only state that binding and clicks share.
 */
package defPackage

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.apus.camera.text.R

class FontAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Index of the highlighted row; it starts at the first row and is never set below zero.
     */
    private var selectedPosition: Int = 0
    private var fonts: ArrayList<String>? = null
    private var fontSelectListener: OnFontSelectListener? = null

    /**
     * Negative positions are ignored, and nothing is notified, so the new highlight appears only
     * when rows are next bound.
     */
    fun setSelectedPosition(position: Int) {
        if (position >= 0) {
            selectedPosition = position
        }
    }

    /**
     * When a different list is passed, the list held before is emptied in place and then replaced,
     * so anyone else still holding that old list sees it empty; passing the same list keeps its
     * contents.
     */
    fun setData(data: ArrayList<String>) {
        if (fonts !== data) {
            fonts?.clear()
        }
        fonts = data
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return LayoutInflater.from(parent.context).inflate(R.layout.font_item_view, parent, false).run {
            FontViewHolder(this)
        }
    }

    override fun getItemCount(): Int {
        return fonts?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is FontViewHolder) {
            holder.getTextView()?.isSelected = selectedPosition == position

            val fontName = fonts?.get(position)
            fontName?.let {
                // The label is everything before the first dot: "Roboto.ttf" shows "Roboto",
                // "a.b.ttf" shows "a", and a name with no dot is shown whole.
                val index = it.indexOf(".");
                if (index != -1) {
                    holder.getTextView()?.text = it.substring(0, index)
                } else {
                    holder.getTextView()?.text = it
                }

                holder.getTextView()?.let { view ->
                    view.typeface = getTypeface(holder.getTextView()!!.context, it)
                }
            }


            holder.itemView.setOnClickListener {
                selectedPosition = position
                // Rebinding every row is what moves the selected state off the old row and onto
                // the tapped one.
                notifyDataSetChanged()

                fontName?.let {
                    this.fontSelectListener?.onFontSelected(getTypeface(holder.getTextView()!!.context, it), position)
                }
            }
        }
    }

    fun setOnFontSelectListener(listener: OnFontSelectListener) {
        this.fontSelectListener = listener
    }

    interface OnFontSelectListener {
        fun onFontSelected(typeface: Typeface, position: Int)
    }

    class FontViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var titleView = itemView.findViewById<TextView>(R.id.font_view)

        fun getTextView(): TextView? {
            return titleView
        }
    }

    companion object {
        /**
         * A name equal to the default_font string maps to bold default; any other name goes to
         * TypefaceCache, with Typeface.DEFAULT used when that returns null.
         */
        fun getTypeface(context: Context, fontName: String): Typeface {
            return when {
                TextUtils.equals(fontName, context.getString(R.string.default_font)) -> Typeface.DEFAULT_BOLD
                else -> TypefaceCache.loadTypeface(context, fontName) ?: Typeface.DEFAULT
            }
        }
    }
}
