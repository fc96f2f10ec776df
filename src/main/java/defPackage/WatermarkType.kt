package defPackage

/**
 * Watermark kinds; their order sets each kind's view type.
 */
enum class WatermarkType {
    CUSTOM_IMAGE,
    OFFICIAL,
    NAME,
    SOCIAL
}
