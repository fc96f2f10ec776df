/*
 * Lists the signed-in user's publish records from the local database and keeps their rows current
 * from EventBus messages: code 21 carries upload progress, 19 success and 20 failure. Progress
 * percentages go into NameIdRegistry's progress map by uniqueId, then the adapter's markLoading,
 * markDone or markFailed is called. Row actions from the adapter are passed to PublishManager. The
 * coroutine scope is made at construction and is cancelled and cleared on detach, after which
 * loadRecords launches nothing.
 */
package com.belsaren.quanodor.free.community.widget

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView

import com.belsaren.quanodor.free.community.R
import com.belsaren.quanodor.free.community.bean.PublishBean
import com.belsaren.quanodor.free.community.model.db.CommunityDatabase
import com.fennomex.camera.account.AccountManager2
import com.fennomex.camera.lite.utils.EventBusUtils
import com.fennomex.camera.lite.utils.ToastUtils2

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray

import quanodor.PublishManager
import quanodor.PublishRecord

class CommunityPublishStateView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), PublishStateListener, EventBusUtils.Registrable {

    private var publishAdapter: PublishStateAdapter? = null
    private var scope: CoroutineScope? = MainScope()

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_publish_state, this)
        publishAdapter = PublishStateAdapter().also {
            it.listener = this
            findViewById<RecyclerView>(R.id.rv_publish_state).adapter = it
        }
    }

    /** Each time its window shows, the view lists again the signed-in user's posts that PublishManager has not finished. */
    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        if (visibility == View.VISIBLE) loadRecords()
    }

    private fun loadRecords() {
        // Without a signed-in id, the list keeps what it already has.
        val userId = AccountManager2.getSupaNo() ?: return
        scope?.launch {
            // The query runs on the IO dispatcher, and MainScope brings the result back to the
            // main thread for setData.
            val records = withContext(Dispatchers.IO) {
                CommunityDatabase.getInstance(context).publishRecordDao.getByUser(userId)
            }
            publishAdapter?.setData(records)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        EventBusUtils.register(this)
        loadRecords()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Clears the progress of every record in the shared map.
        NameIdRegistry.getProgressMap().clear()
        EventBusUtils.unregister(this)
        scope?.let {
            it.cancel()
        }
        scope = null
    }

    override fun onRetry(item: PublishRecord) {
        publishAdapter?.markRetrying(item.uniqueId)
        PublishManager.resubmit(item)
    }

    override fun onDelete(item: PublishRecord) {
        PublishManager.deleteRecord(item)
        publishAdapter?.removeById(item.uniqueId)
    }

    override fun onCancel(item: PublishRecord) {
        // Row removal and the toast come before cancelPost, and an exception from any step is
        // swallowed and skips the steps after it.
        try {
            publishAdapter?.removeById(item.uniqueId)
            ToastUtils2.showToast(context, com.belsaren.quanodor.free.community.R.string.cancel_success)
            PublishManager.cancelPost(item)
        } catch (e: Exception) {
        }
    }

    override fun onItemClick(item: PublishRecord) {
        try {
            // If republish throws, the row is left in place.
            PublishManager.republish(item, context)
            publishAdapter?.removeById(item.uniqueId)
        } catch (e: Exception) {
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(message: EventBusUtils.EventMessage<*>?) {
        // A null message or code is ignored, and unknown codes fall through.
        val code = message?.code ?: return
        when (code) {
            21 -> {
                val msgData = message.data
                if (msgData is Bundle) {
                    // Reads the keys task, filePath, currentLen and totalLen, and a missing path
                    // becomes an empty string.
                    val task = msgData.getParcelable<PublishBean>("task")
                    if (task != null) {
                        val path = msgData.getString("filePath") ?: ""
                        val currentLen = msgData.getLong("currentLen")
                        val totalLen = msgData.getLong("totalLen")
                        updateProgress(task, currentLen, totalLen, path)
                    }
                }
            }
            19 -> {
                // The toast shows even when data is not a PublishBean.
                ToastUtils2.showToast(context, com.belsaren.quanodor.free.community.R.string.publish_success)
                val data = message.data as? PublishBean ?: return
                // Progress is set to 100 and the row is marked done, and completed rows are
                // removed 2 s later.
                NameIdRegistry.getProgressMap()[data.uniqueId] = 100
                publishAdapter?.markDone(data.uniqueId)
                postDelayed({
                    publishAdapter?.removeCompleted()
                }, 2000)
            }
            20 -> {
                ToastUtils2.showToast(context, com.belsaren.quanodor.free.community.R.string.publish_fail)
                val data = message.data as? PublishBean ?: return
                publishAdapter?.markFailed(data.uniqueId)
            }
            else -> {
            }
        }
    }

    private fun updateProgress(item: PublishBean?, currentLength: Long, totalLength: Long, path: String) {
        // Progress is 96 split over the record's uploads: taskTotal counts them, completeTotal
        // counts those done before the current file, and completePercent is that file's fraction.
        val uniqueId = item?.uniqueId ?: return
        var completePercent = currentLength * 1.0f / totalLength
        val currentItem = publishAdapter?.findItemByUniqueId(uniqueId) ?: return
        val type = item.getValidationError()
        var taskTotal = 2
        var completeTotal = 0
        when (type) {
            // With an existing template zip and canRemake there are two uploads, and any path
            // other than the image, with or without extension, is the second one.
            2 -> {
                val zipPath = item.templateZipPath ?: ""
                if (!zipPath.isBlank() && File(item.templateZipPath ?: "").exists() && item.canRemake) {
                    val imagePath = currentItem.tempImageList
                    if (path != imagePath && path != PublishManager.stripExtension(imagePath)) {
                        completeTotal = 1
                    }
                } else {
                    // Without them, only one upload counts.
                    taskTotal = 1
                }
            }

            5 -> {
                // There are two uploads, and the video path is the second.
                if (path == currentItem.tempVideoPath) {
                    completeTotal = 1
                }
            }

            else -> {
                val imageList = currentItem.tempImageList
                if (imageList != null) {
                    // completeTotal is the index of the image matching path, so earlier images
                    // count as done, and no match leaves it at 0.
                    val jsonArray = JSONArray(imageList)
                    taskTotal = jsonArray.length()
                    repeat(jsonArray.length()) { index ->
                        val filepath = jsonArray.getString(index)
                        if (filepath != null) {
                            if (path == filepath || path == PublishManager.stripExtension(filepath)) {
                                completeTotal = index
                            }
                        }
                    }
                } else {
                    // No image list counts as one upload.
                    taskTotal = 1
                }
            }
        }
        completePercent += completeTotal
        // 96 / taskTotal is integer division, so shares round down: 3 images with index 1 half
        // sent give 32 × 1.5 = 48, and 5 uploads top out at 95. 100 comes only from code 19.
        val progress = ((96 / taskTotal) * completePercent)
        NameIdRegistry.getProgressMap()[uniqueId] = progress.toInt()
        publishAdapter?.markLoading(uniqueId)
    }
}
