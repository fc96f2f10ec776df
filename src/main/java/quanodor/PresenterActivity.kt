/*
 * Activity base class that hosts presenters and the shared loading overlay. Presenters are
 * attached once through attachPresenter. They are detached and cancelled either in onStop when the
 * activity is finishing, or else in onDestroy.
 */
package quanodor

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import java.util.LinkedList

/**
 * Base activity that owns its presenters and releases them when finishing or destroyed.
 */
abstract class PresenterActivity : AppCompatActivity(), BaseView {
    /**
     * Open so that subclasses can supply a different host. getHostContext returns whatever this
     * gives.
     */
    open fun getHostActivity() = this

    override fun getHostContext(): Context? {
        return getHostActivity()
    }

    override fun showLoading() {

    }

    override fun hideLoading() {

    }

    override fun showMessage(message: String) {

    }

    override fun showLoadingOverlay() {
        LoadingOverlay.getInstance(this).show(this)
    }

    override fun hideLoadingOverlay() {
        LoadingOverlay.getInstance(this).hide(this)
    }

    private val presenters = LinkedList<BaseContract>()

    protected fun attachPresenter(presenter: BaseContract) {
        // contains compares with equals, so a presenter added twice is attached only once.
        if(!presenters.contains(presenter)) {
            presenter.attach(this)
            presenters.add(presenter)
        }
    }

    override fun onStop() {
        // When finishing, presenters are released early and the overlay comes off this activity's
        // content. onDestroy then finds an empty list, so no presenter is detached twice.
        if(isFinishing) {
            presenters.forEach {
                it.detach(this)
                it.cancel()
            }
            presenters.clear()
            hideLoadingOverlay()
        }
        super.onStop()
    }

    override fun onDestroy() {
        presenters.forEach {
            it.detach(this)
            it.cancel()
        }
        presenters.clear()
        super.onDestroy()
    }
}
