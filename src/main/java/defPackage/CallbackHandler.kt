/*
 * A main-thread Handler that runs one of two stored callbacks when it receives a message whose
 * code is FIRST_ACTION or SECOND_ACTION, whichever thread sent the message.
 */
package defPackage

import android.os.Handler
import android.os.Looper
import android.os.Message

class CallbackHandler : Handler(Looper.getMainLooper()) {

    private var onFirstAction: (() -> Unit)? = null
    private var onSecondAction: (() -> Unit)? = null

    fun setOnFirstAction(callbackFunc: (() -> Unit)?) {
        onFirstAction = callbackFunc
    }

    fun setOnSecondAction(callbackFunc: (() -> Unit)?) {
        onSecondAction = callbackFunc
    }

    override fun handleMessage(msg: Message) {
        // Other codes are ignored, and a code whose callback is null or was cleared does nothing.
        when(msg.what) {
            FIRST_ACTION -> onFirstAction?.invoke()
            SECOND_ACTION -> onSecondAction?.invoke()
        }
    }

    companion object {
        const val FIRST_ACTION = 100
        const val SECOND_ACTION = 101
    }
}
