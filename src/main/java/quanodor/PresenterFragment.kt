/*
 * Fragment base class that hosts presenters tied to the fragment's view lifecycle. Messages are
 * shown as short toasts. The shared loading overlay is shown or hidden only while the host
 * activity is still alive.
 */
package quanodor

import android.content.Context
import android.widget.Toast
import androidx.fragment.app.Fragment
import java.util.LinkedList

open class PresenterFragment : Fragment(), BaseView {
    override fun showLoading() {

    }

    override fun hideLoading() {

    }

    override fun showMessage(message: String) {
        // requireContext throws if the fragment is not attached, so this must only be called while
        // the fragment is added.
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Returns null once the fragment is detached from its host.
     */
    override fun getHostContext(): Context? {
        return context
    }

    private val presenters = LinkedList<BaseContract>()

    protected fun attachPresenter(presenter: BaseContract) {
        if(!presenters.contains(presenter)) {
            presenter.attach(this)
            presenters.add(presenter)
        }
    }

    /**
     * True only while the fragment is added and is neither being removed nor detached.
     */
    protected fun isActive() = isAdded && !isRemoving && !isDetached

    override fun showLoadingOverlay() {
        activity?.also {
            // Skips the overlay when the host activity is finishing or destroyed, so no view is
            // added to a dying window.
            if (!it.isFinishing && !it.isDestroyed) {
                it.let { activity ->
                    LoadingOverlay.getInstance(activity).show(activity)
                }
            }
        }
    }

    override fun hideLoadingOverlay() {
        activity?.also {
            if (!it.isFinishing && !it.isDestroyed) {
                it.let { activity ->
                    LoadingOverlay.getInstance(activity).hide(activity)
                }
            }
        }
    }

    /**
     * Presenters are released with the view rather than the fragment. The list is cleared
     * afterwards, so a recreated view can attach presenters again.
     */
    override fun onDestroyView() {
        presenters.forEach {
            it.detach(this)
            it.cancel()
        }
        presenters.clear()
        super.onDestroyView()
    }
}
