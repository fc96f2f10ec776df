/*
 * Reads a recommended artifact from JSON, and missing keys take org.json defaults: 0 for the id,
 * "" for the strings and NaN for the ratio.
 */
package com.belsaren.quanodor.materialugc.bean

import org.json.JSONObject

class RecommendArtifact constructor(jsonObject: JSONObject) {
    val artifactId: Long = jsonObject.optLong("id")
    val title: String = jsonObject.optString("tn")
    private val ratio: Double = jsonObject.optDouble("ra")
    val recId: String = jsonObject.optString("recId")
    val strategy: String = jsonObject.optString(("strategy"))

}
