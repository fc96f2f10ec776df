package com.belsaren.quanodor.free.activity

import android.app.Activity
import android.content.Intent
import android.os.Message
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.fennomex.camera.base.Callback2
import com.fennomex.camera.lite.store.fragment.StoreFragmentFactory
import com.fennomex.camera.lite.utils.GamelyPlayHelper
import com.fennomex.camera.lite.utils.GamelyPlayType
import com.ptu.photoeditor.R
import defPackage.EditActivity
import defPackage.ProfileFragment
import defPackage.SelectPhotoActivity
import defPackage.SubscribeActivity
import quanodor.CommunitySearchFragment
import quanodor.TabController
import quanodor.TemplatePageFragment

/**
 * The main page (the splash screen and the "home" deep links open it): HomeActivity's start work
 * and a bottom bar with the four HomeTab tabs, each hosting its page in main_container: the
 * template page, the material store, the VIP page (opened through the tab message 1008) and the
 * profile, plus the floating "+" menu's three entries. It is single-task, so a running main page
 * gets the links and the callers' extras through onNewIntent.
 */
class MainActivity : HomeActivity() {

    var currentTab: HomeTab = HomeTab.HOME
        private set

    private val tabViews by lazy {
        mapOf(
            HomeTab.HOME to findViewById<View>(R.id.tab_home),
            HomeTab.FEEDS to findViewById<View>(R.id.tab_feeds),
            HomeTab.SUBSCRIBE to findViewById<View>(R.id.tab_subscribe),
            HomeTab.PROFILE to findViewById<View>(R.id.tab_profile)
        )
    }

    override fun getLayoutId(): Int = R.layout.activity_main

    override fun initViews() {
        tabViews.forEach { (tab, view) -> view.setOnClickListener { selectTab(tab) } }
        selectTab(if (intent.getBooleanExtra(EXTRA_FROM_COMMUNITY_PUBLISH, false)) HomeTab.FEEDS else HomeTab.HOME)
    }

    /** Once the page is up: the home promotion (1004), then the first-page recommendation (1009) when its gates pass. */
    override fun initData() {
        handler.sendEmptyMessageDelayed(1004, 1000)
        if (GamelyPlayHelper.isEnabled(this, GamelyPlayType.TYPE_FIRST_PAGE)) {
            handler.sendEmptyMessageDelayed(1009, 1000)
        }
        openRequestedScreen(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A post just handed to PublishManager (the community proxy's toMainActivity) opens the feeds tab, which shows its progress.
        if (intent?.getBooleanExtra(EXTRA_FROM_COMMUNITY_PUBLISH, false) == true) selectTab(HomeTab.FEEDS)
        openRequestedScreen(intent)
    }

    /** The main page's "search" link (HomeActivity keeps it as searchUrl) shows the community search over the page. */
    override fun onResume() {
        super.onResume()
        if (searchUrl != null) {
            searchUrl = null
            CommunitySearchFragment.show(this)
        }
    }

    override fun handleCustomMessage(message: Message): Boolean = false

    /** While the search shows over the page (the only page kept on the back stack), Back closes it; else HomeActivity's exit check. */
    override fun onBackPressed() {
        if (supportFragmentManager.backStackEntryCount > 0) supportFragmentManager.popBackStack() else super.onBackPressed()
    }

    /**
     * Shows the tab's page; tapping the tab that shows takes its page back to the top. The VIP tab
     * opens the subscription page through the tab message instead of hosting one.
     */
    fun selectTab(tab: HomeTab) {
        if (tab == HomeTab.SUBSCRIBE) {
            tabFragment = object : TabController {
                override fun show(activity: Activity) = SubscribeActivity.launch(activity, "home_tab")
            }
            handler.sendEmptyMessage(1008)
            return
        }
        val tag = tab.name
        val fragments = supportFragmentManager
        val page = fragments.findFragmentByTag(tag)
        if (tab == currentTab && page != null) {
            (page as? Callback2)?.execute()
            return
        }
        currentTab = tab
        tabViews.forEach { (t, view) -> view.isSelected = t == tab }
        findViewById<View>(R.id.publish_state_view)?.isVisible = tab == HomeTab.FEEDS
        val transaction = fragments.beginTransaction()
        fragments.fragments.filter { it.tag in HomeTab.values().map { t -> t.name } && it.tag != tag }.forEach { transaction.hide(it) }
        if (page == null) transaction.add(R.id.main_container, createPage(tab), tag) else transaction.show(page)
        transaction.commitNowAllowingStateLoss()
    }

    private fun createPage(tab: HomeTab): Fragment = when (tab) {
        HomeTab.FEEDS -> StoreFragmentFactory.newInstance("home_page", null)
        HomeTab.PROFILE -> ProfileFragment()
        else -> TemplatePageFragment()
    }

    /**
     * The screens the callers ask of the main page through HomeLauncher: the camera for
     * "gallery_to_camera" (with its EDIT_MODE), the album for a picture pick ("CHOOSEIMAGE") or for
     * editing ("isFromHomeEdit"). A caller waiting for a result gets it from that screen.
     */
    private fun openRequestedScreen(intent: Intent?) {
        val extras = intent?.extras ?: return
        val target = when {
            extras.getBoolean("gallery_to_camera") -> EditActivity::class.java
            extras.getBoolean("CHOOSEIMAGE") || extras.getBoolean("isFromHomeEdit") -> SelectPhotoActivity::class.java
            else -> return
        }
        val forward = Intent(this, target).putExtras(extras)
        if (callingActivity != null) forward.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT)
        startActivity(forward)
    }

    /** The floating menu's items in the order TemplatePageFragment adds them. */
    fun handleFloatingMenuClick(index: Int) {
        when (index) {
            0 -> openCutout()
            1 -> openEdit()
            2 -> openCollage()
        }
    }

    private companion object {
        const val EXTRA_FROM_COMMUNITY_PUBLISH = "extra_from_community_publish"
    }
}
