package com.belsaren.quanodor.free.activity

import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.view.View
import android.view.ViewGroup
import com.fennomex.camera.lite.utils.GamelyPlayHelper
import com.fennomex.camera.lite.utils.GamelyPlayType
import com.ptu.photoeditor.R
import defPackage.SearchBoxView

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

    /** The store's picture search, over the page while the search link's page is up. */
    private var searchBox: SearchBoxView? = null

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

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        showSearchIfLinked()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        showSearchIfLinked()
    }

    /** The search link (HomeActivity keeps it as searchUrl) opens the store's picture search. */
    private fun showSearchIfLinked() {
        if (searchUrl != null && searchBox == null) {
            searchBox = SearchBoxView(this).also {
                addContentView(it, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            }
        }
    }

    /** Back closes the search first. */
    override fun onBackPressed() {
        val box = searchBox
        if (box != null) {
            (box.parent as? ViewGroup)?.removeView(box)
            searchBox = null
            return
        }
        super.onBackPressed()
    }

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
