/*
 * Builds an ElementAnimation from a JSON object and converts second-based times to milliseconds.
 * Fields other than forward and animationType are set only when a transformAnimation object is
 * present; otherwise they keep their class defaults.
 */
package com.ellevan.bean

import org.json.JSONObject

object ElementAnimationParser {

    @JvmStatic
    fun parse(jsonObject: JSONObject, forward: Boolean): ElementAnimation {
        val animation = ElementAnimation()
        animation.forward = forward
        animation.animationType = jsonObject.optString("animationType")
        val transformAnimationJson = jsonObject.optJSONObject("transformAnimation")
        if (transformAnimationJson != null) {
            animation.animationLevel = transformAnimationJson.optString("animationLevel")
            val timeRange = transformAnimationJson.optJSONArray("timeRange")
            if (timeRange != null) {
                // Only a two-element timeRange is used; any other length leaves startTime, endTime
                // and duration at 0. For example, [0.5, 1.25] gives 500, 1250 and 750.
                if (timeRange.length() == 2) {
                    animation.startTime = (timeRange.optDouble(0) * 1000).toInt()
                    animation.endTime = (timeRange.optDouble(1) * 1000).toInt()
                    animation.duration = animation.endTime - animation.startTime
                }
            }
            // For a missing key optDouble returns NaN, and NaN converted to Int becomes 0.
            animation.elementAnimationDuration = (transformAnimationJson.optDouble("elementAnimationDuration") * 1000).toInt()
            animation.maxElementAnimationInterval = (transformAnimationJson.optDouble("maxElementAnimationInterval") * 1000).toInt()
            var animationMode: String = transformAnimationJson.optString("animationMode")
            animation.animationMode = TextAnimationModes.isFromEndMode(animationMode)
            animation.timeTransitionType = transformAnimationJson.optString("timeTransitionType")
            var transitionType: String = transformAnimationJson.optString("transitionType")
            animation.transitionType = EasingParser.parse(transitionType)
            // The transformData object passed here may be null when the key is absent.
            animation.transformData = TransformData(transformAnimationJson.optJSONObject("transformData"))
        }
        return animation
    }

}
