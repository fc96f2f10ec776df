/*
 * Maps a template-list response for one category into a PagedResult of StickerInfo; when persist
 * is set, a JSONObject response is first written to that category's cache file and time key.
 */
package com.fennomex.camera.lite.home.template.model

import org.json.JSONObject
import quanodor.PagedResult
import quanodor.StickerInfo

class TemplateListMapper(persist: Boolean, classifyId: Long) : Function1<Any?, Any?> {
    private val persist = persist
    private val classifyId = classifyId

    override fun invoke(p1: Any?): Any? {
        return mapTemplatePage(p1)
    }

    fun mapTemplatePage(it: Any?): PagedResult<StickerInfo> {
        // cacheTemplateList skips an empty templateList, so an empty page never overwrites the
        // stored list.
        if (this.persist) {
            (it as? JSONObject)?.also {
                TemplateCacheManager.cacheTemplateList(it, this.classifyId)
            }
        }
        return TemplateCacheManager.parseTemplateList(it, this.classifyId)
    }
}
