/*
 * The eight EXIF orientations, declared in the tag's value order, one to eight.
 */
package quanodor

enum class ExifOrientation {
    UP,
    UP_MIRRORED,
    DOWN,
    DOWN_MIRRORED,
    LEFT_MIRRORED,
    RIGHT,
    RIGHT_MIRRORED,
    LEFT;
}
