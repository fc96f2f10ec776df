/*
 * Writes classifyId, num and startFrom from the constructor into a request JSONObject under the
 * same key names; input that is not a JSONObject fails the cast in invoke.
 */
package com.fennomex.camera.lite.home.template.model

import org.json.JSONObject

class TemplateParamsFiller(classifyId: Long, num: Int, startFrom: Long) : Function1<Any?, Unit> {
    private val classifyId = classifyId
    private val num = num
    private val startFrom = startFrom

    override fun invoke(p1: Any?) {
        fillTemplateParams(p1 as JSONObject)
    }

    fun fillTemplateParams(json: JSONObject) {
        json.put("classifyId", this.classifyId)
        json.put("num", this.num)
        json.put("startFrom", this.startFrom)
    }
}
