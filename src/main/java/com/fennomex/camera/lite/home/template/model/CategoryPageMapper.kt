/*
 * Maps one page of categories into a PagedResult of TemplateBean, caching the raw JSONObject only
 * when the page was requested from offset 0.
 */
package com.fennomex.camera.lite.home.template.model

import org.json.JSONObject
import quanodor.PagedResult

class CategoryPageMapper(startFrom: Long) : Function1<Any?, Any?> {
    private val startFrom = startFrom

    override fun invoke(p1: Any?): Any? {
        return mapCategoryPage(p1)
    }

    fun mapCategoryPage(it: Any?): PagedResult<TemplateBean> {
        // Only startFrom 0 can overwrite the first-page cache file, so loading later pages never
        // replaces it.
        if (this.startFrom == 0L) {
            (it as? JSONObject)?.also {
                TemplateCacheManager.cacheCategoryList(it)
            }
        }
        return TemplateCacheManager.parseCategoryList(it)
    }
}
