package com.fennomex.camera.base

/**
 * 加载更多状态
 */
enum class LoadState {
    /**
     * 加载数据中
     */
    LOADING,
    /**
     * 无更多数据
     */
    NO_DATA,
    /**
     * 网络连接错误
     */
    NET_ERROR,
    /**
     * 加载完成
     */
    COMPLETE,
    /**
     * 空闲
     */
    NONE
}
