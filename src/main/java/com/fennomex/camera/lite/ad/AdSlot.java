/*
 * Marker type with no methods; AdManager stores one, and validate requires it to be set.
 */
package com.fennomex.camera.lite.ad;

public interface AdSlot {
}
