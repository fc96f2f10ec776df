package quanodor

/**
 * A like kept while it waits (MaterialCardPresenter's pending like): its state (1 = waiting for
 * the login), the item's id and the like asked for.
 */
class LikeState<I, L>(val state: Int, val id: I, val like: L)
