/*
 * Looks up the primary and fallback ad unit ids for a placement key and passes both to
 * AdCache.saveIds.
 */
package com.fennomex.camera.lite.ad;

import quanodor.AdCache;
import quanodor.AdConfigProvider;

public class AdRecordHelper {

    public static void saveAdData(String adKey) {
        String adId = AdConfigProvider.getInstance().getAdId(adKey);
        String backupId = AdConfigProvider.getInstance().getFallbackAdId(adKey);
        AdCache.saveIds(adId, backupId);
    }
}
