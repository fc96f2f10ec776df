/*
 * Six named scale options; the enum itself carries no sizes or behavior.
 */
package quanodor

enum class ScaleType {
    none,

    aspectFillInside,

    aspectFillOutside,

    aspectFillWidth,

    aspectFillHeight,

    stretchFill
}
