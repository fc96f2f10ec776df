/*
 * Releases the reward ad manager whenever the dialog it is attached to is dismissed, whether
 * cancelled by the user or closed from code.
 */
package defPackage

import android.content.DialogInterface
import com.fennomex.camera.lite.ad.RewardAdManager2

internal class AdDismissListener(private val rewardAdManager: RewardAdManager2
) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
        rewardAdManager.release()
    }
}
