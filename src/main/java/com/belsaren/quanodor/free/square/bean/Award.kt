package com.belsaren.quanodor.free.square.bean

import org.json.JSONObject

/** A prize of a mission (an entry of its "awards"), by id and name. */
class Award(json: JSONObject) {
    val id: String = json.optString("id")
    val name: String = json.optString("name")
}
