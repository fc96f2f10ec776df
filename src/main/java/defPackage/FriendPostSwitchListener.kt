/*
 * Hands each change of the bound switch's checked state to
 * MessagePrefs.setFollowPostNotifyEnabled, ignoring which button changed.
 */
package defPackage

import android.widget.CompoundButton
import quanodor.MessagePrefs

object FriendPostSwitchListener : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        MessagePrefs.setFollowPostNotifyEnabled(isChecked)
    }
}
