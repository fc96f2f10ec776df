/*
 * Measures and clears the app's cache locations through top-level functions exposed to Java as
 * CacheUtils. collectCachePaths gathers four cache directories and getStoreDownRoot adds the store
 * download root; getTotalCacheSize and getTotalCacheSizeMb sum these through the recursive
 * getFileSize, while getAppCacheSizeMb sums the standard app directories from getAppCacheDirs
 * instead. clearCache deletes the same four paths, and optionally the store root, on a background
 * task.
 */
@file:JvmName("CacheUtils")

package com.fennomex.camera.lite.utils

import android.content.Context
import android.os.Environment
import com.bumptech.glide.Glide
import quanodor.BitmapDiskCache
import quanodor.CacheManager
import quanodor.DiskCacheHelper
import quanodor.ResourcePaths
import java.io.File
import java.text.DecimalFormat
import java.util.ArrayList

private fun getStoreDownRoot(context: Context): String {
    return ResourcePaths.getStoreDir(context)
}

private fun collectCachePaths(context: Context): List<String> {
    val cacheManager = CacheManager.getInstance(context)
    // Any location that resolves to null becomes an empty string, which getFileSize counts as 0
    // bytes and deleteFile skips, so the list always has four entries.
    val stickerPath: String = cacheManager.storeCacheDir() ?: ""
    val glideCachePath: String = Glide.getPhotoCacheDir(context)?.absolutePath ?: ""
    val cameraCachePath: String = FileUtils2.getPath(context) ?: ""
    val resultCachePath: String? =
        DiskCacheHelper.getDir(context, BitmapDiskCache.CACHE_NAME)?.absolutePath
    return listOf<String>(stickerPath, glideCachePath, cameraCachePath, resultCachePath ?: "")
}

private fun getAppCacheDirs(context: Context): List<String> {
    val dirs = ArrayList<String>()
    // external cache
    if (FileUtils2.isExternalStorageMounted()) {
        context.externalCacheDir?.let { dirs.add(it.absolutePath) }
    }
    context.cacheDir?.let { dirs.add(it.absolutePath) }
    // The external files dir is counted only when shared storage is mounted and not removable.
    if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
        && !Environment.isExternalStorageRemovable()
    ) {
        context.getExternalFilesDir(null)?.let { dirs.add(it.absolutePath) }
    }
    context.filesDir?.let { dirs.add(it.absolutePath) }
    return dirs
}

fun getFileSize(file: File?): Long {
    var size: Long = 0
    if (file == null || file.exists() == false) {
        return size
    }
    if (!file.isDirectory) {
        return size
    }
    // Adds each child file's length, and for each subdirectory its own entry length plus its
    // recursive total; a non-directory argument returns 0. A folder holding a 1000-byte file and a
    // subfolder with a 500-byte file gives 1500 plus the subfolder's own length.
    file.listFiles()?.forEach { it ->
        if (it.isFile) {
            size += it.length()
        } else if (it.isDirectory) {
            size += it.length()
            size += getFileSize(it)
        }
    }
    return size
}

fun formatSize(byteSize: Double): String {
    val df = DecimalFormat("#.00")
    var fileSizeStr = ""
    // Picks the largest unit the value reaches and prints two decimals: 1536.0 gives 1536/1024 =
    // 1.5, formatted as 1.50KB, while 512.0 falls through to 512B.
    if (byteSize / 1073741824 >= 1) {
        fileSizeStr = df.format(byteSize / 1073741824) + "GB"
    } else if (byteSize / 1048576 >= 1) {
        fileSizeStr = df.format(byteSize / 1048576) + "MB"
    } else if (byteSize / 1024 >= 1) {
        fileSizeStr = df.format(byteSize / 1024) + "KB"
    } else {
        fileSizeStr = "${byteSize.toLong()}B"
    }
    return fileSizeStr
}

fun getTotalCacheSize(context: Context): String {
    val cacheDirs = collectCachePaths(context)
    var cacheSize: Long = 0
    cacheDirs.forEach { path ->
        cacheSize += getFileSize(File(path))
    }
    val storeCacheSize = getFileSize(File(getStoreDownRoot(context)))
    val totalSize = cacheSize + storeCacheSize
    return formatSize(totalSize.toDouble())
}

fun getTotalCacheSizeMb(context: Context): Int {
    val cacheDirs = collectCachePaths(context)
    var cacheSize: Long = 0
    cacheDirs.forEach { path ->
        cacheSize += getFileSize(File(path))
    }
    val storeCacheSize = getFileSize(File(getStoreDownRoot(context)))
    val totalSize = cacheSize + storeCacheSize
    // Truncates toward zero, so 1,572,864 bytes (1.5 MB) returns 1.
    val megaBytes = totalSize.toDouble() / 1048576.0
    return megaBytes.toInt()
}

fun getAppCacheSizeMb(context: Context): Int {
    val commonDirs = getAppCacheDirs(context)
    var commonSize: Long = 0
    commonDirs.forEach { path ->
        commonSize += getFileSize(File(path))
    }
    val megaBytes = commonSize.toDouble() / 1048576.0
    return megaBytes.toInt()
}

fun clearCache(context: Context, withDeleteStoreRoot: Boolean, next: () -> Unit) {
    bolts.Task.callInBackground {
        collectCachePaths(context).forEach {
            TemplateStore.Helper.deleteFile(it, true)
        }
        if (withDeleteStoreRoot) {
            TemplateStore.Helper.deleteFile(getStoreDownRoot(context), true)
        }
        // next runs on the same background thread once the deletions finish, not on the caller's
        // thread.
        next()
    }
}
