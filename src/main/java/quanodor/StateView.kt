package quanodor

/**
 * 状态显示接口
 */
interface StateView : BaseContract {
    /** 显示指定状态 */
    fun showState(state: Int)

    /**
     * Per-state shortcuts, kept alongside showState with its Int code.
     */
    fun showLoading()

    fun showEmpty()

    fun showError()

    fun showContent()
}
