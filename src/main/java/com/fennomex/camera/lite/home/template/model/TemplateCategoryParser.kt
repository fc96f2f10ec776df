/*
 * Builds a TemplateCategory from a JSON object, creating one StickerInfo per entry in templates.
 * When templates is missing the category gets an empty list. INS-unlock templates take their
 * unlocked state from whether the follow is recorded.
 */
package com.fennomex.camera.lite.home.template.model

import org.json.JSONException
import org.json.JSONObject
import quanodor.FollowInsManager
import quanodor.StickerInfo
import quanodor.UnlockType

@Throws(JSONException::class)
fun parseCategory(json: JSONObject): TemplateCategory {
    val templates = ArrayList<StickerInfo>()
    val id = json.optLong("classifyId")
    val name = json.optString("classifyName")
    val styles = json.optJSONArray("templates")
    repeat(styles?.length() ?: 0) { index ->
        val style = styles!!.getJSONObject(index)
        val info = StickerInfo(style, id.toInt(), name)
        if (info.payType == UnlockType.INS) {
            info.isUnlocked = FollowInsManager.isFollowed()
        }
        templates.add(info)
    }
    return TemplateCategory(id, name, templates)
}
