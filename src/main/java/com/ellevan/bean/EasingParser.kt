/*
 * Converts the transition names read from JSON by TransformAnimation into Easing constants, with
 * one string for each constant.
 */
package com.ellevan.bean

object EasingParser {
    fun parse(type: String): Easing {
        // Matching is exact and case-sensitive on lowerCamel names such as "quadInOut". Any other
        // text, including the empty string given for a missing key or "QuadInOut", yields LINEAR
        // instead of an error, so a misspelled name animates linearly without any warning.
        return when (type) {
            "linear" -> Easing.LINEAR
            "sineIn" -> Easing.SINEIN
            "sineOut" -> Easing.SINEOUT
            "sineInOut" -> Easing.SINEINOUT
            "cubicIn" -> Easing.CUBICIN
            "cubicOut" -> Easing.CUBICOUT
            "cubicInOut" -> Easing.CUBICINOUT
            "quadIn" -> Easing.QUADIN
            "quadOut" -> Easing.QUADOUT
            "quadInOut" -> Easing.QUADINOUT
            "quartIn" -> Easing.QUARTIN
            "quartOut" -> Easing.QUARTOUT
            "quartInOut" -> Easing.QUARTINOUT
            "quintIn" -> Easing.QUINTIN
            "quintOut" -> Easing.QUINTOUT
            "quintInOut" -> Easing.QUINTINOUT
            "expoIn" -> Easing.EXPOIN
            "expoOut" -> Easing.EXPOOUT
            "expoInOut" -> Easing.EXPOINOUT
            "circIn" -> Easing.CIRCIN
            "circOut" -> Easing.CIRCOUT
            "circInOut" -> Easing.CIRCINOUT
            "backIn" -> Easing.BACKIN
            "backOut" -> Easing.BACKOUT
            "backInOut" -> Easing.BACKINOUT
            "elasticIn" -> Easing.ELASTICIN
            "elasticOut" -> Easing.ELASTICOUT
            "elasticInOut" -> Easing.ELASTICINOUT
            "bounceIn" -> Easing.BOUNCEIN
            "bounceOut" -> Easing.BOUNCEOUT
            "bounceInOut" -> Easing.BOUNCEINOUT
            else -> Easing.LINEAR
        }
    }
}
