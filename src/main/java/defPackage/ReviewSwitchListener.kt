package defPackage

import android.widget.CompoundButton
import quanodor.MessagePrefs

/**
 * Stateless singleton; the review switch drives the reply flag.
 */
object ReviewSwitchListener : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        MessagePrefs.setReplyNotifyEnabled(isChecked)
    }
}
