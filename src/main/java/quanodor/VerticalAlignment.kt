package quanodor

enum class VerticalAlignment {
    top,
    center,
    bottom
}
