/*
 * Presenter that reacts to taps on the user's profile content. It opens a material, reopens a used
 * template for editing, shows a finished image, or opens an artifact by id. Only template records
 * need an attached view with a host context; the other handlers take the context as an argument.
 */
package defPackage

import android.content.Context
import android.content.Intent
import com.belsaren.quanodor.free.model.DownloadTask
import com.belsaren.quanodor.free.square.bean.Artifact
import com.belsaren.quanodor.materialugc.bean.MaterialBean
import com.fennomex.camera.lite.statistics.StatisticsEvents
import quanodor.ArtifactShareNavigator
import quanodor.BasePresenter2
import quanodor.MaterialUploadHandler
import quanodor.TemplateRecordClickListener
import quanodor.TemplateUseRecord

open class ProfileActionHandler : BasePresenter2(), MaterialUploadHandler, ArtifactShareNavigator, TemplateRecordClickListener {

    override fun onMaterialSelected(context: Context, model: MaterialBean) {
        // A classification of zero or below is replaced with a fixed default before navigating, so
        // the detail screen never gets a nonpositive value.
        if (model.classifyOne <= 0) {
            model.classifyOne = 800000
        }
        MaterialDetailNavigator.openMaterial(context, model, "user_center", "")
    }

    override fun setSelected(templateUseRecord: TemplateUseRecord, fromTemplate: Boolean) {
        // With no attached view or no host context the tap is dropped, before any event is
        // tracked.
        val context = view?.getHostContext() ?: return
        StatisticsEvents.trackCategorizedResult(
            "cl_myprofile",
            type = if (fromTemplate) "template" else "creation",
            id = templateUseRecord.templateId
        )
        if (fromTemplate) {
            CutoutEditActivity.launchUserCenterTemplate(context, DownloadTask().apply {
                templateId = templateUseRecord.templateId
                // Inside this branch the flag is true, so the source is always "template".
                source = if (fromTemplate) "template" else "creation"
            }, templateUseRecord.toTemplate())
        } else {
            context.startActivity(Intent(context, ImageDetailActivity::class.java).apply {
                putExtra("imagePath", templateUseRecord.finishFilePath)
                putExtra("isFromDCIM", true)
            })
        }
    }

    override fun shareById(context: Context, id: Long, fromSource: String?, fromPosition: String?) {
        ArtifactNavigator.openArtifactById(context, id, fromSource, fromPosition)
    }

    override fun shareArtifact(context: Context, artifact: Artifact, fromSource: String, fromPosition: String) {
    }

}
