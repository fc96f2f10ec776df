/*
 * Binds one font-list row from a WatermarkBean. It marks the row selected when the bean's id
 * equals selectedId and shows the price badge for paid items. It then applies the typeface found
 * through FontNameHelper and FontAdapter and fills the display name. For "yourname1" and
 * "yourname2" it builds new RelativeLayout params that put the name, a divider and the author text
 * in a vertical stack or in a row. Every other id hides the extras. Each when branch sets the
 * visibility or params of the name, line and author views, so a recycled row does not keep a
 * previous item's arrangement.
 */
package defPackage

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.RelativeLayout.LayoutParams
import android.widget.TextView
import com.ptu.photoeditor.R
import com.fennomex.camera.base.BaseListAdapter
import com.fennomex.camera.base.DisplayUtils

class FontNameViewHolder(itemView: View) : BaseListAdapter.BaseViewHolder(itemView) {

    private val subscribeIcon: ImageView = itemView.findViewById(R.id.iv_subscribe)
    private val contentLayout: RelativeLayout = itemView.findViewById(R.id.layout_content)
    private val nameView: TextView = itemView.findViewById(R.id.tv_name)
    /**
     * Copied once at construction, before any bind replaces the name's params. The else branch
     * hands the view a fresh copy of it, so this saved instance is never attached to the view.
     */
    private val defaultNameParams = LayoutParams(nameView.layoutParams as LayoutParams)
    private val authorView: TextView = itemView.findViewById(R.id.tv_author)
    private val lineView: View = itemView.findViewById(R.id.line)

    /**
     * A null bean returns without touching any view.
     */
    fun bind(bean: WatermarkBean?, selectedId: String?) {
        bean?.let {
            contentLayout.isSelected = it.id == selectedId
            subscribeIcon.setImageResource(R.drawable.icon_try)
            // A price above 0 shows the badge. A price of 0 or less hides it.
            subscribeIcon.visibility = if (it.price > 0) View.VISIBLE else View.GONE

            // 加载字体，没有加载完成的话，显示默认字体
            val position = FontNameHelper.getFontId(it.id)
            val watermarkFonts = itemView.context.resources.getStringArray(R.array.fontName)
            // The id from FontNameHelper is used directly as an index into the fontName array, so
            // it must lie within that array's bounds or this line throws.
            val tf = FontAdapter.getTypeface(itemView.context, watermarkFonts[position])
            // If FontAdapter returns null, both text views keep whatever typeface they already
            // had.
            if (tf != null) {
                nameView.typeface = tf
                authorView.typeface = tf
            }

            val infoName = FontNameHelper.getFontName(it.id)
            // An empty or whitespace-only name falls back to the default name.
            nameView.text = if (infoName.isBlank()) {
                FontNameHelper.getDefaultName()
            } else {
                infoName
            }

            // Only these two exact id strings get the author text and divider.
            when (it.id) {
                "yourname1" -> {
                    authorView.visibility = View.VISIBLE
                    // New params are built on every bind instead of editing the current ones, so
                    // rules from the other branch's layout do not carry over.
                    val authorViewParam = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                    authorViewParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                    authorViewParam.addRule(RelativeLayout.CENTER_HORIZONTAL)
                    authorView.layoutParams = authorViewParam

                    lineView.visibility = View.VISIBLE
                    val width = DisplayUtils.dpToPx(lineView.context, 50f).toInt()
                    val height = DisplayUtils.dpToPx(lineView.context, 1f).toInt()
                    val lineViewParam = LayoutParams(width, height)
                    lineViewParam.addRule(RelativeLayout.CENTER_HORIZONTAL)
                    lineViewParam.addRule(RelativeLayout.ABOVE, R.id.tv_author)
                    lineViewParam.topMargin = DisplayUtils.dpToPx(lineView.context, 4f).toInt()
                    lineViewParam.bottomMargin = DisplayUtils.dpToPx(lineView.context, 4f).toInt()
                    lineView.layoutParams = lineViewParam

                    val nameViewParam = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                    nameViewParam.addRule(RelativeLayout.CENTER_HORIZONTAL)
                    // This rule refers to the divider by R.id.line, which is the same view found
                    // for lineView.
                    nameViewParam.addRule(RelativeLayout.ABOVE, R.id.line)
                    nameView.layoutParams = nameViewParam
                }
                "yourname2" -> {
                    authorView.visibility = View.VISIBLE
                    val authorViewParam = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                    // In this branch the row runs end to start: the author is vertically centred
                    // at the parent's end edge.
                    authorViewParam.addRule(RelativeLayout.ALIGN_PARENT_END)
                    authorViewParam.addRule(RelativeLayout.CENTER_VERTICAL)
                    authorView.layoutParams = authorViewParam

                    lineView.visibility = View.VISIBLE
                    val width = DisplayUtils.dpToPx(lineView.context, 1f).toInt()
                    val height = DisplayUtils.dpToPx(lineView.context, 6f).toInt()
                    val lineViewParam = LayoutParams(width, height)
                    lineViewParam.addRule(RelativeLayout.CENTER_VERTICAL)
                    // The divider is a 1dp by 6dp vertical bar just before the author, with 5dp on
                    // its left and right; the name is placed before the bar.
                    lineViewParam.addRule(RelativeLayout.START_OF, R.id.tv_author)
                    lineViewParam.leftMargin = DisplayUtils.dpToPx(lineView.context, 5f).toInt()
                    lineViewParam.rightMargin = DisplayUtils.dpToPx(lineView.context, 5f).toInt()
                    lineView.layoutParams = lineViewParam

                    val nameViewParam = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                    nameViewParam.addRule(RelativeLayout.CENTER_VERTICAL)
                    nameViewParam.addRule(RelativeLayout.START_OF, R.id.line)
                    nameView.layoutParams = nameViewParam
                }
                else -> {
                    // The line and author are hidden here. The name's layout params are restored
                    // to those from the layout file.
                    lineView.visibility = View.GONE
                    authorView.visibility = View.GONE
                    nameView.layoutParams = LayoutParams(defaultNameParams)
                }
            }
        }
    }
}
