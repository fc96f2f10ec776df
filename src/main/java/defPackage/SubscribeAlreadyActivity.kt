/*
 * Shows a page for a user who is already subscribed: policy text built from an HTML format string
 * with tappable links, a privilege list built from two parallel resource arrays, and a close
 * button. launch packs the source, id, guide show name and click name into the intent. Lazy
 * properties read them back and pass them to every StatisticsEvents call: a show event in
 * onCreate, and a purchase-order event tagged "close", "home" or "back" when the user leaves. It
 * slides in from the bottom when started from an Activity.
 */
package defPackage

import android.app.Activity
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.KeyEvent
import androidx.recyclerview.widget.LinearLayoutManager
import com.fennomex.camera.account.R
import com.fennomex.camera.base.BaseActivity
import com.fennomex.camera.common.Common
import com.fennomex.camera.lite.statistics.StatisticsEvents
import com.fennomex.camera.lite.utils.ClickUtils
import kotlinx.android.synthetic.main.activity_subscribe_already.*
import quanodor.ErrorInfo
import quanodor.PrivilegeAdapter

class SubscribeAlreadyActivity : BaseActivity() {

    companion object Launcher {
        private const val FROM = "form_source"
        private const val EXTRA_ID = "extra_id"
        private const val EXTRA_GUIDE_SHOW_NAME = "extra_guide_show_name"
        private const val EXTRA_CLICK_NAME = "extra_click_name"

        /**
         * guideShowName is required. extraId defaults to null and clickName defaults to an empty
         * string.
         */
        fun launch(context: Context, formSource: String?, extraId: String? = null, guideShowName: String, clickName: String = "") {
            val intent = Intent(context, SubscribeAlreadyActivity::class.java)
            intent.putExtra(FROM, formSource)
            intent.putExtra(EXTRA_ID, extraId)
            intent.putExtra(EXTRA_GUIDE_SHOW_NAME, guideShowName)
            intent.putExtra(EXTRA_CLICK_NAME, clickName)
            // An Activity caller gets the slide-up entry animation. Any other Context needs
            // FLAG_ACTIVITY_NEW_TASK to start an activity and gets no custom animation.
            if (context is Activity) {
                context.startActivity(intent, ActivityOptions.makeCustomAnimation(context, R.anim.slide_in_from_bottom, R.anim.no_animation).toBundle())
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
        }
    }

    /**
     * Each extra is read on first use, after the intent is set, and is null if the caller left it
     * out.
     */
    private val mFromSource: String? by lazy { intent?.getStringExtra(FROM) }
    private val mTemplateId: String? by lazy { intent?.getStringExtra(EXTRA_ID) }
    private val mGuideShowName: String? by lazy { intent?.getStringExtra(EXTRA_GUIDE_SHOW_NAME) }
    private val mClickName: String? by lazy { intent?.getStringExtra(EXTRA_CLICK_NAME) }

    private var privilegeAdapter: PrivilegeAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_subscribe_already
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupViews()
        //曝光埋点
        StatisticsEvents.trackGuidePayShow(mGuideShowName, mFromSource, mTemplateId, mClickName, "subscribe_already_page", "default")

    }


    override fun finish() {
        super.finish()
        // The slide-out-to-bottom exit is applied only when this activity is not the root of its
        // task.
        if (!isTaskRoot) {
            overridePendingTransition(0, R.anim.slide_out_to_bottom)
        }
    }

    private fun setupViews() {
        // The format string receives the config region and token as its first two arguments.
        val subscribeContent = String.format(getString(R.string.subscribe), Common.getConfig().region, Common.getConfig().token)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // API 24 and later use the compact HTML mode; older versions fall back to the
            // single-argument fromHtml.
            tvPolicy.text = Html.fromHtml(subscribeContent, Html.FROM_HTML_MODE_COMPACT)
        } else {
            tvPolicy.text = Html.fromHtml(subscribeContent)
        }
        tvPolicy.movementMethod = LinkMovementMethod.getInstance()
        val privilegeContents = resources.getStringArray(R.array.subscribe_privilege_content)
        val privilegeIcons = resources.obtainTypedArray(R.array.subscribe_privilege_icon)
        val privileges = ArrayList<ErrorInfo>()
        // Texts and icons are paired by index. If the text array is empty or its length differs
        // from the icon array's, no privileges are shown; for example, 4 texts with 3 icons gives
        // an empty list. An icon entry that is not a resource yields -1.
        if (privilegeContents.isNotEmpty() && privilegeContents.size == privilegeIcons.length()) {
            for (i in privilegeContents.indices) {
                privileges.add(ErrorInfo(privilegeIcons.getResourceId(i, -1), privilegeContents[i]))
            }
        }
        // The TypedArray is recycled only after every icon id has been read, since it cannot be
        // used afterwards.
        privilegeIcons.recycle()
        rvPrivileges.layoutManager = LinearLayoutManager(this)
        privilegeAdapter = PrivilegeAdapter(privileges)
        privilegeAdapter?.setSelectedType(1)
        rvPrivileges.adapter = privilegeAdapter
        ivBack.setOnClickListener {
            // The close event is logged and the page finishes only when isFastClick returns true.
            if (ClickUtils.isFastClick()) {
                StatisticsEvents.trackPurchaseOrder(mGuideShowName, mFromSource, mTemplateId, mClickName, "subscribe_already_page", "default", "close")
                finish()
            }

        }
    }
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            // The key is logged first, then passed to the default handling, so Back still behaves
            // as usual.
            KeyEvent.KEYCODE_HOME -> StatisticsEvents.trackPurchaseOrder(mGuideShowName, mFromSource, mTemplateId, mClickName, "subscribe_already_page", "default", "home")
            KeyEvent.KEYCODE_BACK -> StatisticsEvents.trackPurchaseOrder(mGuideShowName, mFromSource, mTemplateId, mClickName, "subscribe_already_page", "default", "back")
        }
        return super.onKeyDown(keyCode, event)
    }
}
