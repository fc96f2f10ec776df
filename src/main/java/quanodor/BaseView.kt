package quanodor

import android.content.Context
import androidx.fragment.app.Fragment

/** The view side of the app's presenters: its context and the loading and message states. */
interface BaseView {
    fun getHostContext(): Context? = (this as? Context) ?: (this as? Fragment)?.context
    fun showLoading() {}
    fun hideLoading() {}
    fun showMessage(message: String) {}
    fun showLoadingOverlay() {}
    fun hideLoadingOverlay() {}
}
