package c.x.r

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import quanodor.RoundOutlineProvider

/** The app's rounded-corner ImageView: the picture is clipped to an 8dp rounded outline. */
class raiv @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {
    init {
        outlineProvider = RoundOutlineProvider(8 * resources.displayMetrics.density)
        clipToOutline = true
    }
}
