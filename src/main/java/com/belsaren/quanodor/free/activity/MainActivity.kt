package com.belsaren.quanodor.free.activity

import android.content.Intent
import android.os.Message
import android.view.View
import androidx.core.view.isVisible
import com.fennomex.camera.lite.utils.GamelyPlayHelper
import com.fennomex.camera.lite.utils.GamelyPlayType
import com.ptu.photoeditor.R
import quanodor.CommunitySearchFragment

/**
 * The main page (the splash screen and the "home" deep links open it): HomeActivity's start work
 * and a bottom bar with the four HomeTab tabs, plus the floating "+" menu's three entries.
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

    /** A post just handed to PublishManager (the community proxy's toMainActivity) opens the feeds tab, which shows its progress. */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent?.getBooleanExtra(EXTRA_FROM_COMMUNITY_PUBLISH, false) == true) selectTab(HomeTab.FEEDS)
    }

    /** The main page's "search" link (HomeActivity keeps it as searchUrl) shows the community search over the page. */
    override fun onResume() {
        super.onResume()
        if (searchUrl != null) {
            searchUrl = null
            CommunitySearchFragment.show(this)
        }
    }

    /** Once the page is up: the home promotion (1004), then the first-page recommendation (1009) when its gates pass. */
    override fun initData() {
        handler.sendEmptyMessageDelayed(1004, 1000)
        if (GamelyPlayHelper.isEnabled(this, GamelyPlayType.TYPE_FIRST_PAGE)) {
            handler.sendEmptyMessageDelayed(1009, 1000)
        }
    }

    override fun handleCustomMessage(message: Message): Boolean = false

    fun selectTab(tab: HomeTab) {
        currentTab = tab
        tabViews.forEach { (t, view) -> view.isSelected = t == tab }
        findViewById<View>(R.id.publish_state_view)?.isVisible = tab == HomeTab.FEEDS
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
