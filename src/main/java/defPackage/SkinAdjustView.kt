/*
 * Hosts the skin-editing controls: three SeekBars and a horizontal list of skin colors, all
 * relaying changes to one SkinListener. initView inflates the layout and wires each bar's progress
 * to its own callback, while all three share onTrackingStart and onTrackingStop; the color list
 * reports the picked color. setSkinType switches which group is visible, and a touch listener on
 * the alpha row lets touches near the bar drive it. The listener can be set or cleared at any
 * time, since every callback is invoked null-safely.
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
import com.fennomex.camera.lite.R

class SkinAdjustView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private lateinit var adapter: BlurMenuAdapter

    private var listener: SkinListener? = null

    fun setSkinListener(listener: SkinListener?) {
        this.listener = listener
    }

    init {
        initView()
    }

    /**
     * Type 0 shows the alpha bar and color list; any other value shows the level and enhance bars
     * instead. It relies on the layout inflated by initView, which init always runs.
     */
    fun setSkinType(type: Int) {
        if (type == 0) {
            findViewById<LinearLayout>(R.id.rl_alpha_seek_bar).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.rl_level_seek_bar).visibility = View.GONE
            findViewById<LinearLayout>(R.id.rl_enhance_seek_bar).visibility = View.GONE
            findViewById<RecyclerView>(R.id.recycler_list).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.rl_alpha_seek_bar).visibility = View.GONE
            findViewById<LinearLayout>(R.id.rl_level_seek_bar).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.rl_enhance_seek_bar).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.recycler_list).visibility = View.GONE
        }

    }

    private fun initView() {
        inflate(context, com.ptu.photoeditor.R.layout.edit_v2_skin_layout, this)
        orientation = VERTICAL

        findViewById<SeekBar>(R.id.alpha_size_seek_bar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Progress is passed on whether or not the change came from the user, so programmatic
            // setProgress calls also reach the listener.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                listener?.onAlphaChanged(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                listener?.onTrackingStart()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                listener?.onTrackingStop()
            }
        })

        findViewById<SeekBar>(R.id.level_size_seek_bar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                listener?.onLevelChanged(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                listener?.onTrackingStart()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                listener?.onTrackingStop()
            }
        })

        findViewById<SeekBar>(R.id.enhance_size_seek_bar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                listener?.onEnhanceChanged(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                listener?.onTrackingStart()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                listener?.onTrackingStop()
            }
        })


        // Touches near the alpha seek bar are forwarded to it, clamped to its bounds
        findViewById<LinearLayout>(R.id.rl_alpha_seek_bar).setOnTouchListener { _, event ->
            var suc = false
            val seekRect = Rect()
            findViewById<SeekBar>(R.id.alpha_size_seek_bar).getHitRect(seekRect)
            // Only touches within 50px above or below the bar's hit rect are forwarded; other
            // touches return false, so the row does not consume them.
            if (event.y >= seekRect.top - 50 && event.y <= seekRect.bottom + 50) {
                // The copied event is pinned to the bar's vertical middle, and its x is shifted by
                // the bar's left edge and clamped to 0..width; with left 40 and width 600, a touch
                // at x 20 becomes 0.
                val y = seekRect.top + seekRect.height().toFloat() / 2
                var x = (event.x - seekRect.left)
                if (x < 0) {
                    x = 0f
                } else if (x > seekRect.width()) {
                    x = seekRect.width().toFloat()
                }
                val newEvent = MotionEvent.obtain(event.downTime, event.eventTime,
                        event.action, x, y, event.metaState)
                // The listener's result is whether the seek bar consumed the synthetic event.
                suc = findViewById<SeekBar>(R.id.alpha_size_seek_bar).onTouchEvent(newEvent)
            }
            suc
        }

        findViewById<RecyclerView>(R.id.recycler_list).run {
            layoutManager = LinearLayoutManager(this@SkinAdjustView.context, RecyclerView.HORIZONTAL, false)
            // Inside run the bare adapter is the RecyclerView's own property, while the qualified
            // name keeps the same instance in this view's lateinit field; the first color starts
            // selected.
            adapter = BlurMenuAdapter(this@SkinAdjustView.context, getDataList()).also { adapter ->
                this@SkinAdjustView.adapter = adapter
                adapter.setSelectedIndex(0)
                adapter.setSelectListener(object : BlurMenuAdapter.OnBlurSelectListener {
                    override fun onBlurSelected(item: ItemState) {
                        listener?.onSkinColorSelected(item.color)
                    }
                })
            }
        }

    }

    /**
     * Builds one ItemState per entry of the skin_color int array, in array order; an empty array
     * yields an empty list.
     */
    private fun getDataList(): List<ItemState> {
        val list = mutableListOf<ItemState>()
        val colorArray = resources.getIntArray(com.ptu.photoeditor.R.array.skin_color)
        for (item in colorArray) {
            list.add(ItemState().also {
                it.color = item
            })
        }
        return list
    }

    /**
     * Progress values are the SeekBars' raw ints, and the color is the int taken from the resource
     * array.
     */
    interface SkinListener {
        fun onAlphaChanged(progress: Int)
        fun onTrackingStart()
        fun onTrackingStop()
        fun onLevelChanged(progress: Int)
        fun onEnhanceChanged(progress: Int)
        fun onSkinColorSelected(value: Int)
    }


}
