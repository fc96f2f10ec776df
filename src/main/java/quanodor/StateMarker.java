/*
 * Marker interface with no members; implementing it adds no behavior.
 */
package quanodor;

public interface StateMarker {
}
