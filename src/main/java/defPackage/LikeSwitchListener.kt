/*
 * Hands each change of the bound switch's checked state to MessagePrefs.setLikeNotifyEnabled,
 * ignoring which button changed.
 */
package defPackage

import android.widget.CompoundButton
import quanodor.MessagePrefs

object LikeSwitchListener : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        MessagePrefs.setLikeNotifyEnabled(isChecked)
    }
}
