/*
 * Hands each change of the bound switch's checked state to MessagePrefs.setFollowNotifyEnabled,
 * ignoring which button changed.
 */
package defPackage

import android.widget.CompoundButton
import quanodor.MessagePrefs

object FollowSwitchListener : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        MessagePrefs.setFollowNotifyEnabled(isChecked)
    }
}
