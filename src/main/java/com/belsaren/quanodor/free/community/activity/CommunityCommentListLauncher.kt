/*
 * Opens the community comment list screen with a slide-in-from-bottom animation, passing the
 * content item, a comment count and a source string as intent extras.
 */
package com.belsaren.quanodor.free.community.activity

import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import com.belsaren.quanodor.free.community.R
import com.belsaren.quanodor.free.community.bean.CommunityContent

object CommunityCommentListLauncher {

    @JvmStatic
    fun launch(context: Context?, communityContent: CommunityContent, commentCount: Int, formSource: String?) {
        // A null context makes the call return silently without starting anything.
        context ?: return
        val intent = Intent(context, CommunityCommentListActivity::class.java)
        intent.putExtra("extra_data", communityContent)
        intent.putExtra("extra_arg1", commentCount)
        intent.putExtra("form_source", formSource)
        // The zero exit animation means the calling screen stays still while the new one slides
        // up.
        context.startActivity(intent, ActivityOptions.makeCustomAnimation(context, R.anim.slide_in_from_bottom, 0).toBundle())
    }
}
