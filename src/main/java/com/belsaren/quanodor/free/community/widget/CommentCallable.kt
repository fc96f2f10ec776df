/*
 * Wraps one comment in a Callable that hands it to CommunityApi.removeCachedComment, so
 * CommunityMediaView can run that removal through Task.callInBackground.
 */
package com.belsaren.quanodor.free.community.widget

import com.belsaren.quanodor.free.community.bean.CommunityComment
import quanodor.CommunityApi
import java.util.concurrent.Callable

internal class CommentCallable(private val comment: CommunityComment) : Callable<Unit> {
    @Throws(Exception::class)
    override fun call() {
        removeFromCache();
    }

    private fun removeFromCache() {
        CommunityApi.removeCachedComment(comment);
    }
}
