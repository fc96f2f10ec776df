/*
 * Unlock methods a StickerInfo can carry in payType; NONE is the default.
 */
package quanodor

enum class UnlockType {
    NONE,
    SUBSCRIBE,
    INS,
    SHARE,
    INTEREST_AD
}
