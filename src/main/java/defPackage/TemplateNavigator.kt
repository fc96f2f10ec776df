/*
 * Opens the template detail activity by class name, either for a category with a selected position
 * or, in route mode, by ids.
 */
package defPackage

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.core.app.ActivityOptionsCompat
import com.fennomex.camera.lite.home.template.model.TemplateCategory

object TemplateNavigator {
    /** The template detail screen, named by class name as the manifest declares it. */
    private const val TEMPLATE_DETAIL = "defPackage.TemplateDetailActivity"

    @JvmStatic
    fun openTemplateDetail(
        context: Context,
        category: TemplateCategory,
        position: Int,
        roundView: View?,
    ) {
        val intent = Intent().setClassName(context, TEMPLATE_DETAIL).apply {
            putExtra("key_template", category)
            putExtra("key_select_position", position)
        }

        // Only whether roundView is null matters here; a non-null view selects a scene transition.
        // That transition needs context to be an Activity, since the cast throws otherwise.
        if (roundView != null) {
            val options = ActivityOptionsCompat.makeSceneTransitionAnimation(context as Activity)
            context.startActivity(intent, options.toBundle())
        } else {
            context.startActivity(intent)
        }
    }

    @JvmStatic
    fun openTemplateRoutes(
        context: Context,
        templateId: String,
        cateId: String,
        cateName: String?,
    ) {
        // The same keys carry Strings here instead of a category and an Int, with key_routes set
        // to true.
        val intent = Intent().setClassName(context, TEMPLATE_DETAIL).apply {
            putExtra("key_routes", true)
            putExtra("key_template", cateId)
            putExtra("key_select_position", templateId)
            putExtra("key_title", cateName)
        }
        context.startActivity(intent)
    }
}
