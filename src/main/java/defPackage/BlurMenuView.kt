/*
 * Hosts a horizontal list of blur types above a seek bar and forwards both to a single
 * BlurListener. The constructor inflates the layout, fills a BlurAdapter from getBlurList with
 * position 1 preselected, and passes the seek bar callbacks straight through as onSeekStart,
 * onBlurProgress and onSeekStop. Picking a type logs it, hides the slider for order 0 and shows it
 * for any other order, then reports that order. reset puts the list back on position 1 and the
 * slider back on defaultProgress.
 */
package defPackage

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.SeekBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ellevan.bean.StoryState
import com.fennomex.camera.lite.R
import com.fennomex.camera.lite.statistics.StatisticsEvents
import quanodor.BlurAdapter

class BlurMenuView : LinearLayout, SeekBar.OnSeekBarChangeListener {

    /**
     * Slider position applied both in initViews and in reset.
     */
    private val defaultProgress = 13
    private var blurAdapter: BlurAdapter? = null
    private var blurListener: BlurListener? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews()
    }

    fun setBlurListener(listener: BlurListener?) {
        this.blurListener = listener
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // fromUser is not checked, so progress set in code, as in reset, also reaches the listener
        // whenever the value actually changes.
        blurListener?.onBlurProgress(progress)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        blurListener?.onSeekStart()
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        blurListener?.onSeekStop()
    }

    /**
     * Changes the selection on the adapter only and does not call onBlurTypeChanged, so the
     * listener is not told that the type went back to order 1.
     */
    fun reset() {
        blurAdapter?.let {
            it.updateSelectedPosition(1)
            it.notifyDataSetChanged()
        }
        val seekBarLayout = findViewById<LinearLayout>(R.id.rl_seek_bar)
        seekBarLayout.visibility = View.VISIBLE
        val seekBar = findViewById<SeekBar>(R.id.size_seek_bar)
        seekBar.progress = defaultProgress
    }

    private fun initViews() {
        inflate(context, com.ptu.photoeditor.R.layout.edit_v2_blur_layout, this)
        orientation = LinearLayout.VERTICAL
        val seekBarLayout = findViewById<LinearLayout>(R.id.rl_seek_bar)
        seekBarLayout.visibility = View.VISIBLE
        val seekBar = findViewById<SeekBar>(R.id.size_seek_bar)
        // Progress is set before the change listener is attached on the next line, so construction
        // reports no onBlurProgress.
        seekBar.progress = defaultProgress
        findViewById<SeekBar>(R.id.size_seek_bar).setOnSeekBarChangeListener(this)
        // Widens the slider's touch target: a touch within 50 px above or below the seek bar's hit
        // rect is rebuilt and fed to the seek bar, and touches outside that band return false and
        // are not consumed. For a hit rect with left 40 and width 600, a touch at x 20 becomes 0
        // and one at x 700 becomes 600, while y is pinned to the rect's vertical middle.
        findViewById<LinearLayout>(R.id.rl_seek_bar).setOnTouchListener { v, event ->
            var isDrag = false
            val rect = Rect()
            findViewById<SeekBar>(R.id.size_seek_bar).getHitRect(rect)
            if (event.y >= rect.top - 50 && event.y <= rect.bottom + 50) {
                val y = rect.top + rect.height().toFloat() / 2
                var x = event.x - rect.left
                // 这里的时候为滑动处理
                x = if (x < 0) {
                    0f
                } else if (x > rect.width()) {
                    rect.width().toFloat()
                } else {
                    x
                }
                val motionEvent = MotionEvent.obtain(event.downTime, event.eventTime,
                        event.action, x, y, event.metaState)
                isDrag = findViewById<SeekBar>(R.id.size_seek_bar).onTouchEvent(motionEvent)
            }
            isDrag
        }
        val list = findViewById<RecyclerView>(R.id.recycler_list)
        list.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        // Position 1 is the order 1 entry, the same selection that reset restores.
        val adapter = BlurAdapter(context, getBlurList())
        adapter.setSelectedPosition(1)
        adapter.setOnBlurClickListener(object : BlurAdapter.OnBlurClickListener {
            override fun onMenuBlurClick(blur: StoryState) {
                trackBlurSelection(blur)
                val seekBarLayout = findViewById<LinearLayout>(R.id.rl_seek_bar)
                // Order 0 hides the slider and every other order shows it, before the listener
                // hears the new order.
                seekBarLayout.visibility = if (blur.order == 0) View.GONE else View.VISIBLE
                blurListener?.onBlurTypeChanged(blur.order)
            }
        })
        findViewById<RecyclerView>(R.id.recycler_list).adapter = adapter
        blurAdapter = adapter
    }

    private fun trackBlurSelection(blur: StoryState) {
        // Only the four orders built in getBlurList have labels; any other order returns before
        // anything is logged.
        val function: String = when (blur.order) {
            0 -> "original"
            1 -> "gaussian"
            101 -> "circle"
            102 -> "line"
            else -> return
        }
        StatisticsEvents.trackCategorizedResult(
            name = "edit_portrait_function",
            category = "tab_blur",
            type = function
        )
    }

    /**
     * Builds the four entries. index holds a drawable resource id, and order is the value later
     * passed to onBlurTypeChanged and trackBlurSelection, so changing an order here changes what
     * both of them receive.
     */
    private fun getBlurList(): List<StoryState> {
        val menuBlurList = ArrayList<StoryState>()
        val original = StoryState()
        original.index = com.ptu.photoeditor.R.drawable.edit_blur_original
        original.title = resources.getString(com.ellevan.edit.R.string.origin)
        original.order = 0
        menuBlurList.add(original)
        val gaussian = StoryState()
        gaussian.index = com.ptu.photoeditor.R.drawable.edit_blur_gaussian
        gaussian.title = resources.getString(com.ptu.photoeditor.R.string.gaussian)
        gaussian.order = 1
        gaussian.setLocked(true)
        menuBlurList.add(gaussian)
        val circle = StoryState()
        circle.index = com.ptu.photoeditor.R.drawable.edit_blur_gaussian_radial
        circle.title = resources.getString(com.ptu.photoeditor.R.string.circle)
        circle.order = 101
        circle.setVisible(true)
        menuBlurList.add(circle)
        val line = StoryState()
        line.index = com.ptu.photoeditor.R.drawable.edit_blur_gaussian_line
        line.title = resources.getString(com.ptu.photoeditor.R.string.line)
        line.order = 102
        line.setVisible(true)
        menuBlurList.add(line)
        return menuBlurList
    }

    interface BlurListener {
        fun onSeekStart()
        fun onSeekStop()
        fun onBlurProgress(progress: Int)
        fun onBlurTypeChanged(type: Int)
    }
}
