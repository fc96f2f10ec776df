package com.belsaren.quanodor.free.community.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import com.belsaren.quanodor.free.community.R
import com.belsaren.quanodor.free.community.widget.CommunityFollowOperation
import com.belsaren.quanodor.free.community.widget.video.VideoPlayerView
import com.fennomex.camera.base.BaseActivity

/** A post's video on its own screen, played on from where the post's card was. */
class VideoDetailActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_video_detail

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val url = intent?.getStringExtra("extra_url")
        if (url.isNullOrEmpty()) {
            finish()
            return
        }
        findViewById<ImageView>(R.id.iv_close)?.setOnClickListener { finish() }
        findViewById<VideoPlayerView>(R.id.video_player)?.playVideo(url, intent.getLongExtra("extra_position", 0))
    }

    override fun onResume() {
        super.onResume()
        findViewById<VideoPlayerView>(R.id.video_player)?.resume()
    }

    override fun onPause() {
        super.onPause()
        findViewById<VideoPlayerView>(R.id.video_player)?.pause()
    }

    companion object {
        @JvmStatic
        fun launch(context: Context, thumbUrl: String?, url: String, resourceId: String?, ratio: Float, position: Long,
                   fromSource: String, operation: CommunityFollowOperation) {
            val intent = Intent(context, VideoDetailActivity::class.java)
            intent.putExtra("extra_thumb_url", thumbUrl)
            intent.putExtra("extra_url", url)
            intent.putExtra("extra_id", resourceId)
            intent.putExtra("extra_ratio", ratio)
            intent.putExtra("extra_position", position)
            intent.putExtra("form_source", fromSource)
            intent.putExtra("extra_operation", operation)
            context.startActivity(intent)
        }
    }
}
