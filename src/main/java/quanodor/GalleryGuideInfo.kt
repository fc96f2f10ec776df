/*
 * Holds one integer icon resource as an immutable value.
 */
package quanodor

data class GalleryGuideInfo(val iconRes: Int)
