package quanodor

import android.content.Context

/**
 * What every material card's page answers besides the material operations: whether the user is
 * logged in (a like needs an account).
 */
interface MaterialBase {
    fun isLoggedIn(context: Context?): Boolean

    /** A card's topic tapped: its page opens (MaterialCardPresenter, through the square's navigator). */
    fun openTopic(context: Context, topicId: String?, topicName: String?) {}
}
