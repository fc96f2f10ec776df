package quanodor

/** A presenter that a screen attaches, detaches and cancels with its own life. */
interface BaseContract {
    fun attach(view: BaseView) {}
    fun detach(view: BaseView) {}
    fun cancel() {}
}
