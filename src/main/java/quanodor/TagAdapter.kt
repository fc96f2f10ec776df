/*
 * Feeds a list of TagBean to a tag layout: setTags stores and notifies, getCount is 0 until then,
 * createView inflates one tag into the parent, and bindView fills it and forwards clicks to
 * onTagClick.
 */
package quanodor

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.l.camera.lite.business.tag.TagBean
import com.fennomex.camera.lite.square.R
import defPackage.TagLayout.TagAdapterBase

class TagAdapter(private val context: Context) : TagAdapterBase() {
    var onTagClick: ((TagBean) -> Unit)? = null
        set

    private var tags: List<TagBean>? = null

    fun setTags(data: List<TagBean>) {
        tags = data
        notifyDataChanged()
    }

    override fun getCount(): Int {
        return tags?.size ?: 0
    }

    override fun createView(parent: ViewGroup) {
        // This inflate overload attaches the new view to parent, so no return value is needed.
        LayoutInflater.from(context).inflate(
            R.layout.square_item_tag, parent
        )
    }

    override fun bindView(itemView: View, position: Int) {
        // The !! means bindView must not run before setTags.
        val bean = tags!!.get(position)
        val tvName = itemView.findViewById<TextView>(R.id.item_name)
        val tvKeyword = itemView.findViewById<TextView>(R.id.mission_keyword)

        // Mission tags show the raw name in the keyword view; other tags show it formatted through
        // tag_flag.
        if (bean.isMission()) {
            tvName.visibility = View.GONE
            tvKeyword.visibility = View.VISIBLE
            tvKeyword.text = bean.getTagName()
        } else {
            tvName.visibility = View.VISIBLE
            tvKeyword.visibility = View.GONE
            tvName.text = context.resources.getString(R.string.tag_flag, bean.getTagName())
        }
        // The click reads the bean from the view tag, so a reused view reports its latest bean.
        itemView.tag = bean
        itemView.setOnClickListener { v ->
            if (v.tag != null && v.tag is TagBean) {
                onTagClick?.invoke(v.tag as TagBean)
            }
        }
    }
}
