package defPackage

import android.widget.CompoundButton
import quanodor.MessagePrefs

/**
 * Stateless singleton; the win switch drives the welcome flag.
 */
object WinSwitchListener : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        MessagePrefs.setWelcomeNotifyEnabled(isChecked)
    }
}
