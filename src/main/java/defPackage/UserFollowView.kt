/*
 * Follow button made of an optional icon, a one-line label and a spinner, styled from
 * userInfo.followState. It is hidden for the signed-in user's own profile or when the square is
 * not available. A tap asks a logged-out user to log in, starts a follow right away, or confirms
 * an unfollow through a dialog. Each request sets state 5 to show the spinner, posts event 12,
 * runs a callable in the background, and then refreshes the button and posts event 12 again on the
 * UI thread.
 */
package defPackage

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import bolts.Continuation
import bolts.Task
import com.fennomex.camera.account.AccountManager2
import com.fennomex.camera.account.UserInfo
import com.fennomex.camera.lite.square.R
import com.fennomex.camera.lite.utils.EventBusUtils
import quanodor.DialogBuilder
import quanodor.ScreenUtils
import quanodor.SquareConfig

class UserFollowView(context: Context, attr: AttributeSet?) : LinearLayout(context, attr) {

    private lateinit var label: TextView
    private lateinit var loadingBar: ProgressBar
    /**
     * Null when withIcon is false, so every use goes through a safe call.
     */
    private var icon: ImageView? = null

    /**
     * The default of 16 is taken as raw pixels, not dp.
     */
    private var iconWidth: Int
    /**
     * -1 marks "not set" and is replaced with 16dp in init.
     */
    private var loadingWidth: Int
    private var withIcon = true

    // hidden own button keeps its space (INVISIBLE) inside the ranking list
    var inRanking = false

    // 大卡片样式：无边框
    var bigCard = false

    // click associated listener
    var onClickCallback: ((String) -> Unit)? = null

    /**
     * Passed to the login screen, with an empty string when null.
     */
    var fromSource: String? = null

    /**
     * Only assigning a new object refreshes the view; changing followState on the same object
     * needs an explicit updateState, which the click paths do. inRanking and bigCard also take
     * effect only on the next refresh.
     */
    var userInfo: UserInfo? = null
        set(info) {
            field = info
            updateState()
        }

    /**
     * The children are added in the order icon, label, spinner, and the first updateState runs
     * while userInfo is still null.
     */
    init {
        val array = context.obtainStyledAttributes(attr, R.styleable.UserFollowView)
        withIcon = array.getBoolean(R.styleable.UserFollowView_withIcon, true)
        iconWidth = array.getDimension(R.styleable.UserFollowView_iconWidth, 16f).toInt()
        loadingWidth = array.getDimension(R.styleable.UserFollowView_loadingWidth, -1f).toInt()
        if (loadingWidth == -1) {
            loadingWidth = ScreenUtils.dp2px(context, 16f)
        }
        array.recycle()

        this.gravity = Gravity.CENTER
        if (withIcon) {
            icon = createIconView()
            addView(icon, createIconLayoutParams())
        }

        label = createLabelView()
        addView(label, createLabelLayoutParams())

        loadingBar = createLoadingBar()
        addView(loadingBar, createLoadingLayoutParams())

        updateState()

        setOnClickListener {
            handleClick(context)
        }
    }

    /**
     * A null userInfo or null followState is treated as state 2, "not followed".
     */
    private fun updateState() {
        // 本人或未开启广场不显示关注按钮
        val self = userInfo?.userSupa == AccountManager2.getSupaNo()
        if (self || !SquareConfig.isSquareAvailable()) {
            // 本人仅仅在排行榜列表中显示不可见标签
            visibility = if (inRanking) INVISIBLE else GONE
            return
        }
        // Child visibility is reset here because state 5 hides the icon and label.
        visibility = VISIBLE
        icon?.visibility = View.VISIBLE
        label.visibility = View.VISIBLE
        loadingBar.visibility = View.GONE

        // follow states: 1 mutual, 2 not followed, 3 following, 4 followed by the user, 5 request running
        when (userInfo?.followState ?: 2) {
            1 -> {
                if (bigCard) {
                    this.setBackgroundResource(0)
                } else {
                    this.setBackgroundResource(R.drawable.common_capsule_shape)
                }
                icon?.setImageResource(R.drawable.icon_user_follow_mutual)
                label.setTextColor(resources.getColor(R.color.colorPrimary))
                label.setText(R.string.square_following)
            }
            2 -> {
                if (bigCard) {
                    this.setBackgroundResource(0)
                    icon?.setImageResource(R.drawable.icon_user_follow)
                    label.setTextColor(resources.getColor(R.color.colorPrimary))
                } else {
                    this.setBackgroundResource(R.drawable.common_capsule_shape_gradient)
                    icon?.setImageResource(R.drawable.icon_user_follow_white)
                    label.setTextColor(Color.WHITE)
                }
                label.setText(R.string.square_follow)
            }
            3 -> {
                if (bigCard) {
                    this.setBackgroundResource(0)
                } else {
                    this.setBackgroundResource(R.drawable.common_capsule_shape)
                }
                icon?.setImageResource(R.drawable.icon_user_followed)
                label.setTextColor(resources.getColor(R.color.colorPrimary))
                label.setText(R.string.square_following)
            }
            4 -> {
                if (bigCard) {
                    this.setBackgroundResource(0)
                } else {
                    this.setBackgroundResource(R.drawable.common_capsule_shape)
                }
                icon?.setImageResource(R.drawable.icon_user_followed)
                label.setTextColor(resources.getColor(R.color.colorPrimary))
                label.setText(R.string.square_follow)
            }
            // State 5 keeps the previous label text and shows only the spinner.
            5 -> {
                if (bigCard) {
                    this.setBackgroundResource(0)
                } else {
                    this.setBackgroundResource(R.drawable.common_capsule_shape)
                }
                icon?.visibility = View.GONE
                label.visibility = View.GONE
                loadingBar.visibility = View.VISIBLE
            }
        }
    }

