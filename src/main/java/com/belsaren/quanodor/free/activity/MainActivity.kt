package com.belsaren.quanodor.free.activity

import android.os.Message
import android.view.View
import com.fennomex.camera.lite.utils.GamelyPlayHelper
import com.fennomex.camera.lite.utils.GamelyPlayType
import com.ptu.photoeditor.R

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
        selectTab(HomeTab.HOME)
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
    }

    /** The floating menu's items in the order TemplatePageFragment adds them. */
    fun handleFloatingMenuClick(index: Int) {
        when (index) {
            0 -> openCutout()
            1 -> openEdit()
            2 -> openCollage()
        }
    }
}
