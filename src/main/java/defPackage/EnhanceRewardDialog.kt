package defPackage

/**
 * The cutout editor's exit question, the ExitEditDialog under the name the editor uses: confirm
 * leaves (the confirm listener is told), cancel stays.
 */
class EnhanceRewardDialog : ExitEditDialog() {

    companion object {
        @JvmStatic
        fun newInstance(): EnhanceRewardDialog = EnhanceRewardDialog()
    }
}
