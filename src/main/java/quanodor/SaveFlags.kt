/*
 * Process-wide flags in a companion object that gate whether an interstitial ad or a reward ad may
 * be offered for a resource. Each check returns true only when all of these hold: an unlock id is
 * given, Ads.getInterface().isLoaded is false, the relevant flag is set, and isResourceLocked
 * returns false for that id.
 */
package quanodor

import com.belsaren.quanodor.free.resource.database.isResourceLocked
import com.fennomex.camera.lite.ad.Ads

internal class SaveFlags {
    interface OnSaveOrSelectListener {
        fun onSaveOrSelectListener()
    }

    companion object {
        /**
         * Both flags are set by callers outside this class. canShowInterstitial reads only
         * saveFlag.
         */
        var saveFlag = false
        var selectTemplateFlag = false

        fun isSavedFlag() = saveFlag
        fun canShowInterstitial(unlockId: String?): Boolean {
            return when {
                unlockId == null -> {
                    false
                }
                Ads.getInterface().isLoaded -> {
                    false
                }
                !saveFlag -> {
                    false
                }
                isResourceLocked(unlockId) -> {
                    false
                }
                else -> true
            }
        }

        /**
         * Differs from canShowInterstitial only in the flag step, where either flag is enough. For
         * example, saveFlag false with selectTemplateFlag true passes here but fails the
         * interstitial check.
         */
        fun canShowRewardAd(unlockId: String?): Boolean {
            return when {
                unlockId == null -> {
                    false
                }
                Ads.getInterface().isLoaded -> {
                    false
                }
                !saveFlag && !selectTemplateFlag -> {
                    false
                }
                isResourceLocked(unlockId) -> {
                    false
                }
                else -> true
            }
        }
    }
}
