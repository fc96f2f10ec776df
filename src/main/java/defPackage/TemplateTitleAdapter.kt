/*
 * Horizontal list of TemplateCategory names that highlights one entry. The title at selectedIndex
 * is drawn bold in one colour, and all other titles are normal weight in a second colour. A tap
 * stores the new index, rebinds every row and then reports the index through onCategorySelected.
 * setCategories replaces the list and rebinds, but leaves selectedIndex as it was.
 */
package defPackage

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ptu.photoeditor.R
import com.fennomex.camera.lite.home.template.model.TemplateCategory

/**
 * context and onCategorySelected are lateinit. Both must be assigned before the first row is
 * created or clicked, or reading them throws. The two-argument constructor assigns both.
 */
class TemplateTitleAdapter() : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private lateinit var context: Context
    private lateinit var onCategorySelected: (index: Int) -> Unit

    constructor(context: Context, onCategorySelected: (index: Int) -> Unit) : this() {
        this.context = context
        this.onCategorySelected = onCategorySelected
    }

    private var categories: List<TemplateCategory>? = null
    /**
     * Starts at 0, so the first category is highlighted before any tap. If a new, shorter list is
     * set, an index past its end highlights no row.
     */
    private var selectedIndex = 0

    fun setCategories(categories: List<TemplateCategory>) {
        this.categories = categories
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_template_title, parent, false)
        return TitleViewHolder(itemView)
    }


    override fun getItemCount(): Int {
        return if (categories != null) categories!!.size else 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is TitleViewHolder) {
            // The !! here depends on getItemCount: it reports zero rows while categories is null,
            // so this only runs after a list has been set.
            val templateCategory = categories!![position]
            holder.titleView.text = templateCategory.categoryName
            // Both branches set the colour and the typeface, so a recycled holder never keeps the
            // previous row's style.
            if (selectedIndex == position) {
                holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.color_100f11))
                holder.titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            } else {
                holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.color_66100f11))
                holder.titleView.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            }

            holder.titleView.setOnClickListener {
                // The index is stored and the redraw requested before the callback runs, so the
                // callback already sees the new selection.
                selectedIndex = position
                notifyDataSetChanged()
                onCategorySelected(selectedIndex)
            }
        }
    }


    class TitleViewHolder constructor(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView = view.findViewById(R.id.tv_title)
    }
}
