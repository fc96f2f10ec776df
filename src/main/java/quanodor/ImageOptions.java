/*
 * Marker type with no members, passed through to asynchronous image loads.
 */
package quanodor;

public interface ImageOptions {
}
