package com.belsaren.quanodor.free.square.bean

import org.json.JSONObject

/** A material a mission offers (an entry of its "materials"), by id and name. */
class Material(json: JSONObject) {
    val id: String = json.optString("id")
    val name: String = json.optString("name")
}
