/*
 * Holds one lazily created, shared instance. Its selectedPosition setter notifies every registered
 * DrawerStateChangeListener with the new value. Listeners are kept in a set, so registering the
 * same one twice still notifies it only once. A listener stays registered until it is removed or
 * cleared.
 */
package com.fennomex.camera.lite.store.fragment

/**
 * 统一管理资源面板显示状态的管理器
 */
class ResourceDisplayManager private constructor() {
    
    companion object {
        /**
         * Created on first access and shared for the life of the process.
         */
        val instance: ResourceDisplayManager by lazy { ResourceDisplayManager() }
    }
    
    // 抽屉状态变化监听器
    private val drawerStateListeners = HashSet<DrawerStateChangeListener>()
    
    // 选定位置的状态值（用于维护抽屉状态）
    var selectedPosition = 0
        set(value) {
            // The field is written before listeners run, so a listener that reads selectedPosition
            // sees the new value; listeners are notified even when the value is unchanged.
            field = value
            drawerStateListeners.forEach { it.onStateChanged(value) }
        }

    val defaultState = 1

    private val defaultMode = 1
    
    interface DrawerStateChangeListener {
        fun onStateChanged(position: Int)
    }

    
    fun addDrawerStateListener(drawerStateChangeListener: DrawerStateChangeListener) {
        drawerStateListeners.add(drawerStateChangeListener)
    }
    
    fun removeDrawerStateListener(drawerStateChangeListener: DrawerStateChangeListener) {
        drawerStateListeners.remove(drawerStateChangeListener)
    }
    
    fun clearDrawerStateListeners() {
        drawerStateListeners.clear()
    }
}
