package quanodor

/**
 * Callbacks for a selection: a chosen position, chosen text, or dismissal.
 */
interface CommunityActionListener{
    fun onPositionSelected( position: Int)
    fun onTextSelected( text: String)
    fun onDismiss()
}
