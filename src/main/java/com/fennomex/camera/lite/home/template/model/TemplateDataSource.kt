package com.fennomex.camera.lite.home.template.model

import com.belsaren.quanodor.ugc.bean.SquareError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import quanodor.DataCallback
import quanodor.TemplateUseRecord

/**
 * Loads template use records off the main thread and reports the outcome to a one-shot listener on
 * the main thread. isUseTemplate picks which query runs. release ends the source for good, while
 * cancel stops the current load and keeps the source usable.
 */
class TemplateDataSource(private val isUseTemplate: Boolean) : DataCallback<TemplateUseRecord> {

    private var scope: CoroutineScope? = MainScope()
    private var callback: DataCallback.ResultListener<TemplateUseRecord>? = null

    override fun load(listener: DataCallback.ResultListener<TemplateUseRecord>?) {
        callback = listener
        scope?.launch(Dispatchers.Main) {
            // Any exception from the query becomes null, which is then reported as an error rather
            // than thrown.
            val items = withContext(Dispatchers.IO) {
                try{
                    if (isUseTemplate) TemplateCacheManager.getAvailableRecords()
                    else TemplateCacheManager.getRecordsWithFiles()
                } catch (e: Exception) {
                    null
                }
            }
            if (items == null) {
                // Failure is reported with a fixed error code and an empty message.
                callback?.onError(SquareError(-998, ""))
            } else {
                if (items.isEmpty()) {
                    callback?.onEmpty()
                } else {
                    callback?.onItems(items)
                }
            }
            // The listener is dropped after one report, so each load call notifies at most once.
            callback = null
        }
    }

    override fun release() {
        scope?.cancel()
        // With the scope null, any later load launches nothing and never calls its listener.
        scope = null
    }

    override fun cancel() {
        // Drops the running load; the next load (TemplateListFragment.refresh) starts in a new scope.
        scope?.cancel()
        scope = MainScope()
    }


}
