package quanodor

/**
 * A like asked for while logged out, kept until the login screen answers: its kind (1 = a like),
 * the item and the requested state.
 */
class LikeRequest<T, V>(val type: Int, val item: T, val value: V)
