/*
 * Shows a centred, non-cancelable dialog that asks the user to follow a community author, and dims
 * the host activity while it is open. Construction starts a coroutine that refreshes the author's
 * counts and follow state in the background, while the view first shows the name, avatar and "0"
 * counts. Pressing the follow button either reports success straight away or calls followUser,
 * which changes the follow state before the network call and puts it back if the call fails. The
 * shared scope is cancelled with the view, so later launches do nothing.
 */
package quanodor

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.belsaren.quanodor.free.community.R
import com.belsaren.quanodor.free.community.bean.CommunityUserInfo
import com.belsaren.quanodor.free.community.widget.FollowButton
import com.fennomex.camera.lite.loadImageOrResource
import com.fennomex.camera.lite.statistics.StatisticsEvents
import com.fennomex.camera.lite.utils.EventBusUtils
import com.fennomex.camera.lite.utils.ToastUtils2
import defPackage.CircleAvatarView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FollowUnlockDialog(private val userInfo: CommunityUserInfo? = null, private val fromSource: String? = null, private val type: String? = null) : DialogFragment() {

    /**
     * Created with the fragment and set to null in onDestroyView, so any launch through it after
     * the view is destroyed is silently skipped.
     */
    private var scope: CoroutineScope? = MainScope()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        scope?.launch(Dispatchers.Main) {
            val userInfo = withContext(Dispatchers.IO) {
                CommunityApi.fetchUserInfo(this@FollowUnlockDialog.userInfo?.getUserId())
            }
            if (userInfo != null) {
                try {
                    this@FollowUnlockDialog.userInfo?.setFollowState(userInfo.getFollowState())
                    // The view lookups are null-safe, so if the fetch finishes while no view
                    // exists, nothing is written.
                    view?.findViewById<TextView>(R.id.tv_followers_num)?.text = formatCount(userInfo.getFollowersNum())
                    view?.findViewById<TextView>(R.id.tv_likes_value)?.text = formatCount(userInfo.getLikeNum())
                } catch (e: Throwable) {
                    // a failed refresh keeps the placeholder counts
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.let {
            it.decorView.setPadding(0, 0, 0, 0)
            it.attributes.apply {
                windowAnimations = R.style.Animation_Design_BottomSheetDialog
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.WRAP_CONTENT
                gravity = Gravity.CENTER
            }
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
        // The dialog is not cancelable, so this listener provides the only back-key exit. It
        // returns true for every key, which consumes all key events, not just back.
        dialog?.setOnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismissAllowingStateLoss()
            }
            true
        }
        return inflater.inflate(R.layout.dialog_follow_unlock, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tv_uer_name)?.text = userInfo?.getUserName()
        view.findViewById<TextView>(R.id.tv_followers_num)?.text = "0"
        view.findViewById<TextView>(R.id.tv_likes_value)?.text = "0"
        view.findViewById<FollowButton>(R.id.fb_follow_button)?.apply {
            setFollowUnlockAction {
                StatisticsEvents.trackPurchaseOrder("follow_down_click", fromSource, orderType = type)
                // For states 1 and 3 no request is sent: the update event is posted and the button
                // is switched to followed directly. Any other state goes through followUser.
                if (userInfo?.getFollowState() == 1 || userInfo?.getFollowState() == 3) {
                    EventBusUtils.post(EventBusUtils.EventMessage(22, userInfo))
                    this.updateFollowState(true)
                    ToastUtils2.showToast(context, R.string.follow_success)
                } else {
                    followUser()
                }
            }
            // Runs with the outcome the button reports; either toast is followed by dismissal,
            // which also restores the activity's brightness through onDismiss.
            setFollowEndAction { follow ->
                if (follow == true) {
                    ToastUtils2.showToast(context, R.string.follow_success)
                } else {
                    ToastUtils2.showToast(context, R.string.follow_failed)
                }
                dismiss()
            }
        }

        // Closing via this icon also goes through onDismiss, so the dim is undone the same way.
        view.findViewById<ImageView>(R.id.iv_unlock_cancel)?.setOnClickListener { dismiss() }
        view.findViewById<CircleAvatarView>(R.id.iv_portrait_icon)?.apply {
            val avatarUrl = userInfo?.getAvatarUrl()
            loadImageOrResource(avatarUrl, R.drawable.profile_photo_place_holder, R.drawable.profile_photo_place_holder, DiskCacheStrategy.DATA)
        }
    }

    override fun onStart() {
        super.onStart()
        StatisticsEvents.trackFlaggedEvent("follow_down_show", null, type, null, fromSource, null, null, null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        scope?.let {
            it.cancel()
        }
        scope = null
    }

    fun showDialog(act: FragmentActivity) {
        // Dims before show; onDismiss animates 0.4 back to 1, so the two calls must stay paired.
        // Exceptions from show are ignored.
        WindowDimHelper.animateWindowAlpha(act, 1F, 0.4F)
        try {
            show(act.supportFragmentManager, "FollowUnlockDialog")
        } catch (e: Exception) { }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        activity?.let {
            WindowDimHelper.animateWindowAlpha(it, 0.4F, 1F)
        }
    }

    /**
     * Does nothing without a user. Example: state 2 is set to 3 before the request; if it throws
     * UploadException, previousState 2 is written back and the button is set to not followed.
     */
    private fun followUser() {
        val info = userInfo ?: return
        scope?.launch(Dispatchers.Main) {
            var previousState = info.getFollowState()
            var followed = false
            try {
                if (info.getFollowState() == 2) {
                    info.setFollowState(3)
                } else if (info.getFollowState() == 4) {
                    info.setFollowState(1)
                }
                withContext(Dispatchers.IO) {
                    CommunityApi.followUser(info.getUserId())
                }
                // Only reached after the request returns without throwing, so the event and the
                // followed button reflect a completed call.
                EventBusUtils.post(EventBusUtils.EventMessage(22, info))
                view?.findViewById<FollowButton>(R.id.fb_follow_button)?.updateFollowState(true)
                followed = true
            } catch (e: UploadException) {
                // the previous follow status is restored below
            }

            if (!followed) {
                info.setFollowState(previousState)
                view?.findViewById<FollowButton>(R.id.fb_follow_button)?.updateFollowState(false)
            }
        }
    }
}
