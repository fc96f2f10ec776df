package com.belsaren.quanodor.free.community.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A post's description. While enabled (the feed) it shows at most three lines and a tap shows the
 * whole text; disabled (the post page) it always shows the whole text.
 */
class ExpandableTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {

    var isEnable = true
        set(value) {
            field = value
            maxLines = if (value) 3 else Int.MAX_VALUE
        }

    init {
        maxLines = 3
        setOnClickListener {
            if (isEnable) maxLines = Int.MAX_VALUE
        }
    }
}
