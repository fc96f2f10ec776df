/*
 * Shows font file names as rows, each previewed in its own typeface loaded through TypefaceCache,
 * with the selected row raised and marked as selected. selectFont turns a font name into a row
 * index. A tap on a different row moves the selection, rebinds all rows and passes the typeface
 * and file name to the listener. Lookups compare against the exact strings in mFonts, so entries
 * must carry the same ".ttf" suffix that selectFont adds.
 */
package quanodor

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ellevan.edit.R
import defPackage.TypefaceCache

class TextFontAdapter(private val mContext: Context, private val mFonts: List<String>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * -1 means nothing is highlighted; after selectFont runs, the value is always 0 or above.
     */
    var selectedPosition = -1
    private var listener: TextFontListener? = null

    fun setListener(onTextFontSelectedListener: TextFontListener) {
        listener = onTextFontSelectedListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_text_font, parent, false)
        return FontViewHolder(view)
    }

    override fun getItemCount(): Int = mFonts.size

    /**
     * Ensures the name ends in ".ttf" and looks it up exactly, so "Serif" becomes "Serif.ttf". An
     * empty name, a name not in the list or an empty list all select row 0. It only sets the
     * index, so rows show the new selection when they are next bound.
     */
    fun selectFont(fontName: String) {
        selectedPosition = 0
        if (itemCount > 0) {
            val fontDescStr = if (fontName.isNotEmpty()) {
                if (fontName.endsWith(".ttf")) {
                    fontName
                } else {
                    "$fontName.ttf"
                }
            } else {
                null
            }
            selectedPosition = fontDescStr?.let { mFonts.indexOf(it) } ?: 0
            if (selectedPosition < 0) {
                selectedPosition = 0
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is FontViewHolder) {
            val fontName = mFonts[position]
            var displayName = fontName
            // The display text drops the last extension: "Serif.ttf" shows as "Serif", and a name
            // without a dot shows unchanged.
            val lastPointIndex = fontName.lastIndexOf(".")
            if (lastPointIndex != -1) {
                displayName = fontName.substring(0, lastPointIndex)
            }
            holder.fontNameView.text = displayName

            holder.container.isSelected = selectedPosition == position
            // The selected row is lifted by 2 dp of elevation, and the others have none.
            holder.container.elevation = if (selectedPosition == position) ScreenUtils.dp2px(mContext, 2f).toFloat() else 0f
            holder.quanoDorView.typeface = TypefaceCache.loadTypeface(mContext, fontName)
            holder.container.setOnClickListener {
                if (selectedPosition != position) {
                    selectedPosition = position
                    notifyDataSetChanged()
                    // The typeface is loaded again for the listener, whose parameter accepts null.
                    listener?.selectTextFont(TypefaceCache.loadTypeface(mContext, fontName), fontName)
                }
            }
        }
    }

    class FontViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val container: FrameLayout = view.findViewById(R.id.llContainer)
        val quanoDorView: TextView = view.findViewById(R.id.tvQuanoDor)
        val fontNameView: TextView = view.findViewById(R.id.tvTextFont)
    }

    interface TextFontListener {
        fun selectTextFont(typeFace: Typeface?, fontName: String)
    }
}
