package quanodor;

/** The shape of the lit area of a GuideView. */
public enum HighlightShape {
    RECTANGLE, ROUNDED_RECTANGLE, CIRCLE
}
