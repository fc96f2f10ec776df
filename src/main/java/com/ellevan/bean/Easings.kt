/*
 * Implements easing curves as pure functions of the form start + dis * f(now / total), where dis
 * is the distance to travel and now is the elapsed part of total. Easing calls them with start 0,
 * dis 1 and total 1. The in-out variants split total into two halves and apply an in shape and an
 * out shape to each. The bounce variants are all built on easeOutBounce. Some functions compute in
 * Double and convert to Float at the end.
 */
package com.ellevan.bean

object Easings {
    //线性缓动
    fun linear(start: Float, dis: Float, now: Float, total: Float): Float {
        return dis * (now / total) + start
    }

    // 开方
    private fun sqrt(base: Float): Float {
        return Math.sqrt(base.toDouble()).toFloat()
    }

    // 正弦值
    private fun sin(a: Double): Float {
        return Math.sin(a).toFloat()
    }

    // 余弦值
    private fun cos(a: Double): Float {
        return Math.cos(a).toFloat()
    }

    fun easeInSine(start: Float, dis: Float, now: Float, total: Float): Float {
        // cos falls from 1 to 0 over the quarter turn, so now 0 gives start and now equal to total
        // gives start + dis.
        return -dis * cos(now / total * (Math.PI / 2)) + dis + start
    }

    fun easeOutSine(start: Float, dis: Float, now: Float, total: Float): Float {
        return dis * sin(now / total * (Math.PI / 2)) + start
    }

    fun easeInOutSine(start: Float, dis: Float, now: Float, total: Float): Float {
        return -dis / 2 * (cos(now / total * Math.PI) - 1f) + start
    }

    fun easeInCubic(start: Float, dis: Float, now: Float, total: Float): Float {
        val t = now / total
        return dis * (t * t * t) + start
    }

    fun easeOutCubic(start: Float, dis: Float, now: Float, total: Float): Float {
        val t = now / total - 1
        return dis * (t * t * t + 1f) + start
    }

    fun easeInOutCubic(start: Float, dis: Float, now: Float, total: Float): Float {
        // now is rescaled so each half of total spans 0..1, and the second half is shifted by 2 to
        // reuse the cubic mirrored. For example, now 0.75 of total 1 becomes 1.5, then -0.5,
        // giving dis/2 * 1.875 = 0.9375 * dis.
        var now = now / (total / 2)
        if (now < 1) return dis / 2 * (now * now * now) + start
        now -= 2
        return dis / 2 * (now * now * now + 2f) + start
    }

    fun easeInQuad(start: Float, dis: Float, now: Float, total: Float): Float {
        return dis * ((now / total) * (now / total)) + start
    }

    fun easeOutQuad(start: Float, dis: Float, now: Float, total: Float): Float {
        return -dis * ((now / total) * (now / total - 2)) + start
    }

    fun easeInOutQuad(start: Float, dis: Float, now: Float, total: Float): Float {
        var now = now / (total / 2)
        if (now < 1) return dis / 2 * (now * now) + start
        // Here the shift is by 1, matched by the t*(t-2)-1 term: now 0.75 of 1 becomes 1.5, then
        // 0.5, and -dis/2 * (-1.75) = 0.875 * dis.
        now--
        return -dis / 2 * (now * (now - 2) - 1) + start
    }

    fun easeInQuart(start: Float, dis: Float, now: Float, total: Float): Float {
        val t = now / total
        return dis * (t * t * t * t) + start
    }

    fun easeOutQuart(start: Float, dis: Float, now: Float, total: Float): Float {
        val t = now / total - 1
        return -dis * (t * t * t * t - 1f) + start
    }

    fun easeInOutQuart(start: Float, dis: Float, now: Float, total: Float): Float {
        var now = now / (total / 2)
        if (now < 1) return dis / 2 * (now * now * now * now) + start
        now -= 2
        return -dis / 2 * (now * now * now * now - 2f) + start
    }

    fun easeInQuint(start: Float, dis: Float, now: Float, total: Float): Float {
        val t = now / total
        return dis * (t * t * t * t * t) + start
    }

    fun easeOutQuint(start: Float, dis: Float, now: Float, total: Float): Float {
        val t = now / total - 1
        return dis * (t * t * t * t * t + 1f) + start
    }

    fun easeInOutQuint(start: Float, dis: Float, now: Float, total: Float): Float {
        var now = now / (total / 2)
        if (now < 1) return dis / 2 * (now * now * now * now * now) + start
        now -= 2
        return dis / 2 * (now * now * now * now * now + 2f) + start
    }

    fun easeInExpo(start: Float, dis: Float, now: Float, total: Float): Float {
        // The now == 0 case returns start exactly, because the formula alone still leaves 2^-10,
        // about 0.001 of dis.
        return (if (now == 0f) start else dis * Math.pow(2.0, 10 * (now / total - 1.0)).toFloat() + start)
    }

    fun easeOutExpo(start: Float, dis: Float, now: Float, total: Float): Float {
        // The end is special-cased to land exactly on start + dis, since 1 - 2^-10 falls slightly
        // short of 1.
        return (if (now == total) start + dis
        else dis * (-Math.pow(2.0, now / total * -10.0).toFloat() + 1f) + start)
    }

    fun easeInOutExpo(start: Float, dis: Float, now: Float, total: Float): Float {
        if (now == 0f) return start
        if (now == total) return start + dis
        var t = now / (total / 2)
        if (t < 1) return dis / 2 * Math.pow(2.0, (t - 1.0) * 10.0).toFloat() + start
        t--
        return dis / 2 * (-Math.pow(2.0, t * -10.0).toFloat() + 2) + start
    }

