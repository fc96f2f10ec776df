package com.fennomex.camera.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import quanodor.PresenterFragment

/**
 * The app's fragments: the view is a frame that setContentLayout fills from one of the content
 * hooks, which run once the view is created (subclasses use whichever name they override).
 * onViewReady follows them; onPageResume and onFragmentShow run on each resume while shown.
 */
open class BaseFragment : PresenterFragment() {

    private var root: FrameLayout? = null
    private var contentView: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return FrameLayout(inflater.context).also { root = it }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onCreateContent(savedInstanceState)
        onInitLayout(savedInstanceState)
        initContent(savedInstanceState)
        onViewInit(savedInstanceState)
        initView(savedInstanceState)
        onViewReady()
    }

    /** Inflates the layout into this fragment's view, in place of what was there. */
    fun setContentLayout(layoutId: Int) {
        val frame = root ?: return
        frame.removeAllViews()
        contentView = LayoutInflater.from(frame.context).inflate(layoutId, frame, false)
        frame.addView(contentView)
    }

    fun setContentView(layoutId: Int) = setContentLayout(layoutId)

    fun getContentView(): View? = contentView

    /** The view of the content layout with this id, or null. */
    @Suppress("UNCHECKED_CAST")
    fun <T : View?> findView(id: Int): T = contentView?.findViewById<View>(id) as T

    protected open fun onCreateContent(savedInstanceState: Bundle?) {}
    protected open fun onInitLayout(savedInstanceState: Bundle?) {}
    protected open fun initContent(savedInstanceState: Bundle?) {}
    protected open fun onViewInit(savedInstanceState: Bundle?) {}
    protected open fun initView(savedInstanceState: Bundle?) {}
    protected open fun onViewReady() {}
    protected open fun onPageResume() {}
    protected open fun onFragmentShow() {}
    protected open fun onPagePause() {}

    /** The page came into view (each resume while shown). */
    protected open fun onVisible() {}

    /** The page came into view (each resume while shown), under the store pages' name. */
    protected open fun onBecomeVisible() {}

    /** The page's ads pause (each pause) and stop (each stop). */
    protected open fun onPauseAds() {}
    protected open fun onStopAds() {}

    /** Back was pressed: true when the page used it; the base leaves it to the screen. */
    open fun onBackPressed(): Boolean = false

    /** Frees a camera the page holds; runs when the page's view goes. */
    open fun releaseCamera() {}

    override fun onResume() {
        super.onResume()
        if (!isHidden) {
            onPageResume()
            onFragmentShow()
            onVisible()
            onBecomeVisible()
        }
    }

    override fun onPause() {
        super.onPause()
        if (!isHidden) onPagePause()
        onPauseAds()
    }

    override fun onStop() {
        super.onStop()
        onStopAds()
    }

    override fun onDestroyView() {
        releaseCamera()
        super.onDestroyView()
        root = null
        contentView = null
    }
}
