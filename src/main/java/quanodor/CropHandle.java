package quanodor;

/** The part of a crop rectangle that a touch moves: a corner, an edge, or the whole (CENTER). */
public enum CropHandle {
    TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT, TOP, BOTTOM, LEFT, RIGHT, CENTER
}
