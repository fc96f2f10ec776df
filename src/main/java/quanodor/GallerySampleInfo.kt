package quanodor

/**
 * Sample entry, and samplePath may be null.
 */
data class GallerySampleInfo(val samplePath: String?)
