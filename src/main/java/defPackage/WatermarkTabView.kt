/*
 * Shows watermarks as a horizontal RecyclerView list under a scrolling row of group tabs, and
 * keeps the two in step. loadWatermarks loads the groups off the main thread; populateGroups then
 * joins them into one flat item list, builds a TextView tab for each group key and hands the list
 * to WatermarkAdapter. Tapping a tab scrolls the list to that group's first entry through
 * selectTag. Scrolling the list while autoScroll is on highlights the tab of the first visible
 * item and scrolls it into view. selectTag turns autoScroll off so its own scroll does not move
 * the tabs back, and a user drag or an idle state turns it on again.
 */
package defPackage

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fennomex.camera.base.DisplayUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WatermarkTabView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet
) :
  LinearLayout(context, attrs), View.OnClickListener {

  /**
   * Called for every tapped item that is not already selected, before the lock and empty-content
   * checks run.
   */
  var onWatermarkClick: ((WatermarkBean) -> Unit)? = null
  /**
   * Created by the first loadWatermarks call and reused by later calls.
   */
  private var coroutineScope: CoroutineScope? = null
  private var groups: Map<String, List<WatermarkBean>>? = null
  /**
   * All group lists joined in map order, so adapter positions index straight into this list.
   */
  private var items: MutableList<WatermarkBean>? = null
  private var autoScroll = true
  private var recyclerView: RecyclerView? = null
  private var tabScrollView: HorizontalScrollView? = null
  private var groupContainer: LinearLayout? = null
  private var adapter: WatermarkAdapter? = null
  /**
   * Group tag of the highlighted tab; only updateTagColors sets it.
   */
  private var currentTag: String? = null
  /**
   * Pixels added before the first and after the last list item; also the starting offset in
   * smoothScrollToItem when the list is at position 0.
   */
  private val edgePadding = DisplayUtils.dpToPx(context, 14f)

  init {
    setupViews()
  }

  private fun setupViews() {
    inflate(context, com.ptu.photoeditor.R.layout.edit_spiral_list_view, this)
    groupContainer = findViewById(com.ellevan.edit.R.id.groups)
    (groupContainer?.layoutParams as? FrameLayout.LayoutParams)?.apply {
      leftMargin = 0
      rightMargin = 0
    }
    findViewById<View>(com.ellevan.edit.R.id.line).visibility = GONE
    tabScrollView = findViewById(com.ellevan.edit.R.id.tab_layout)
    recyclerView = findViewById<androidx.recyclerview.widget.RecyclerView>(com.ptu.photoeditor.R.id.rv_spiral).apply {
      (layoutParams as? LinearLayout.LayoutParams)?.apply {
        leftMargin = 0
        rightMargin = 0
      }
      layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
      // Keeps the edge spacing from being added a second time.
      if(itemDecorationCount == 0) {
        addItemDecoration(object : RecyclerView.ItemDecoration() {
          override fun getItemOffsets(
              outRect: Rect,
              view: View,
              parent: RecyclerView,
              state: RecyclerView.State
          ) {
            super.getItemOffsets(outRect, view, parent, state)
            val itemIndex = parent.getChildAdapterPosition(view)
            // Position 0 gets left padding and the last position gets right padding; in a one-item
            // list only the first branch matches, so that item gets only left padding.
            when (itemIndex) {
              0 -> {
                outRect.left = edgePadding.toInt()
              }
              parent.adapter?.itemCount?.minus(1) -> {
                outRect.right = edgePadding.toInt()
              }
            }
          }
        })
      }
      addOnScrollListener(object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
          super.onScrollStateChanged(recyclerView, newState)
          // Ends the suppression that selectTag started once the user drags or scrolling settles.
          if (newState == RecyclerView.SCROLL_STATE_DRAGGING
            || newState == RecyclerView.SCROLL_STATE_IDLE
          ) {
            autoScroll = true
          }
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
          super.onScrolled(recyclerView, dx, dy)
          if (!autoScroll) return
          (recyclerView.layoutManager as? LinearLayoutManager)?.also { linearLayoutManager ->
            val firstVisibleItemPos = linearLayoutManager.findFirstVisibleItemPosition()
            // An empty list gives position -1, which getOrNull turns into null, so no tab is
            // moved.
            items?.getOrNull(firstVisibleItemPos)?.key?.let {
              scrollTabIntoView(it)
            }
          }
        }
      })
      this@WatermarkTabView.adapter = WatermarkAdapter().also {
        it.onItemClickListener = { _, posInData ->
          it.getItem(posInData)?.let { itemBean ->
            applyItemSelection(itemBean)
          }
        }
      }
      // Inside apply, adapter is the RecyclerView's own property; the view's field is reached
      // through this@WatermarkTabView.
      adapter = this@WatermarkTabView.adapter
    }
  }

  /**
   * Each tab's tag is its group key; an empty or unknown group yields a null key, and selectTag
   * then scrolls the list to 0.
   */
  override fun onClick(v: View) {
    (v.tag as? String)?.also { key ->
      selectTag(groups?.get(key)?.firstOrNull()?.key)
    }
  }

  private fun applyItemSelection(bean: WatermarkBean) {
    val itemTag = bean.key
    // adapter.text holds the key of the selected item, so tapping that item again does nothing.
    if (itemTag == adapter?.text) return // selected item
    scrollTabIntoView(itemTag)
    onWatermarkClick?.invoke(bean)
    // The "add" entry, locked items, and NAME or SOCIAL items with blank content are reported
    // through onWatermarkClick but never marked selected.
    if (bean.key != "add") {
      if (WatermarkManager.isLocked(bean)) return
      if ((bean.type == WatermarkType.NAME ||
                bean.type == WatermarkType.SOCIAL)
        && WatermarkManager.getContent(itemTag).isNullOrBlank()) return // Can't apply when empty content
      adapter?.text = itemTag
    }
  }

  private fun selectTag(tag: String?) {
    autoScroll = false
    scrollTabIntoView(tag)
    if (tag.isNullOrBlank()) {
      recyclerView?.scrollToPosition(0)
    } else {
      // Matches the last item with this key; an unknown key falls back to position 0.
      val targetIndex = items?.indexOfLast { it.key == tag } ?: -1
      smoothScrollToItem(if (targetIndex == -1) 0 else targetIndex)
    }
  }

  private fun populateGroups(groups: Map<String, List<WatermarkBean>>, selectedItemTag: String?) {
    this.groups = groups
    this.items = arrayListOf()
    groupContainer?.removeAllViews()
    val paddingStart = DisplayUtils.dpToPx(context, 14f).toInt()
    val paddingEnd = DisplayUtils.dpToPx(context, 10f).toInt()
    groups.keys.forEach { tag ->
      val group = groups[tag] ?: return
      items?.addAll(group)
      val tabItem =
        TextView(context).also {
          it.text = tag
          it.isClickable = true
          it.setOnClickListener(this)
          it.tag = tag
          it.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
          it.setPadding(paddingStart, 0, paddingEnd, 0)
        }
      groupContainer?.addView(tabItem)
    }
    if (selectedItemTag.isNullOrBlank()) {
      adapter?.text = null
    }
    adapter?.setData(items ?: emptyList())
    adapter?.text = selectedItemTag
    // Recolors from the previously highlighted tag, since the new tabs all start uncolored.
    updateTagColors(currentTag.orEmpty())
    // Posted to run after 100 ms, so the selection scroll runs after the new tabs and items have
    // been handed to the views.
    postDelayed({
      val selectedTag = adapter?.text
      selectTag(selectedTag)
    }, 100)
  }

  fun loadWatermarks(selected: String?) {
    val scope = coroutineScope ?: MainScope().also { coroutineScope = it }
    scope.launch {
      // Groups load on the Default dispatcher; populateGroups then runs back on the main-thread
      // scope.
      val wmList = withContext(Dispatchers.Default) { WatermarkManager.loadGroups() }
      populateGroups(wmList, selected)
    }
  }

  /**
   * With a tag no tab has (such as an empty string), every tab gets the unavailable color and
   * currentTag keeps its old value.
   */
  private fun updateTagColors(tag: String) {
    val count = groupContainer?.childCount ?: return
    for (i in 0 until count) {
      val childTag = groupContainer?.getChildAt(i)?.tag.toString()
      val tabView = groupContainer?.getChildAt(i) as TextView
      when (childTag) {
        tag -> {
          currentTag = childTag
          tabView.setTextColor(resources.getColor(com.camera.menu.R.color.common_normal_text_color))
        }
        else -> {
          tabView.setTextColor(resources.getColor(com.ellevan.edit.R.color.common_unavailable_text_color))
        }
      }
    }
  }

  private fun scrollTabIntoView(tabTag: String?) {
    groupContainer ?: return
    val count = groupContainer?.childCount ?: 0
    val item =
      if (tabTag.isNullOrBlank()) {
        items?.firstOrNull()
      } else {
        // A blank tag resolves to the first item; a key with no match stops here.
        items?.firstOrNull { it.key == tabTag }
      } ?: return
    if (currentTag == item.group) return
    // The tab index is taken from the item's type ordinal, not from the group's place in the map;
    // ordinals beyond the tab count do nothing.
    val position = item.type.ordinal

    if (position < 0 || count <= position) return
    val child = groupContainer?.getChildAt(position)
    updateTagColors(child?.tag.toString())
    // Scroll offset is the summed width of the tabs before the target: tabs 80 and 100 px wide put
    // tab 2 at x = 180.
    var totalWidth = 0
    for (index in 0 until position) {
      val view = groupContainer?.getChildAt(index)
      totalWidth += view?.width ?: 0
    }
    tabScrollView?.scrollTo(totalWidth, 0)
  }

  private fun smoothScrollToItem(position: Int) {
    val linearLayoutManager = recyclerView?.layoutManager as? LinearLayoutManager
    val firstVisibleItem = linearLayoutManager?.findFirstVisibleItemPosition() ?: 0
    // Targets at or before the first visible item use the built-in scroll; later targets get a
    // pixel distance estimated from fixed item widths.
    if (position <= firstVisibleItem) {
      recyclerView?.smoothScrollToPosition(position)
    } else {
      // Estimate the scroll distance from the widths of the items up to the target
      val customImageItemWidth = DisplayUtils.dpToPx(context, 72f)
      val textItemWidth = DisplayUtils.dpToPx(context, 148f)
      val lastCompletelyVisibleItem =
        linearLayoutManager?.findFirstCompletelyVisibleItemPosition()
      val offset: Float
      val startPosition =
        if (lastCompletelyVisibleItem == firstVisibleItem) {
          if (firstVisibleItem == 0) {
            offset = edgePadding
          } else {
            offset = 0f
          }
          firstVisibleItem
        } else {
          val viewInLeft = linearLayoutManager?.findViewByPosition(firstVisibleItem)
          offset = viewInLeft?.right?.toFloat() ?: 0f
          firstVisibleItem + 1
        }
      var distance = offset
      // Example: item 0 fully shown, target 3, items image, text, text gives 14 + 72 + 148 + 148 =
      // 382 dp, converted to pixels.
      for (index in startPosition until position) {
        val element = items?.getOrNull(index) ?: continue
        val offInScreen =
          when (element.type) {
            WatermarkType.CUSTOM_IMAGE -> customImageItemWidth
            else -> textItemWidth
          }
        distance += offInScreen
      }
      recyclerView?.smoothScrollBy(distance.toInt(), 0)
    }
  }
}
