package quanodor;

/**
 * Marks the callbacks that the editor pages register for a menu entry and its panel.
 */
public interface BaseListener {
}
