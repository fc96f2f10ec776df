/*
 * Offers one choice among report reasons in a two-column grid. setReportData stores the string
 * array and the selected background, then rebuilds the title and the ReportBean list the adapter
 * shows. An adapter click calls selectItem, which marks one bean, pushes the list back and
 * notifies chooseChangeListener. chooseType reads the selection back.
 */
package defPackage

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fennomex.camera.lite.materialugc.R

class ReportChooseView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private var titleView: TextView

    private var recyclerView: RecyclerView
    private val items = ArrayList<ReportBean>()
    private val adapter = ReportTypeAdapter()
    private var reportArray: Array<String>? = null
    /**
     * Default background used until setReportData supplies one; it is handed to the adapter on
     * every rebuild.
     */
    private var selectedBackgroundRes: Int = R.drawable.choose_item_select_bg
    var chooseChangeListener: OnChooseChangeListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_report_choose_view, this)
        orientation = VERTICAL
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        titleView = findViewById(R.id.report_type_title)
        recyclerView = findViewById(R.id.recycler_view)
        recyclerView.layoutManager = GridLayoutManager(context, 2)
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(ItemSpacingDecoration())
        adapter.setItemClickListener {
            selectItem(it)
        }
    }

    fun setReportData(reportArray: Array<String>, selectedBackgroundRes: Int) {
        this.reportArray = reportArray
        this.selectedBackgroundRes = selectedBackgroundRes
        updateTitle()
        refreshItems()
    }

    /**
     * Each bean's type is its array position and starts unselected, so calling setReportData again
     * drops any earlier choice; a null array leaves the list empty.
     */
    private fun refreshItems() {
        items.clear()
        reportArray?.let {
            for ((index, s) in it.withIndex()) {
                items.add(ReportBean(index, s, false))
            }
        }
        adapter.setGradientBg(selectedBackgroundRes)
        adapter.setItems(items)
    }

    private fun updateTitle() {
        val titleStr = "* ${resources.getString(R.string.report_type)}"
        val spannableString = SpannableString(titleStr)
        val start = titleStr.indexOf("*")
        val color = ForegroundColorSpan(0xFFFF511C.toInt())
        spannableString.setSpan(color, start, start + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        titleView.text = spannableString
    }

    /**
     * Out-of-range indexes and an empty list are ignored. Because type equals position, index 2 on
     * a four-item list selects only the third bean, and the listener fires with true even when
     * that bean was already selected.
     */
    private fun selectItem(index: Int) {
        if (items.isEmpty() || index < 0 || index >= items.size) {
            return
        }
        for (bean in items) {
            bean.isSelected = bean.type == index
        }
        adapter.setItems(items)
        chooseChangeListener?.onChooseChanged(index, true)
    }

    val chooseType: Int
        get() {
            // Returns -1 both for an empty list and when no bean is selected.
            if (items.isEmpty()) {
                return -1
            }
            for (bean in items) {
                if (bean.isSelected) {
                    return bean.type
                }
            }
            return -1
        }

    interface OnChooseChangeListener {
        fun onChooseChanged(index: Int, selected: Boolean)
    }
}
