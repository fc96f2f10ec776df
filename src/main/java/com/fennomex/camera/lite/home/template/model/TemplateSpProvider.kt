/*
 * Supplies the SharedPreferences named template_share_pref in private mode (0), which
 * TemplateCacheManager opens lazily to store cache times.
 */
package com.fennomex.camera.lite.home.template.model

import android.content.SharedPreferences
import quanodor.AppContext

object TemplateSpProvider : Function0<SharedPreferences> {
    override fun invoke(): SharedPreferences {
        return createTemplateSp()
    }

    fun createTemplateSp(): SharedPreferences {
        return AppContext.getApplicationContext().getSharedPreferences("template_share_pref", 0)
    }
}