    fun easeInCirc(start: Float, dis: Float, now: Float, total: Float): Float {
        // The square root argument stays within 0..1 only while now lies within 0..total. Outside
        // that range it is negative and the result is NaN.
        return -dis * (sqrt(1f - (now / total) * (now / total)) - 1f) + start
    }

    fun easeOutCirc(start: Float, dis: Float, now: Float, total: Float): Float {
        return dis * sqrt(1f - (now / total - 1) * (now / total - 1)) + start
    }

    fun easeInOutCirc(start: Float, dis: Float, now: Float, total: Float): Float {
        var t = now / (total / 2)
        return if (t < 1) {
            -dis / 2 * (sqrt(1 - t * t) - 1) + start
        } else {
            t -= 2f
            dis / 2 * (sqrt(1f - t * t) + 1f) + start
        }
    }

    fun easeInBack(start: Float, dis: Float, now: Float, total: Float): Float {
        val t = now / total
        // 2.70158 is the overshoot factor 1.70158 plus one. The curve first dips below start, for
        // example to about -0.046 * dis at t 0.2, before reaching start + dis at t 1.
        return dis * (t * t * (2.70158f * t - 1.70158f)) + start
    }

    fun easeOutBack(start: Float, dis: Float, now: Float, total: Float): Float {
        val t = now / total - 1
        return dis * (t * t * (2.70158f * t + 1.70158f) + 1) + start
    }

    fun easeInOutBack(start: Float, dis: Float, now: Float, total: Float): Float {
        var t = now / (total / 2)
        return if (t < 1) {
            dis / 2 * (t * t * (3.5949094f * t - 2.5949094f)) + start
        } else {
            t -= 2
            dis / 2 * (t * t * (3.5949094f * t + 2.5949094f) + 2) + start
        }
    }

    fun easeInElastic(start: Float, dis: Float, now: Float, total: Float): Float {
        val t = now / total
        // now 0 returns start exactly because the formula alone still leaves an oscillation scaled
        // by 2^-10; t 1 is likewise pinned to start + dis.
        if (now == 0f) return start
        if (t == 1f) return start + dis
        // 周期
        val p = total * 0.3f
        val t2 = t - 1
        // p is an oscillation period of 0.3 of total. The quarter-period shift makes the sine
        // equal -1 at t 1, so the formula meets start + dis there.
        return (-(dis * Math.pow(2.0, t2 * 10.0) * Math.sin((t2 * total - 0.25f * p) *
                (2 * Math.PI) / p)) + start).toFloat()
    }

    fun easeOutElastic(start: Float, dis: Float, now: Float, total: Float): Float {
        val t = now / total
        if (now == 0f) return start
        if (t == 1f) return start + dis
        // 周期
        val p = total * 0.3f
        return (dis + Math.pow(2.0, t * -10.0) * dis *
                Math.sin((t * total - 0.25f * p) * (2 * Math.PI) / p) + start).toFloat()
    }

    fun easeInOutElastic(start: Float, dis: Float, now: Float, total: Float): Float {
        val t = now / (total / 2)
        if (now == 0f) return start
        if (t == 2f) return start + dis
        // 周期
        val p = total * 0.45f
        val s = 0.25f * p
        val t2 = t - 1
        val value = if (t < 1f) {
            dis * Math.pow(2.0, t2 * 10.0) *
                    Math.sin((t2 * total - s) * (2 * Math.PI) / p) * -0.5
        } else {
            dis + Math.pow(2.0, t2 * -10.0) * dis *
                    Math.sin((t2 * total - s) * (2 * Math.PI) / p) * 0.5
        }
        return (value + start).toFloat()
    }

    fun easeInBounce(start: Float, dis: Float, now: Float, total: Float): Float {
        // Mirrors the out-bounce in both time and value, so the bounces happen near start rather
        // than near the end.
        return dis - easeOutBounce(0f, dis, total - now, total) + start
    }

    fun easeOutBounce(start: Float, dis: Float, now: Float, total: Float): Float {
        val t = now / total
        // Four parabolas share the coefficient 7.5625. Each later parabola is centred further
        // along and lifted by .75, .9375 or .984375, so every segment touches dis at its edges.
        // For example, t 1 gives t2 ≈ 0.0455, 7.5625 * t2² = 0.015625, and adding .984375 gives 1.
        return if (t < 0.36363637f) {
            dis * (t * t * 7.5625f) + start
        } else if (t < 0.72727275f) {
            val t2 = t - 0.54545456f
            dis * (t2 * t2 * 7.5625f + .75f) + start
        } else if (t < 0.90909094f) {
            val t2 = t - 0.8181818f
            dis * (t2 * t2 * 7.5625f + .9375f) + start
        } else {
            val t2 = t - 0.95454544f
            dis * (t2 * t2 * 7.5625f + .984375f) + start
        }
    }

    fun easeInOutBounce(start: Float, dis: Float, now: Float, total: Float): Float {
        // Each half runs its curve at double speed over half the distance, and exactly halfway the
        // second branch gives start + dis/2. The inner calls take start 0 so that start is added
        // only once.
        return if (now < total / 2)
            easeInBounce(0f, dis, now * 2, total) * .5f + start
        else
            easeOutBounce(0f, dis, now * 2 - total, total) * .5f + dis * .5f + start
    }

}
