/*
 * Shows one PublishRecord as a list row with its upload state. bind picks a tip icon and a cover
 * source from record.type, reads progress from NameIdRegistry by uniqueId, and then sets up the
 * row for publishState. A failed upload gets retry and delete, a posting upload gets a reedit
 * popup on the image, and a finished one gets a done label. User actions go out through the
 * optional PublishStateListener, and updateProgress refreshes just the bar without a full rebind.
 */
package com.belsaren.quanodor.free.community.widget

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.isVisible
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.belsaren.quanodor.free.community.R
import com.fennomex.camera.base.BaseListAdapter
import com.fennomex.camera.lite.GlideImageLoader
import org.json.JSONArray
import org.json.JSONException
import quanodor.PublishRecord
import quanodor.ReeditPopup
import java.io.File

class PublishItemHolder(
    view: View,
    private val listener: PublishStateListener?
) : BaseListAdapter.BaseViewHolder(view) {
    private val ivImage: ImageView? = itemView.findViewById(R.id.iv_image)
    private val ivTip: ImageView? = itemView.findViewById(R.id.iv_tip)
    private val ivDelete: ImageView? = itemView.findViewById(R.id.iv_delete)
    private val tvState: TextView? = itemView.findViewById(R.id.tv_state)
    private val tvRetry: TextView? = itemView.findViewById(R.id.tv_retry)
    private val pbProgress: ProgressBar? = itemView.findViewById(R.id.pb_progress)

    /**
     * Holds the popup opened from this row, or null; it is kept after the tap so that bind can
     * dismiss it when the holder is reused.
     */
    private var reeditPopup: ReeditPopup? = null

    /**
     * Reads the registry for the given id, not for the bound record, so callers must pass the
     * uniqueId this holder shows; an id with no entry sets the bar to 0.
     */
    fun updateProgress(uniqueId: String) {
        val progress = NameIdRegistry.getProgressMap()[uniqueId] ?: 0
        pbProgress?.progress = progress
    }

    fun bind(record: PublishRecord) {
        // Closes a popup opened for the record this recycled holder showed before, so its actions
        // can't fire for the wrong row.
        reeditPopup?.dismiss()
        // Progress comes from NameIdRegistry.progressMap by uniqueId, and is 0 when the record has
        // no entry.
        val progress = NameIdRegistry.getProgressMap()[record.uniqueId] ?: 0
        pbProgress?.progress = progress

        // type 5 is a video record, every other type shows the image-count tip
        val resId = when (record.type) {
            5 -> R.drawable.icon_publish_video_tip
            else -> {
                // For example an imageList of ["a.jpg","b.jpg"] gives size 2 and the more-image
                // tip; one image, a null list or text that isn't a JSON array gives resource 0,
                // which sets no tip image.
                val sourceSize = parseImageList(record.imageList ?: "").size
                if (sourceSize > 1) R.drawable.icon_publish_more_image_tip else 0
            }
        }
        ivTip?.setImageResource(resId)
        tvRetry?.isVisible = false
        ivDelete?.isVisible = false

        // Type 6 uses the first path of the tempImageList JSON array, or null when that array is
        // empty or malformed; other non-video types pass tempImageList as it stands.
        val url = when (record.type) {
            5 -> record.videoPath
            6 ->
                parseImageList(record.tempImageList ?: "").getOrNull(0)
            else -> record.tempImageList
        }
        ivImage?.let {
            GlideImageLoader.loadImageOrResource(
                it,
                url,
                R.drawable.a_logo_app_placeholder_icon,
                R.drawable.a_logo_app_placeholder_icon,
                DiskCacheStrategy.DATA
            )
        }
        // Drops a click listener left by an earlier bind, so only the posting states 0 and 1 open
        // the popup.
        ivImage?.setOnClickListener(null)
        when (record.publishState) {
            // failed: offer retry and delete
            -1 -> {
                pbProgress?.isVisible = false
                tvState?.setText(R.string.please)
                tvRetry?.isVisible = true
                tvRetry?.setOnClickListener {
                    listener?.onRetry(record)
                }
                ivDelete?.isVisible = true
                ivDelete?.setOnClickListener {
                    listener?.onDelete(record)
                }
            }
            // State 0 forces the bar to 0 over the registry value set above, while state 1 keeps
            // that value.
            0 -> {
                pbProgress?.isVisible = true
                pbProgress?.progress = 0
                tvState?.setText(R.string.posting)
                ivImage?.setOnClickListener {
                    bindTask(it, record)
                }
            }
            1 -> {
                pbProgress?.isVisible = true
                tvState?.setText(R.string.posting)
                ivImage?.setOnClickListener {
                    bindTask(it, record)
                }
            }
            2 -> {
                pbProgress?.isVisible = true
                tvState?.setText(R.string.done)
            }
        }
    }

    /**
     * The popup is kept in reeditPopup so the next bind can dismiss it.
     */
    private fun bindTask(view: View, record: PublishRecord) {
        // The divider shows only when filesExist finds the record's local files; reedit maps to
        // onItemClick and cancel to onCancel.
        ReeditPopup().apply {
            showDivider = filesExist(record)
            onReedit = { listener?.onItemClick(record) }
            onReeditCancel = { listener?.onCancel(record) }
            showMenu(view)
        }.also {
            reeditPopup = it
        }
    }

    /**
     * Type 2 needs the imageList path as one file, plus zipPath when canRemake is 1; type 5 needs
     * videoPath; type 6 needs every path in the imageList JSON array. A null type-6 list,
     * malformed JSON and every other type count as present.
     */
    private fun filesExist(record: PublishRecord): Boolean {
        when (record.type) {
            2 -> {
                val imageListPath = record.imageList ?: ""
                if (!File(imageListPath).exists()) return false
                if (record.canRemake == 1) {
                    val zip = record.zipPath ?: ""
                    if (!File(zip).exists()) return false
                }
            }
            5 -> {
                val videoPath = record.videoPath ?: ""
                if (!File(videoPath).exists()) return false
            }
            6 -> {
                try {
                    record.imageList?.let {
                        JSONArray(it).let { array ->
                            for (index in 0 until array.length()) {
                                if (!File(array.getString(index)).exists()) {
                                    return false
                                }
                            }
                        }
                    }
                } catch (ignore: JSONException) {

                }
            }
        }
        return true
    }

    /**
     * Any JSONException, including one from empty or non-array text, yields an empty list rather
     * than the entries read so far.
     */
    private fun parseImageList(listStr: String): List<String> {
        val list = try {
            val list = arrayListOf<String>()
            val jsonArray = JSONArray(listStr)
            for (index in 0 until jsonArray.length()) {
                list.add(jsonArray.getString(index))
            }
            list
        } catch (e: JSONException) {
            emptyList<String>()
        }
        return list
    }
}
