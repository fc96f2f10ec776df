/*
 * Implements a horizontal video trim strip: a RecyclerView of evenly spaced frame thumbnails under
 * a RangeView with two drag handles, which drives an ExoPlayer that loops the selected time
 * window. Scrolling the strip moves a window of fixed length, whose start is the scroll distance
 * in pixels times pxTimeMillis. Dragging a handle changes the window length within
 * minTimeMillis..maxTimeMillis. On release, pxTimeMillis is rescaled so the selection fills the
 * space between the margins, and the thumbnail list is rebuilt when its count changes. Thumbnails
 * load in stages chained through CropHandler messages: placeholders, then the first frame copied
 * everywhere, then real frames on an IO coroutine from a start index. setMaxDuration must run
 * before setVideo, because setVideo takes the initial window length from centerTotalTimeMillis.
 */
package com.belsaren.quanodor.free.community.mp4trim

import android.content.Context
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.media.ThumbnailUtils
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.SimpleExoPlayer
import com.fennomex.camera.lite.utils.ScreenUtils
import com.fennomex.camera.lite.utils.ToastUtils
import java.lang.ref.WeakReference
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

@Suppress("UNUSED_PARAMETER")
class CropVideoTrimmerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    companion object {
        /**
         * Every Log call in this class is wrapped in a check of this constant, so no logging
         * happens while it is false.
         */
        private const val DEBUG = false
    }

    private val maxThumbCount = 10000
    /**
     * A start within this many milliseconds of 0, or an end this close to durationMillis, is
     * snapped to that bound. With a value of 1 on Long arithmetic, only an exact match passes.
     */
    private val snapThreshold = 1L

    /**
     * Holds the TrimThumb list. The loaders below write bitmaps into those same objects and then
     * ask the adapter to redraw single items or the whole list.
     */
    private val trimmerAdapter = TrimThumbAdapter()

    private var videoPath = ""

    /**
     * Shortest allowed selection. Both handle callbacks clamp to it, and setMaxDuration passes it
     * on to RangeView.
     */
    private var minTimeMillis: Long = 1000L
    /**
     * Spacing in milliseconds between the frame times of consecutive thumbnails: duration divided
     * by thumbCount, recomputed whenever the list is rebuilt.
     */
    private var thumbTimeMillis: Long = 0
    /**
     * Number of thumbnail items. setVideo overwrites this starting value, and onChangeTimeEnd
     * overwrites it again when the scale changes.
     */
    private var thumbCount: Int = 20

    /**
     * Milliseconds of video per horizontal pixel of the strip. It converts scroll offsets into
     * times and times back into scroll positions.
     */
    private var pxTimeMillis: Float = 0f

    /**
     * thumbWidth is the width of every item except possibly the last. thumbHeight is the height
     * passed to ThumbnailUtils when frames are scaled.
     */
    private var thumbWidth = ScreenUtils.dp2px(context, 60f)
    private var thumbHeight = ScreenUtils.dp2px(context, 56f)

    /**
     * Created during construction, so its messages run on the thread that built the view.
     */
    private val handler = CropHandler(this)

    /**
     * The handle and progress bitmaps are decoded once here and handed to RangeView in init, so
     * RangeView draws with these exact instances.
     */
    private val leftBitmap = BitmapFactory.decodeResource(
        context.resources, com.belsaren.quanodor.gallery.R.drawable.ic_trim_left
    )
    private val rightBitmap = BitmapFactory.decodeResource(
        context.resources, com.belsaren.quanodor.gallery.R.drawable.ic_trim_right
    )
    private val progressBarBitmap = BitmapFactory.decodeResource(
        context.resources, com.belsaren.quanodor.gallery.R.drawable.ic_trim_progress_bar
    )

    /**
     * Width of the left handle image, which is also used as the width of both handles.
     */
    private val bitmapWidth: Int = (1.0f * leftBitmap.width).toInt()
    /**
     * Inset on each side of the strip: 60dp plus one handle width. The selection window lies
     * between the two insets.
     */
    private val horizontalMargin = ScreenUtils.dp2px(context, 60f) + bitmapWidth
    /**
     * Pixel width between the two insets. The current selection is always scaled to fill this
     * width, so pxTimeMillis = selection length / recyclerViewWidth.
     */
    private var recyclerViewWidth: Int = 1

    private var player: SimpleExoPlayer? = null
    /**
     * Selection length at or above which showLimitWarning may show its toast.
     */
    private var limitTimeMillis: Long = 0
    /**
     * Longest allowed selection. setMaxDuration also uses it as the initial selection length.
     */
    private var maxTimeMillis: Long = 0

    /**
     * Length of the selected window. Scrolling keeps it, and onChangeTimeEnd replaces it with the
     * clamped handle span.
     */
    private var centerTotalTimeMillis: Long = 0
    private var durationMillis: Long = 0

    /**
     * Start time implied by the current scroll position. Playback seeks here, and getStartTime
     * returns it.
     */
    private var scrollTimeMillis: Long = 0
    /**
     * trimStartMillis and trimEndMillis are the committed window bounds. Handle offsets reported
     * by RangeView are measured relative to them.
     */
    private var trimStartMillis: Long = 0
    private var trimEndMillis: Long = 0

    /**
     * A var because updateScrollIndex and release cancel it, and loadThumbsAsync replaces a
     * cancelled scope with a fresh MainScope before launching.
     */
    private var coroutineScope: CoroutineScope = MainScope()

    /**
     * Scrolling pauses playback and shifts the window while keeping its length. Reaching idle
     * restarts playback at the new start and schedules thumbnail loading from the visible index.
     */
    private val scrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            if (DEBUG) {
                Log.d("crop_trimmer", "newState:$newState")
            }
            // Only the idle state triggers the restart, so a fling seeks once when it stops rather
            // than on every frame.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                startPlayback()
                updateScrollIndex()
            }
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            findViewById<RangeView>(com.belsaren.quanodor.gallery.R.id.range_view).onTrimmerScrolled()

            // If the first item sits at position 0 with its left edge at horizontalMargin, the
            // offset is -horizontalMargin, so the sum below is 0 and the start time is 0. For
            // example, with offset 100, margin 200 and 25 ms/px, the start is 300 × 25 = 7500 ms.
            val offset = getScrollOffset()

            pausePlayback()

            val addBitmapWidth = offset + horizontalMargin
            scrollTimeMillis = (pxTimeMillis * addBitmapWidth).toLong()

            // The window moves as a whole: the end is always the new start plus the unchanged
            // selection length.
            trimStartMillis = scrollTimeMillis
            trimEndMillis = trimStartMillis + centerTotalTimeMillis
            if (DEBUG) {
                Log.d(
                    "crop_trimmer",
                    "scrollTime ---startTimeMillis:$trimStartMillis,----endTimeMillis:$trimEndMillis" + ",centerTotalTimeMillis:$centerTotalTimeMillis"
                )
            }
        }
    }

    /**
     * The listener is told the play state when playback starts or is paused through this view.
     */
    interface OnTrimmerListener {
        fun onPlayStateChanged(isPlaying: Boolean)
    }

    /**
     * The strip width is taken from the screen width minus padding, not from a measured layout, so
     * recyclerViewWidth is usable before the first layout pass.
     */
    init {
        LayoutInflater.from(context).inflate(
            com.belsaren.quanodor.gallery.R.layout.layout_crop_video_trimmer,
            this
        )

        recyclerViewWidth = getViewWidth() - horizontalMargin * 2

        val mRecyclerView = findViewById<RecyclerView>(com.belsaren.quanodor.gallery.R.id.recycler_view_trimmer)
        mRecyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        mRecyclerView.adapter = trimmerAdapter
        mRecyclerView.addOnScrollListener(scrollListener)

        // RangeView gets a back reference to this view, plus the same bitmaps and insets, so its
        // handle geometry matches the strip's margins.
        val mRangeView = findViewById<RangeView>(com.belsaren.quanodor.gallery.R.id.range_view)
        mRangeView.setTrimmerView(this)
        mRangeView.setLeftBitmap(leftBitmap)
        mRangeView.setRightBitmap(rightBitmap)
        mRangeView.setProgressBarBitmap(progressBarBitmap)
        mRangeView.setBitmapWidth(bitmapWidth)
        mRangeView.setHorizontalMargin(horizontalMargin)
        if (DEBUG) {
            Log.d("crop_trimmer", "RECYCLER_VIEW_PADDING:$horizontalMargin")
        }
        mRangeView.setRangeDragEndListener(object : RangeView.RangeDragEndListener {
            override fun onDragStart() {
                pausePlayback()
            }

            // Called while a handle is dragged. startMillis is the offset of the left handle from
            // trimStartMillis, and endMillis is the offset of the right handle back from
            // trimEndMillis. The committed bounds are not changed here; only the label is updated.
            // For example, with a window of 2000..17000 and startMillis 500, the span is 14500. If
            // a left drag left only 600 ms with a 1000 ms minimum, the start would be pulled to
            // end − 1000.
            override fun onChangeTime(startMillis: Long, endMillis: Long, direction: TrimSide, isLeftHandle: Boolean): Long {
                if (DEBUG) {
                    Log.d("crop_trimmer", "onChangeTimeIng startMillis:$startMillis,endMillis:$endMillis")
                }
                val startTimeMillis = trimStartMillis + startMillis
                val endTimeMillis = trimEndMillis - endMillis

                var tempStartTime = startTimeMillis
                var tempEndTime = endTimeMillis

                if (DEBUG) {
                    Log.d(
                        "crop_trimmer",
                        "onChangeTimeIng tempStartTime:$tempStartTime,tempEndTime:$tempEndTime," + "centerTotalTime:$centerTotalTimeMillis"
                    )
                }

                if (abs(0 - tempStartTime) < snapThreshold) {
                    tempStartTime = 0
                }
                if (abs(durationMillis - tempEndTime) < snapThreshold) {
                    tempEndTime = durationMillis
                }
                // Both checks compare the span measured before any clamping. The side being
                // dragged is the one that moves, so the opposite handle stays fixed.
                var time = tempEndTime - tempStartTime
                if (isLeftHandle) {
                    if (time > maxTimeMillis) {
                        tempStartTime = tempEndTime - maxTimeMillis
                        if (DEBUG) {
                            Log.d("crop_trimmer", "onChangeTimeIng isLeftHandle centerTimeMillis > MAX_TIME")
                        }
                    }
                    if (time < minTimeMillis) {
                        tempStartTime = tempEndTime - minTimeMillis
                        if (DEBUG) {
                            Log.d("crop_trimmer", "onChangeTimeIng isLeftHandle centerTimeMillis < MIN_TIME_MILLIS")
                        }
                    }
                } else {
                    if (time > maxTimeMillis) {
                        tempEndTime = maxTimeMillis + tempStartTime
                        if (DEBUG) {
                            Log.d("crop_trimmer", "onChangeTimeIng isRightHandle centerTimeMillis > MAX_TIME")
                        }
                    }
                    if (time < minTimeMillis) {
                        tempEndTime = tempStartTime + minTimeMillis
                        if (DEBUG) {
                            Log.d("crop_trimmer", "onChangeTimeIng isRightHandle centerTimeMillis < MIN_TIME_MILLIS")
                        }
                    }
                }
                time = tempEndTime - tempStartTime
                updateRangeView(tempStartTime, tempEndTime)
                if (DEBUG) {
                    Log.d(
                        "crop_trimmer",
                        "onChangeTimeIng tempStartTime:$tempStartTime,tempEndTime:$tempEndTime,centerTime:$time"
                    )
                }
                // The clamped span goes back to RangeView.
                return time
            }

            // Called when a drag ends. It commits the handle offsets into trimStartMillis and
            // trimEndMillis, clamps the span to minTimeMillis..maxTimeMillis, and then rescales
            // the strip so the new span fills recyclerViewWidth.
            override fun onChangeTimeEnd(start: Long, end: Long, isLeftHandle: Boolean) {
                if (DEBUG) {
                    Log.d("crop_trimmer", "onChangeTimeEnd startMillis:$start,endMillis:$end")
                }
                // The offsets are relative to the committed bounds, so they are added to the start
                // and subtracted from the end, just as in onChangeTime.
                trimStartMillis += start
                trimEndMillis -= end
                if (abs(0 - trimStartMillis) < snapThreshold) {
                    trimStartMillis = 0
                }
                if (abs(durationMillis - trimEndMillis) < snapThreshold) {
                    trimEndMillis = durationMillis
                }

                var centerTimeMillis = trimEndMillis - trimStartMillis
                if (centerTimeMillis > maxTimeMillis && !isLeftHandle) {
                    if (DEBUG) {
                        Log.d("crop_trimmer", "onChangeTimeEnd centerTimeMillis > MAX_TIME")
                    }
                    trimEndMillis = trimStartMillis + maxTimeMillis
                }
                // The clamping mirrors onChangeTime: a left drag moves the start and a right drag
                // moves the end, keeping the opposite bound fixed.
                if (isLeftHandle) {
                    if (centerTimeMillis > maxTimeMillis) {
                        trimStartMillis = trimEndMillis - maxTimeMillis
                        if (DEBUG) {
                            Log.d("crop_trimmer", "onChangeTimeEnd isLeftHandle centerTimeMillis > MAX_TIME")
                        }
                    }
                    if (centerTimeMillis < minTimeMillis) {
                        trimStartMillis = trimEndMillis - minTimeMillis
                        if (DEBUG) {
                            Log.d("crop_trimmer", "onChangeTimeEnd isLeftHandle centerTimeMillis < MIN_TIME_MILLIS")
                        }
                    }
                } else {
                    if (centerTimeMillis > maxTimeMillis) {
                        trimEndMillis = trimStartMillis + maxTimeMillis
                        if (DEBUG) {
                            Log.d("crop_trimmer", "onChangeTimeEnd isRightHandle centerTimeMillis > MAX_TIME")
                        }
                    }
                    if (centerTimeMillis < minTimeMillis) {
                        trimEndMillis = trimStartMillis + minTimeMillis
                        if (DEBUG) {
                            Log.d("crop_trimmer", "onChangeTimeEnd isRightHandle centerTimeMillis < MIN_TIME_MILLIS")
                        }
                    }
                }
                centerTimeMillis = trimEndMillis - trimStartMillis

                // The new scale makes the selection fill the strip width. For example, a 10000 ms
                // span over 600 px gives about 16.67 ms/px, so a 60000 ms video needs a total
                // width of about 3600 px.
                val tempPxMillis: Float = (centerTimeMillis.toFloat() / recyclerViewWidth)
                val totalWidth = durationMillis / tempPxMillis

                if (DEBUG) {
                    Log.d("crop_trimmer", "onChangeTimeEnd ---startTimeMillis:$trimStartMillis,---endTimeMillis:$trimEndMillis")
                    Log.d("crop_trimmer", "onChangeTimeEnd ---centerTimeMillis:$centerTimeMillis")
                    Log.d(
                        "crop_trimmer",
                        "onChangeTimeEnd ---before pxTimeMillis:${findViewById<RangeView>(
                            com.belsaren.quanodor.gallery.R.id.range_view
                        ).getPxTimeMillis()},tempPxMillis:$tempPxMillis"
                    )
                    Log.d("crop_trimmer", "onChangeTimeEnd ---before totalThumb:$thumbCount")
                }

                centerTotalTimeMillis = centerTimeMillis
                updateRangeView(trimStartMillis, trimEndMillis)

                val itemWidth = trimmerAdapter.itemWidth
                val oldLastItemWidth = trimmerAdapter.lastItemWidth
                var lastItemWidth = oldLastItemWidth
                // The count is the total width divided by thumbWidth. For example, 2400 px / 180 =
                // 13.33 gives 13 full items plus a last item of roundToPixel(0.33 × 180) = 60 px,
                // so 14 in all. An exact fit leaves lastItemWidth at its old value.
                val count: Float = (totalWidth / thumbWidth)
                var totalThumb = count.toInt()
                val itemFloat = count - totalThumb
                if (itemFloat > 0) {
                    lastItemWidth = roundToPixel(itemFloat * thumbWidth)
                    totalThumb += 1
                }

                // RangeView and this view must share the same scale, or handle offsets and scroll
                // times would disagree.
                findViewById<RangeView>(com.belsaren.quanodor.gallery.R.id.range_view).setPxTimeMillis(tempPxMillis)
                pxTimeMillis = tempPxMillis
                // Setting the scroll start to the committed start keeps getStartTime and
                // getEndTime equal to the new trim bounds.
                scrollTimeMillis = trimStartMillis

                centerTotalTimeMillis = centerTimeMillis

                trimmerAdapter.itemWidth = itemWidth
                trimmerAdapter.lastItemWidth = lastItemWidth

                // With the same number of items, the list is kept. Only the last item is redrawn
                // if its width changed, and the nudge forces a relayout at the new scale.
                if (thumbCount == totalThumb) {
                    if (DEBUG) {
                        Log.d(
                            "crop_trimmer",
                            "onChangeTimeEnd totalThumb == itemCount " + "no change lastItemWidth:$lastItemWidth"
                        )
                    }
                    if (oldLastItemWidth != lastItemWidth) {
                        trimmerAdapter.updateLastItem()
                    }
                    nudgeRecyclerView()
                    return
                }

                thumbCount = totalThumb

                // The decoration is told the new count before the list is rebuilt. It is null only
                // if setVideo has not run yet.
                thumbDecoration?.let {
                    it.setThumbnailsCount(thumbCount)
                }
                if (DEBUG) {
                    Log.d("crop_trimmer", "onChangeTimeEnd totalWidth:$totalWidth")
                    Log.d("crop_trimmer", "onChangeTimeEnd totalThumb:$thumbCount")
                    Log.d("crop_trimmer", "onChangeTimeEnd count.toFloat:$count")
                    Log.d("crop_trimmer", "onChangeTimeEnd centerTotalTimeMillis:$centerTotalTimeMillis")
                    Log.d("crop_trimmer", "onChangeTimeEnd thumb_width:$thumbWidth")
                    Log.d(
                        "crop_trimmer",
                        "onChangeTimeEnd end startTimeMillis:$trimStartMillis,---endTimeMillis:$trimEndMillis"
                    )
                }

                // Rebuilds the list with the new count and then scrolls so that trimStartMillis
                // lines up with the left inset.
                refreshThumbsAsync()
            }
        })
    }

    /**
     * Requires setMaxDuration to have been called first. The initial window runs from 0 to
     * centerTotalTimeMillis, and while that is 0 the pixel scale is 0 too.
     */
    fun setVideo(player: SimpleExoPlayer, videoPath: String, durationMillis: Long) {
        this.player = player

        this.durationMillis = durationMillis
        this.videoPath = videoPath

        trimStartMillis = 0L
        trimEndMillis = centerTotalTimeMillis

        // The initial scale fits the first window into the strip width. For example, a 15000 ms
        // window over 600 px gives 25 ms/px.
        val tempPxMillis = (((trimEndMillis - trimStartMillis).toFloat()) / recyclerViewWidth).toFloat()
        findViewById<RangeView>(com.belsaren.quanodor.gallery.R.id.range_view).setPxTimeMillis(tempPxMillis)

        pxTimeMillis = tempPxMillis

        val itemWidth = thumbWidth
        var lastItemWidth = itemWidth

        // This local shadows the field. It is the total pixel width of the whole video at this
        // scale, for example 60000 / 25 = 2400 px, not the visible strip width.
        val recyclerViewWidth: Int = (durationMillis / tempPxMillis).toInt()
        val count = (recyclerViewWidth.toFloat() / itemWidth.toFloat())
        var totalThumb = count.toInt()
        val itemFloat = count - totalThumb

        // When the width is not a whole number of thumbs, one extra, narrower item carries the
        // remainder. An exact fit makes the last item as wide as the others.
        if (itemFloat > 0) {
            lastItemWidth = roundToPixel(itemFloat * itemWidth).toInt()
            totalThumb += 1
        }
        thumbCount = totalThumb

        if (DEBUG) {
            var itemTotalWidth = count.toInt() * thumbWidth
            if (itemFloat > 0) {
                itemTotalWidth += lastItemWidth
            }
            Log.d("crop_trimmer", "setVideoPath recyclerViewW:$recyclerViewWidth")
            Log.d("crop_trimmer", "setVideoPath itemTotalWidth:$itemTotalWidth")
            Log.d("crop_trimmer", "setVideoPath itemFloat * thumb_width:${itemFloat * thumbWidth}")
            Log.d("crop_trimmer", "setVideoPath lastItemWidth:$lastItemWidth")
            Log.d("crop_trimmer", "setVideoPath durationMillis / recyclerViewW:${
                durationMillis / recyclerViewWidth.toFloat()
            }")
            Log.d("crop_trimmer", "setVideoPath durationMillis / itemTotalWidth:${
                durationMillis / itemTotalWidth.toFloat()
            }")
            Log.d("crop_trimmer", "setVideoPath thumb_width:$thumbWidth")
            Log.d("crop_trimmer", "setVideoPath totalThumb:$thumbCount")
            Log.d("crop_trimmer", "setVideoPath count.toFloat:$count")
            Log.d(
                "crop_trimmer",
                "setVideoPath recyclerViewW - RECYCLER_VIEW_PADDING*2:${
                    getViewWidth() - horizontalMargin * 2
                }"
            )
        }

        // The decoration receives the insets and the item count. It is stored so that
        // onChangeTimeEnd can update the count later.
        val decoration = ThumbSpacingDecoration(horizontalMargin, horizontalMargin, thumbCount)
        findViewById<RecyclerView>(com.belsaren.quanodor.gallery.R.id.recycler_view_trimmer).addItemDecoration(decoration)
        thumbDecoration = decoration

        trimmerAdapter.itemWidth = itemWidth
        trimmerAdapter.lastItemWidth = lastItemWidth

        if (DEBUG) {
            Log.d("crop_trimmer", "video duration:$durationMillis")
            Log.d("crop_trimmer", "totalThumb:$thumbCount")
        }

        updateRangeView(trimStartMillis, trimEndMillis)

        // Fills the adapter with placeholder items. The message it sends starts the frame loading
        // chain.
        loadThumbsFromVideo(videoPath, durationMillis, 0)

        findViewById<RangeView>(com.belsaren.quanodor.gallery.R.id.range_view).visibility = VISIBLE
    }

    /**
     * The label shows the span as formatted by TrimFileUtils.formatSeconds, not the two bounds
     * separately.
     */
    private fun updateRangeView(startTime: Long, endTime: Long) {
        val speText = TrimFileUtils.formatSeconds(endTime - startTime)
        findViewById<RangeView>(com.belsaren.quanodor.gallery.R.id.range_view).setStartEndTimeText(speText)
    }

    /**
     * Shows the limit toast only when the requested length has reached limitTimeMillis, and only
     * if the strip is not already at the matching end.
     */
    fun showLimitWarning(isStart: Boolean, currentTimeMillis: Long) {
        if (currentTimeMillis < limitTimeMillis) {
            return
        }
        val recyclerViewLeftX = getRecyclerViewLeftX()
        val recyclerViewRightX = getRecyclerViewRightX()
        if (DEBUG) {
            Log.d(
                "crop_trimmer",
                "recyclerViewLeftX:$recyclerViewLeftX,recyclerViewRightX:$recyclerViewRightX" + ",getViewWidth() - RECYCLER_VIEW_PADDING:${getViewWidth() - horizontalMargin}"
            )
        }
        // The left edge at the left inset means the strip is at the video start. The right edge at
        // the view width minus the inset means it is at the end. In either case, the toast is
        // skipped for that side.
        if ((isStart && recyclerViewLeftX == horizontalMargin)
            || (!isStart && recyclerViewRightX == getViewWidth() - horizontalMargin)
        ) {
            return
        }
        val ctx = context
        // The limit is shown in whole seconds by integer division, so 15500 ms becomes "15s".
        val time = ctx.resources.getString(
            com.belsaren.quanodor.gallery.R.string.trim_video_limit,
            "${(limitTimeMillis / 1000).toString()}s"
        )
        ToastUtils.showToast(ctx, time, Toast.LENGTH_SHORT)
    }

    /**
     * Both bounds come from the scroll start plus the window length. After a drag ends, the scroll
     * start is set to trimStartMillis, so they match the committed bounds.
     */
    fun getStartTime(): Long = scrollTimeMillis

    fun getEndTime(): Long = scrollTimeMillis + centerTotalTimeMillis

    /**
     * Removing message 1 stops the progress loop, so the progress bar freezes where the player
     * stopped.
     */
    fun pausePlayback() {
        handler.removeMessages(1)
        player?.let {
            it.playWhenReady = false
        }
        onTrimmerListener?.onPlayStateChanged(true)
    }

    /**
     * Continues from the player's current position without seeking and restarts the progress loop.
     */
    fun resumePlayback() {
        handler.removeMessages(1)
        player?.let {
            it.playWhenReady = true
        }
        handler.sendEmptyMessage(1)
    }

    /**
     * Always seeks to the window start before playing. updatePlayProgress calls this again at the
     * window end, which makes playback loop.
     */
    fun startPlayback() {
        handler.removeMessages(1)
        if (DEBUG) {
            Log.d(
                "crop_trimmer",
                "startVideo scrollTime + max_duration:${scrollTimeMillis + centerTotalTimeMillis}" + ",scrollTime:$scrollTimeMillis"
            )
        }
        onTrimmerListener?.onPlayStateChanged(false)
        player?.let {
            it.seekTo(scrollTimeMillis)
        }
        player?.let {
            it.playWhenReady = true
        }
        handler.sendEmptyMessage(1)
    }

    /**
     * Stops the thumbnail coroutine and drops every pending handler message. The player is left as
     * it is.
     */
    fun release() {
        if (DEBUG) {
            Log.d("crop_trimmer", "destroy")
        }
        coroutineScope.cancel()
        handler.removeCallbacksAndMessages(null)
    }

    // 1: play progress, 2: thumbnail ready, 3: load thumbnails from index, 4: first thumbnails
    class CropHandler(trimmerView: CropVideoTrimmerView) : Handler() {
        /**
         * The weak reference means queued messages do not keep the view alive. A message arriving
         * after the view is collected is ignored.
         */
        private val instanceRef: WeakReference<CropVideoTrimmerView> = WeakReference(trimmerView)

        override fun handleMessage(message: Message) {
            val instance = instanceRef.get()
            if (instance == null) {
                return
            }
            when (message.what) {
                1 -> instance.updatePlayProgress()
                2 -> instance.setItemWidth(message.arg1)
                3 -> instance.loadThumbsAsync(message.arg1)
                4 -> instance.initThumbsAsync()
            }
        }
    }

    private fun updatePlayProgress() {
        try {
            // Polls every 5 ms while the position is inside the window. At or past the window end
            // it seeks back to the start. A null player ends the loop, because nothing reschedules
            // it.
            player?.let { exoPlayer ->
                if (exoPlayer.currentPosition >= scrollTimeMillis + centerTotalTimeMillis) {
                    startPlayback()
                } else {
                    handler.removeMessages(1)
                    // Progress is measured from the window start, so RangeView receives
                    // 0..centerTotalTimeMillis. Values of 0 or less are not sent.
                    val progress = exoPlayer.currentPosition - scrollTimeMillis
                    if (progress > 0) {
                        findViewById<RangeView?>(com.belsaren.quanodor.gallery.R.id.range_view)?.let { rangeView ->
                            rangeView.updateProgress(progress)
                        }
                    }
                    handler.sendEmptyMessageDelayed(1, 5)
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * The argument is the item index sent with message 2 by loadThumbsAsync, not a width.
     */
    private fun setItemWidth(tempWidth: Int) {
        trimmerAdapter.refreshItem(tempWidth)
    }

    /**
     * Treats every item before the first visible one as having that item's width. For example,
     * position 3, width 180 and left −40 give 540 + 40 = 580 px.
     */
    fun getScrollOffset(): Int {
        val mLayoutManager = findViewById<RecyclerView>(com.belsaren.quanodor.gallery.R.id.recycler_view_trimmer)
            .layoutManager as LinearLayoutManager
        val leftItemPosition = mLayoutManager.findFirstVisibleItemPosition()
        var scrollAbsX = 0

        val firstItemView = mLayoutManager.findViewByPosition(leftItemPosition)
        if (firstItemView != null) {
            scrollAbsX = leftItemPosition * firstItemView.width - firstItemView.left
        }
        return scrollAbsX
    }

    /**
     * Returns the left edge of the first visible item, or 0 if it has no view. showLimitWarning
     * compares this to horizontalMargin.
     */
    fun getRecyclerViewLeftX(): Int {
        val layoutManager = findViewById<RecyclerView>(com.belsaren.quanodor.gallery.R.id.recycler_view_trimmer)
            .layoutManager as LinearLayoutManager
        var x = 0
        val view = layoutManager.findViewByPosition(layoutManager.findFirstVisibleItemPosition())
        if (view != null) {
            x = view.left
        }
        return x
    }

    /**
     * Returns the right edge of the last visible item, or 0 if it has no view.
     */
    fun getRecyclerViewRightX(): Int {
        val layoutManager = findViewById<RecyclerView>(com.belsaren.quanodor.gallery.R.id.recycler_view_trimmer)
            .layoutManager as LinearLayoutManager
        var x = 0
        val view = layoutManager.findViewByPosition(layoutManager.findLastVisibleItemPosition())
        if (view != null) {
            x = view.right
        }
        return x
    }

    /**
     * Also makes maxTimeMillis the initial selection length, which setVideo reads, and passes both
     * limits on to RangeView.
     */
    fun setMaxDuration(maxTimeMillis: Long, limitTimeMillis: Long) {
        this.maxTimeMillis = maxTimeMillis
        this.limitTimeMillis = limitTimeMillis
        centerTotalTimeMillis = maxTimeMillis
        findViewById<RangeView>(com.belsaren.quanodor.gallery.R.id.range_view).setMAX_TIME(this.maxTimeMillis)
        findViewById<RangeView>(com.belsaren.quanodor.gallery.R.id.range_view).setMIN_TIME_MILLIS(minTimeMillis)
    }

    /**
     * Based on the screen width rather than this view's measured width, so it gives the same value
     * before and after layout.
     */
    fun getViewWidth(): Int {
        return ScreenUtils.getScreenWidth(context) - paddingEnd - paddingStart
    }

    /**
     * Copies the bitmap from the item at the same index in the current adapter list, wrapping
     * around a shorter list. For example, with 10 old items, index 13 reads item 3. An empty list
     * leaves the thumb null.
     */
    private fun setThumbBitmap(trimThumb: TrimThumb, index: Int) {
        val thumbList = trimmerAdapter.getThumbList()
        if (thumbList.isEmpty()) {
            return
        }
        val wrappedIndex = index % thumbList.size
        val temp = thumbList[wrappedIndex]
        trimThumb.thumb = temp.thumb
    }

    /**
     * Builds one placeholder item per thumb with no bitmap, then queues message 4 so
     * initThumbsAsync fills them in. scrollX is used only in the debug log.
     */
    private fun loadThumbsFromVideo(video: String, duration: Long, scrollX: Int) {
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(video)
        } catch (e: Exception) {
        }

        val startTimeMillis: Long = 0
        // Frames are spread evenly over the whole duration. For example, 60000 ms over 14 thumbs
        // gives 4285 ms spacing.
        thumbTimeMillis = (duration - startTimeMillis) / thumbCount
        val list = mutableListOf<TrimThumb>()

        val startTime = System.currentTimeMillis()
        for (i in 0 until thumbCount) {
            // This value is in milliseconds. It is multiplied by 1000 below, because
            // getFrameAtTime takes microseconds. For example, item 3 at 12855 ms becomes
            // 12,855,000 µs.
            val startTimeUs = (startTimeMillis + thumbTimeMillis * i)
            val width = if (i == thumbCount - 1) {
                trimmerAdapter.lastItemWidth
            } else {
                trimmerAdapter.itemWidth
            }
            list.add(TrimThumb(null, width, 1000 * startTimeUs))
        }

        if (DEBUG) {
            Log.d("crop_trimmer", "loadThumbByR absPxTimeMillis:$pxTimeMillis")
            Log.d("crop_trimmer", "loadThumbByR range_view.pxTimeMillis:${
                findViewById<RangeView>(com.belsaren.quanodor.gallery.R.id.range_view).getPxTimeMillis()
            }")
            Log.d("crop_trimmer", "loadThumbByR scrollAbsX:$scrollX")
            Log.d("crop_trimmer", "loadThumbByR durationMillis:$duration")
            Log.d(
                "crop_trimmer", "loadThumbByR TIME:${(System.currentTimeMillis() - startTime)}"
            )
        }

        trimmerAdapter.setThumbs(list)
        retriever.release()
        handler.sendEmptyMessage(4)
    }

    /**
     * Runs on the handler's thread. It decodes only the first frame, so the strip shows something
     * quickly, then queues message 3 to load the rest from index 0.
     */
    private fun initThumbsAsync() {
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(videoPath)
        } catch (e: Exception) {
        }

        val list = trimmerAdapter.getThumbList()
        val startTime = System.currentTimeMillis()
        for (i in list.indices) {
            val temp = list[i]
            // Only item 0 is marked as having its real bitmap, so the background loader skips it.
            // OPTIONS_RECYCLE_INPUT recycles the full frame once it has been scaled.
            if (i < 1) {
                temp.needRestBitmap = false
                val frame = retriever.getFrameAtTime(
                    temp.frameTimeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC
                )
                val thumb = ThumbnailUtils.extractThumbnail(
                    frame, temp.itemWidth, thumbHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT
                )
                if (thumb != null) {
                    temp.thumb = thumb
                }
            } else {
                // reuse the previous frame until the real one is loaded
                val before = list[i - 1]
                temp.thumb = before.thumb
            }
        }
        if (DEBUG) {
            Log.d("crop_trimmer", "initThumb TIME:${(System.currentTimeMillis() - startTime)}")
        }
        // All placeholders have just changed, so the whole list is redrawn before the real frames
        // start arriving.
        trimmerAdapter.notifyDataSetChanged()
        nudgeRecyclerView()

        val msg: Message = handler.obtainMessage(3)
        msg.arg1 = 0
        handler.sendMessage(msg)
        retriever.release()
    }

    /**
     * Decodes the real frames from startIndex to the end on an IO coroutine. Each decoded bitmap
     * is written into the shared TrimThumb, and its index is posted as message 2 so only that item
     * is redrawn.
     */
    private fun loadThumbsAsync(startIndex: Int) {
        if (DEBUG) {
            Log.d("crop_trimmer", "----------handleThumb start startIndex:$startIndex" + "-------")
        }

        // release and updateScrollIndex leave the scope cancelled, so a new one is created before
        // launching.
        if (!coroutineScope.isActive) {
            coroutineScope = MainScope()
        }

        coroutineScope.launch(Dispatchers.IO) {
            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(videoPath)
            } catch (e: Exception) {
            }

            val list = mutableListOf<TrimThumb>()
            // The copy protects iteration from the adapter's list being replaced. The TrimThumb
            // objects are still the ones the adapter shows.
            list.addAll(trimmerAdapter.getThumbList())
            // An out-of-range index, such as −1 from updateScrollIndex, starts no work.
            if (startIndex >= 0 && startIndex < list.size) {
                for (i in startIndex until list.size) {
                    // Checked on every item, so cancelling the scope from updateScrollIndex stops
                    // this pass before a new one starts at another index.
                    if (!coroutineScope.isActive) {
                        break
                    }

                    val trimThumb = list[i]
                    // Items already holding their real frame, such as item 0 after
                    // initThumbsAsync, are not decoded again.
                    if (!trimThumb.needRestBitmap) {
                        if (DEBUG) {
                            Log.d("crop_trimmer", "handleThumb has bitmap continue")
                        }
                        continue
                    }
                    val frame = retriever.getFrameAtTime(
                        (trimThumb.frameTimeUs), MediaMetadataRetriever.OPTION_CLOSEST_SYNC
                    )
                    // A width of 0 or less would be invalid for ThumbnailUtils, so the standard
                    // thumb width is used instead.
                    var tempWidth = trimThumb.itemWidth
                    if (trimThumb.itemWidth <= 0) {
                        tempWidth = thumbWidth
                    }
                    val thumb = ThumbnailUtils.extractThumbnail(frame, tempWidth, thumbHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT)
                    if (thumb != null) {
                        trimThumb.thumb = thumb
                        trimThumb.needRestBitmap = false
                        val msg: Message = handler.obtainMessage(2)
                        msg.arg1 = i
                        handler.sendMessage(msg)
                    }
                }
                retriever.release()
            }
        }
    }

    /**
     * Runs when the scale has changed. It rebuilds the list with thumbCount items, each reusing an
     * old bitmap by index as a placeholder, and scrolls so the committed start sits at the left
     * inset.
     */
    private fun refreshThumbsAsync() {
        val duration: Long = durationMillis

        if (DEBUG) {
            Log.d("crop_trimmer", "handleChangedTimeThumb videoPath:$videoPath")
        }
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(videoPath)
        } catch (e: Exception) {
        }

        val startTimeMillis: Long = 0
        thumbTimeMillis = (duration - startTimeMillis) / thumbCount

        val totalCount = trimmerAdapter.itemCount
        val list = mutableListOf<TrimThumb>()

        // If the adapter already holds thumbCount items, nothing is rebuilt.
        val need = thumbCount - totalCount
        if (need == 0) {
            return
        }

        val time = System.currentTimeMillis()
        for (i in 0 until thumbCount) {
            val startTimeUs = (startTimeMillis + thumbTimeMillis * i)
            val tempWidth = if (i == thumbCount - 1) {
                trimmerAdapter.lastItemWidth
            } else {
                trimmerAdapter.itemWidth
            }
            val trimThumb = TrimThumb(null, tempWidth, 1000 * startTimeUs)
            // Must run before setThumbs, because setThumbBitmap reads the list that is about to be
            // replaced.
            setThumbBitmap(trimThumb, i)
            list.add(trimThumb)
        }

        if (DEBUG) {
            Log.d("crop_trimmer", "handleChangedTimeThumb TIME:${(System.currentTimeMillis() - time)}")
        }

        trimmerAdapter.setThumbs(list)
        if (DEBUG) {
            Log.d("crop_trimmer", "handleChangedTimeThumb trimmerAdapter.getItemTotalWidth:${trimmerAdapter.computeTotalWidth()}")
            Log.d("crop_trimmer", "handleChangedTimeThumb totalCount:${trimmerAdapter.itemCount}")
        }
        // The target scroll distance is the start time converted to pixels at the new scale. For
        // example, 6000 ms at 20 ms/px gives 300 px.
        val scrollX = getByStartTimeMillisScrollX()

        val mRecyclerView = findViewById<RecyclerView>(com.belsaren.quanodor.gallery.R.id.recycler_view_trimmer)
        // Scrolling to position 0 first makes the following scrollBy an absolute offset from the
        // strip start instead of a relative one.
        mRecyclerView.scrollToPosition(0)
        nudgeRecyclerView()
        mRecyclerView.scrollBy(scrollX, 0)
        retriever.release()
    }

    /**
     * Rounds half down. 59.94 becomes 60, but 2.5 becomes 2, because only a fraction above 0.5
     * rounds up.
     */
    private fun roundToPixel(value: Float): Int {
        val offset = if ((value - value.toInt()) > 0.5) {
            1
        } else {
            0
        }
        return value.toInt() + offset
    }

    /**
     * Called when scrolling stops. It stops any running frame loading, finds the item at the new
     * start time, and queues loading from there.
     */
    private fun updateScrollIndex() {
        coroutineScope.cancel()

        val layoutManager = findViewById<RecyclerView>(com.belsaren.quanodor.gallery.R.id.recycler_view_trimmer)
            .layoutManager as LinearLayoutManager
        val leftItemPosition = layoutManager.findFirstVisibleItemPosition()
        if (DEBUG) {
            Log.d("crop_trimmer", "handleScrollThumb position:$leftItemPosition")
        }
        val list = trimmerAdapter.getThumbList()
        var index = 0
        for (i in list.indices) {
            // Item i starts at itemWidth × i × pxTimeMillis ms. With width 180 and 25 ms/px, the
            // starts are 0, 4500, 9000…, so a start of 7500 stops at i = 2 and picks index 1. If
            // no item passes, index stays 0.
            if ((list[i].itemWidth * i) * pxTimeMillis > scrollTimeMillis) {
                index = i - 1
                break
            }
        }
        if (DEBUG) {
            Log.d("crop_trimmer", "handleScrollThumb updateIndex:$index")
        }
        // Removing the pending message and delaying by 200 ms means a quick run of scroll stops
        // produces only one loading pass.
        handler.removeMessages(3)
        val msg: Message = handler.obtainMessage(3)
        msg.arg1 = index
        handler.sendMessageDelayed(msg, 200)
    }

    fun setOnTrimmerListener(trimmerListener: OnTrimmerListener) {
        onTrimmerListener = trimmerListener
    }

    // Scrolls back and forth by one pixel so the visible thumbnails are laid out again
    private fun nudgeRecyclerView() {
        findViewById<RecyclerView?>(com.belsaren.quanodor.gallery.R.id.recycler_view_trimmer)?.let {
            it.smoothScrollBy(1, 0)
            it.smoothScrollBy(-1, 0)
        }
    }

    /**
     * Converts trimStartMillis into a pixel offset at the current scale, truncating toward zero.
     */
    private fun getByStartTimeMillisScrollX(): Int {
        val scrollAbsX = trimStartMillis / pxTimeMillis
        if (DEBUG) {
            Log.d("crop_trimmer", "getByStartTimeMillisScrollX scrollAbsX:$scrollAbsX,scrollAbsX.toInt():${scrollAbsX.toInt()}")
        }
        return scrollAbsX.toInt()
    }

    private fun getByStartTimeMillisScrollPosition(): Int {
        val pxTimeMillis = trimStartMillis / pxTimeMillis
        val itemCount = pxTimeMillis / trimmerAdapter.itemWidth
        if (DEBUG) {
            Log.d("crop_trimmer", "getByStartTimeMillisScrollPosition itemCount:$itemCount")
        }
        return itemCount.toInt()
    }

    /**
     * Set through setOnTrimmerListener. While it is null, play state changes are not reported.
     */
    private var onTrimmerListener: OnTrimmerListener? = null
    /**
     * Set by setVideo. onChangeTimeEnd keeps its item count in step with thumbCount.
     */
    private var thumbDecoration: ThumbSpacingDecoration? = null
}
