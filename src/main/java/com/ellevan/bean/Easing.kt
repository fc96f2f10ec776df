/*
 * Enumerates the easing curves and turns a raw animation progress into an eased fraction. ease
 * clamps the progress to 0..1 and hands it to computeEasing with a fixed range of 0 to 1 over a
 * total of 1, so the result is the bare curve value. A when expression then sends that value to
 * the matching Easings function. EasingParser produces these constants from strings, and
 * TransformAnimation.interpolate calls ease.
 */
package com.ellevan.bean

enum class Easing {
    LINEAR,
    SINEIN, SINEOUT, SINEINOUT,
    CUBICIN, CUBICOUT, CUBICINOUT,
    QUADIN, QUADOUT, QUADINOUT,
    QUARTIN, QUARTOUT, QUARTINOUT,
    QUINTIN, QUINTOUT, QUINTINOUT,
    EXPOIN, EXPOOUT, EXPOINOUT,
    CIRCIN, CIRCOUT, CIRCINOUT,
    BACKIN, BACKOUT, BACKINOUT,
    ELASTICIN, ELASTICOUT, ELASTICINOUT,
    BOUNCEIN, BOUNCEOUT, BOUNCEINOUT;
    /**
     * The fixed arguments make dis equal 1 and now/total equal the clamped progress, so the result
     * needs no further scaling. BACK and ELASTIC curves can still leave 0..1: for example, BACKIN
     * at progress 0.2 returns about -0.046.
     */
    fun ease(progress: Float): Float {
        return computeEasing(
            0f,
            1f,
            clamp(progress, 0f, 1f),
            1f
        )
    }

    /**
     * begin and end are turned into the start-plus-distance form that every Easings function
     * takes, with now counted in the same units as total.
     */
    private fun computeEasing(begin: Float, end: Float, now: Float, total: Float): Float {
        val dis = end - begin
        // Each constant maps to the Easings function of the same family and direction, for example
        // QUADINOUT to easeInOutQuad and BOUNCEOUT to easeOutBounce.
        return when (this) {
            LINEAR -> {
                Easings.linear(begin, dis, now, total)
            }

            SINEIN -> {
                Easings.easeInSine(begin, dis, now, total)
            }

            SINEOUT -> {
                Easings.easeOutSine(begin, dis, now, total)
            }

            SINEINOUT -> {
                Easings.easeInOutSine(begin, dis, now, total)
            }

            CUBICIN -> {
                Easings.easeInCubic(begin, dis, now, total)
            }

            CUBICOUT -> {
                Easings.easeOutCubic(begin, dis, now, total)
            }

            CUBICINOUT -> {
                Easings.easeInOutCubic(begin, dis, now, total)
            }

            QUADIN -> {
                Easings.easeInQuad(begin, dis, now, total)
            }

            QUADOUT -> {
                Easings.easeOutQuad(begin, dis, now, total)
            }

            QUADINOUT -> {
                Easings.easeInOutQuad(begin, dis, now, total)
            }

            QUARTIN -> {
                Easings.easeInQuart(begin, dis, now, total)
            }

            QUARTOUT -> {
                Easings.easeOutQuart(begin, dis, now, total)
            }

            QUARTINOUT -> {
                Easings.easeInOutQuart(begin, dis, now, total)
            }

            QUINTIN -> {
                Easings.easeInQuint(begin, dis, now, total)
            }

            QUINTOUT -> {
                Easings.easeOutQuint(begin, dis, now, total)
            }

            QUINTINOUT -> {
                Easings.easeInOutQuint(begin, dis, now, total)
            }

            EXPOIN -> {
                Easings.easeInExpo(begin, dis, now, total)
            }

            EXPOOUT -> {
                Easings.easeOutExpo(begin, dis, now, total)
            }

            EXPOINOUT -> {
                Easings.easeInOutExpo(begin, dis, now, total)
            }

            CIRCIN -> {
                Easings.easeInCirc(begin, dis, now, total)
            }

            CIRCOUT -> {
                Easings.easeOutCirc(begin, dis, now, total)
            }

            CIRCINOUT -> {
                Easings.easeInOutCirc(begin, dis, now, total)
            }

            BACKIN -> {
                Easings.easeInBack(begin, dis, now, total)
            }

            BACKOUT -> {
                Easings.easeOutBack(begin, dis, now, total)
            }

            BACKINOUT -> {
                Easings.easeInOutBack(begin, dis, now, total)
            }

            ELASTICIN -> {
                Easings.easeInElastic(begin, dis, now, total)
            }

            ELASTICOUT -> {
                Easings.easeOutElastic(begin, dis, now, total)
            }

            ELASTICINOUT -> {
                Easings.easeInOutElastic(begin, dis, now, total)
            }

            BOUNCEIN -> {
                Easings.easeInBounce(begin, dis, now, total)
            }

            BOUNCEOUT -> {
                Easings.easeOutBounce(begin, dis, now, total)
            }

            BOUNCEINOUT -> {
                Easings.easeInOutBounce(begin, dis, now, total)
            }

            else -> {
                Easings.linear(begin, dis, now, total)
            }
        }
    }

    /**
     * Values above max become max and values below min become min, so ease(1.5) evaluates the
     * curve at 1. NaN fails both comparisons and is returned unchanged.
     */
    private fun clamp(input: Float, min: Float, max: Float): Float {
        return when {
            input > max -> max
            input < min -> min
            else -> input
        }
    }

}
