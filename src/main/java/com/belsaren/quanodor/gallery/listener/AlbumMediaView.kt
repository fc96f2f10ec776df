/*
 * Declares what a media view offers: refresh, refreshing flag, data source and selection count.
 */
package com.belsaren.quanodor.gallery.listener

interface AlbumMediaView {
    fun refresh()

    val dataSource: AlbumDataSource

    fun setRefreshing(refreshing: Boolean)

    val selectedCount: Int

    val albumActionListener: AlbumActionListener
}
