/*
 * Lists the kinds of list entry: none, a feed item or an ad.
 */
package defPackage

enum class ItemType {
    NONE,
    FEED,
    AD
}
