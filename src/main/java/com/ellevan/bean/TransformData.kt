/*
 * Holds the scale, translation and rotation targets parsed from JSON, with identity defaults when
 * the object or a key is missing.
 */
package com.ellevan.bean

import org.json.JSONObject

data class TransformData(
    val scaleX: Float,
    val translationX: Float,
    val scaleY: Float,
    val translationY: Float,
    val rotation: Float
) {
    /**
     * rotation is multiplied by 180/π to turn radians into degrees, so 1.5708 becomes about 90.
     */
    constructor(json: JSONObject?) : this(
        json?.optDouble("scaleX", 1.0)?.toFloat() ?: 1f,
        json?.optDouble("translationX", 0.0)?.toFloat() ?: 0f,
        json?.optDouble("scaleY", 1.0)?.toFloat() ?: 1f,
        json?.optDouble("translationY", 0.0)?.toFloat() ?: 0f,
        ((json?.optDouble("rotation", 0.0)?.toFloat() ?: 0f) * 180 / Math.PI).toFloat()
    )
}
