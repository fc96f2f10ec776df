/*
 * Maps a full category-list response: a JSONObject response is first written to the all-category
 * cache, then the input is parsed into a PagedResult of TemplateCategory.
 */
package com.fennomex.camera.lite.home.template.model

import org.json.JSONObject
import quanodor.PagedResult

object CategoryListMapper : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        return mapToCategories(p1)
    }

    fun mapToCategories(it: Any?): PagedResult<TemplateCategory> {
        (it as? JSONObject)?.also { TemplateCacheManager.cacheAllCategoryList(it) }
        return TemplateCacheManager.parseAllCategoryList(it)
    }
}
