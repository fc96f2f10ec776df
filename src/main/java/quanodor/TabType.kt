package quanodor

/**
 * Tab kinds TabPagerAdapter turns into page titles and fragments.
 */
enum class TabType {
    PHOTOS,
    PORTRAIT,
    STICKER,
    ALBUM
}
