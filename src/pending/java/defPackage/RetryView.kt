package defPackage

import quanodor.BaseView

/**
 * Screens implement onRetry to restart their failed request.
 */
interface RetryView : BaseView {
    fun onRetry()
}
