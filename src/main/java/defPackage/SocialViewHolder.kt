/*
 * Binds a social-list row. The row is selected when ids match, and the price badge shows for paid
 * items. The name comes from FontNameHelper with a default fallback for blank values, and the icon
 * is the bean's preview drawable. The name is drawn in the font indexed by the bean's id.
 */
package defPackage

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ptu.photoeditor.R
import com.fennomex.camera.base.BaseListAdapter

class SocialViewHolder(itemView: View) : BaseListAdapter.BaseViewHolder(itemView) {
    private val subscribeIcon: ImageView = itemView.findViewById(R.id.iv_subscribe)
    private val contentLayout: LinearLayout = itemView.findViewById(R.id.layout_content)
    private val nameView: TextView = itemView.findViewById(R.id.tv_name)
    private val socialIcon: ImageView = itemView.findViewById(R.id.iv_social_icon)

    fun bind(bean: WatermarkBean?, selectedId: String?) {
        bean?.let {
            contentLayout.isSelected = it.id == selectedId
            subscribeIcon.visibility = if (it.price > 0) View.VISIBLE else View.GONE
            val infoName = FontNameHelper.getFontName(it.id)
            nameView.text = if (infoName.isBlank()) {
                FontNameHelper.getDefaultName()
            } else {
                infoName
            }
            socialIcon.setImageResource(it.iconPreviewResId)

            //字體
            val position = FontNameHelper.getFontId(it.id)
            val watermarkFonts = itemView.context.resources.getStringArray(R.array.fontName)
            // The font index from FontNameHelper must lie within the fontName array, or this line
            // throws.
            val tf = FontAdapter.getTypeface(itemView.context, watermarkFonts[position])
            // A null typeface leaves nameView with whatever typeface it last had.
            if (tf != null) {
                nameView.typeface = tf
            }
        }
    }

}