    private fun createIconView(): ImageView {
        return ImageView(context)
    }

    private fun createIconLayoutParams(): LayoutParams {
        val layoutParams = LayoutParams(iconWidth, iconWidth)
        layoutParams.setMargins(0, 0, ScreenUtils.dp2px(context, 4f), 0)
        return layoutParams
    }

    private fun createLabelView(): TextView {
        val labelView = TextView(context)
        labelView.setTextColor(Color.WHITE)
        labelView.maxLines = 1
        labelView.textSize = 14f

        return labelView
    }

    private fun createLabelLayoutParams(): LayoutParams {
        return LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
    }

    private fun createLoadingBar(): ProgressBar {
        val loadingView = ProgressBar(context)
        loadingView.indeterminateTintList =
            ColorStateList.valueOf(loadingView.resources.getColor(R.color.colorPrimary))
        loadingView.indeterminateTintMode = PorterDuff.Mode.SRC_ATOP
        loadingView.visibility = View.GONE

        return loadingView
    }

    private fun createLoadingLayoutParams(): LayoutParams {
        val layoutParams = LayoutParams(loadingWidth, loadingWidth)
        layoutParams.gravity = Gravity.CENTER
        return layoutParams
    }

    /**
     * Example: tapping in state 4 switches to state 5 and starts a follow, which ends in state 1
     * on success. States 1 and 3 lead to the confirm dialog. Taps in state 5 match no branch, so
     * repeated taps during a request do nothing.
     */
    private fun handleClick(context: Context) {
        val info = userInfo ?: return
        if (!isLoggedIn()) {
            requestLogin(context, fromSource ?: "")
            return
        }
        when (info.followState) {
            2, 4 -> {
                val previousState = info.followState
                info.followState = 5
                updateState()
                followUser(info, previousState)
                onClickCallback?.invoke("follow")
            }
            1, 3 -> {
                // show alert dialog
                if (onClickCallback != null) {
                    // The callback fires before the dialog appears, so it runs even if the user
                    // cancels or no dialog can be shown.
                    onClickCallback?.invoke("unfollow")
                }
                val fragmentManager: FragmentManager? = when (context as Any) {
                    is FragmentActivity -> {
                        (context as FragmentActivity?)!!.supportFragmentManager
                    }
                    is Fragment -> {
                        val fragment = context as Fragment
                        fragment.fragmentManager ?: fragment.childFragmentManager
                    }
                    else -> {
                        null
                    }
                }
                // When no FragmentManager is found, no dialog appears and the state stays
                // unchanged.
                if (fragmentManager != null) {
                    DialogBuilder.create()
                        .setTitle(resources.getString(R.string.square_cancel_follow_title) + " " + info.userName)
                        .setMessage(resources.getString(R.string.square_cancel_follow_unfollow))
                        .setPositiveListener(OnClickListener {
                            // The state is read when the user confirms, not when the button was
                            // tapped.
                            val previousState = info.followState
                            info.followState = 5
                            updateState()
                            unfollowUser(info, previousState)
                        })
                        .build().setCancelable(false)
                        .setNegativeText(resources.getString(R.string.cancel))
                        .show(fragmentManager, "unFollowDialog")
                }
            }
        }
    }

    private fun isLoggedIn(): Boolean {
        return AccountManager2.isLoggedIn()
    }

    private fun requestLogin(context: Context, fromSource: String) {
        if (context is Activity) {
            // The request code 20001 goes to the login screen; a context that is neither an
            // Activity nor a Fragment gets no login prompt.
            LoginDialogActivity.start(context, 20001, fromSource)
        } else if ((context as Any) is Fragment) {
            LoginDialogActivity.start((context as Fragment?)!!.requireActivity(), 20001, fromSource)
        }
    }

    /**
     * 关注用户
     */
    private fun followUser(info: UserInfo, previousState: Int) {
        // extra 0 marks the request as running. The callable sets 1 or -1 on success and leaves 0
        // after an UploadException. The first event carries the spinner state.
        info.extra = 0
        EventBusUtils.post(EventBusUtils.EventMessage(12, info))

        // The continuation runs when the callable returns true or false, so a false result redraws
        // the restored previousState. If the callable throws, the step is skipped and the button
        // stays on the spinner.
        Task.callInBackground(FollowCallable(info, previousState))
            .onSuccess(Continuation {
                // Only a visible button is redrawn, so a hidden or INVISIBLE own-profile button is
                // left as it is.
                if (visibility == VISIBLE) {
                    updateState()
                }
                EventBusUtils.post(
                    EventBusUtils.EventMessage(
                        12,
                        info
                    )
                )
            }, Task.UI_THREAD_EXECUTOR)
    }

    /**
     * Mirrors followUser with UnfollowCallable: extra goes to 0, event 12 is posted before and
     * after, and the button is refreshed on the UI thread when visible.
     */
    private fun unfollowUser(info: UserInfo, previousState: Int) {
        info.extra = 0
        EventBusUtils.post(EventBusUtils.EventMessage(12, info))

        Task.callInBackground(UnfollowCallable(info, previousState))
            .onSuccess(Continuation {
                if (visibility == VISIBLE) {
                    updateState()
                }
                EventBusUtils.post(
                    EventBusUtils.EventMessage(
                        12,
                        info
                    )
                )
            }, Task.UI_THREAD_EXECUTOR)
    }
}
