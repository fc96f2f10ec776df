package quanodor

/** A presenter that follows its screen's life. */
interface BasePresenter {
    fun start() {}
    fun resume() {}
    fun pause() {}
    fun destroy() {}
}
