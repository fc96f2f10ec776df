package com.belsaren.quanodor.free.community.widget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.belsaren.quanodor.free.community.R
import com.belsaren.quanodor.free.community.bean.CommunityUserInfo
import com.fennomex.camera.account.AccountManager2
import com.fennomex.camera.lite.utils.EventBusUtils
import com.fennomex.camera.lite.utils.ToastUtils2
import defPackage.LoginDialogActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import quanodor.CommunityApi
import quanodor.UploadException

/**
 * The follow button beside a post's author. Follow states 1 and 3 are "following" (as the post
 * page counts them); a tap on "Follow" follows (signed in) or asks to sign in, moves 2 to 3 and
 * 4 to 1, and posts event 22 with the user.
 */
class CommunityUserOptionView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {

    private var fromSource: String? = null
    private var resourceId: String? = null
    private var userInfo: CommunityUserInfo? = null

    init {
        setOnClickListener { follow() }
    }

    fun setFromSource(source: String?) {
        fromSource = source
    }

    fun setResourceId(id: String?) {
        resourceId = id
    }

    fun setUserInfo(user: CommunityUserInfo) {
        userInfo = user
        val following = user.getFollowState() == 1 || user.getFollowState() == 3
        isSelected = following
        setText(if (following) R.string.following else R.string.follow)
    }

    private fun follow() {
        val user = userInfo ?: return
        if (isSelected) return
        if (!AccountManager2.isLoggedIn()) {
            (context as? Activity)?.let { LoginDialogActivity.startWithType(it, 20001, fromSource, "follow") }
            return
        }
        MainScope().launch {
            try {
                withContext(Dispatchers.IO) { CommunityApi.followUser(user.getUserId()) }
                when (user.getFollowState()) {
                    2 -> user.setFollowState(3)
                    4 -> user.setFollowState(1)
                }
                setUserInfo(user)
                ToastUtils2.showToast(context, R.string.follow_success)
                EventBusUtils.post(EventBusUtils.EventMessage(22, user))
            } catch (e: UploadException) {
                ToastUtils2.showToast(context, R.string.follow_failed)
            }
        }
    }
}
