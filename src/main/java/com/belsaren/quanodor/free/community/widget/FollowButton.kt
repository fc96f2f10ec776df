package com.belsaren.quanodor.free.community.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.belsaren.quanodor.free.community.R

/**
 * The follow button of the follow-to-unlock card: a tap runs the unlock action; updateFollowState
 * shows the outcome and hands it to the end action.
 */
class FollowButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {

    private var followUnlockAction: (() -> Unit)? = null
    private var followEndAction: ((Boolean?) -> Unit)? = null

    init {
        setText(R.string.follow)
        setOnClickListener { followUnlockAction?.invoke() }
    }

    fun setFollowUnlockAction(action: (() -> Unit)?) {
        followUnlockAction = action
    }

    fun setFollowEndAction(action: ((Boolean?) -> Unit)?) {
        followEndAction = action
    }

    fun updateFollowState(followed: Boolean) {
        isSelected = followed
        setText(if (followed) R.string.following else R.string.follow)
        followEndAction?.invoke(followed)
    }
}
