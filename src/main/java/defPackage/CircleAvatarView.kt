package defPackage

import android.content.Context
import android.util.AttributeSet
import org.n.account.ui.component.widget.CircleImageView

/** A user's round avatar: the sign-in SDK's round image view, which clips the picture to a circle. */
class CircleAvatarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : CircleImageView(context, attrs)
