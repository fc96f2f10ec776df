package com.ellevan.bean

import org.json.JSONObject

data class TransformData(
    val scaleX: Float,
    val translationX: Float,
    val scaleY: Float,
    val translationY: Float,
    val rotation: Float
) {
    constructor(json: JSONObject?) : this(
        json?.optDouble("scaleX")?.toFloat() ?: 0f,
        json?.optDouble("translationX")?.toFloat() ?: 0f,
        json?.optDouble("scaleY")?.toFloat() ?: 0f,
        json?.optDouble("translationY")?.toFloat() ?: 0f,
        ((json?.optDouble("rotation")?.toFloat() ?: 0f) * 180 / Math.PI).toFloat()
    )
}
