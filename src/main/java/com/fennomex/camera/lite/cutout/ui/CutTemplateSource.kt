/*
 * Int codes 0 to 5 naming the source of a cut-out template; the annotation is kept only in source.
 */
package com.fennomex.camera.lite.cutout.ui

@Retention(AnnotationRetention.SOURCE)
annotation class CutTemplateSource {
    companion object {
        const val TEMPLATE_TOOLS_LOCAL = 0
        const val TEMPLATE_REPLACE_EDIT = 1
        const val TEMPLATE_OUTER = 2
        const val TEMPLATE_USER_CENTER = 3
        const val TEMPLATE_REMAKE = 4
        const val TEMPLATE_GALLERY = 5
    }
}
