/*
 * Enumerates transition kinds: Cover, Shear, and None for no transition.
 */
package quanodor

enum class TransitionType {
    Cover, Shear, None
}
