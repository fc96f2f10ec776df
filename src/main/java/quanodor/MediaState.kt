/*
 * Three singleton states, idle, loading and done, that a `when` over MediaState can match
 * exhaustively.
 */
package quanodor

sealed class MediaState {
    object IdleState : MediaState()
    object LoadingState : MediaState()
    object DoneState : MediaState()
}
