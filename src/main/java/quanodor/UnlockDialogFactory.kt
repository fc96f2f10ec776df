/*
 * Returns a new UnlockResourceDialog on each call, typed as BaseDialogFragment so callers can
 * chain the shared setters.
 */
package quanodor

internal object UnlockDialogFactory {

    @JvmStatic
    fun createUnlockDialog(): BaseDialogFragment {
        return UnlockResourceDialog()
    }

}
