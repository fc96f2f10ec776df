package defPackage

import com.fennomex.camera.lite.home.template.model.TemplateBean

/**
 * Callbacks implemented by [TemplateHorizontalFragment].
 *
 * Extends [LoadStateCallback] (shared load-state actions) and adds
 * template-list-specific callbacks.
 */
interface TemplateListCallback : LoadStateCallback {
    /**
     * Delivers the whole list; the fragment replaces its adapter data with it.
     */
    fun onTemplatesLoaded(data: List<TemplateBean>)
}
