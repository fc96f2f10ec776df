package quanodor

import android.content.Context
import android.content.Intent
import com.belsaren.quanodor.free.model.DownloadTask
import defPackage.CutoutEditActivity

/**
 * Opens the editor for a store material already held in ContentHolder (a sticker or status text
 * picked in the store); the editor takes it from there. source is where the store was opened.
 */
object SourceNavigator {
    @JvmStatic
    fun open(context: Context, source: String?) {
        if (!CutoutEditActivity.shouldAllowLaunch()) return
        val statistic = DownloadTask()
        statistic.fromSource = source
        statistic.category = "material"
        statistic.subCategory = "material"
        val intent = Intent(context, CutoutEditActivity::class.java)
        if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra("extra_statistic", statistic)
        context.startActivity(intent)
    }
}
