/*
 * Fills a request JSONObject with fixed c_num, t_num and c_startFrom values; any other input type
 * fails the cast in invoke.
 */
package com.fennomex.camera.lite.home.template.model

import org.json.JSONObject

object CategoryDefaultsApplier : Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        applyCategoryDefaults(p1 as JSONObject)
    }

    fun applyCategoryDefaults(json: JSONObject) {
        json.put("c_num", 20000)
        json.put("t_num", -1)
        json.put("c_startFrom", 0)
    }
}
