/*
 * Marker type with no members that identifies the source of an image load.
 */
package quanodor;

public interface ImageRequest {
}
