/*
 * Singleton holding a Context and a CommunityProxy; call setContext before getContext, or reading
 * the lateinit field throws, and getProxy returns null until setProxy runs.
 */
package com.belsaren.quanodor.free.community

import android.content.Context

object CommunityManager {
    private lateinit var mContext: Context
    private var communityProxy: CommunityProxy? = null

    fun setContext(context: Context) {
        mContext = context
    }

    fun getContext(): Context = mContext

    fun setProxy(proxy: CommunityProxy) {
        communityProxy = proxy
    }

    fun getProxy(): CommunityProxy? = communityProxy
}
