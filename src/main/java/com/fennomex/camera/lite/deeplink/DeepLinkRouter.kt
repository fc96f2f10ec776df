/*
 * Maps deep-link paths under the authority com.ptu.photoeditor to activity classes and rewrites a
 * matching intent to open that activity. On first use the object numbers each routeTable entry,
 * registering that number both with the UriMatcher and in activityMap, so a match code leads
 * straight to a class. resolveIntent then copies the query parameters into extras. DeepLinkHandler
 * offers matching, opening and URI building through LinkHandler.
 */
package com.fennomex.camera.lite.deeplink

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.UriMatcher
import android.net.Uri
import quanodor.LinkHandler
import defPackage.DeepLinkRouterActivity

/**
 * 路由模块
 */
object DeepLinkRouter {
    private val uriMatcher = UriMatcher(UriMatcher.NO_MATCH)
    private val activityMap = mutableMapOf<Int, Class<out Activity>>()

    init {
        // Codes follow routeTable's insertion order, so home gets 0 and takephoto gets 1.
        routeTable.entries.forEachIndexed { code, entry ->
            activityMap[code] = entry.value
            uriMatcher.addURI("com.ptu.photoeditor", entry.key, code)
        }
    }

    fun matches(uri: Uri): Boolean {
        return uriMatcher.match(uri) != UriMatcher.NO_MATCH
    }

    fun resolveIntent(context: Context, intent: Intent): Intent? {
        val data = intent.data
        if (data == null || data.toString().isBlank()) {
            return null;
        }
        val codeKey = uriMatcher.match(data)
        if (codeKey == UriMatcher.NO_MATCH) {
            return null;
        }
        // getValue cannot miss here, since every code the matcher returns was also put in
        // activityMap.
        intent.setClass(context, activityMap.getValue(codeKey))
        val parameterNames = data.queryParameterNames
        // For example, ?id=5 adds the String extra id = "5"; each name takes its first value.
        parameterNames?.forEach {
            intent.putExtra(it, data.getQueryParameter(it))
        }
        return intent;
    }

    private fun buildUri(path: String?): Uri {
        return Uri.Builder()
            .scheme("xapplink")
            .authority("com.ptu.photoeditor")
            .path(path)
            .build()
    }

    /**
     * 获取跳转解析器
     */
    fun getHandler(): LinkHandler {
        // A new handler is made on every call.
        return DeepLinkHandler();
    }

    internal class DeepLinkHandler : LinkHandler {
        override fun canHandle(link: String?): Boolean {
            if (link.isNullOrBlank()) return false;
            val uri = Uri.parse(link);
            return matches(uri);
        }

        override fun handleLink(
            context: Context,
            deepLink: String,
            requestCode: Int,
            source: String?
        ): Boolean {
            return DeepLinkRouterActivity.tryOpenDeepLink(
                context,
                deepLink,
                requestCode,
                source
            )
        }

        override fun buildUri(path: String): Uri {
            return DeepLinkRouter.buildUri(path);
        }

    }
}
