package com.fennomex.camera.lite.store.fragment

import android.os.Bundle
import android.view.View
import com.fennomex.camera.base.BaseFragment
import quanodor.BasePresenter3
import quanodor.BaseView2

abstract class BaseStoreFragment : BaseFragment(), BaseView2 {
    
    /**
     * Subclasses can read the presenter, but only this class sets it.
     */
    protected var presenter: BasePresenter3<BaseView2>? = null
        private set
    private var cachedViews: HashMap<Int, View>? = null
    
    override fun onCreateContent(bundle: Bundle?) {
        super.onCreateContent(bundle)
        
        // The layout must be set before initView, which receives the content view.
        setContentLayout(getLayoutId())
        
        // Initialize presenter
        if (presenter == null) {
            presenter = createPresenter()
            presenter?.attachView(this)
        }
        
        // Initialize views
        initView(getContentView())
    }
    
    /**
     * Get the layout resource ID
     */
    abstract fun getLayoutId(): Int
    
    /**
     * Create presenter for this fragment
     */
    abstract fun createPresenter(): BasePresenter3<BaseView2>?
    
    /**
     * Initialize views after layout is inflated
     */
    abstract fun initView(rootView: View?)

    
    /**
     * Clear cached views
     */
    open fun clearCachedViews() {
        cachedViews?.clear()
    }
    
    /**
     * Clean up resources in onDestroyView()
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // The cache is cleared after the superclass tears down the view.
        clearCachedViews()
    }
}
