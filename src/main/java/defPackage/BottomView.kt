package defPackage

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.ptu.photoeditor.R

/**
 * The bottom bar of a material card (MaterialCardView): "Use" for a free or unlocked material;
 * for a paid one still locked, "watch a video to unlock" and "Go Premium". The card sets the three
 * actions; reset() shows "Use" again once a rewarded ad has unlocked the material
 * (MaterialDetailActivity).
 */
class BottomView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val useView: View
    private val lockedView: View
    var onUse: (() -> Unit)? = null
    var onUnlock: (() -> Unit)? = null
    var onSubscribe: (() -> Unit)? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.material_bottom_view, this)
        useView = findViewById(R.id.btn_material_use)
        lockedView = findViewById(R.id.layout_material_locked)
        useView.setOnClickListener { onUse?.invoke() }
        findViewById<View>(R.id.btn_material_unlock_ad).setOnClickListener { onUnlock?.invoke() }
        findViewById<View>(R.id.btn_material_subscribe).setOnClickListener { onSubscribe?.invoke() }
    }

    fun setLocked(locked: Boolean) {
        useView.visibility = if (locked) View.GONE else View.VISIBLE
        lockedView.visibility = if (locked) View.VISIBLE else View.GONE
    }

    fun reset() {
        setLocked(false)
    }
}
