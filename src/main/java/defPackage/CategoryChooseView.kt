/*
 * Builds a category picker: a title with a colored asterisk above a row of equal-width
 * CategoryItemView buttons, one per entry in typeList. Construction inflates the layout, fills
 * typeList, builds the items from it, then marks the first type selected without reporting
 * analytics. Item clicks come back through onTypeClick, which reports and reselects, and
 * chooseType exposes the last selected value.
 */
package defPackage

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.fennomex.camera.lite.materialugc.R
import com.fennomex.camera.lite.utils.DensityUtils
import quanodor.UploadAnalytics

class CategoryChooseView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs),
    CategoryItemView.OnTypeClickListener {

    var titleView: TextView? = null
    var container: LinearLayout? = null
    private val typeList: ArrayList<Long> = ArrayList()
    private val itemViews: ArrayList<CategoryItemView> = ArrayList()

    private var selectedType: Long? = 800000L
    var fromSource: String? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.mugc_layout_category_choose_view, this)
        titleView = findViewById<TextView>(R.id.choose_category_title_view)
        container = findViewById<LinearLayout>(R.id.choose_category_container)
        // These must be added before addCategoryItems runs, because the items are built only from
        // typeList.
        typeList.add(800000L)
        typeList.add(900000L)
        typeList.add(1000000L)
        setupTitle()
        addCategoryItems()
        selectType(800000L, false)
    }

    private fun setupTitle() {
        val asterisk = "*"
        val titleText = "$asterisk ${resources.getString(R.string.mugc_upload_page_select_category_title)}"
        val spannable = SpannableString(titleText)
        // The asterisk is prepended, so indexOf returns 0 and the span colors exactly that one
        // character.
        val startIndex = titleText.indexOf(asterisk)
        spannable.setSpan(ForegroundColorSpan(0xFFFF511C.toInt()), startIndex, startIndex + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        titleView?.text = spannable
    }

    private fun addCategoryItems() {
        val height = DensityUtils.dip2px(context, 54f)
        val padding = DensityUtils.dip2px(context, 8f)
        for (value in typeList.withIndex()) {
            val item = CategoryItemView.create(context, value.value, this)
            // Zero width with weight 1 splits the row evenly, and every item except the first gets
            // an 8dp left gap.
            val params = LinearLayout.LayoutParams(0, height).apply {
                weight = 1f
                if (value.index != 0) {
                    leftMargin = padding
                }
            }
            container?.addView(item, params)
            itemViews.add(item)
        }
    }

    override fun onTypeClick(type: Long) {
        selectType(type, true)
    }

    /**
     * Each item whose type equals the argument shows selected and all others unselected; an
     * unknown type leaves every item unselected but is still stored.
     */
    fun selectType(type: Long, report: Boolean) {
        if (report) {
            UploadAnalytics.LOGGER.reportMaterialPage(fromSource, "category")
        }
        itemViews.forEach {
            if (it.type == type) {
                it.showSelected()
            } else {
                it.showUnselected()
            }
        }
        selectedType = type
    }

    /**
     * selectedType starts non-null and is only ever assigned a non-null Long, so this assertion
     * cannot fail.
     */
    val chooseType: Long
        get() = selectedType!!
}
