package quanodor;

/**
 * What a menu or panel hands its events to. The editors keep one per menu id and give it to the
 * panel that the menu opens.
 */
public interface BaseListener {
}
