/*
 * Holds one element's transform animation, filled by ElementAnimationParser, and turns an easing
 * factor into per-frame scale, translation, rotation and alpha values. When forward is true, each
 * transform value starts at the transformData offset at factor 0 and reaches identity at factor 1.
 * When forward is false, it starts at identity and reaches the offset. A null transformData yields
 * identity values, and all times are in milliseconds.
 */
package com.ellevan.bean

/**
 * 元素动画数据 
 *
 * @property animationType String?
 * @property startTime Int
 * @property endTime Int
 * @property duration Int
 * @property animationLevel String?
 * @property elementAnimationDuration Int
 * @property maxElementAnimationInterval Int
 * @property animationMode Int
 * @property timeTransitionType String?
 * @property transitionType Easing
 * @property forward Boolean
 * @property transformData TransformData?
 */
class ElementAnimation : Cloneable {
    var animationType: String? = null
    var startTime: Int = 0
    var endTime: Int = 0
    var duration: Int = 0
    var animationLevel: String? = null
    var elementAnimationDuration: Int = 0
    var maxElementAnimationInterval: Int = 0
    var animationMode: Int = 0
    var timeTransitionType: String? = null
    var transformData: TransformData? = null
    var transitionType: Easing = Easing.LINEAR
    var forward = true

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * Returns the fraction of this element's own duration elapsed since elementStartTime,
     * unclamped; a zero elementAnimationDuration gives infinity or NaN from float division.
     */
    fun getElementProgress(timeElapsedTotal: Float, elementStartTime: Float): Float {
        return (timeElapsedTotal - elementStartTime) / elementAnimationDuration
    }

    /**
     * Example with scaleX 0.5 and factor 0.4: forward gives 0.5 - (-0.5)(0.4) = 0.7, and backward
     * gives 1 + (-0.5)(0.4) = 0.8.
     */
    fun getScaleX(easingFactor: Float): Float {
        var value = 1.0f
        transformData?.let {
            if (forward) {
                value = it.scaleX - (it.scaleX - 1) * easingFactor
            } else {
                value = 1 + (it.scaleX - 1) * easingFactor
            }
        }
        return value
    }

    fun getScaleY(easingFactor: Float): Float {
        var value = 1.0f
        transformData?.let {
            if (forward) {
                value = it.scaleY - (it.scaleY - 1) * easingFactor
            } else {
                value = 1 + (it.scaleY - 1) * easingFactor
            }
        }
        return value
    }

    /**
     * transformPosition multiplies the stored translation; with translationX 100, position 2 and
     * factor 0.25, forward gives 150 and backward gives 50.
     */
    fun getTranslateX(easingFactor: Float, transformPosition: Float): Float {
        var value = 0.0f
        transformData?.let {
            if (forward) {
                value = it.translationX * transformPosition * (1 - easingFactor)
            } else {
                value = it.translationX * transformPosition * easingFactor
            }
        }
        return value
    }

    fun getTranslateY(easingFactor: Float, transformPosition: Float): Float {
        var value = 0.0f
        transformData?.let {
            if (forward) {
                value = it.translationY * transformPosition * (1 - easingFactor)
            } else {
                value = it.translationY * transformPosition * easingFactor
            }
        }
        return value
    }

    fun getRotation(easingFactor: Float): Float {
        var value = 0.0f
        transformData?.let {
            if (forward) {
                value = it.rotation * (1 - easingFactor)
            } else {
                value = it.rotation * easingFactor
            }
        }
        return value
    }

    /**
     * Alpha on a 0..255 scale ignores transformData: forward fades in and backward fades out, and
     * truncation makes factor 0.5 give 127 either way.
     */
    fun getAlpha(easingFactor: Float): Int {
        return if (forward) {
            (easingFactor * 255).toInt()
        } else {
            (255 * (1 - easingFactor)).toInt()
        }
    }

    /**
     * Both bounds are inclusive and compared against the millisecond startTime and endTime.
     */
    fun isInRange(x: Float): Boolean {
        return x >= startTime && x <= endTime
    }
}
