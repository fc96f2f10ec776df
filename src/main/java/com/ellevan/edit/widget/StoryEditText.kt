/*
 * An edit field whose default movement method is a plain BaseMovementMethod, not the usual
 * arrow-key one.
 */
package com.ellevan.edit.widget

import android.content.Context
import android.text.method.BaseMovementMethod
import android.text.method.MovementMethod
import android.util.AttributeSet
import android.widget.EditText

class StoryEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : EditText(context, attrs) {

    /**
     * Keeps key and scroll handling minimal for this editable field.
     */
    override fun getDefaultMovementMethod(): MovementMethod {
        return BaseMovementMethod()
    }
}
