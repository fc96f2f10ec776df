package quanodor;

/** Stand-in for the GL renderer's blur shape (none, a circle, or a band between two lines). */
public enum ShapeType {
    None, Circle, TwoLines
}
