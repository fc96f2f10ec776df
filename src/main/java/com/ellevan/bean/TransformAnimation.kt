/*
 * Describes one animation parsed from JSON: a target alpha, an easing and a transform. interpolate
 * maps raw progress through the easing. The other methods take a progress value and a shouldHide
 * flag and return the alpha, offset, scale or rotation to apply. Showing moves from the rest value
 * toward the transform, and hiding moves back.
 */
package com.ellevan.bean

import org.json.JSONObject

/**
 * 变换动画
 * @param alpha 透明度
 * @param transition 过渡
 * @param transform 变换
 */
data class TransformAnimation(
    val alpha: Float,
    val transition: Easing,
    val transform: TransformData
) {
    /**
     * A null object or missing keys give alpha 1, a LINEAR transition through the empty name, and
     * an identity TransformData.
     */
    constructor(json: JSONObject?) : this(
        json?.optDouble("alpha", 1.0)?.toFloat() ?: 1f,
        EasingParser.parse(json?.optString("transition") ?: ""),
        TransformData(json?.optJSONObject("transform"))
    )

    fun interpolate(
        progress: Float
    ): Float {
        return transition.ease(
            progress
        )
    }

    fun translateX(
        progress: Float,
        shouldHide: Boolean,
        width: Float
    ): Float {
        // translationX is a fraction of width: with 0.5 and width 200, progress 0.25 gives 25 when
        // showing and 75 when hiding.
        return transform.translationX * width * (if (shouldHide) (
                1f - progress
                ) else progress
                )
    }

    fun translateY(
        progress: Float,
        shouldHide: Boolean,
        height: Float
    ): Float {
        return transform.translationY * height * (if (shouldHide) (
                1f - progress
                ) else progress
                )
    }

    fun scaleX(
        progress: Float,
        shouldHide: Boolean
    ): Float {
        // A scale of exactly 1 skips the math. Otherwise showing runs from 1 to scaleX and hiding
        // runs from scaleX to 1; for example, scaleX 2 at progress 0.25 gives 1.25 or 1.75.
        return if (transform.scaleX == 1f) {
            1f
        } else {
            if (shouldHide) {
                transform.scaleX - (transform.scaleX - 1f) * progress
            } else {
                1f + (transform.scaleX - 1f) * progress
            }
        }
    }

    fun scaleY(
        progress: Float,
        shouldHide: Boolean
    ): Float {
        return if (transform.scaleY == 1f) {
            1f
        } else {
            if (shouldHide) {
                transform.scaleY - (transform.scaleY - 1f) * progress
            } else {
                1f + (transform.scaleY - 1f) * progress
            }
        }
    }

    fun rotate(
        progress: Float,
        shouldHide: Boolean
    ): Float {
        return (if (shouldHide) {
                1f - progress
            } else {
                progress
            }) * transform.rotation
    }

    /**
     * Both showing branches compute stateAlpha + (alpha - stateAlpha) * progress. With alpha 1 and
     * stateAlpha 0, progress 0.25 gives 0.25 when showing and 0.75 when hiding.
     */
    fun interpolateAlpha(
        progress: Float,
        stateAlpha: Float,
        shouldHide: Boolean
    ): Float {
        if (alpha == stateAlpha) { // 透明度与目标相同时不做动画
            return alpha
        }
        return if (shouldHide) { // 是否隐藏，隐藏就直接从当前alpha动画到stateAlpha
            alpha + (stateAlpha - alpha) * progress
        } else if (alpha > stateAlpha) { // 出现时从stateAlpha动画到alpha
            stateAlpha + (alpha - stateAlpha) * progress
        } else { // 出现时从stateAlpha动画到alpha
            stateAlpha - (stateAlpha - alpha) * progress
        }
    }
}
