/*
 * Quarter-turn rotations; calculateRotationTransform returns identity for none, otherwise rotation
 * times translation.
 */
package quanodor

enum class Rotation {
    none,
    angle90,
    angle180,
    angle270
}
