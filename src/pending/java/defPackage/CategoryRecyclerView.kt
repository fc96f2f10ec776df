/*
 * A horizontal list of category labels that tracks which item crosses the horizontal middle of the
 * screen. While the list scrolls, a check that runs at most once every 200 ms gives full alpha to
 * the first visible item whose right edge reaches half the screen width and dims the item it
 * replaces. When scrolling stops, the same test picks an item, smooth-scrolls to it and reports it
 * through onSelect. setData must supply the labels and adds edge padding so the first and last
 * labels can reach the centre. Any touch calls onDismiss, a tap on an item calls onScroll, and
 * horizontal flings are slowed.
 */
package defPackage

import android.content.Context
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import com.fennomex.camera.base.DisplayUtils
import com.fennomex.camera.lite.camera.filter.FilterCategoryLayoutManager
import com.fennomex.camera.lite.utils.ScreenUtils2
import quanodor.CategoryViewHolder
import quanodor.FilterCategoryAdapter

class CategoryRecyclerView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {

    /**
     * Index treated as centred, written by both updateSelectedItem and smoothScrollToPosition, so
     * a scroll started in code also moves it.
     */
    private var currentItemIndex = 0

    val currentItem: Int get() = currentItemIndex

    /**
     * Stops the last item being reported again: once it has been reported, later stops on it stay
     * silent until a stop on another item clears the flag.
     */
    private var endNotified = false

    var mListener: SheetCallback? = null

    private val visibleRect = Rect()
    private val flingScale = 0.8f
    private val textPaint = Paint()
    private val textBounds = Rect()
    private var lastScrollTime = 0L
    /**
     * Minimum gap in milliseconds between two centred-item scans during scrolling.
     */
    private val debounceInterval = 200L

    private val layoutManager= FilterCategoryLayoutManager(context, HORIZONTAL, false)
    private val screenWidth = ScreenUtils2.getScreenWidth(context).toInt()
    private val adapter = FilterCategoryAdapter(screenWidth)

    init {
        adapter.setOnItemClick { position ->
            mListener?.onScroll(position)
        }
        addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                checkCenteredItem()
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == SCROLL_STATE_IDLE) {
                    notifyCenteredItem()
                } else if(newState == SCROLL_STATE_DRAGGING){
                    val layoutManager = recyclerView.layoutManager as? FilterCategoryLayoutManager
                    layoutManager?.resetRepeatCount()
                }
            }
        })
        setAdapter(this.adapter)
        setLayoutManager(this.layoutManager)
    }

    /**
     * 找到改停止时离中间最近的item，更新当前元素为这个idx
     */
    private fun notifyCenteredItem() {
        val firstVisiblePosition = layoutManager.findFirstVisibleItemPosition()
        val lastVisiblePosition = layoutManager.findLastVisibleItemPosition()
        for (position in firstVisiblePosition..lastVisiblePosition) {
            // 找到越过屏幕一半的item
            val view = layoutManager.findViewByPosition(position)
            view?.getGlobalVisibleRect(visibleRect)
            // The item counts as centred once its right edge (left + width) reaches half the
            // screen width; on a 1080 px screen an item spanning 500..560 qualifies because 560 >=
            // 540, while one spanning 400..530 does not.
            if(visibleRect.left + visibleRect.width() >= (ScreenUtils2.getScreenWidth(context) / 2)){
                smoothScrollToPosition(position)
                // smoothScrollToPosition has just set currentItemIndex to position, so this checks
                // whether the chosen item is the last one.
                if(currentItemIndex == layoutManager.itemCount - 1){
                    if(!endNotified){
                        endNotified = true
                        mListener?.onSelect(position)
                    }
                }else{
                    endNotified = false
                    mListener?.onSelect(position)
                }
                return
            }
        }
    }

    /**
     * 滑动时（有节流）遍历寻找最靠近中间的item
     */
    private fun checkCenteredItem() {
        // Scans within 200 ms of the previous one return at once, so onScrolled does the
        // visible-item scan at most about five times a second.
        if (System.currentTimeMillis() - lastScrollTime < debounceInterval) {
            return
        }
        lastScrollTime = System.currentTimeMillis()
        for (position in layoutManager.findFirstVisibleItemPosition()..layoutManager.findLastVisibleItemPosition()) {
            // 找到越过屏幕一半的item
            val view = layoutManager.findViewByPosition(position)
            view?.getGlobalVisibleRect(visibleRect)
            if (visibleRect.left + visibleRect.width() < (ScreenUtils2.getScreenWidth(context) / 2)){
                continue
            } else {
                updateSelectedItem(position)
                return
            }
        }
    }

    /**
     * check item时更新中心元素的alpha
     */
    private fun updateSelectedItem(position: Int) {
        (findViewHolderForAdapterPosition(currentItemIndex) as? CategoryViewHolder)?.titleView?.alpha = 0.4f
        // The as? casts give null for holders that are off screen or of another type, so those are
        // left unchanged.
        currentItemIndex = position
        (findViewHolderForAdapterPosition(position) as? CategoryViewHolder)?.titleView?.alpha = 1f
    }

    override fun smoothScrollToPosition(position: Int) {
        // The target is recorded and handed to the adapter before the scroll starts, so the
        // selection updates before the motion ends.
        currentItemIndex = position
        adapter.setSelectedPosition(position)
        super.smoothScrollToPosition(position)
    }


    override fun onTouchEvent(e: MotionEvent?): Boolean {
        // Every touch on the list first notifies onDismiss; normal scroll handling then continues.
        mListener?.onDismiss()
        return super.onTouchEvent(e)
    }

    /**
     * 不那么灵敏的fling
     */
    override fun fling(velocityX: Int, velocityY: Int): Boolean {
        // Only horizontal speed is scaled; a fling at 5000 px/s is passed on as 4000 px/s.
        return super.fling((velocityX * flingScale).toInt(), velocityY)
    }

    /**
     * 计算首尾两项的内边距，用于适配滑动到的最左和最右
     */
    fun setData(items: MutableList<String>) {
        // An empty list leaves the adapter and decorations untouched.
        if(items.isEmpty()){
            return
        }
        // The first and last labels each get padding from their own text width; the third argument
        // is the index of the last item.
        addItemDecoration(
            EdgeMarginDecoration(
                computeCenterPadding(items[0]), computeCenterPadding(
                    items[items.size - 1]), items.size - 1)
        )
        adapter.setData(items)
    }

    /**
     * 计算最左最右的item距离ui中心的间隙
     */
    private fun computeCenterPadding(s: String): Int {
        val screenWidth = ScreenUtils2.getScreenWidth(context).toInt()
        val width  = measureTextWidth(s, DisplayUtils.sp2px(context, 13f))
        val extraSpace = screenWidth - width
        val paddingSingle = DisplayUtils.dp2px(context, 30f).toInt()
        // With a 1080 px screen, a 100 px label and 30 dp converting to 90 px, the margin is (1080
        // - 100 - 90) / 2 = 445.
        val endMargin = (extraSpace - paddingSingle) / 2
        return endMargin
    }

    /**
     * 计算TextView[s]的宽度
     */
    private fun measureTextWidth(s: String, textSize: Float): Int {
        textPaint.textSize = textSize
        // getTextBounds returns the tight ink bounds of the glyphs, which can be a little narrower
        // than the advance width from measureText.
        textPaint.getTextBounds(s, 0 , s.length, textBounds)
        return textBounds.width()
    }
}
