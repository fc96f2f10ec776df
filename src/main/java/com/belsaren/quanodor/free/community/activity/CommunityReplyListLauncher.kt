/*
 * Opens the reply list for one comment, passing the comment, a source string and the parent
 * content as intent extras.
 */
package com.belsaren.quanodor.free.community.activity

import android.content.Context
import android.content.Intent
import com.belsaren.quanodor.free.community.bean.CommunityComment
import com.belsaren.quanodor.free.community.bean.CommunityContent

object CommunityReplyListLauncher {

    @JvmStatic
    fun launch(context: Context, comment: CommunityComment, formSource: String?, content: CommunityContent?) {
        val intent = Intent(context, CommunityReplyListActivity::class.java)
        intent.putExtra("extra_data", comment)
        intent.putExtra("form_source", formSource)
        // The parent content goes under "extra_arg1" and may be null.
        intent.putExtra("extra_arg1", content)
        context.startActivity(intent)
    }
}
