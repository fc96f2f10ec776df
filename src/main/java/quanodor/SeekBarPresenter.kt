/*
 * Links a HorizontalSeekBarView on a fixed 0 to 100 scale to an AdjustSeekItem's own min-to-max
 * range, converting linearly in both directions. Until applyAdjust supplies an item, progress
 * changes are not passed to listener.
 */
package quanodor

import defPackage.HorizontalSeekBarView

class SeekBarPresenter(private val seekBarView: HorizontalSeekBarView) {

    /** seekbar view最大进度值 */
    private val maxProgress = 100F
    /** seekbar view最小进度值 */
    private var minProgress: Float = 0F
    /** 当前调整数据 */
    private var adjust: AdjustSeekItem? = null

    /**
     * Receives the item's type, the mapped value and the raw bar progress.
     */
    var listener: ((Int, Float, Float) -> Unit)? = null

    init {
        seekBarView.apply {
            setMaxProgress(maxProgress)
            setMinProgress(minProgress)
            setProgress((maxProgress + minProgress) / 2)
            setOnSeekBarListener(object : HorizontalSeekBarView.OnSeekBarListener {
                override fun onSeekFinished() {

                }

                override fun onProgressChanged(progress: Float) {
                    adjust?.apply {
                        // 计算调整值
                        val adjustValue =
                            (max - min) / (maxProgress - minProgress) * (progress - minProgress) + min
                        listener?.invoke(type, adjustValue, progress)
                    }
                }
            })
        }
    }

    /** 按调整数据设置SeekBar进度 */
    fun applyAdjust(adjust: AdjustSeekItem) {
        this.adjust = adjust
        // This is the inverse of the mapping in onProgressChanged: a value of 0.5 in -1..1 gives
        // 100 * 1.5 / 2 = 75.
        val currentProgress =
            (maxProgress - minProgress) * (adjust.value - adjust.min) / (adjust.max - adjust.min) + minProgress
        seekBarView.setProgress(currentProgress)
    }

    /** 重置SeekBar */
    fun reset() {
        // Only the bar is reset; the stored adjust item stays, so later drags still report in its
        // range.
        seekBarView.apply {
            setMaxProgress(maxProgress)
            setMinProgress(minProgress)
            setProgress((maxProgress + minProgress) / 2)
        }
    }
}
