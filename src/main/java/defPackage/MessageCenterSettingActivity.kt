/*
 * Shows five notification switches and keeps each in step with a matching getter and setter pair
 * on MessagePrefs. onCreate wires the back button, loads every switch from MessagePrefs, and only
 * then attaches the singleton listeners, which hand each later toggle to the matching setter.
 */
package defPackage

import android.os.Bundle
import android.view.View
import com.fennomex.camera.base.BaseActivity
import com.fennomex.camera.lite.square.R
import com.fennomex.camera.lite.utils.ClickUtils
import quanodor.MessagePrefs

class MessageCenterSettingActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_message_center_setting
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // finish() runs only when ClickUtils.isFastClick() returns true; any other tap is ignored.
        findViewById<CommonTitleBar>(R.id.title_bar).setBackClickListener(View.OnClickListener { v ->
            if (ClickUtils.isFastClick()) {
                finish()
            }
        })
        // Runs before initListeners, so the initial setChecked calls happen while none of this
        // class's listeners is attached.
        initPreferences()
        initListeners()
    }

    private fun initPreferences() {
        // preference_review is loaded from the Reply flag and preference_win from the Welcome
        // flag; the other three match by name.
        findViewById<SwitchPreferenceView>(R.id.preference_like).setChecked(MessagePrefs.isLikeNotifyEnabled());
        findViewById<SwitchPreferenceView>(R.id.preference_follow).setChecked(MessagePrefs.isFollowNotifyEnabled());
        findViewById<SwitchPreferenceView>(R.id.preference_review).setChecked(MessagePrefs.isReplyNotifyEnabled());
        findViewById<SwitchPreferenceView>(R.id.preference_win).setChecked(MessagePrefs.isWelcomeNotifyEnabled());
        findViewById<SwitchPreferenceView>(R.id.preference_friend_post).setChecked(MessagePrefs.isFollowPostNotifyEnabled());
    }

    private fun initListeners() {
        // Each listener is a shared object with no state, so every instance of this activity
        // reuses the same five listeners.
        findViewById<SwitchPreferenceView>(R.id.preference_like).setOnCheckedChangeListener(LikeSwitchListener)
        findViewById<SwitchPreferenceView>(R.id.preference_follow).setOnCheckedChangeListener(FollowSwitchListener)
        findViewById<SwitchPreferenceView>(R.id.preference_review).setOnCheckedChangeListener(ReviewSwitchListener)
        findViewById<SwitchPreferenceView>(R.id.preference_win).setOnCheckedChangeListener(WinSwitchListener)
        findViewById<SwitchPreferenceView>(R.id.preference_friend_post).setOnCheckedChangeListener(FriendPostSwitchListener)
    }
}
