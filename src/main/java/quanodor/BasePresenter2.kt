package quanodor

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference

abstract class BasePresenter2 : BaseContract {

    /**
     * Once cancel() runs, this scope stays cancelled and later launches start nothing, so an
     * instance is not reusable.
     */
    private val scope = MainScope()
    private var viewRef: WeakReference<BaseView>? = null

    override fun attach(view: BaseView) {
        viewRef = WeakReference(view)
    }

    /**
     * Clears whichever view is held; the argument is not compared.
     */
    override fun detach(view: BaseView) {
        viewRef?.clear()
        viewRef = null
    }

    /**
     * Null after detach or once the view is collected. Callers must check.
     */
    open val view: BaseView?
        get() = viewRef?.get()

    /**
     * The same view, as the material and artifact presenters name it (its JVM getter is named apart, so
     * presenters that keep a private getView2() of their own do not clash with it).
     */
    val view2: BaseView?
        @JvmName("baseView2") get() = view

    override fun cancel() {
        scope.cancel()
    }

    protected fun launchMain(block: suspend CoroutineScope.() -> Unit) {
        scope.launch(Dispatchers.Main, block = block)
    }

    protected fun launchIo(block: suspend CoroutineScope.() -> Unit) {
        scope.launch(Dispatchers.IO, block = block)
    }
}
