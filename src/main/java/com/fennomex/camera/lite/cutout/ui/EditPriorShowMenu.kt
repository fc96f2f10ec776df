/*
 * Int codes 0 to 5, from PRIOR_SHOW_MENU_TAB to PRIOR_SHOW_SIMPLIFY_REMAKE, for EditPriorShowMenu;
 * the annotation is kept only in source.
 */
package com.fennomex.camera.lite.cutout.ui

@Retention(AnnotationRetention.SOURCE)
annotation class EditPriorShowMenu {
    companion object {
        const val PRIOR_SHOW_MENU_TAB = 0
        const val PRIOR_SHOW_BACKGROUND = 1
        const val PRIOR_SHOW_TEMPLATE = 2
        const val PRIOR_SHOW_TEMPLATE_SIMPLE = 3
        const val PRIOR_SHOW_SIMPLIFY = 4
        const val PRIOR_SHOW_SIMPLIFY_REMAKE = 5
    }
}
