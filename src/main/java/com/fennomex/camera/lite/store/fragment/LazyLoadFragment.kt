/*
 * Runs execute once, the first time a view is created for this fragment instance, and runs
 * onBecomeVisible whenever the fragment is resumed or hinted visible while its view is live. Three
 * flags drive this: viewCreated is never reset, isViewActive follows the view's lifetime, and
 * userVisibleHint comes from the platform. visibleAndResumed records the last visible state for
 * callers. A per-id cache of findViewById results is kept alongside and emptied when the view is
 * destroyed.
 */
package com.fennomex.camera.lite.store.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment

@Suppress("unused")
abstract class LazyLoadFragment : Fragment() {
    /**
     * Stays true after onDestroyView, so a recreated view does not run execute again.
     */
    @Volatile private var viewCreated = false
    /**
     * True only between onViewCreated and onDestroyView or onDestroy; this keeps visibility
     * callbacks off a destroyed view.
     */
    private var isViewActive = false
    private var contentLoaded = false
    private var visibleAndResumed = false

    private var viewCache: HashMap<Int, View?>? = null

    fun setContentLoaded(loaded: Boolean) {
        contentLoaded = loaded
    }

    fun isContentLoaded(): Boolean = contentLoaded

    fun isVisibleAndResumed(): Boolean = visibleAndResumed

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Execute runs before the flag is set, so anything it calls still sees viewCreated as
        // false.
        if (!viewCreated) {
            execute()
            viewCreated = true
        }
        isViewActive = true
    }

    /**
     * Final, so subclasses hook in through onBecomeVisible rather than by overriding onResume.
     */
    final override fun onResume() {
        super.onResume()
        if (canBecomeVisible()) {
            visibleAndResumed = true
            onBecomeVisible()
        }
    }

    private fun canBecomeVisible(): Boolean {
        return viewCreated && userVisibleHint && isViewActive
    }

    abstract fun execute()

    abstract fun onBecomeVisible()

    /**
     * Turning the hint off only clears the flag and fires no callback. Turning it on fires
     * onBecomeVisible only once a view has been created and is still active.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (!isVisibleToUser) {
            visibleAndResumed = false
        } else if (viewCreated && isViewActive) {
            visibleAndResumed = true
            onBecomeVisible()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        isViewActive = false
        clearViewCache()
    }

    override fun onDestroy() {
        super.onDestroy()
        isViewActive = false
    }

    open fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * Returns null when there is no view. A null lookup result is stored but searched again on the
     * next call, because a cached null counts as a miss.
     */
    open fun getCachedView(viewId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var cachedView = viewCache!![viewId]
        if (cachedView == null) {
            val rootView = view ?: return null
            cachedView = rootView.findViewById(viewId)
            viewCache!![viewId] = cachedView
        }
        return cachedView
    }

}
