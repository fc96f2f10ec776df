/*
 * Writes num, totalNum and startFrom from the constructor into a request JSONObject under c_num,
 * t_num and c_startFrom; input that is not a JSONObject fails the cast in invoke.
 */
package com.fennomex.camera.lite.home.template.model

import org.json.JSONObject

class CategoryParamsFiller(num: Int, totalNum: Int, startFrom: Long) : Function1<Any?, Unit> {
    private val num = num
    private val totalNum = totalNum
    private val startFrom = startFrom

    override fun invoke(p1: Any?) {
        fillCategoryParams(p1 as JSONObject)
    }

    fun fillCategoryParams(json: JSONObject) {
        json.put("c_num", this.num)
        json.put("t_num", this.totalNum)
        json.put("c_startFrom", this.startFrom)
    }
}
