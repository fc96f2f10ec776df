package defPackage

import android.content.Context
import android.util.AttributeSet
import com.bumptech.glide.Glide
import com.ptu.photoeditor.R
import org.n.account.ui.component.widget.CircleImageView

/** A user's round avatar: the sign-in SDK's round image view, which clips the picture to a circle. */
class CircleAvatarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : CircleImageView(context, attrs) {

    /** Loads the user's picture, the placeholder until it comes (or when there is none). */
    fun loadUserAvatar(url: String?) {
        Glide.with(this).load(url).placeholder(R.drawable.profile_photo_place_holder).into(this)
    }
}
