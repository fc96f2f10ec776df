/*
 * A user header view built on ConstraintLayout. It inflates a user-center layout and reads three
 * boolean XML attributes in its constructor, then sets up click handlers and starting visibility
 * in initViews. Callers set the analytics tags fromSource and container, then call setUserInfo,
 * which picks one of three display states: not logged in (only in settings mode), no user, or a
 * filled-in user. Child views are fetched through findCachedView, which stores findViewById
 * results in a map created on first use. The more icon opens a two-item popup handled by
 * onMenuItemClick, and the follower and following counts route to onClick.
 */
package defPackage

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.fennomex.camera.account.AccountManager2
import com.fennomex.camera.account.UserInfo
import com.fennomex.camera.lite.AppHelper
import com.fennomex.camera.lite.statistics.StatisticsEvents
import com.fennomex.camera.lite.views.MenuPopupWindowView
import quanodor.ApiConfig
import quanodor.LikeCountFormatter
import quanodor.MessagePrefs
import quanodor.SquareConfig
import quanodor.WebLauncher
import java.util.HashMap

/**
 * Acts as its own click listener for the name, avatar, edit and count views, and as the menu
 * listener for the more popup.
 */
class UserInfoView : ConstraintLayout, View.OnClickListener,MenuPopupWindowView.OnMenuClickListener{
    /**
     * Invoked when the setting or back icon is tapped; while null, the tap does nothing.
     */
    var menuSettingClick: (() -> Unit)? = null
    var menuBackClick: (() -> Unit)? = null
    /**
     * Assigned only in the filled-in branch of setUserInfo, so a later call with null or a
     * logged-out state leaves the previous user here for clicks and analytics.
     */
    private var userInfo: UserInfo? = null
    /**
     * Both tags are only forwarded to StatisticsEvents, so they must be set before the user taps
     * anything for events to carry them.
     */
    private var fromSource: String? = null
    private var container: String? = null

    private var settingEnabled = false
    private var hideActions = false
    private var showBackButton = false
    /**
     * Kept so that onMenuItemClick can dismiss the popup that was last shown.
     */
    private var morePopup: PopupWindow? = null
    /**
     * Created on first lookup; maps a view id to its child view.
     */
    private var views: HashMap<Int, View>? = null
    constructor(context: Context, attributes: AttributeSet) : super(context, attributes){
        // The three attributes are read before initViews runs because that method uses them for
        // its visibility choices.
        val typedArray = context.obtainStyledAttributes(
            attributes,
            com.fennomex.camera.lite.R.styleable.UserInfoView
        )
        // Each defaults to false when the attribute is absent.
        settingEnabled = typedArray.getBoolean(com.fennomex.camera.lite.R.styleable.UserInfoView_settingEnabled, false)
        hideActions = typedArray.getBoolean(com.fennomex.camera.lite.R.styleable.UserInfoView_hideActions, false)
        showBackButton = typedArray.getBoolean(com.fennomex.camera.lite.R.styleable.UserInfoView_showBackButton, false)
        // The typed array is released only after all three attributes have been read from it.
        typedArray.recycle()
        // Inflating with this as the root attaches the children to this view, which findCachedView
        // needs before initViews can find anything.
        LayoutInflater.from(context).inflate(com.ptu.photoeditor.R.layout.view_user_center_info,this)
        initViews()
    }

