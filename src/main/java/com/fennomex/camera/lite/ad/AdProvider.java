/*
 * Source of ad readiness, load state and ad configuration data; AdManager holds one as its
 * provider.
 */
package com.fennomex.camera.lite.ad;

import quanodor.AdConfigSource;

public interface AdProvider {

    boolean isReady();

    boolean isLoaded();

    AdConfigSource getAdData();
}
