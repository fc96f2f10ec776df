/*
 * Mask settings parsed from JSON, made of a target alpha, an AnimationMode and an easing, with
 * interpolate blending between that alpha and another value by progress. A non-empty animationMode
 * name that matches no constant makes the JSON constructor throw IllegalArgumentException from
 * valueOf.
 */
package com.ellevan.bean

import java.util.Locale
import org.json.JSONObject

class MaskAnimation(private val alpha: Float, val animationMode: AnimationMode, val transition: Easing) {

    /**
     * Alpha is 1 for a null json or a missing "alpha" key.
     */
    constructor(json: JSONObject?): this(
        json?.optDouble("alpha", 1.0)?.toFloat() ?: 1f,
        json?.optString("animationMode")?.takeIf { it.isNotEmpty() }?.uppercase(Locale.ENGLISH)?.let { AnimationMode.valueOf(it) } ?: AnimationMode.NONE,
        EasingParser.parse(json?.optString("transition") ?: ""),
    )

    /**
     * When isIn, the result moves from this alpha to the given alpha; otherwise both branches
     * reduce to moving from the given alpha to this alpha. With this alpha 1, given 0 and progress
     * 0.25, in gives 0.75 and out gives 0.25; equal alphas return at once.
     */
    fun interpolate(progress: Float, alpha: Float, isIn: Boolean): Float {
        if (this.alpha == alpha) return this.alpha
        return if (isIn) {
            this.alpha + (alpha - this.alpha) * progress
        } else {
            if (this.alpha > alpha) {
                alpha + (this.alpha - alpha) * progress
            } else {
                alpha - (alpha - this.alpha) * progress
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MaskAnimation) return false
        if (alpha.compareTo(other.alpha) != 0) return false
        if (animationMode != other.animationMode) return false
        if (transition != other.transition) return false
        return true
    }

    override fun hashCode(): Int {
        var result = alpha.hashCode()
        result = 31 * result + animationMode.hashCode()
        result = 31 * result + transition.hashCode()
        return result
    }

    override fun toString(): String {
        return "MaskAnimation(alpha=$alpha, animationMode=$animationMode, transition=$transition)"
    }


}