    private fun initViews(){
        findCachedView(com.fennomex.camera.lite.R.id.iv_setting).visibility = if (settingEnabled) View.VISIBLE else View.GONE
        findCachedView(com.fennomex.camera.lite.R.id.iv_setting).setOnClickListener(object :OnClickListener{
            override fun onClick(view: View?) {
                menuSettingClick?.invoke()
            }
        })
        findCachedView(com.fennomex.camera.lite.R.id.iv_back).setOnClickListener(object : OnClickListener{
            override fun onClick(view: View?) {
                menuBackClick?.invoke()
            }
        })
        findCachedView(com.fennomex.camera.lite.R.id.iv_more).setOnClickListener(object : OnClickListener{
            override fun onClick(view: View?) {
                // The tapped more icon is the popup's anchor.
                showMorePopup(view!!)
            }
        })
        findCachedView(com.fennomex.camera.lite.R.id.tv_login).setOnClickListener(object : OnClickListener{
            // The login dialog starts with request code 10110 only when the context is an
            // Activity; any other context makes the tap do nothing.
            override fun onClick(view: View?) {
                (context as? Activity)?.let { LoginDialogActivity.start(it, 10110, fromSource) }
            }
        })
        // This runs after the setting visibility is set, so hideActions overrides settingEnabled.
        // For example, when both are true the setting icon ends up GONE.
        if (hideActions) {
            findCachedView(com.fennomex.camera.lite.R.id.iv_more).visibility = View.GONE
            findCachedView(com.fennomex.camera.lite.R.id.iv_setting).visibility = View.GONE
        }
        // The back icon is only ever made visible here, never hidden, so otherwise it keeps the
        // visibility from the layout.
        if (showBackButton || AppHelper.isEnabled()) {
            findCachedView(com.fennomex.camera.lite.R.id.iv_back).visibility = View.VISIBLE
        }
        // These views, and the count views below, are handled by the shared onClick.
        findCachedView(com.fennomex.camera.lite.R.id.tv_user_name).setOnClickListener(this)
        findCachedView(com.fennomex.camera.lite.R.id.header_img).setOnClickListener(this)
        findCachedView(com.fennomex.camera.lite.R.id.tv_user_edit).setOnClickListener(this)


        findCachedView(com.fennomex.camera.lite.R.id.tv_followers_tip).setOnClickListener(this)
        findCachedView(com.fennomex.camera.lite.R.id.tv_followers_num).setOnClickListener(this)
        findCachedView(com.fennomex.camera.lite.R.id.tv_following_tip).setOnClickListener(this)
        findCachedView(com.fennomex.camera.lite.R.id.tv_following_num).setOnClickListener(this)

        (findCachedView(com.fennomex.camera.lite.R.id.tv_follow_state) as UserFollowView).onClickCallback = object :
            Function1<String,Unit> {
            // The follow view passes a string that is ignored here; a follow tap logs an event
            // only. With no stored user, the identity field becomes the text "null".
            override fun invoke(value: String) {
                StatisticsEvents.trackCategorizedResult(
                    container,
                    fromSource,
                    "button_follow",
                    userInfo?.hasIdentify.toString(),
                    userInfo?.userSupa
                )

            }
        }
        // The dark color set here is replaced as soon as setUserInfo sets a background resource on
        // the same container.
        if (!settingEnabled) {
            (findCachedView(com.fennomex.camera.lite.R.id.layout_container) as ConstraintLayout).setBackgroundColor(Color.parseColor("#100F11"))
            findCachedView(com.fennomex.camera.lite.R.id.header_img).visibility = View.VISIBLE
            findCachedView(com.fennomex.camera.lite.R.id.tv_user_name).visibility = View.VISIBLE

            findCachedView(com.fennomex.camera.lite.R.id.tv_follow_state).visibility = View.VISIBLE
            findCachedView(com.fennomex.camera.lite.R.id.tv_user_edit).visibility = View.GONE
        }
    }

    fun setFromSource(value: String?) {
        fromSource = value
    }

    fun setContainer(value: String?) {
        container = value
    }

    /**
     * The login state and square flag are read fresh on each call, so calling it again updates the
     * header after a login or a config change.
     */
    fun setUserInfo(userInfo: UserInfo?){
        val isSquareEnabled = SquareConfig.isSquareEnabled()
        val isLogin = AccountManager2.isLoggedIn()
        if (AppHelper.isEnabled()) {
            (findCachedView(com.fennomex.camera.lite.R.id.layout_container) as ConstraintLayout).setBackgroundResource(com.ptu.photoeditor.R.drawable.icon_user_center_background)
        }else{
            (findCachedView(com.fennomex.camera.lite.R.id.layout_container) as ConstraintLayout).setBackgroundResource(com.ptu.photoeditor.R.drawable.shape_user_center)
        }
        // Settings mode with no login, or with a blank supa number, shows the login prompt and
        // hides the profile parts. This includes a logged-in account that has no supa number.
        if (settingEnabled && (!isLogin || AccountManager2.getSupaNo().isNullOrBlank())){
            findCachedView(com.fennomex.camera.lite.R.id.layout_not_login).visibility = View.VISIBLE
            findCachedView(com.fennomex.camera.lite.R.id.header_img).visibility = View.GONE
            findCachedView(com.fennomex.camera.lite.R.id.tv_user_name).visibility = View.GONE
            findCachedView(com.fennomex.camera.lite.R.id.layout_num).visibility = View.GONE
            findCachedView(com.fennomex.camera.lite.R.id.iv_more).visibility = View.GONE
            findCachedView(com.fennomex.camera.lite.R.id.tv_user_edit).visibility = View.GONE
            findCachedView(com.fennomex.camera.lite.R.id.iv_vip).visibility = View.GONE
        } else if (userInfo == null){
            // With no user, layout_not_login and the stored userInfo are left as they were, so a
            // prompt or user from an earlier call stays in effect.
            findCachedView(com.fennomex.camera.lite.R.id.header_img).visibility = View.GONE
            findCachedView(com.fennomex.camera.lite.R.id.tv_user_name).visibility = View.GONE
            findCachedView(com.fennomex.camera.lite.R.id.tv_user_name_cn).visibility = View.VISIBLE
        } else{
            findCachedView(com.fennomex.camera.lite.R.id.layout_not_login).visibility = View.GONE
            findCachedView(com.fennomex.camera.lite.R.id.header_img).visibility = View.VISIBLE
            findCachedView(com.fennomex.camera.lite.R.id.tv_user_name).visibility = View.VISIBLE
            // The follower and following counts appear only when the square feature is on.
            if (isSquareEnabled) {
                findCachedView(com.fennomex.camera.lite.R.id.layout_num).visibility = View.VISIBLE
            }else{
                findCachedView(com.fennomex.camera.lite.R.id.layout_num).visibility = View.GONE
            }
            // Example: with settingEnabled true and the square feature off, the more icon is GONE.
            // It shows only when both are true.
            findCachedView(com.fennomex.camera.lite.R.id.iv_more).visibility = if (settingEnabled && isSquareEnabled) View.VISIBLE else View.GONE
            findCachedView(com.fennomex.camera.lite.R.id.tv_user_edit).visibility = View.GONE
            this.userInfo = userInfo
            //有认证处理加v标识
            (findCachedView(com.fennomex.camera.lite.R.id.tv_user_name) as TextView).text = userInfo.userName
            if (userInfo.hasIdentify){
                // The verified badge follows hasIdentify.
                findCachedView(com.fennomex.camera.lite.R.id.iv_vip).visibility = View.VISIBLE
            }else{
                findCachedView(com.fennomex.camera.lite.R.id.iv_vip).visibility = View.GONE
            }
            (findCachedView(com.fennomex.camera.lite.R.id.tv_followers_num) as TextView).text = LikeCountFormatter.formatCountCompact(userInfo.followers)
            (findCachedView(com.fennomex.camera.lite.R.id.tv_following_num) as TextView).text = LikeCountFormatter.formatCountCompact(userInfo.following)

            //加关注处理
            if (!settingEnabled && isSquareEnabled){
                // The follow button appears only outside settings mode with the square feature on,
                // and it gets the same user object as the header.
                findCachedView(com.fennomex.camera.lite.R.id.tv_follow_state).visibility = View.VISIBLE
                (findCachedView(com.fennomex.camera.lite.R.id.tv_follow_state) as UserFollowView).userInfo = userInfo
            }else{
                findCachedView(com.fennomex.camera.lite.R.id.tv_follow_state).visibility = View.GONE
            }
            // The end result of this branch is that the avatar and main name view are hidden
            // again, and the name appears in tv_user_name_cn.
            findCachedView(com.fennomex.camera.lite.R.id.header_img).visibility = View.GONE
            findCachedView(com.fennomex.camera.lite.R.id.tv_user_name).visibility = View.GONE
            findCachedView(com.fennomex.camera.lite.R.id.tv_user_name_cn).visibility = View.VISIBLE
            (findCachedView(com.fennomex.camera.lite.R.id.tv_user_name_cn) as TextView).text = userInfo.userName

        }
    }

    private fun showMorePopup(anchorView: View) {
        // The order of the items sets the positions that onMenuItemClick checks: 0 is verification
        // and 1 is the message center.
        morePopup = MenuPopupWindowView.builderFor(anchorView)
            .items(
                intArrayOf(
                    com.ptu.photoeditor.R.string.verification,
                    com.ptu.photoeditor.R.string.message_center_title
                )
            )
            .direction(6)
            .listener(this as MenuPopupWindowView.OnMenuClickListener)
            .show()
    }

    override fun onMenuItemClick(position: Int) {
        // Copied to a local so the null check and isShowing apply to one value; a popup that is
        // already closed is not dismissed again.
        val popup = morePopup
        if (popup != null && popup.isShowing) {
            morePopup?.dismiss()
        }
        // Positions other than 0 and 1 only close the popup.
        if (position == 0) {
            WebLauncher.openLink(context, resources.getString(com.ptu.photoeditor.R.string.verification), ApiConfig.getVerificationUrl())
        } else if (position == 1) {
            // The remind settings are reset before the message center opens.
            MessagePrefs.resetRemindSettings()
            context.startActivity(Intent(context, MessageCenterActivity::class.java))
        }
    }

    override fun onClick(v: View?) {
        when(v?.id){
            // The followers list opens even when no user is stored, because userInfo is passed
            // through as nullable.
            com.ptu.photoeditor.R.id.tv_followers_num,com.ptu.photoeditor.R.id.tv_followers_tip->{
                UserListNavigator.openFollowers(context, userInfo)
                StatisticsEvents.trackCategorizedResult(
                    container,
                    fromSource,
                    "follower",
                    userInfo?.hasIdentify.toString(),
                    userInfo?.userSupa
                )
            }
            com.ptu.photoeditor.R.id.tv_following_num,com.ptu.photoeditor.R.id.tv_following_tip->{
                UserListNavigator.openFollowings(context,userInfo)
                StatisticsEvents.trackCategorizedResult(
                    container,
                    fromSource,
                    "following",
                    userInfo?.hasIdentify.toString(),
                    userInfo?.userSupa
                )
            }
            // Name, avatar and edit taps are matched here but trigger no action.
            com.ptu.photoeditor.R.id.tv_user_name,com.ellevan.edit.R.id.header_img,com.ptu.photoeditor.R.id.tv_user_edit->{
            }
        }
    }

    // Looks up a child view by id, caching the result.
    fun findCachedView(id: Int): View {
        // The cache is created lazily, so the first lookup can happen during the constructor,
        // before any other field use.
        if (views == null) {
            views = HashMap()
        }
        var view = views!![id]
        if (view == null) {
            view = findViewById(id)
            // A failed lookup is not cached, so the next call for that id runs findViewById again.
            if (view != null) {
                views!![id] = view
            }
        }
        // An id that is not found in the inflated layout throws here instead of returning null.
        return view!!
    }

}
